package com.zendanor.client.android.bookstore.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendanor.android.commons.AWSEvents;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.Singletons;
import com.zendanor.client.android.bookstore.adapters.CategoryAdapter;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.standin.server.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a run under Robolectric, shared by the start command (StartApp) and the
 * tests: the stand-in server on the port that assets/deviceconfig.properties names, the launch
 * of the manifest's launcher activity, the wait for the next screen, and the texts on screen.
 */
public final class AppHost {

    /** The port of server.url in assets/deviceconfig.properties. */
    static final int PORT = 8765;
    private static StandInServer server;

    private AppHost() {
    }

    public static void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(PORT);
        }
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the app's singletons and shared state left by an earlier run in this JVM. */
    static void reset() throws Exception {
        Singletons.clear(BookstoreClient.class, StorageFactory.class, GoogleVersionPreferences.class, AWSEvents.class);
        BaseActivity.map.clear();
        BaseActivity.adapter = null;
        CategoryAdapter.selectedParentCheckBoxesState.clear();
        CategoryAdapter.selectedChildCheckBoxStates.clear();
    }

    /** Grants the storage permissions that SplashScreen asks for. */
    static void grantStoragePermissions() {
        shadowOf(app()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_AUDIO", "android.permission.READ_MEDIA_VIDEO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** The MAIN/LAUNCHER intent of the manifest, resolved to its activity. */
    static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(app(), info.activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Runs the main looper until the condition holds or the time is up. */
    static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Waits for the next activity that the app starts, and returns its intent (or null). */
    static Intent nextStarted(long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Waits for the next started activity of the given class, skipping others. */
    public static Intent nextStarted(Class<?> activity, long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> {
            Intent i;
            while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        }, millis);
        return next[0];
    }

    /** The texts of the shown views under the view, in layout order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
