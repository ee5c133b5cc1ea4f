/*
 * Turns a notification-dismissed broadcast into a "notificationcancelled" broadcast, copying the
 * "action" extra and the "bookId" extra. bookId is converted from text to an int.
 */
package com.zendanor.audioebookreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationDismissed";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "NotificationDismissedReceiver");
        final Intent cancelledIntent = new Intent("com.zendanor.elsapac.android.ebookstore.notificationcancelled");
        if (intent != null && intent.getExtras() != null) {
            String action = intent.getStringExtra("action");
            String bookIdText = intent.getStringExtra("bookId");
            int bookId = -1;
            // A missing or empty bookId stays -1. Non-numeric text makes parseInt throw a
            // NumberFormatException, and then no broadcast is sent.
            if (bookIdText != null && !bookIdText.isEmpty())
                bookId = Integer.parseInt(bookIdText);
            Log.d(TAG, "NotificationDismissedReceiver action...." + action + "...bookId...." + bookId);
            cancelledIntent.putExtra("action", action);
            cancelledIntent.putExtra("bookId", bookId);
        }
        // With no incoming extras, the cancelled broadcast still goes out, carrying no extras.
        context.sendBroadcast(cancelledIntent);
    }
}
