/*
 * Callback that receives a clicked list position and the view that was clicked.
 */
package com.zendanor.ebindia.android.videobook.apiManager;

import android.view.View;

public interface IPCClickListener {
    void onPositionClicked(int position, View v);
}
