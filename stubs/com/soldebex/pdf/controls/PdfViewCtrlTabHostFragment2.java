// Stand-in for the PDF engine's viewer fragment (the engine is not served). One tab: a toolbar
// with the app's menus over the page view; it opens the file with its password, tells the host
// listeners, and is its own current tab with the page view and the tool manager.
package com.soldebex.pdf.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.model.FileInfo;
import com.soldebex.pdf.tools.ToolManager;

import java.util.ArrayList;

public class PdfViewCtrlTabHostFragment2 extends PdfViewCtrlTabHostBaseFragment {
    public static final String ARG_PATH = "path";
    public static final String ARG_PASSWORD = "password";
    public static final String ARG_CONFIG = "config";
    public static final String ARG_MENUS = "menus";
    public static final String ARG_NAV_ICON = "navIcon";

    public interface TabHostListener extends PdfViewCtrlTabHostBaseFragment.TabHostListener {
    }

    private PDFViewCtrl pdfViewCtrl;
    private ToolManager toolManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(getContext());
        Bundle config = args.getBundle(ARG_CONFIG);
        toolbar.setTitle(config == null ? null : config.getString("toolbarTitle"));
        if (args.containsKey(ARG_NAV_ICON)) {
            toolbar.setNavigationIcon(args.getInt(ARG_NAV_ICON));
        }
        toolbar.setNavigationOnClickListener(v -> {
            for (PdfViewCtrlTabHostBaseFragment.TabHostListener l : listeners()) {
                l.onNavButtonPressed();
            }
        });
        for (int menu : args.getIntArray(ARG_MENUS) == null ? new int[0] : args.getIntArray(ARG_MENUS)) {
            toolbar.inflateMenu(menu);
        }
        for (PdfViewCtrlTabHostBaseFragment.TabHostListener l : listeners()) {
            l.onToolbarCreateOptionsMenu(toolbar.getMenu(), new MenuInflater(getContext()));
        }
        toolbar.setOnMenuItemClickListener(item -> {
            boolean handled = false;
            for (PdfViewCtrlTabHostBaseFragment.TabHostListener l : listeners()) {
                handled |= l.onToolbarOptionsItemSelected(item);
            }
            return handled;
        });
        pdfViewCtrl = new PDFViewCtrl(getContext(), null);
        toolManager = new ToolManager(pdfViewCtrl);
        layout.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(pdfViewCtrl, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String path = getArguments().getString(ARG_PATH);
        try {
            pdfViewCtrl.setDoc(new PDFDoc(path, getArguments().getString(ARG_PASSWORD)));
        } catch (PDFNetException e) {
            for (PdfViewCtrlTabHostBaseFragment.TabHostListener l : listeners()) {
                l.onOpenDocError();
            }
            return;
        }
        for (PdfViewCtrlTabHostBaseFragment.TabHostListener l : listeners()) {
            l.onTabDocumentLoaded(path);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (PdfViewCtrlTabHostBaseFragment.TabHostListener l : listeners()) {
            l.onTabPaused(new FileInfo(getArguments().getString(ARG_PATH)), false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pdfViewCtrl.getDoc() != null) {
            pdfViewCtrl.getDoc().close();
        }
    }

    public PdfViewCtrlTabHostFragment2 getCurrentPdfViewCtrlFragment() {
        return this;
    }

    public PDFViewCtrl getPDFViewCtrl() {
        return pdfViewCtrl;
    }

    public ToolManager getToolManager() {
        return toolManager;
    }

    private ArrayList<PdfViewCtrlTabHostBaseFragment.TabHostListener> listeners() {
        return new ArrayList<>(hostListeners);
    }
}
