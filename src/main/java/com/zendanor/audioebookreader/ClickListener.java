package com.zendanor.audioebookreader;

import com.zendanor.ebindia.android.videobook.apiManager.IPCClickListener;

/**
 * Callback for a tapped track or bookmark row: the same row callback as the video book's playlist.
 */
public interface ClickListener extends IPCClickListener {
}
