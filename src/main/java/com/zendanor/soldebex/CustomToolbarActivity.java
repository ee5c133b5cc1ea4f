/*
 * Hosts a tabbed PDF viewer fragment built from a file URI, with a custom toolbar menu and a back
 * navigation icon. The fragment replaces the activity's root content and gets this activity as its
 * host listener. onDestroy unregisters the listener again. Of the listener callbacks, only the
 * toolbar item handler acts, by showing a toast for one menu item. The others are empty or return
 * false.
 */
package com.zendanor.soldebex;

import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.client.android.commons.R;
import com.soldebex.pdf.config.ViewerBuilder2;
import com.soldebex.pdf.controls.PdfViewCtrlTabHostBaseFragment;
import com.soldebex.pdf.controls.PdfViewCtrlTabHostFragment2;
import com.soldebex.pdf.model.FileInfo;

public class CustomToolbarActivity extends AppCompatActivity implements PdfViewCtrlTabHostFragment2.TabHostListener {

    /**
     * Stays null until createCustomToolbarFragment runs; onDestroy checks for null before it
     * unregisters.
     */
    @Nullable
    private PdfViewCtrlTabHostFragment2 mPdfViewCtrlTabHostFragment;


    /**
     * Shows the viewer over this activity's content, with this activity as its host listener. The
     * result is kept so that onDestroy can unregister the listener.
     */
    public void createCustomToolbarFragment(@NonNull Uri fileUri) {
        mPdfViewCtrlTabHostFragment = ViewerBuilder2.withUri( fileUri)
                .usingCustomToolbar(new int[]{R.menu.customized_menuitems})
                .usingNavIcon(R.drawable.ic_arrow_back_white_24dp)
                .build(this);
        // The listener is added before the transaction below attaches the fragment.
        mPdfViewCtrlTabHostFragment.addHostListener(this);
        // Replacing on android.R.id.content swaps out whatever the activity's root view holds. A
        // second call replaces the first viewer, and the field then points only at the newer
        // fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, mPdfViewCtrlTabHostFragment)
                .commit();
    }

    @Override
    public void onNavButtonPressed() {
    }

    @Override
    public boolean onToolbarOptionsItemSelected(MenuItem item) {
        // Only the view_mode item shows a toast; every path returns false.
        if (item.getItemId() == R.id.view_mode) {
            Toast.makeText(this, "Show toast is clicked!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read into a local of the base fragment type for the null check and removal.
        PdfViewCtrlTabHostBaseFragment hostFragment = mPdfViewCtrlTabHostFragment;
        if (hostFragment != null) {
            hostFragment.removeHostListener(this);
        }
    }

    /**
     * Returns false for open errors; no handling is done here.
     */
    @Override
    public boolean onOpenDocError() {
        return false;
    }

    @Override
    public void onShowFileInFolder(String filePath, String documentTitle, int page) {

    }

    @Override
    public void onJumpToSdCardFolder() {
    }

    @Override
    public void onTabPaused(FileInfo fileInfo, boolean isSaved) {

    }

    @Override
    public boolean onToolbarCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        return false;
    }

    @Override
    public boolean onToolbarPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onTabDocumentLoaded(String tag) {

    }

    @Override
    public void onLastTabClosed() {

    }

    @Override
    public void onTabChanged(String tag) {

    }

    @Override
    public void onTabHostShown() {

    }

    @Override
    public void onTabHostHidden() {

    }

    @Override
    public void onStartSearchMode() {

    }

    @Override
    public void onExitSearchMode() {

    }

    /**
     * The three capability queries below all return false.
     */
    @Override
    public boolean canShowFileCloseSnackbar() {
        return false;
    }

    @Override
    public boolean canShowFileInFolder() {
        return false;
    }

    @Override
    public boolean canRecreateActivity() {
        return false;
    }
}
