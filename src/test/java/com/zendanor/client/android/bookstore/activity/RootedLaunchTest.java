package com.zendanor.client.android.bookstore.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.ioffline.security.RootAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A device whose root check answers yes: the launcher closes and opens nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RootedLaunchTest.RootedDevice.class, instrumentedPackages = "com.zendanor.ioffline.security")
public class RootedLaunchTest {

    @Implements(RootAccess.class)
    public static class RootedDevice {
        @Implementation
        public boolean isRootAccessGiven() {
            return true;
        }
    }

    @Test
    public void rootedDeviceIsRefused() throws Exception {
        AppHost.reset();
        AppHost.grantStoragePermissions();
        SplashScreen splash = AppHost.open(AppHost.launcherIntent());
        assertTrue(splash.isFinishing());
        assertNull(AppHost.nextStarted(CatalogRecylerviewActivity.class, 3000));
    }
}
