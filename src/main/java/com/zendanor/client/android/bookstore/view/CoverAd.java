/*
 * Draws a cover bitmap scaled to fit a declared container size, centred horizontally and aligned
 * to the bottom of the view, with optional waiting text and a download overlay showing a
 * percentage and a cycling animation frame. The overlay drives itself: each draw while it is shown
 * advances the frame index and posts an invalidate 350 ms later, so redraws repeat until the flag
 * is cleared. The static BaseActivity.config_change flag picks between two sets of text and frame
 * offsets. A bundled default drawable stands in for the cover at construction and whenever null is
 * set.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.elsapac.android.ebookstore.R;

public class CoverAd extends ImageView {

	/**
	 * Above zero the cover is drawn through a paint with this alpha; at zero it is drawn with no
	 * paint.
	 */
	private int alpha;
	private Bitmap cover;
	/**
	 * The container size sets the target size and aspect ratio read on every draw, so it should be
	 * set before the view is first drawn.
	 */
	private int containerHeight;
	private int containerWidth;
	private boolean waiting;
	private int maxDownloadProgress;
	/**
	 * Shown directly as the percentage text; the maximum is stored but not read when drawing.
	 */
	private int minDownloadProgress;
	private boolean showDownloadProgressView;
	/**
	 * Created on the constructing thread and used only to schedule animation redraws.
	 */
	Handler handler;
	/**
	 * Index into progressFrames, reset to 0 once it reaches the array length.
	 */
	int animationFrame = 0;

	public CoverAd(Context context) {
		super(context);
		init();
	}

	public CoverAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverAd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		handler = new Handler();
		cover = BitmapFactory.decodeResource(getResources(),
				com.zendanor.audioebookreader.R.drawable.store_deafult_book);
	}

	public int getContainerHeight() {
		return containerHeight;
	}

	public int getContainerWidth() {
		return containerWidth;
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


	int drawWidth, drawHeight;

	int viewWidth, viewHeight;

	float aspectRatio;

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(18);
		paint.setTypeface(Typeface.SANS_SERIF);
		// scale the bitmap to fit within the view

		Rect rect = new Rect();
		getDrawingRect(rect);
		RectF drawRect = new RectF();

		drawWidth = getContainerWidth();
		drawHeight = getContainerHeight();

		viewWidth = getWidth();
		viewHeight = getHeight();

		aspectRatio = (float) drawWidth / (float) drawHeight;

		// Example: a 300×400 container (ratio 0.75) in a 200×250 view: width clamps to 200 and
		// height becomes 266, which still exceeds 250, so height becomes 250 and width 187.
		if (drawWidth > viewWidth) {
			// width and height are going to be scaled when we draw
			drawWidth = viewWidth;
			drawHeight = (int) ((double) (drawWidth / aspectRatio));
			// if our drawHeight > viewHeight
			if (drawHeight > viewHeight) {
				drawHeight = viewHeight;
				drawWidth = (int) ((double) (drawHeight * aspectRatio));
			}

		} else if (drawHeight > viewHeight) {
			// only height will be scaled when we draw
			drawHeight = viewHeight;
			drawWidth = (int) ((double) (drawHeight * aspectRatio));
		}

		// Only left and top are used for drawing; in the example, left is (200 − 187) / 2 = 6 and
		// top is 0, so the cover sits at the bottom.
		drawRect.left = (viewWidth - drawWidth) / 2;
		drawRect.right = viewWidth - ((drawWidth - viewWidth) / 2);
		drawRect.top = (viewHeight - drawHeight);
		drawRect.bottom = viewHeight;

		// alpha Max value = 255
		if (alpha > 0) {
			Paint alphaPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			alphaPaint.setAlpha(alpha);
			// A new scaled copy is made on every draw.
			Bitmap bitmap = Bitmap.createScaledBitmap(cover, drawWidth,
					drawHeight, false);

			canvas.drawBitmap(bitmap, drawRect.left, drawRect.top, alphaPaint);

		} else {

			try {
				Bitmap bitmap = Bitmap.createScaledBitmap(cover, drawWidth,
						drawHeight, false);
				canvas.drawBitmap(bitmap, drawRect.left, drawRect.top, null);

			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		if(!BaseActivity.config_change){

		if (waiting) {
			int density = getResources().getDisplayMetrics().densityDpi;
			// At medium density or 213 dpi the text starts at a fifth of the width minus 10,
			// otherwise at a third minus 6.
			if(density == DisplayMetrics.DENSITY_MEDIUM ||density == 213 ){
				String message = getResources().getString(R.string.waiting);
				canvas.drawText(message, getWidth() / 5-10, getHeight() / 2, paint);
					
				}
					
				
			else
			{   
				String message = getResources().getString(R.string.waiting);
				canvas.drawText(message, getWidth() / 3-6, getHeight() / 2, paint); 

			}
			
			

		}
		if (showDownloadProgressView) {
			String progress = minDownloadProgress + "%";
			canvas.drawText(progress, (getWidth()*40/94), (getHeight() / 2) - 4,
					paint);
			// Wrapping before the post-increment keeps the index within the 16 frames.
			if(animationFrame >= progressFrames.length) {
				animationFrame = 0;
			}
			try
			{
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), progressFrames[animationFrame++]);
			
			
			canvas.drawBitmap(bitmap, (getWidth() / 4) +2, (getHeight() / 3) + 11,
					paint);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			Runnable runnable = new Runnable() {
				public void run() {
					invalidate();
				}
			};
			// Each pass while the overlay is shown schedules one more redraw, giving about three
			// frames a second; clearing the flag stops the chain at the next draw.
			handler.postDelayed(runnable, 350);

		}
	}
		// Same drawing as above with other offsets: waiting text at a third of the width, the
		// percentage at 40/90 of it, and the frame 10 px further right.
		if(BaseActivity.config_change){
			if (waiting) {
				int density = getResources().getDisplayMetrics().densityDpi;
				if(density == DisplayMetrics.DENSITY_MEDIUM||density == 213 ){
					String message = getResources().getString(R.string.waiting);
					canvas.drawText(message, getWidth() / 5-10, getHeight() / 2, paint);
						
					}
						
					
				else
				{    
					String message = getResources().getString(R.string.waiting);
					canvas.drawText(message, getWidth() / 3, getHeight() / 2, paint); 

				}
				

			}
			if (showDownloadProgressView) {
				String progress = minDownloadProgress + "%";
				canvas.drawText(progress, (getWidth()*40/90), (getHeight() / 2) - 4,
						paint);
				if(animationFrame >= progressFrames.length) {
					animationFrame = 0;
				}
				try
				{
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), progressFrames[animationFrame++]);
				
				
				canvas.drawBitmap(bitmap, (getWidth() / 4) +12, (getHeight() / 3) + 11,
						paint);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				Runnable runnable = new Runnable() {
					public void run() {
						invalidate();
					}
				};
				handler.postDelayed(runnable, 350);

			}
		}
	}

	/**
	 * Frames shown in order, one per draw, while the download overlay is visible.
	 */
	int progressFrames[] = new int[] { R.drawable.progress_one, R.drawable.progress_two,
		R.drawable.progress_three, R.drawable.progress_four, R.drawable.progress_five, R.drawable.progress_6,
		R.drawable.progress_7, R.drawable.progress_8, R.drawable.progress_9, R.drawable.progress_10,
		R.drawable.progress_11, R.drawable.progress_12, R.drawable.progress_13, R.drawable.progress_14, R.drawable.progress_15, R.drawable.progress_16 };

	@Override
	public void setAlpha(int alpha) {
		// MAX 0xff
		this.alpha = alpha;
		// Also passed to ImageView, and kept for onDraw's alpha branch.
		super.setAlpha(alpha);
	}

	public void setContainerHeight(int containerHeight) {
		this.containerHeight = containerHeight;
	}

	public void setContainerWidth(int containerWidth) {
		this.containerWidth = containerWidth;
	}

	public void setCover(Bitmap cover) {
		// Null falls back to the same default drawable used at construction.
		if (cover == null) {
			cover = BitmapFactory.decodeResource(this.getResources(),
					com.zendanor.audioebookreader.R.drawable.store_deafult_book);
		}
		this.cover = cover;
		invalidate();
	}

	public void setMaxDownloadProgress(int maxDownloadProgress) {
		this.maxDownloadProgress = maxDownloadProgress;
		invalidate();
	}

	public void setMinDownloadProgress(int minDownloadProgress) {
		this.minDownloadProgress = minDownloadProgress;
		invalidate();
	}

	public void setShowDownloadProgressView(boolean showDownloadProgressView) {
		this.showDownloadProgressView = showDownloadProgressView;
		invalidate();
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
		invalidate();
	}

	
}
