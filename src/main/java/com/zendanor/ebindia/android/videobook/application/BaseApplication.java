/*
 * Application class that installs MultiDex as soon as the base context is attached; onCreate adds
 * nothing beyond the parent.
 */
package com.zendanor.ebindia.android.videobook.application;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class BaseApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This call has to come after super.attachBaseContext, because getBaseContext is only set
        // by that call.
        MultiDex.install(getBaseContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
