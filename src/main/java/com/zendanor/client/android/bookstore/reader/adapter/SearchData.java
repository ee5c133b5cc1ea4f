/*
 * Mutable holder for one search result row: SearchAdapter shows its chapter name and count, while
 * the spine item reference and chapter id are carried for other callers; setters store values as
 * given, with no checks.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import com.zendanor.epub.vo.Itemref;

public class SearchData {
	
	
	private String chapterName;
	private int count;
	private Itemref ref;
	private String chapterId;


	public String getChapterId() {
		return chapterId;
	}
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}
	public String getChapterName() {
		return chapterName;
	}
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public Itemref getRef() {
		return ref;
	}
	public void setRef(Itemref ref) {
		this.ref = ref;
	}
	

}
