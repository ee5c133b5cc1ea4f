/*
 * Renders table-of-contents entries as list rows, indenting each title by one tab per nesting
 * level and highlighting the row whose position matches a selection kept in a static field.
 * Because that field is static, setSelectedPos on any instance changes which row every TOCAdapter
 * highlights on its next redraw. The constructor also takes the spine list reference EPUBManager
 * holds at that moment, so a later reassignment of EPUBManager.spineList is not seen here.
 */
package com.zendanor.client.android.bookstore.reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.TOCItem;

import java.util.List;

public class TOCAdapter extends BaseAdapter
{

	private List<TOCItem> items;
	private Context context;
	public static int selected;
	List<Itemref> spineItems;

	public TOCAdapter() 
	{

	}

	public TOCAdapter(Context context,List<TOCItem> items) 
	{
		this.items = items;
		this.context =  context;
		spineItems = EPUBManager.spineList;
	}

	/**
	 * Builds a prefix of one tab per level, e.g. level 2 gives two tabs; zero or a negative level
	 * gives an empty string.
	 */
	private String getTab(int level)
	{
		String tab = "";
		for(int i=0;i<level;i++)
		{
			tab += "\t";
		}
		return tab;
	}

	@Override
	public int getCount()
	{
		// With the no-argument constructor items stays null and the list reports zero rows.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// Ids equal positions, so an item's id changes if the list order changes.
		return position;
	}

	public void setSelectedPos(int position)
	{
		selected = position;
	}

	public int getSelectedPos()
	{
		return selected;
	}

	public static class ViewHolder
	{

	}

	@Override
	public View getView(final int position,View convertView,ViewGroup parent) 
	{
		LayoutInflater inflator = LayoutInflater.from(parent.getContext());
		convertView = inflator.inflate(R.layout.epub_toc_item, null);
		Typeface normal = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf");


		TextView tvChapterName = (TextView)convertView.findViewById(R.id.toc_item_chapter_name);
		tvChapterName.setTypeface(normal);

		// Only the selected row gets the partly transparent background (alpha 180 of 255) and
		// white text; other rows keep the colors of the freshly inflated layout, since rows are
		// never reused.
		if(position == getSelectedPos())
		{
			convertView.setBackgroundColor(Color.argb(180, 101, 126, 170));
			tvChapterName.setTextColor(Color.WHITE);
		}

		TOCItem childItem = items.get(position);


		// Titles are parsed as HTML so markup in them renders. Nested titles get their tabs after
		// parsing.
		if(childItem.getLevel() == 0)
		{
			tvChapterName.setText(Html.fromHtml(childItem.getTitle()));
		}else
		{
			// TextUtils.concat keeps the spans from the parsed HTML while prepending the tabs; a
			// level-1 title "<i>Part</i>" becomes one tab followed by italic "Part".
			tvChapterName.setText(TextUtils.concat(getTab(childItem.getLevel()), Html.fromHtml(childItem.getTitle())));
		}

		return convertView;
	}
}
