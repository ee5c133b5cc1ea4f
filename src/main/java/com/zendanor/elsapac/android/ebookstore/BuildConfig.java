package com.zendanor.elsapac.android.ebookstore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zendanor.elsapac.android.ebookstore";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "8.0.0";
  public final static boolean kIsInstitutionalCP = true;
  public static final boolean kIsOpenIDConnectEnabled = false;

  public static final boolean kIsZendanorSSOEnabled = false;
  public static final String kDataBaseName = "elsapac.sqlite";
  public static final String kStoragePath = "com.zendanor.elsapac.android.ebookstore";
  
}
