/*
 * Shows a sync progress screen: a notification message and an indeterminate progress bar tinted
 * with the white color resource. onCreate starts a Sync task with the bookstore client singleton,
 * the store_home_sync view and this activity. Back closes the screen.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.asynctask.Sync;
import com.zendanor.elsapac.android.ebookstore.R;

public final class SyncNotificationActivity extends Activity{
	private Context mContext = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sync_notification);
		View ui = findViewById(R.id.store_home_sync);
		TextView serviceTextView = (TextView)findViewById(R.id.sync_update);		
		serviceTextView.setText(R.string.bookshelfSync_notification);
		ProgressBar bar=(ProgressBar)findViewById(R.id.sync_progress);
		// SRC_IN keeps the spinner's shape and replaces its pixels with the tint color.
		bar.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(com.zendanor.ebindia.android.journal.R.color.white), PorterDuff.Mode.SRC_IN);
		// The store_home_sync view is looked up in this activity's own layout, and this activity
		// is passed as both context and owner.
		new Sync(this,BookstoreClient.getInstance(this), ui,this).execute();
	}
	
	@Override
	public void onBackPressed() {
		// Back only finishes this screen; nothing here cancels the Sync task already started.
		finish();
	}
}
