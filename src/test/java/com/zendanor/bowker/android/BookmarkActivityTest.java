/*
 * Robolectric tests of BookmarkActivity's list for one book id, seeded through BookmarksDAO. The
 * first test lists only that book's pages and deletes one through edit mode. The second keeps an
 * opened delete button with its row while rows are recycled during scrolling, and the third
 * deletes after the activity is recreated in edit mode. Each test opens and closes the DAO around
 * its own reads and writes.
 */
package com.zendanor.bowker.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.bowker.android.db_client.BookmarksDAO;
import com.zendanor.ebindia.android.journal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The PDF bookmark list of one book: listed, then one deleted through the edit mode. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

    @Test
    public void listsTheBooksBookmarksAndDeletesOne() {
        BookmarksDAO dao = new BookmarksDAO(RuntimeEnvironment.getApplication());
        dao.open();
        dao.createBookmark("3", "book1");
        dao.createBookmark("7", "book1");
        // A bookmark of another book, which the list has to leave out and the delete has to leave
        // in place.
        dao.createBookmark("9", "book2");
        dao.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookmarkActivity.class).putExtra("bookid", "book1");
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        ListView list = activity.mList;
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("3", ((TextView) row.findViewById(R.id.bookmark_text)).getText().toString());

        activity.findViewById(R.id.edit_bookmarks).performClick();
        // After edit mode the rows are rebuilt only on layout, so the list is measured and laid
        // out before its first child is read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        row = list.getChildAt(0);
        // iconShow reveals the row's delete button, which then removes that bookmark.
        row.findViewById(R.id.iconShow).performClick();
        row.findViewById(R.id.btnDelete).performClick();

        dao.open();
        // getBookmark gives null for a removed page and the page text otherwise.
        assertNull(dao.getBookmark("3", "book1"));
        assertEquals("7", dao.getBookmark("7", "book1"));
        assertEquals("9", dao.getBookmark("9", "book2"));
        dao.close();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void openDeleteButtonStaysWithItsRowWhenTheListScrolls() {
        BookmarksDAO dao = new BookmarksDAO(RuntimeEnvironment.getApplication());
        dao.open();
        // Thirty pages, 10 to 39, which is far more rows than fit in 300 pixels.
        for (int page = 10; page < 40; page++) {
            dao.createBookmark(String.valueOf(page), "book1");
        }
        dao.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookmarkActivity.class).putExtra("bookid", "book1");
        BookmarkActivity activity = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        activity.findViewById(R.id.edit_bookmarks).performClick();
        ListView list = activity.mList;
        layOutShort(list);
        list.getChildAt(0).findViewById(R.id.iconShow).performClick();
        // scrolled on, the open row's view is taken for another row
        list.scrollListBy(200);
        for (int i = 0; i < list.getChildCount(); i++) {
            // After scrolling 200 pixels, every visible row has to show its delete button as
            // hidden, including any view reused from the opened row.
            assertEquals(View.INVISIBLE, list.getChildAt(i).findViewById(R.id.btnDelete).getVisibility());
        }
        list.scrollListBy(-200);
        // Back at the top, the opened row shows its delete button again, so the open state follows
        // the row rather than the view.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btnDelete).getVisibility());
    }

    /** A phone's short list, a few rows high. */
    private static void layOutShort(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
    }

    @Test
    public void rotatedInDeleteModeEachDeleteRemovesTheTappedBookmark() {
        BookmarksDAO dao = new BookmarksDAO(RuntimeEnvironment.getApplication());
        dao.open();
        dao.createBookmark("3", "book1");
        dao.createBookmark("7", "book1");
        dao.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookmarkActivity.class).putExtra("bookid", "book1");
        ActivityController<BookmarkActivity> controller = Robolectric.buildActivity(BookmarkActivity.class, intent).setup();
        controller.get().findViewById(R.id.edit_bookmarks).performClick();
        // Recreating the activity in edit mode, as a rotation does, has to keep edit mode and the
        // list working.
        controller.recreate();
        ListView list = controller.get().mList;
        for (String page : new String[]{"3", "7"}) {
            // Each pass lays the list out again because the previous delete changed it; once page
            // 3 is gone, page 7 is the first row.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            View row = list.getChildAt(0);
            assertEquals(page, ((TextView) row.findViewById(R.id.bookmark_text)).getText().toString());
            row.findViewById(R.id.iconShow).performClick();
            row.findViewById(R.id.btnDelete).performClick();
            dao.open();
            assertNull(dao.getBookmark(page, "book1"));
            dao.close();
        }
    }
}
