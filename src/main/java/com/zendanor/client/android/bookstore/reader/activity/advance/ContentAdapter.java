/*
 * Supplies thumbnail cells for a grid of media points shown in EPUBReader. Each cell's image is
 * loaded by ThumbnailManager with a key built from the shelf item id and the media point id, read
 * from the book directory plus the point's thumbnail source.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.webservice.download.ThumbnailManager;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;

import java.util.List;

/**
 * Adapter for the content page thumbnails
 */

public class ContentAdapter extends BaseAdapter {
	
	private EPUBReader mEpubReader;
	private List<MediaPoint> contents;
	private String path;

	public ContentAdapter(EPUBReader mEpubReader, List<MediaPoint> contents) {
		this.mEpubReader = mEpubReader;
		this.contents = contents;
		// The book directory path is read once and used as the prefix of every thumbnail path.
		path = this.mEpubReader.manager.getDirectoryPath();
	}

	public ContentAdapter(EPUBReader mEpubReader, List<MediaPoint> contents,
			ImageView imageView) {
		this.mEpubReader = mEpubReader;
		this.contents = contents;
		path = this.mEpubReader.manager.getDirectoryPath();
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id because the list has no other identity here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mEpubReader
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout depends on list size: three or more items use the regular grid cell and
			// one or two use the left-aligned one. It is chosen only when a new view is inflated.
			if (contents != null && contents.size() > 2) {
				convertView = inflater.inflate(
						R.layout.inflater_enhan_ui_content_grid, null);
			} else {
				convertView = inflater
						.inflate(
								R.layout.inflater_enhan_ui_content_grid_left_aligned,
								null);
			}
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.img_content);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// Example: shelf item 42 and media id m7 give the key 42_m7, which is passed with the
		// thumbnail path to the loader.
		String key = mEpubReader.manager
				.getShelfItem().getId()
				+ "_" + contents.get(position).getId();

		ThumbnailManager.getBitmapImageforEnhancedReaders(holder.imageView,
				key, path + "/" + contents.get(position).getThumbnailSrc());

		return convertView;
	}

	/**
	 * Caches the cell's ImageView in the view's tag, so a recycled view skips findViewById.
	 */
	static class ViewHolder {
		ImageView imageView;
	}
}
