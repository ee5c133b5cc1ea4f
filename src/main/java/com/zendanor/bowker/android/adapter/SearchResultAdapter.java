/*
 * Lists search hits one row per page, showing a localized label, the page number and its hit count
 * in parentheses. Callers fill the public pageNumber and results arrays directly; getCount follows
 * pageNumber, and clearSearchResult blanks every row's text without changing the count.
 */
package com.zendanor.bowker.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.elsapac.android.ebookstore.R;

public class SearchResultAdapter extends BaseAdapter {

	private static class ViewHolder {
		TextView text;
		int position;
	}

	private Context context;
	private ViewHolder holder;
    public boolean clearSearchResult=false;
	public int resultPage;
	/**
	 * results must be at least as long as pageNumber, since getView reads both at the same
	 * position.
	 */
	public String[] pageNumber;
	public String[] results;
	
	public SearchResultAdapter(Context context) {
		this.context = context;
		pageNumber = new String[0];
		results = new String[0];
	}

	/**
	 * Leaves pageNumber and results null, so both must be assigned before the list asks for a
	 * count; the pageNo and results arguments are not stored.
	 */
	public SearchResultAdapter(Context context,int resultPage,int pageNo,int results) {
		this.context = context;
		this.resultPage= resultPage;
		if(Logger.isDebugLevel())Log.d("SearchResultAdapter", "SearchResultAdapter:constructor"); 
		
	}

	/**
	 * The row count follows pageNumber only.
	 */
	@Override
	public int getCount() {
		return pageNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public int getResultPage(){
		return resultPage;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.search_result_item_layout, parent, false);
			holder.text = (TextView) view.findViewById(R.id.search_result_page);
			holder.position = position;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		if(!clearSearchResult){
		// E.g. pageNumber[0] = "12" and results[0] = "3" give the label followed by "12 (3)".
		holder.text.setText(context.getString(R.string.search_result_page_label)
				+ pageNumber[position] + " (" + results[position] + ")");
		}
		else{
			holder.text.setText("");
		}
		return view;
	}

	public void setResultPage(int resultPage){
		this.resultPage= resultPage;
	}	
}
