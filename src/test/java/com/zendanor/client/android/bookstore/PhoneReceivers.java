package com.zendanor.client.android.bookstore;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Arrays;

/**
 * The phone's activity manager as it registers a receiver, for the tests whose screens register
 * theirs more than once ({@code @Config(shadows = PhoneReceivers.class)}): a receiver registered
 * again with an equal filter keeps its one registration, so it gets a broadcast once, as on a
 * phone (Robolectric's adds each registration and delivers to each).
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class PhoneReceivers extends ShadowContextImpl {

    @Override
    @Implementation
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter);
    }

    @Override
    @Implementation(minSdk = 26)
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return registered(receiver, filter) ? null : super.registerReceiver(receiver, filter, flags);
    }

    private static boolean registered(BroadcastReceiver receiver, IntentFilter filter) {
        for (ShadowApplication.Wrapper registration : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registration.getBroadcastReceiver() == receiver
                    && Arrays.equals(bytes(registration.getIntentFilter()), bytes(filter))) {
                return true;
            }
        }
        return false;
    }

    /** The filter as it is sent to the activity manager. */
    private static byte[] bytes(IntentFilter filter) {
        Parcel parcel = Parcel.obtain();
        filter.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }
}
