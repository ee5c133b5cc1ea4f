// Stand-in for the PDF engine's viewer builder (the engine is not served): makes the viewer
// fragment for a file, its password, the configuration, the toolbar menus and the back icon.
package com.soldebex.pdf.config;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.soldebex.pdf.controls.PdfViewCtrlTabHostFragment2;

public class ViewerBuilder2 {
    private final Bundle args = new Bundle();

    private ViewerBuilder2(Uri uri, String password) {
        args.putString(PdfViewCtrlTabHostFragment2.ARG_PATH, uri.getPath());
        args.putString(PdfViewCtrlTabHostFragment2.ARG_PASSWORD, password);
    }

    public static ViewerBuilder2 withUri(Uri uri) {
        return new ViewerBuilder2(uri, null);
    }

    public static ViewerBuilder2 withUri(Uri uri, String password) {
        return new ViewerBuilder2(uri, password);
    }

    public ViewerBuilder2 usingConfig(ViewerConfig config) {
        args.putBundle(PdfViewCtrlTabHostFragment2.ARG_CONFIG, config.values);
        return this;
    }

    public ViewerBuilder2 usingCustomToolbar(int[] menus) {
        args.putIntArray(PdfViewCtrlTabHostFragment2.ARG_MENUS, menus);
        return this;
    }

    public ViewerBuilder2 usingNavIcon(int icon) {
        args.putInt(PdfViewCtrlTabHostFragment2.ARG_NAV_ICON, icon);
        return this;
    }

    public PdfViewCtrlTabHostFragment2 build(Context context) {
        PdfViewCtrlTabHostFragment2 fragment = new PdfViewCtrlTabHostFragment2();
        fragment.setArguments(args);
        return fragment;
    }
}
