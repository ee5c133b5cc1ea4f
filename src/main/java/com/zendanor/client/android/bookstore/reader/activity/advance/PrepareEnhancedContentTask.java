/*
 * Loads the book's enhanced table of contents from the database off the main thread and returns it
 * to the reader activity. The constructor casts the context to EPUBReader, which also serves as
 * the completion listener, and ties the database helper to the current book id. doInBackground
 * reads the AdvNavMap, collects the non-GEN media points of its top-level entries and stores that
 * list on the reader. onPostExecute then passes the map to onPrepareBookContent on the main
 * thread.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.Context;
import android.os.AsyncTask;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;

import java.util.ArrayList;

public class PrepareEnhancedContentTask extends AsyncTask<Void, Void, AdvNavMap>
{
	private OnPrepareBookContentListener onPrepareBookContentListener;
	private SQLLiteHelper sqlLiteHelper;
	private EPUBManager epubManager;
	private ArrayList<MediaPoint> bookMediaList;
	private EPUBReader epubReader;
	private String bookId;
	private Context context;
	
	/**
	 * The context must be an EPUBReader, or the cast throws, and a current book must already be
	 * set.
	 */
	public PrepareEnhancedContentTask(Context context)
	{
		this.context = context;
		onPrepareBookContentListener = (EPUBReader)context;
		epubReader = (EPUBReader) onPrepareBookContentListener;
		epubManager = EPUBManager.getInstance();
		bookId = epubManager.getCurrentBookItem().getId();
		sqlLiteHelper = new SQLLiteHelper(context, bookId);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	/**
	 * Scans only top-level entries, skipping entries whose media list is null; types "A", "GEN",
	 * "B" keep A and B in order.
	 */
	private ArrayList<MediaPoint> getBookMediaPoint(AdvNavMap advNavMap)
	{
		ArrayList<MediaPoint> mediaList;
		ArrayList<MediaPoint> bookMediaPoint = new ArrayList<MediaPoint>();
		ArrayList<AdvNavPoint> parentToc = advNavMap.getParentList();
		if(parentToc != null && parentToc.size() > 0)
		{
			for(int i = 0; i < parentToc.size(); i++)
			{
				// Assumes each entry has a media map whose list is an ArrayList.
				mediaList = (ArrayList<MediaPoint>) parentToc.get(i).getMediaMap().mMediaPointList;
				if(mediaList != null)
				{
					for(MediaPoint mediaPoint : mediaList)
					{
						if(!mediaPoint.getType().equals("GEN"))
							bookMediaPoint.add(mediaPoint);
					}
				}
			}
		}
		return bookMediaPoint;
	}
 
	@Override
	protected AdvNavMap doInBackground(Void... params)
	{
		AdvNavMap bookContent = sqlLiteHelper.getBookContent();
		bookMediaList = getBookMediaPoint(bookContent);
		// Called on the worker thread, before onPostExecute delivers the map.
		epubReader.setBookMediaList(bookMediaList);
		return bookContent;
	}
	
    @Override
    protected void onPostExecute(AdvNavMap book) 
    {
    	super.onPostExecute(book);
    	if(onPrepareBookContentListener!= null)
        {
        	onPrepareBookContentListener.onPrepareBookContent(book);
        }
    }
}
