/*
 * Signs the user out on a background thread, then on the UI thread either shows the error or
 * clears the drawer's user name, rebuilds the options menu and broadcasts a UI refresh.
 * base.removeDownloadedBooks runs before client.logout. Local wiping depends on the client no
 * longer reporting itself signed up, not merely on logout returning. A BookstoreException from any
 * of these calls becomes the task result and skips the later steps.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zendanor.audioebookreader.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;

/**
 * Signs the user out off the UI thread: deregisters the device, and once the client is signed
 * out wipes the user's downloads, bookmarks and saved account, as BaseActivity.userLogout does.
 */
public class logout extends AsyncTask<Void, String, BookstoreException> {
    private Context context;
    private ServiceClient client;
    private BaseActivity base;

    public logout(Context context, ServiceClient client, BaseActivity base) {
        this.context = context;
        this.client = client;
        this.base = base;
    }

    @Override
    protected BookstoreException doInBackground(Void... params) {
        try {
            base.removeDownloadedBooks();
            client.logout();
            // The signed-up state is checked again after logout; only a false result wipes
            // downloads, bookmarks and stored credentials.
            if (!client.isSignedUp()) {
                base.deleteDownloaded();
                base.deleteAllBookmarkDatabase();
                SharedPreferences.Editor account = context
                        .getSharedPreferences("account", Context.MODE_PRIVATE).edit();
                // Name and password are overwritten with empty strings rather than removed, while
                // the "previousaccount" file is cleared completely.
                account.putString("UserName", "");
                account.putString("Password", "");
                account.apply();
                context.getSharedPreferences("previousaccount", Context.MODE_PRIVATE)
                        .edit().clear().apply();
            }
        } catch (BookstoreException e) {
            e.printStackTrace();
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(BookstoreException result) {
        super.onPostExecute(result);
        // On an error none of the signed-out UI updates run, so the drawer keeps the old name.
        if (result != null) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.error_alertbox_heading)
                    .setMessage(result.getMessage())
                    .setPositiveButton(R.string.txt_ok, null).show();
            return;
        }
        base.updateUserNameAfterLogOut();
        base.invalidateOptionsMenu();
        // Receivers registered for this action can reload their contents; the extra tells them
        // what kind of refresh.
        Intent refresh = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
        refresh.putExtra("refresh", "refreshupdate");
        context.sendBroadcast(refresh);
    }
}
