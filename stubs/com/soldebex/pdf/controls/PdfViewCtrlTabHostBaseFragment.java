// Stand-in for the PDF engine's viewer host fragment (the engine is not served): keeps the host
// listeners that the viewer tells about its document, toolbar and tabs.
package com.soldebex.pdf.controls;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.soldebex.pdf.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class PdfViewCtrlTabHostBaseFragment extends Fragment {
    public interface TabHostListener {
        void onTabHostShown();

        void onTabHostHidden();

        void onLastTabClosed();

        void onTabChanged(String tag);

        boolean onOpenDocError();

        void onNavButtonPressed();

        void onShowFileInFolder(String fileName, String filePath, int itemSource);

        boolean canShowFileInFolder();

        boolean canShowFileCloseSnackbar();

        boolean onToolbarCreateOptionsMenu(Menu menu, MenuInflater inflater);

        boolean onToolbarPrepareOptionsMenu(Menu menu);

        boolean onToolbarOptionsItemSelected(MenuItem item);

        void onStartSearchMode();

        void onExitSearchMode();

        boolean canRecreateActivity();

        void onTabPaused(FileInfo fileInfo, boolean isDocModifiedAfterOpening);

        void onJumpToSdCardFolder();

        void onTabDocumentLoaded(String tag);
    }

    protected final List<TabHostListener> hostListeners = new ArrayList<>();

    public void addHostListener(TabHostListener listener) {
        hostListeners.add(listener);
    }

    public void removeHostListener(TabHostListener listener) {
        hostListeners.remove(listener);
    }
}
