/*
 * Lists font names, drawing the row at selectedpos with a tinted background and white text and
 * every other row in the toc_content colour. Rows 0–5 get a bundled typeface chosen by position,
 * and any later row keeps the default one. selectedpos is static, so it is shared by every
 * instance; at -1 no row is highlighted.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import java.util.ArrayList;

public class FontsAdapter extends BaseAdapter {
	/**
	 * Matched against the row position in getView; only the shown row is highlighted.
	 */
	public static int selectedpos=-1;
	
	public static ArrayList<ViewHolder> viewholder ;
	
	ArrayList<String> fontNames;

	
	public FontsAdapter(ArrayList<String> fontNames) {
		this.fontNames = fontNames;
		
	}

	@Override
	public int getCount() {
		return fontNames!=null?fontNames.size():0;
	}

	@Override
	public Object getItem(int position) {
		return fontNames!=null?fontNames.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());	  
		// A new row is inflated on every call and convertView is ignored, so no background from a
		// previously highlighted row can carry over.
		convertView = layoutInflater.inflate(R.layout.fonts_item, null);	  
		
		TextView txtTitle = (TextView) convertView.findViewById(R.id.fonts_text);
	    txtTitle.setText(fontNames.get(position));
	    
	    int textColor;
	    if (selectedpos == position) {
	    	// Alpha 180 of 255 gives a partly see-through blue-grey highlight.
	    	convertView.setBackgroundColor(Color.argb(180, 101, 126, 170));
	    	textColor = Color.WHITE;
	    	
	    } else {
	    	textColor = parent.getContext().getResources().getColor(R.color.toc_content);
	    }
	    txtTitle.setTextColor(textColor);
	    
	    Typeface typeface = null;
	    // Rows 0–2 and 4–5 use Lato and row 3 uses Crimson Text; the typeface is loaded from
	    // assets again on each call.
	    if (position == 0 || position == 1 || position == 2) {
	    	typeface = Typeface.createFromAsset(parent.getContext().getAssets(),"fonts/lato_regular.ttf");
	    	txtTitle.setTypeface(typeface);
	    } else if (position == 3) {
	    	typeface = Typeface.createFromAsset(parent.getContext().getAssets(),"fonts/crimsontext_regular.ttf");
	    	txtTitle.setTypeface(typeface);
	    } 
	    else if (position == 4 || position == 5) {
	    	typeface = Typeface.createFromAsset(parent.getContext().getAssets(),"fonts/lato_regular.ttf");
	    	txtTitle.setTypeface(typeface);
	    }
		return convertView;
	}

	public class ViewHolder
	{
		public TextView txt_item;
	}
			 
}
