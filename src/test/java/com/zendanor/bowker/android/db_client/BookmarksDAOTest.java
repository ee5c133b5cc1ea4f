package com.zendanor.bowker.android.db_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.zendanor.ebindia.android.videobook.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarksDAOTest {

    @Test
    public void pdfBookmarkIsStoredPerBookAndRemoved() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        BookmarksDAO dao = new BookmarksDAO(RuntimeEnvironment.getApplication());
        dao.open();
        dao.createBookmark("12", "book1");
        assertEquals("12", dao.getBookmark("12", "book1"));
        assertNull(dao.getBookmark("12", "book2"));
        assertEquals(1, dao.deleteBookmark("12", "book1"));
        assertNull(dao.getBookmark("12", "book1"));
        dao.close();
    }
}
