package com.zendanor.client.android.bookstore.reader.activity;

import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.util.Comparator;

/**
 * Orders selections by creation date (epoch milliseconds as text), oldest first; the reader
 * lists use it reversed, newest first. A date that is not a number counts as the oldest.
 */
public class EpubDateComparator implements Comparator<EpubSelectionItem> {

	@Override
	public int compare(EpubSelectionItem first, EpubSelectionItem second) {
		return Long.compare(millis(first), millis(second));
	}

	private static long millis(EpubSelectionItem item) {
		try {
			return Long.parseLong(item.getSelectionCreationDate().trim());
		} catch (RuntimeException e) {
			return Long.MIN_VALUE;
		}
	}
}
