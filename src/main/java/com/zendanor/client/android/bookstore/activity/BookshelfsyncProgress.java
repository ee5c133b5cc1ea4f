/*
 * Shows a blocking progress dialog while a bookshelf sync runs in the background. onCreate
 * inflates the sync layout, shows the dialog and starts BookShelfSyncAsyncTask with this activity,
 * the shared client and the store_home_sync view. onDestroy dismisses the dialog if it is still
 * showing, so it does not outlive the activity's window.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.asynctask.BookShelfSyncAsyncTask;
import com.zendanor.elsapac.android.ebookstore.R;

public class BookshelfsyncProgress extends Activity {
	private Context mContext = BookshelfsyncProgress.this;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_notification);
		View storeView = findViewById(R.id.store_home_sync);
		mProgressDialog = ProgressDialog.show(mContext, null, getResources().getString(R.string.bookshelfSync_notification_onlogin));
		new BookShelfSyncAsyncTask(this, BookstoreClient.getInstance(this), storeView,this).execute();
	}

	@Override
	protected void onDestroy() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

}
