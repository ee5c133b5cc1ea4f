/*
 * Syncs categories off the UI thread while spinning an optional view, then broadcasts the
 * UI-refresh intent and stops the spinner. On success it finishes the optional activity. If
 * doInBackground instead returns a BookstoreException, the activity stays open and the exception's
 * message appears in a non-cancelable alert.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zendanor.audioebookreader.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.listener.SyncListener;

public class CategorySyncAsyncTask extends AsyncTask <Void, String, BookstoreException> implements SyncListener{

    private Context context;

    private ServiceClient client;

    private View view;
    private Activity activity;

    public CategorySyncAsyncTask (Context ctx, ServiceClient client, View view) {

        this.context = ctx;
        this.client = client;
        this.view = view;
    }
    public CategorySyncAsyncTask (Context ctx, ServiceClient client, View view, Activity act) {

        this.context = ctx;
        this.client = client;
        this.view = view;
        this.activity = act;
    }

    @Override
    protected BookstoreException doInBackground(Void... voids) {

        try {
            // Passes itself as the SyncListener; its receivingItems and sendingItems are empty, so
            // sync progress reports are dropped.
            client.doSyncCategories(this);
        } catch (BookstoreException e) {
            e.printStackTrace();
            // The exception becomes the result, and onPostExecute shows its message. The
            // broadcast and cleanup still run.
            return e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(BookstoreException bookstoreException) {
        super.onPostExecute(bookstoreException);

        // The broadcast goes out on failure too, so receivers refresh even when the sync brought
        // nothing new.
        Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
        intent.putExtra("SyncIntent", "syncIntent");
        context.sendBroadcast(intent);

        if(view != null)
            view.clearAnimation();
        // Activity is optional. On success it is finished after the broadcast and after the view
        // stops spinning; on failure the error is shown instead.
        if(bookstoreException != null)
            showAlertMessage(bookstoreException.getMessage(), "Error");
        else if(activity != null)
            activity.finish();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
    	if(view != null) {
    		// The view pivots at its centre and turns once per 3000 ms. The repeat count of -1
    		// keeps it spinning until onPostExecute clears the animation.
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
     * Called from onPostExecute, so the dialog is built and shown on the UI thread. OK only
     * dismisses it.
     */
    public void showAlertMessage(String msg , String title){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
