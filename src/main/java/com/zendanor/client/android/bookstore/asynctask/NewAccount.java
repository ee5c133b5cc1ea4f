/*
 * Creates a new account on a background thread and, when that succeeds, starts a Login task with
 * the same credentials so the user ends up signed in. onPreExecute shows a progress dialog.
 * doInBackground calls ServiceClient.createNewAccount and returns any BookstoreException as its
 * result rather than throwing it. onPostExecute then runs on the UI thread, dismisses the dialog
 * and branches on that result. The new Login task is stored in base.login, a field of the
 * BaseActivity passed in.
 */
package com.zendanor.client.android.bookstore.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zendanor.audioebookreader.R;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;

/**
 * Registers a new account off the UI thread (register dialog 2 of BaseActivity), then signs in
 * with it through Login. An error is shown and the register dialog opens again.
 */
public class NewAccount extends AsyncTask<Void, String, BookstoreException> {
    private Context context;
    private ServiceClient client;
    protected ProgressDialog progressDialog;
    private String username;
    private String password;
    private BaseActivity base;

    public NewAccount(Context context, ServiceClient client, String username,
                      String password, BaseActivity base) {
        this.context = context;
        this.client = client;
        this.username = username;
        this.password = password;
        this.base = base;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // If showing the dialog throws, the exception is only logged and progressDialog stays
        // null, which is why onPostExecute checks it before dismissing.
        try {
            progressDialog = ProgressDialog.show(context, null,
                    context.getResources().getString(R.string.txt_signing_in));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected BookstoreException doInBackground(Void... params) {
        // The exception becomes the task result so it reaches the UI thread; a null result means
        // the account was created.
        try {
            client.createNewAccount(username, password);
        } catch (BookstoreException e) {
            e.printStackTrace();
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(BookstoreException result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result == null) {
            // The same username and password go to Login, so a successful registration leads
            // straight into sign-in.
            base.login = new Login(context, client, username, password, base);
            base.login.execute();
            return;
        }
        // The alert cannot be cancelled, so the user has to press OK, which reopens the
        // new-account screen to try again.
        new AlertDialog.Builder(context)
                .setTitle(R.string.error_alertbox_heading)
                .setMessage(result.getMessage())
                .setCancelable(false)
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        base.showDialog(FullScreenDialog.SCREEN_NEW_ACCOUNT);
                    }
                }).show();
    }
}
