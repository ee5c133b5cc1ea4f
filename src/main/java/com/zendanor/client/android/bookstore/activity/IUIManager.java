/*
 * Shows or hides a screen's action bar through the shared instance. The bar is looked up only on
 * an AppCompatActivity, so any other activity, or one with no support action bar, is left as it is
 * without error.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows or hides the title (action) bar of a screen.
 */
public interface IUIManager {

    IUIManager instance = new IUIManager() {
        @Override
        public void setTitleVisible(Activity activity, boolean visible) {
            ActionBar bar = activity instanceof AppCompatActivity
                    ? ((AppCompatActivity) activity).getSupportActionBar() : null;
            if (bar != null) {
                if (visible) {
                    bar.show();
                } else {
                    bar.hide();
                }
            }
        }
    };

    void setTitleVisible(Activity activity, boolean visible);
}
