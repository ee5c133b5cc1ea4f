/*
 * Runs a sync off the UI thread while spinning an optional view, then broadcasts a UI-refresh
 * intent. The hint picks either a manual catalog sync or a bookshelf sync chosen by the stored
 * login level. The task passes itself as the SyncListener, but its progress callbacks do nothing.
 * A failed sync is returned as the result, and the broadcast and the stop of the animation happen
 * either way.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.listener.SyncListener;

public class BackgroundSync extends AsyncTask <Void, String, BookstoreException> implements SyncListener{


    private Context context;

    private ServiceClient client;

    private View view;

    private Activity activity;

    private int hint;

    // hint 1 runs a manual catalog sync, anything else syncs the bookshelf for the login level
    public BackgroundSync (Context ctx, ServiceClient client, View view, Activity activity, int hint) {

        this.context = ctx;
        this.client = client;
        this.view = view;
        this.activity = activity;
        this.hint = hint;
    }

    @Override
    protected BookstoreException doInBackground(Void... voids) {
        try {
        	if(hint == 1){
        		client.manualCatalogSync(null);
        	}else{
	            String loginLevel = client.getSetting().get("loginlevel");
	
	            // A null login level falls back to the personal bookshelf, the same as level "1";
	            // any other non-null value syncs institution books.
	            if(loginLevel != null){
	
	                if(loginLevel.equals("1")){
	                    client.doSyncMyBookShelf(this);
	                } else {
	                    client.doSyncInstitutionBooks(this);
	                }
            }else{
		           client.doSyncMyBookShelf(this);
            }
        	}
        } catch (BookstoreException e) {
            e.printStackTrace();
            return e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(BookstoreException bookstoreException) {
        super.onPostExecute(bookstoreException);

        Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
        intent.putExtra("SyncIntent", "syncIntent");
        context.sendBroadcast(intent);

        if(view != null)
            view.clearAnimation();
    }

    @Override
    protected void onPreExecute() {
    	if(view != null) {
    		// The view pivots at its centre and turns once every 3000 ms. The repeat count of -1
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
}
