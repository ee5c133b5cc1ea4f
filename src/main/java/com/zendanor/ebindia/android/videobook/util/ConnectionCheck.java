/*
 * Listens for broadcasts, checks the active network on each one and records the result in a static
 * flag; it can also show a full-width, indefinite no-network snackbar. All state is static and
 * shared across instances: the online flag, the hint, the current snackbar and the application
 * context. onReceive must run before isTablet or isOnline can reach a context, and until then both
 * return false. A shown snackbar stays until dismissed, which onReceive does once the network is
 * found connected.
 */
package com.zendanor.ebindia.android.videobook.util;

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
import com.zendanor.ebindia.android.videobook.R;

public class ConnectionCheck extends BroadcastReceiver {

    /**
     * Holds the last result seen by onReceive, and stays false until a broadcast reports a
     * connection.
     */
    public static boolean isOnline = false;
    public static int hint;
    public static Snackbar snackbar = null;
    public static Context mContext;

    /**
     * Only the hint is stored; the two layouts passed in are not kept, so customSnackbar must be
     * given them again.
     */
    public ConnectionCheck(RelativeLayout relativeLayout, CoordinatorLayout
            coordinatorLayout, int hint) {
        ConnectionCheck.hint = hint;
    }

    public static void customSnackbar(RelativeLayout relativeLayout,
                                      CoordinatorLayout coordinatorLayout, int hint) {

        try {
            // Hint 1 anchors the snackbar on the RelativeLayout and hint 2 on the
            // CoordinatorLayout. The hint parameter shadows the static field, so the stored value
            // is not consulted here.
            if (hint == 1) {
                snackbar = Snackbar.make(relativeLayout, R.string.network_not_available, Snackbar.LENGTH_INDEFINITE).setAction("", null);
            } else if (hint == 2) {
                snackbar = Snackbar.make(coordinatorLayout, R.string.network_not_available, Snackbar.LENGTH_INDEFINITE).setAction("", null);

            }
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.DKGRAY);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            // Text size in scaled pixels: 15 when the isTablet resource is true, 10 otherwise.
            if (isTablet())
                textView.setTextSize(15);
            else
                textView.setTextSize(10);
            // Clears the shared reference only when the dismissed snackbar is still the current
            // one, so a newer snackbar created in the meantime is kept.
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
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
        boolean tablet = false;
        try {
            // Any failure, including a context not yet set by onReceive, leaves the result false.
            tablet = ((mContext.getResources().getBoolean(R.bool.isTablet)));
        } catch (Exception e) {
        }
        return tablet;
    }

    public boolean isOnline() {
        boolean connected = false;
        try {
            Context context = mContext;
            ConnectivityManager cm = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // A network that is still connecting already counts as online. A null NetworkInfo
            // means there is no active network.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                connected = true;
            } else {
                connected = false;
            }

            return connected;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Keeps the application context, which outlives this call, for isOnline and the static
        // helpers.
        mContext = context.getApplicationContext();
        if (isOnline()) {
            try {
                isOnline = true;

                // Only a snackbar that is currently shown is dismissed. The dismiss callback then
                // resets the shared reference to null.
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isOnline = false;
        }
    }
}
