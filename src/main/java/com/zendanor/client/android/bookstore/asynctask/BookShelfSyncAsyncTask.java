/*
 * Syncs the bookshelf off the UI thread, then opens BookshelfRecyclerActivity, starts recursive
 * book downloads and finishes the calling activity. doInBackground stores any sync failure in
 * syncError and always returns null, so onPostExecute reads that field rather than its argument.
 * On failure it stops the spinner and shows a non-cancelable alert whose OK button calls
 * onPostExecute again. By then syncError has been cleared, so that second call runs the normal
 * success path. The view and activity are optional, and the constructors differ only in which of
 * them they set.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zendanor.audioebookreader.R;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.platform.api.task.PlatformException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class BookShelfSyncAsyncTask extends AsyncTask <Void, String, BookstoreException> implements SyncListener{


    private Context context;

    private ServiceClient client;

    private View view;

    private Activity activity;

    /**
     * Set in doInBackground, then read and cleared in onPostExecute; it is the only channel for
     * errors, since the declared result is always null.
     */
    private Exception syncError;

    public BookShelfSyncAsyncTask (Context ctx, ServiceClient client) {

        this.context = ctx;
        this.client = client;

    }

    public BookShelfSyncAsyncTask (Context ctx, ServiceClient client, View view) {

        this.context = ctx;
        this.client = client;
        this.view = view;
    }

    public BookShelfSyncAsyncTask (Context ctx, ServiceClient client, View view, Activity activityCtx) {

        this.context = ctx;
        this.client = client;
        this.view = view;
        this.activity = activityCtx;
    }

    @Override
    protected BookstoreException doInBackground(Void... voids) {


    	try {
    		String loginLevel = client.getSetting().get("loginlevel");
    		// A null level or "1" syncs the personal shelf; any other level syncs institution
    		// books and then the catalog. doCopy runs after either branch but is skipped once any
    		// of these calls throws.
    		if(loginLevel == null 
    				|| (loginLevel.equals("1"))){
    			client.doSyncMyBookShelf(this);
    		}else{
		
    			client.doSyncInstitutionBooks(this);

    			client.doSyncCatalog(null);

    		}
    		client.doCopy(null);
		} catch (BookstoreException e) {
			e.printStackTrace();
			syncError = e;
		} catch (JSONException e) {
			e.printStackTrace();
			syncError = e;
		} catch (PlatformException e) {
			e.printStackTrace();
			syncError = e;
		}

        return null;
    }

    @Override
    protected void onPostExecute(BookstoreException bookstoreException) {
        super.onPostExecute(bookstoreException);

        if (syncError != null) {
            if(view != null)
                view.clearAnimation();
            // String.valueOf turns a null message into the text "null" instead of failing.
            showAlertMessage(String.valueOf(syncError.getMessage()), "Sync failed");
            // OK on the alert then goes on to the bookshelf as below.
            syncError = null;
            return;
        }

        Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
        intent.putExtra("SyncIntent", "syncIntent");
        context.sendBroadcast(intent);
	 
        Intent bookShelfActivity = new Intent();
        bookShelfActivity.setClass(context, BookshelfRecyclerActivity.class);
        context.startActivity(bookShelfActivity);
        Log.e("BSsync", "activity starts");
    	// The client is cast to BookstoreClient. A failing cast or download is caught and logged,
    	// so the spinner still stops and the activity is still finished.
    	try {
    		((BookstoreClient)client).recursivebookdownload();
    	} catch (Exception e) {
    		e.printStackTrace();
	    }
        if(view != null)
            view.clearAnimation();

        if(activity != null)
            activity.finish();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
    	if(view != null) {
    		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    		rotateAnimation.setRepeatCount(-1);
    		rotateAnimation.setInterpolator(new LinearInterpolator());
    		rotateAnimation.setDuration(3000);
    		view.startAnimation(rotateAnimation);
        }
        super.onPreExecute();
    }

    @Override
    public void receivingItems(int i, int i1, String s) {

    }

    @Override
    public void sendingItems(int i, int i1, String s) {

    }

    /**
     * setCancelable(false) means back or an outside touch cannot close the alert, so only OK ends
     * it and continues the flow.
     */
    public void showAlertMessage(String msg , String title){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                onPostExecute(null);
            }
        });
        builder.create().show();
    }
}
