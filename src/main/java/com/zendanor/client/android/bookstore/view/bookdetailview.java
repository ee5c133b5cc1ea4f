/*
 * An ImageView that changes only measuring; its three constructors pass straight through to
 * ImageView.
 */
package com.zendanor.client.android.bookstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class bookdetailview extends ImageView{

	public bookdetailview(Context context) {
		super(context);
	}
	public bookdetailview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public bookdetailview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Keeps the view square, sized by its measured width
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	    int width = getMeasuredWidth();
	    // The height from the super pass is discarded. A measured width of 320 gives 320 x 320
	    // whatever heightMeasureSpec allowed.
	    int height = width;
	    setMeasuredDimension(width, height);
	}
	
	

}
