/*
 * Shows the open book's table of contents as a full-screen dialog, aligned to the top, over the
 * reader activity. The constructor makes the window background transparent and then builds the
 * view. Building the view fills a list from the book currently held by the EPUBManager singleton.
 * Picking any entry only closes the dialog.
 */
package com.zendanor.client.android.bookstore.reader.activity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.adapter.TOCAdapter;
import com.zendanor.epub.vo.TOCItem;

import java.util.LinkedList;

public class TocDialog extends Dialog implements OnItemClickListener{

	ListView tocList;
	TextView searchHeader;
	EPUBReader reader;
	
	public TocDialog(EPUBReader reader) {
		super(reader,R.style.epub_toc_dialog);
		// A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
		// shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.reader = reader;
		setView();
	}
	
	private void setView() {
		setContentView(LayoutInflater.from(reader).inflate(R.layout.toc, null));
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setGravity(Gravity.TOP);
		BookstoreClient.getInstance(reader);
		tocList = (ListView) findViewById(R.id.toc_list);
		searchHeader = (TextView) findViewById(R.id.search_header);
		
		// createFromAsset throws if this font file is missing from the assets, so the dialog
		// cannot be built without it.
		Typeface type = Typeface.createFromAsset(getContext().getAssets(),"fonts/roboto_bold.ttf");
		searchHeader.setTypeface(type);
        
        EPUBManager manager = EPUBManager.getInstance();
        
        // The items are read once, while the dialog is built, so EPUBManager must already hold the
        // opened book at that point.
        LinkedList<TOCItem> tocItems=manager.getEPub().getTableOfContents().getItems();
        
        TOCAdapter adapter = new TOCAdapter(this.getContext(),tocItems);
		tocList.setAdapter(adapter);
		tocList.setOnItemClickListener(this);
	}

	 @Override  
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
		// Any row, whatever its position, just closes the dialog.
		dismiss();
}
	

	
}
