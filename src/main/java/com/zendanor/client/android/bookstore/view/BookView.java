/*
 * When its show flag is set, draws a horizontal download bar centred vertically in the view: an
 * orange outline inset by the padding, and a green fill whose length follows the ratio of current
 * to maximum progress. The cover bitmap is only stored and returned. Only setMinDownloadProgress
 * requests a redraw, so changes to the maximum or the flag appear at the next invalidate from
 * elsewhere.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BookView extends View {

	private Bitmap cover;

	private int downloadProgressbarHeight = 10;

	// padding in pixels
	private static final int PADDING = 10;

	private int maxDownloadProgress;

	private int minDownloadProgress;

	private boolean showDownloadProgressView;


	public BookView(Context context) {
		super(context);
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		super.dispatchDraw(canvas);
	}

	public Bitmap getCover() {
		return cover;
	}


	public int getMaxDownloadProgress() {
		return maxDownloadProgress;
	}

	public int getMinDownloadProgress() {
		return minDownloadProgress;
	}

	public boolean isEnableDownloadProgress() {
		return showDownloadProgressView;
	}
	

	public boolean isShowDownloadProgressView() {
		return showDownloadProgressView;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (showDownloadProgressView) {

			int rightLimit = getWidth() - PADDING;
			// Example: a view 100 px high with a 10 px bar gives top 45 and bottom 55.
			int topLimit = (getHeight() / 2) - (downloadProgressbarHeight / 2);
			int bottomLimit = (getHeight() / 2) + (downloadProgressbarHeight / 2);

			Paint outline = new Paint();
			outline.setColor(Color.rgb(191, 93, 19));
			outline.setStyle(Paint.Style.STROKE);
			RectF rectLeft = new RectF(PADDING, topLimit, rightLimit, bottomLimit);
			canvas.drawRect(rectLeft, outline);
			int pixelsProgress = 0;
			// Equal values, including both zero, draw a full bar without dividing.
			if (minDownloadProgress != maxDownloadProgress) {

				// The times 100 over 100 cancels out. Example: width 210 gives rightLimit 200;
				// progress 50 of 200 gives 0.25 × 200 = 50, so the fill runs from x 11 to x 50.
				pixelsProgress = (int) (rightLimit * (((float) minDownloadProgress / maxDownloadProgress) * 100 / 100));

			} else {
				pixelsProgress = rightLimit;
			}

			Paint fillLeft = new Paint();
			fillLeft.setColor(Color.GREEN);
			fillLeft.setStyle(Paint.Style.FILL);
			// The fill starts one pixel inside the outline's left and top edges.
			canvas.drawRect(new RectF(PADDING + 1, topLimit + 1, pixelsProgress, bottomLimit), fillLeft);
		}

	}

	public void setCover(Bitmap cover) {
		this.cover = cover;
	}

	public void setMaxDownloadProgress(int maxDownloadProgress) {
		this.maxDownloadProgress = maxDownloadProgress;
	}

	public void setMinDownloadProgress(int minDownloadProgress) {
		this.minDownloadProgress = minDownloadProgress;
		invalidate();
		

	}

	public void setShowDownloadProgressView(boolean showDownloadProgressView) {
		this.showDownloadProgressView = showDownloadProgressView;
	}

}
