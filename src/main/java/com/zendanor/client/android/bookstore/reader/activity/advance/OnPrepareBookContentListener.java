package com.zendanor.client.android.bookstore.reader.activity.advance;

import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;

/**
 * Told when PrepareEnhancedContentTask has read an enhanced book's chapters and media.
 */
public interface OnPrepareBookContentListener {

	void onPrepareBookContent(AdvNavMap bookContent);
}
