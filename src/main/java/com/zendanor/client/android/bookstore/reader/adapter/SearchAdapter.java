/*
 * Feeds a list view with search results: each row shows one SearchData entry's chapter name and
 * hit count in the fonts/roboto_medium.ttf asset font. The list given to the constructor is held
 * by reference and read on every getCount, getItem and getView call, so a null list shows as
 * empty.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter
{

	ArrayList<SearchData> searchResults;
	private Context context;
	public static int selected;

	public SearchAdapter()
	{

	}

	public SearchAdapter(ArrayList<SearchData> searchResults)
	{
		this.searchResults = searchResults;
	}

	@Override
	public int getCount()
	{
		return searchResults != null ? searchResults.size() : 0;
	}

	@Override
	public Object getItem(int index)
	{
		// With a list set, an index outside 0 to size-1 makes get throw IndexOutOfBoundsException.
		return searchResults != null ? searchResults.get(index) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so only positions tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position,View convertView,ViewGroup parent) 
	{
		SearchData searchData;

		LayoutInflater inflator = LayoutInflater.from(parent.getContext());
		// A new row is inflated on every call and the passed convertView is replaced, so no view
		// state carries over between rows.
		convertView = inflator.inflate(R.layout.epub_search_item, null);
		// The typeface is loaded from assets again for each row.
		Typeface normal = Typeface.createFromAsset(parent.getContext()
				.getAssets(), "fonts/roboto_medium.ttf");

		try
		{
			TextView tvChapterName = (TextView) convertView
					.findViewById(R.id.chapter_name);
			tvChapterName.setTypeface(normal);

			TextView tvSeachCount = (TextView) convertView
					.findViewById(R.id.search_count);
			tvSeachCount.setTypeface(normal);

			searchData = searchResults.get(position);
			tvChapterName.setText(searchData.getChapterName());
			// Appending an empty string turns the int into text so setText shows it as characters;
			// a count of 5 displays "5" instead of being read as a resource id.
			tvSeachCount.setText(searchData.getCount() + "");


		}
		catch (Exception e)
		{
			// Any failure while filling the row, such as a null list or a position past its end,
			// is only printed, and the row is still returned with the layout's default text.
			e.printStackTrace();
		}

		return convertView;
	}
}
