package com.zendanor.client.android.bookstore.asynctask;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;

/**
 * Manual full sync (SyncNotificationActivity): the catalogue, and the bookshelf of a signed-up
 * user. The spinning view, the reload broadcast and finishing the activity are the catalogue
 * sync's.
 */
public class Sync extends CatalogSyncAsyncTask {

    private ServiceClient client;

    public Sync(Context ctx, ServiceClient client, View view, Activity activity) {
        super(ctx, client, view, activity);
        this.client = client;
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
}
