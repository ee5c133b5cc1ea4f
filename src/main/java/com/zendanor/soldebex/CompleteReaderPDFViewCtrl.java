/*
 * Extends the library's PDF view so that a translucent violet fill is painted over the page
 * whenever the private selection path holds a shape. Each layout pass clears that path and asks
 * for a redraw, so a shape lasts only until the next layout. The outside API is two public methods
 * and the paint.
 */
package com.zendanor.soldebex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;

import com.soldebex.pdf.PDFViewCtrl;

import java.io.Serializable;

public class CompleteReaderPDFViewCtrl extends PDFViewCtrl implements
        Serializable {
	
    private static final long serialVersionUID = 1L;
    /**
     * The shape filled by onDraw; an empty path means nothing extra is drawn.
     */
    private Path mSelPath;
    /**
     * Shared paint whose style, colour and alpha onDraw sets again before each fill.
     */
    public Paint mPaint;
   
    
    public CompleteReaderPDFViewCtrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CompleteReaderPDFViewCtrl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mSelPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSelPath != null && !mSelPath.isEmpty()) {
            mPaint.setStyle(Paint.Style.FILL);
            // Color.rgb gives a fully opaque colour, so setAlpha must come after it; alpha 100 of
            // 255 makes the fill about 39% opaque.
            mPaint.setColor(Color.rgb(100, 0, 255));
            mPaint.setAlpha(100);
            canvas.drawPath(mSelPath, mPaint);
        }
      
    }
    

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A failure in the library's layout is logged and swallowed, so the selection reset below
        // still runs.
        try {
            super.onLayout(changed, left, top, right, bottom);
        } catch (Exception e) {
        	Log.e("pdfCrash", String.valueOf(e.getLocalizedMessage()), e);
        }
        
        if (mSelPath != null) {
            if (!mSelPath.isEmpty()) {
                mSelPath.reset();
            }
            
            // Redraws after every layout, even when the path was already empty.
            invalidate();
        }
    }

 
    public void setSearchSelection(int pageNumber) {
       
    }

    public void resetSearchSelection() {
        mSelPath.reset();
        invalidate();
    }

   
}
