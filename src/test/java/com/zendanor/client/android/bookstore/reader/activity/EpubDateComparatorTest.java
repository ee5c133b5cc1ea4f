/*
 * Checks the order that reverseOrder wrapped around EpubDateComparator gives selection items, the
 * way the reader's lists show them. Plain-number creation dates come newest first, and a date that
 * is not a plain number comes last.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import static org.junit.Assert.assertEquals;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class EpubDateComparatorTest {

    /**
     * Sets only the creation date, the one field this test varies.
     */
    private static EpubSelectionItem item(String created) {
        EpubSelectionItem item = new EpubSelectionItem();
        item.setSelectionCreationDate(created);
        return item;
    }

    @Test
    public void readerListsShowTheNewestSelectionFirst() {
        EpubSelectionItem older = item("1600000000000");
        EpubSelectionItem newest = item("1700000000000");
        EpubSelectionItem middle = item("1650000000000");
        EpubSelectionItem unreadable = item("2023-01-01 10:00:00");
        List<EpubSelectionItem> list = new ArrayList<>(Arrays.asList(older, unreadable, newest, middle));

        // as EpubSelectionThread sorts them
        Collections.sort(list, Collections.reverseOrder(new EpubDateComparator()));

        // The unreadable date ranks below every number, so it comes last after the reversal.
        assertEquals(Arrays.asList(newest, middle, older, unreadable), list);
    }
}
