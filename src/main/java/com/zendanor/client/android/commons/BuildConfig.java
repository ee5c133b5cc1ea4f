package com.zendanor.client.android.commons;

public final class BuildConfig {

              public final static boolean kIsInstitutionalCP = true;


              public final static boolean kIsCitationEnabled = false;

              public final static boolean kIsCopyEnabled = true;

              public final static boolean kIsPrintEnabled = false;

              public final static String kDataBaseName = "elsapac.sqlite";

              public final static boolean DEBUG = false;
              public final static String kStoragePath = "com.zendanor.elsapac.android.ebookstore";
              public final static boolean kSyncPDFHighlights = false;

              public final static String LIBRARY_PACKAGE_NAME = "com.zendanor.client.android.commons";
              public final static String BUILD_TYPE = "release";
}
