/*
 * Checks and asks for WRITE_EXTERNAL_STORAGE on behalf of an activity. isStorageAccessible reads
 * the current grant on every call. provideStorageAccess either shows an OK/Cancel explanation
 * first, asking only if OK is pressed, or asks at once. Both paths use request code 20, so the
 * activity's permission result handler must match 20.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsUtil {
    public Activity activity;
    public Context context;

    /**
     * Grant state as read in the constructor; it is not refreshed afterwards.
     */
    public int storagePermission;
    public int phonePermission;

    public PermissionsUtil(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;


        storagePermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Cancel has no listener, so it only closes the dialog and no request is made.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Compares the live permission state with PERMISSION_GRANTED on each call.
     */
    public boolean isStorageAccessible() {
        boolean storageAccessibility = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        System.out.println(false);
        if (!storageAccessibility)
            return false;
        else
            return true;
    }

    public void provideStorageAccess() {

        // Android returns true here after an earlier denial where the user did not choose not to
        // be asked again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showMessageOKCancel("You need to allow access to your storage",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    20);
                        }
                    });

        } else {
            System.out.println("PermissionsM without explanation");
            System.out.println("Marshmallow4");
            // When no explanation is due, the system permission prompt appears directly.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 20);
        }
    }

}
