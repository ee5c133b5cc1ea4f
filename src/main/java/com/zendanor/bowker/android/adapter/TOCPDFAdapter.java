/*
 * Shows a book's table of contents as a list of chapter names, each row set in a bundled font when
 * that font loads.
 */
package com.zendanor.bowker.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.bowker.android.reader.common.UiUtil;
import com.zendanor.ebindia.android.journal.R;

public class TOCPDFAdapter extends ArrayAdapter<String> { 
	private final Context context;
	private final String[] values;
	/**
	 * Loaded once in the constructor; when null, rows keep the font from their layout.
	 */
	Typeface typeface;

	public TOCPDFAdapter(Context context, String[] values) {
		// getView is overridden and inflates toc_item_layout, so the layout passed here is not
		// used for rows.
		super(context, R.layout.toc, values);
		this.context = context;
		this.values = values;
		typeface = UiUtil.get(context, "fonts/crimsontext_regular.ttf");
		if(Logger.isDebugLevel())Log.e("TOCPDFAdapter", "myTypeface"+typeface);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(com.zendanor.elsapac.android.ebookstore.R.layout.toc_item_layout, parent, false);
		TextView chapterName = (TextView)rowView.findViewById(R.id.toc_item_chapter_name);
		if (typeface != null) {
			chapterName.setTypeface(typeface);
		}
		
		chapterName.setText(values[position]);
		return rowView;
	}
}
