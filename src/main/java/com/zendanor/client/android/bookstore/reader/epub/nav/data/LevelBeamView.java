/*
 * Sizes and draws a tree row's indent from its level. The width is level times 16 dp, and each
 * level draws a 2-pixel bar in the middle of its own 16 dp slot.
 */
package com.zendanor.client.android.bookstore.reader.epub.nav.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indents a row of the contents tree: one thin beam per level above the row.
 */
public class LevelBeamView extends View {

    private static final int BEAM_SPACING_DP = 16;
    private final Paint paint = new Paint();
    private int level;

    public LevelBeamView(Context context) {
        this(context, null);
    }

    public LevelBeamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#7d92be"));
    }

    public void setLevel(int level) {
        this.level = level;
        // requestLayout is needed as well as invalidate, because the measured width depends on the
        // level.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Level 3 on a density-2 screen gives 3 × 16 × 2 = 96 px; level 0 gives width 0 and draws
        // nothing.
        int width = (int) (level * BEAM_SPACING_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float spacing = BEAM_SPACING_DP * getResources().getDisplayMetrics().density;
        for (int i = 0; i < level; i++) {
            // With 32 px spacing, the bars start at x = 16, 48 and 80.
            float x = i * spacing + spacing / 2;
            // The bar width of 2 is in pixels and does not scale with density.
            canvas.drawRect(x, 0, x + 2, getHeight(), paint);
        }
    }
}
