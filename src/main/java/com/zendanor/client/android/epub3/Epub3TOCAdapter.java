/*
 * Builds list rows for table-of-contents or thumbnail entries, each showing one image with left
 * and right titles. Row views are recycled through a ViewHolder tag. Each item's image paths are
 * looked up in the DiskCacheManager, and a two-page item is drawn as its two cached bitmaps side
 * by side. The loading drawable stands in whenever a bitmap is missing. In TOC mode, the row at
 * the index given to setCurrentPageIndex gets the selected border.
 */
package com.zendanor.client.android.epub3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.client.android.bookstore.reader.R;
import com.zendanor.client.android.bookstore.webservice.download.DiskCacheManager;

import java.util.ArrayList;

/**
 * TOC Adapter class for setting the title and image of every single
 * spread.
 */
public class Epub3TOCAdapter extends ArrayAdapter<Epub3TOCItem> {

	private static final String TAG = Epub3TOCAdapter.class.getSimpleName();

	public class ViewHolder {
		ImageView imageView;
		TextView leftTextView;
		TextView rightTextView;
	}

	private ArrayList<Epub3TOCItem> data;
	private DiskCacheManager diskCacheManager;

	private Context context;
	private int pageIndex;
	private boolean toc;
	private int tocResourceId;

	/**
	 * Instantiates a new epub3 toc adapter.
	 * 
	 * @param context
	 *            the context
	 * @param textViewResourceId
	 *            the text view resource id
	 * @param objects
	 *            the objects
	 * @param isTOC true if toc false if thumbnails
	 */
	public Epub3TOCAdapter(Activity context, int textViewResourceId,
			ArrayList<Epub3TOCItem> objects,boolean isTOC) {
		super(context, textViewResourceId, objects);
		this.tocResourceId = textViewResourceId;
		this.data = objects;
		diskCacheManager = DiskCacheManager.getInstance(context);
		this.context = context;
		this.toc = isTOC;
	}

	/**
	 * If either bitmap is null, the loading drawable is returned. Otherwise the result is the
	 * summed width at the left bitmap's height: 300x400 and 320x420 give a 620x400 bitmap, with
	 * the right page drawn from x = 300 and its rows below 400 cut off.
	 */
	private Bitmap combineBitmaps(Bitmap leftBitmap, Bitmap rightBitmap) {
		Bitmap resultantBitmap;
		if (null == leftBitmap || null == rightBitmap) {
			resultantBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.epub3_toc_loading);
		} else {
			Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
			int width = leftBitmap.getWidth() + rightBitmap.getWidth(), height = leftBitmap
					.getHeight();
			resultantBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
			Canvas canvas = new Canvas(resultantBitmap);
			canvas.drawBitmap(leftBitmap, 0f, 0f, null);
			canvas.drawBitmap(rightBitmap, leftBitmap.getWidth(), 0f, null);
		}
		return resultantBitmap;
	}

	private Bitmap getBitmap(String imagePath) {
		return diskCacheManager.getBitmapFromDiskCache(imagePath);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		// A new row is inflated only when there is no view to reuse; its child views are found
		// once and kept in the tag.
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(tocResourceId, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.toc_image);
			holder.leftTextView = (TextView) view
					.findViewById(R.id.toc_left_text);
			holder.rightTextView = (TextView) view
					.findViewById(R.id.toc_right_text);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Epub3TOCItem item = data.get(position);
		String leftImagePath = item.getLeftImagePath();
		String rightImagePath = item.getRightImagePath();
		String leftTitle = item.getLeftTitle();
		String rightTitle = item.getRightTitle();

		Log.i(TAG, "getView------Epub3TOCItem LEFTIMAGEPATH " + position
				+ " -- " + leftImagePath + " LEFTTITLE " + leftTitle);
		Log.i(TAG, "getView------Epub3TOCItem RIGHTIMAGEPATH " + position
				+ " -- " + rightImagePath + " RIGHTTITLE " + rightTitle);
		holder.imageView.setImageResource(R.drawable.epub3_toc_loading);
		// A non-null right path marks a two-page item. If both bitmaps are missing, the loading
		// drawable is used here. If only one is missing, combineBitmaps falls back to the same
		// drawable, so a half-loaded pair is never shown.
		if (rightImagePath != null
				) {
			Bitmap leftBitmap = getBitmap(leftImagePath);
			Bitmap rightBitmap = getBitmap(rightImagePath);
			Bitmap resultantBitmap;
			if (null == leftBitmap && null == rightBitmap) {
				resultantBitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.epub3_toc_loading);
			} else {
				resultantBitmap = combineBitmaps(leftBitmap, rightBitmap);
			}
			Log.d("Image Bitmap", leftImagePath+"   "+rightImagePath);
			holder.imageView.setImageBitmap(resultantBitmap);
		} else {
			// Single-page item, so only the left path is looked up.
			Bitmap bitmap = getBitmap(leftImagePath);
			if (null == bitmap) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.epub3_toc_loading);
			}
			Log.d("Image Bitmap", leftImagePath);
			holder.imageView.setImageBitmap(bitmap);
		}

		// pageIndex starts at 0, so before setCurrentPageIndex is called the first row is
		// highlighted in TOC mode. Thumbnail mode always uses the plain border.
		if (toc&&position == pageIndex) {
			holder.imageView.setBackgroundResource(R.drawable.epub3_toc_border_selected);
		} else
			holder.imageView.setBackgroundResource(R.drawable.epub3_toc_border);
		// Null titles become empty so a recycled row's earlier text is cleared.
		if (leftTitle == null) {
			leftTitle = "";
		}
		holder.leftTextView.setText(leftTitle);
		if (rightTitle == null) {

			rightTitle = "";
		}
		holder.rightTextView.setText(rightTitle);

		Resources resources = context.getResources();
		// The color is set on every call, so reused rows also get black text.
		holder.leftTextView.setTextColor(resources.getColor(
				R.color.Black));
		holder.rightTextView.setTextColor(context.getResources().getColor(
				R.color.Black));

		return view;

	}

	public void setCurrentPageIndex(int index) {
		this.pageIndex = index;
	}

}
