/*
 * Runs on each broadcast: it stores the application context statically, asks ConnectivityManager
 * for the active network, records the answer in the static isOnline flag and dismisses the current
 * snackbar once a network is back. customSnackbar shows an indefinite network-unavailable bar on
 * one of two layouts and clears the static reference when that bar is dismissed. All state is
 * static and shared by every instance, and isTablet reads mContext, so text sizing depends on a
 * broadcast having arrived first.
 */
package com.zendanor.ebindia.android.journal.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zendanor.ebindia.android.journal.R;

public class ConnectionCheck extends BroadcastReceiver {

    public static Context mContext;
    public static boolean isOnline = false;
    public static Snackbar snackbar;
    public static int hint;


    public boolean isOnline() {
        try {
            // Before any broadcast mContext is null and this throws NullPointerException, which
            // the catch turns into false.
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // isConnectedOrConnecting counts a network that is still connecting as online.
            boolean status = (netInfo != null && netInfo.isConnectedOrConnecting());

            if (status) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context.getApplicationContext();

        if (isOnline()) {
            try {
                isOnline = true;
                if (snackbar != null) {
                    if (snackbar.isShown()) {
                        snackbar.dismiss();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            // Going offline only clears the flag; this method never shows a snackbar.
            isOnline = false;

        }
    }

    public ConnectionCheck(){}

    /**
     * Only hints is kept, and it goes into the shared static field. parent and coordinatorLayout are not stored.
     */
    public ConnectionCheck(RelativeLayout parent, CoordinatorLayout coordinatorLayout, int hints){

      hint = hints;

    }


    public static void customSnackbar(RelativeLayout parent, CoordinatorLayout coordinatorLayout, int hint) {
        try {
            // With a hint other than 1 or 2 the previous snackbar is reused; if that is null,
            // getView throws and the catch skips showing anything.
            if(hint == 1){
               snackbar = Snackbar.make(parent, R.string.network_not_available, Snackbar.LENGTH_INDEFINITE).setAction("", null);

            }
            else  if(hint == 2){
                snackbar = Snackbar.make(coordinatorLayout, R.string.network_not_available, Snackbar.LENGTH_INDEFINITE).setAction("", null);
            }

            View sbView =snackbar.getView();

            sbView.setBackgroundColor(Color.DKGRAY);

            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            if (isTablet()) {
                textView.setTextSize(15);
              } else {
                textView.setTextSize(10);
              }

            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    // Clears the static reference only when the dismissed bar is still the current
                    // one, so a newer bar from a later call stays reachable for onReceive to
                    // dismiss.
                    if (snackbar == transientBottomBar) {
                        snackbar = null;
                    }
                }
            });
            snackbar.show();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public static boolean isTablet() {

        boolean result = false;

        try {
            // Any failure, such as a null mContext before the first broadcast, leaves result
            // false, so the phone text size is used.
            result = mContext.getResources().getBoolean(R.bool.isTablet);

        } catch (Exception e) {


        }

        return result;
    }


}
