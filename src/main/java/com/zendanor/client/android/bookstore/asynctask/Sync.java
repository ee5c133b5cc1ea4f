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

/**
 * Manual full sync (SyncNotificationActivity): the catalogue, and the bookshelf of a signed-up
 * user. It spins the given view, tells the screens to reload, then finishes the activity.
 */
public class Sync extends AsyncTask<Void, String, BookstoreException> implements SyncListener {

    private Context context;

    private ServiceClient client;

    private View view;

    private Activity activity;

    public Sync(Context ctx, ServiceClient client, View view, Activity activity) {
        this.context = ctx;
        this.client = client;
        this.view = view;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        if (view != null) {
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(-1);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(3000);
            view.startAnimation(rotateAnimation);
        }
        super.onPreExecute();
    }

    @Override
    protected BookstoreException doInBackground(Void... voids) {
        try {
            client.manualCatalogSync(this);
            if (client.isSignedUp()) {
                client.manualBookShelfSync(this);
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
        if (view != null)
            view.clearAnimation();
        if (activity != null)
            activity.finish();
    }

    @Override
    public void receivingItems(int i, int i1, String s) {
    }

    @Override
    public void sendingItems(int i, int i1, String s) {
    }
}
