/*
 * Switches the app's language by setting the JVM default locale and the locale of the context's
 * resource configuration, chosen either by index into a fixed table of codes or by a code given
 * directly.
 */
package com.zendanor.client.android.bookstore.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class LocaleUtils {


    public static final String ENGLISH="en";
    public static final String ARABIC="ar";
    public static final String SPANISH="es";



    @Retention(RetentionPolicy.SOURCE)
    public @interface LocaleDef {
        /**
         * The order defines the indexes: 0 is English, 1 Arabic, 2 Spanish, and
         * initialize(Context) uses index 0.
         */
        String[] SUPPORTED_LOCALES = { ENGLISH,ARABIC,SPANISH };
    }

    public static void initialize(Context context) {
        setLocale(context, 0);
    }
    public static void initialize(Context context,String language) {
        setLocale(context, language);
    }

    public static boolean setLocale(Context context, int index) {
        // An index at or past the table length returns false and changes nothing.
        if (index >= LocaleDef.SUPPORTED_LOCALES.length)
            return false;
        return updateResources(context, LocaleDef.SUPPORTED_LOCALES[index]);
    }

    public static boolean setLocale(Context context, String language){
        // The code is not checked against the table, so any language string is applied and true is
        // returned.
        return updateResources(context, language);
    }

    private static boolean updateResources(Context context, String language) {

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return true;
    }



}
