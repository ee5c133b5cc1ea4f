/*
 * Prints the texts a user would see on each screen as the app starts, with no assertions; the
 * printed output is the result. It starts the server, grants storage permissions, opens the
 * launcher activity and then the activity it starts, and dumps each window's visible texts. The
 * signin walk fills in the account dialog and follows on through the shelf sync screen to the
 * bookshelf. AppHost handles all navigation: it hands back the intent each screen starts, and that
 * intent is opened here by hand.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.zendanor.client.android.bookstore.catalog.activity.CatalogRecylerviewActivity;
import com.zendanor.client.android.bookstore.catalog.adapter.CatalogRecylerviewAdapter;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.elsapac.android.ebookstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the stand-in server, launches the manifest's launcher
 * activity under Robolectric, follows its flow and prints each screen and its texts. With
 * -Dwalk=signin it signs in with the server's demo user and follows on to the bookshelf.
 * Run: mvn -B test -Dtest=StartApp [-Dwalk=signin]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        AppHost.grantStoragePermissions();
        Activity screen = AppHost.open(AppHost.launcherIntent());
        show(screen);
        // Under Robolectric a started activity is only recorded, so the intent the launcher
        // started is fetched, waiting up to 60000 ms, and then opened here.
        Intent next = AppHost.nextStarted(60000);
        screen = AppHost.open(next);
        // The condition never holds, so await simply pauses 500 ms and gives the opened screen
        // time to load before its texts are read.
        AppHost.await(() -> false, 500);
        show(screen);
        if ("signin".equals(System.getProperty("walk"))) {
            // Dialog 1 is shown directly, and the test reads it back through ShadowDialog because
            // showDialog returns nothing.
            screen.showDialog(1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.store_login_username)).setText("reader");
            ((EditText) dialog.findViewById(R.id.store_login_password)).setText("reader123");
            show("account dialog", dialog);
            dialog.findViewById(R.id.store_login_submit).performClick();
            // Submitting the dialog starts the shelf sync screen, and its intent is awaited by
            // class.
            screen = AppHost.open(AppHost.nextStarted(BookshelfsyncProgress.class, 60000));
            show(screen);
            next = AppHost.nextStarted(Class.forName(
                    "com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity"), 60000);
            screen = AppHost.open(next);
            AppHost.await(() -> false, 500);
            show(screen);
        }
        AppHost.stopServer();
    }

    /**
     * Book names come from the static BaseActivity.adapter. They are printed only when both that
     * adapter and the screen belong to the catalogue, so an adapter left in the field by another
     * screen is not printed as books.
     */
    private static void show(Activity activity) {
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        if (BaseActivity.adapter instanceof CatalogRecylerviewAdapter && activity instanceof CatalogRecylerviewActivity) {
            for (CatalogItem book : ((CatalogRecylerviewAdapter) BaseActivity.adapter).items) {
                System.out.println("   book: " + book.getName());
            }
        }
    }

    private static void show(String name, Dialog dialog) {
        show(name, dialog.getWindow().getDecorView());
    }

    /**
     * Prints a header line, then each text that AppHost.visibleTexts finds under the view, each
     * indented by three spaces.
     */
    private static void show(String name, android.view.View root) {
        System.out.println("== " + name);
        for (String text : AppHost.visibleTexts(root)) {
            System.out.println("   " + text);
        }
    }
}
