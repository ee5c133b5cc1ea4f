/*
 * Runs one sign-in as an AsyncTask: onPreExecute shows a progress dialog, and doInBackground calls
 * client.login and, once signed up, saves the credentials and may bring the bookshelf forward.
 * onPostExecute, on the UI thread, then dismisses the dialog, sends the UI refresh broadcast and
 * acts on the outcome. Failure travels as the returned BookstoreException rather than a thrown
 * one, so null means success. The context also owns the dialogs and is cast to Activity when the
 * login dialog is to be reopened.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.audioebookreader.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.activity.BookshelfsyncProgress;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the user in off the UI thread (account dialog 1 of BaseActivity). On success the
 * bookshelf sync screen opens; a server error deregisters the device and clears the user.
 */
public class Login extends AsyncTask<Void, String, BookstoreException> {
    /**
     * Owns the progress and alert dialogs and must be an Activity, because
     * showAlertMessageAndCallAccLoginDialog casts it.
     */
    private Context context;
    private ServiceClient client;
    protected ProgressDialog progressDialog;
    private String username = null;
    private String password = null;
    private BaseActivity base;


    public Login(Context context, ServiceClient client, String username,
                  String password, BaseActivity base) {
        this.context = context;
        this.client = client;
        this.username = username;
        this.password = password;
        this.base = base;

    }

    @Override
    protected BookstoreException doInBackground(Void... arg0) {
        try {
            // A failed sign-in throws BookstoreException, which is caught below and returned, so
            // nothing after this line runs and no credentials are saved.
            client.login(username, password);

            if (client.isSignedUp()) {
                SharedPreferences preferences = context.getSharedPreferences(
                        "account", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = preferences.edit();
                prefsEditor.putString("UserName", username);
                // The password is saved in the form that BaseActivity.storedPassword gives, not as
                // typed.
                prefsEditor.putString("Password", BaseActivity.storedPassword(password));
                prefsEditor.apply();

                // The bookshelf flag only decides whether the bookshelf is brought forward here;
                // on success onPostExecute still opens the sync screen either way.
                if (preferences.getBoolean(BaseActivity.bookshelfBool, false)) {
                    Log.i("", "from bookshelf");

                    Intent intent = new Intent();
                    intent.setClass(context, BookshelfRecyclerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    // base.pause must run on the UI thread; because it is posted, it is not
                    // ensured to run before the startActivity call below.
                    base.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            base.pause();
                        }
                    });
                    context.startActivity(intent);


                } else {
                    Log.i("", "from bookinfo");
                }
            }
        } catch (BookstoreException e) {
            e.printStackTrace();
            // Returning the exception hands it to onPostExecute on the UI thread, where a null
            // result means success.
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(BookstoreException result) {
        super.onPostExecute(result);
        try {
            // This is inside a try because the dialog is null when onPreExecute could not show it,
            // or its window may be gone.
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The refresh broadcast goes out on success and failure alike, before the outcome is
        // handled.
        Intent refres = new Intent(
                "com.zendanor.ebindia.android.bookstore.refresh.ui");
        context.sendBroadcast(refres);
        if (result != null) {
            if (result.getMessage().contains("Server Error")) {
                if (client.isSignedUp()) {
                    // A failed deregister is only printed; the AuthSettings value is still cleared
                    // both in the client's settings and in storage.
                    try {
                        client.deRegister();
                    } catch (BookstoreException be) {
                        be.printStackTrace();
                    }
                    client.getSetting().put("AuthSettings",
                            (String) null);
                    Storage storage = StorageFactory.getInstance(context).getStorage();
                    storage.deleteSetting("AuthSettings");
                }
                showAlertMessage(context.getString(R.string.error_login_failed), context
                        .getString(R.string.error_alertbox_heading));
            } else {
                // Any other error shows its message, and pressing OK reopens the account sign-in
                // dialog.
                showAlertMessageAndCallAccLoginDialog(result.getMessage(), context
                        .getString(R.string.error_alertbox_heading));
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(context, BookshelfsyncProgress.class);
            context.startActivity(intent);
            // The analytics event names the user by the username that was typed in.
            Map<String, String> params = new HashMap<String, String>();
            params.put("USER_ID", username);
            FlurryImpl.recordAnalytics("LOGIN", params);
        }
    }

    @Override
    protected void onPreExecute() {
        try {
            progressDialog = ProgressDialog.show(
                    context,
                    null,
                    context.getResources().getString(
                            R.string.txt_signing_in));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPreExecute();
    }

    /**
     * Does nothing when onPreExecute failed to create the dialog.
     */
    public void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showAlertMessage(String errMsg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(errMsg).setCancelable(false)
                .setPositiveButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showAlertMessageAndCallAccLoginDialog(String errMsg,
                                                      String title) {
        final BaseActivity base1 = this.base;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(errMsg)
                .setCancelable(false)
                .setPositiveButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                base1.showDialog(FullScreenDialog.SCREEN_ACCOUNT);

                            }
                        });
        AlertDialog alert = builder.create();
        // No dialog is shown once the activity is finishing, since its window may no longer accept
        // one.
        if (!((Activity) context).isFinishing()) {
            alert.show();
        }
    }
}
