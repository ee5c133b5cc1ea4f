/*
 * Finds the advanced NCX table of contents inside an extracted EPUB folder and passes its path to
 * AdvanceNcxDbHandler, whose constructor does the processing.
 */
package com.zendanor.client.android.bookstore.reader;

import android.content.Context;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.activity.advance.AdvanceNcxDbHandler;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.vo.EPub;

import java.io.File;

public class AdvExtractEpub {
	private File cacheDirectory;
	/**
	 * True only if the cache folder already existed as a directory when this object was built.
	 */
	private boolean fileflag = false;

	public AdvExtractEpub(String cacheDirectory, Context c) {
		this.cacheDirectory = new File(cacheDirectory);
		if (this.cacheDirectory.exists() && this.cacheDirectory.isDirectory()) {
			fileflag = true;
			if (Logger.isDebugLevel())
				Logger.debug(getClass(), "*****All ready UnZiped******");
		} else {
			this.cacheDirectory.mkdirs();
		}
	}

	public void parseBook(String path, EPub pb) {
		File f1 = new File(path);
		// Path "/x/book" with root folder "OEBPS" yields "/x/book/OEBPS/" on a '/' system; get(0)
		// throws on an empty root file list.
		String bookPath = f1.getAbsolutePath() + File.separatorChar
				+ pb.getRootFiles().get(0).getRootFolderPath()
				+ File.separatorChar;

		parseAdavnceTOCNCX(bookPath + pb.getContent().getManifest()
				.getAdvanceTocNCXFileName());

	}

	private AdvNavMap parseAdavnceTOCNCX(String path) {
        if (path != null) {
			try {
				new AdvanceNcxDbHandler(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Any exception is printed and swallowed, and null comes back in every case.
		return null;
	}
}
