// Stand-in for the PDF engine's viewer settings (the engine is not served): the chosen view and
// colour modes, kept in the app's default preferences.
package com.soldebex.pdf.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.soldebex.pdf.PDFViewCtrl;

public class PdfViewCtrlSettingsManager {
    public static void setPageViewMode(Context context, PDFViewCtrl.PageViewMode mode) {
        put(context, "pdf_page_view_mode", mode.name());
    }

    public static void updateViewMode(Context context, String viewMode) {
        put(context, "pdf_view_mode", viewMode);
    }

    public static void setColorMode(Context context, int mode) {
        putInt(context, "pdf_color_mode", mode);
    }

    public static void setCustomColorModeTextColor(Context context, int color) {
        putInt(context, "pdf_custom_text_color", color);
    }

    public static void setCustomColorModeBGColor(Context context, int color) {
        putInt(context, "pdf_custom_bg_color", color);
    }

    private static void put(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    private static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
