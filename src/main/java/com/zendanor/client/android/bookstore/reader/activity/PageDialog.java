/*
 * Abstract dialog that handles seek bar, show and cancel events and receives page count progress.
 * PageCountHandler.registerListener hands it the handler; subclasses draw the background and set
 * up and refresh the seek bar.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.SeekBar;

public abstract class PageDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnShowListener, DialogInterface.OnCancelListener, PageCountUpdateListener {
    public PageCountHandler mPageCountHadler;

    public PageDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setPageCountHandler(PageCountHandler handler) {
        this.mPageCountHadler = handler;
    }

    public abstract void updateBackground(int pageNumber);

    public abstract void initSeekBar();

    public abstract void updateSeekBar();
}
