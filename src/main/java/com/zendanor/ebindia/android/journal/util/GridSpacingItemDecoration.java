/*
 * Gives each grid item offsets so that the gaps between neighbouring columns add up to spacing,
 * and includeEdge decides whether the outer edges get spacing too. The column is position modulo
 * spanCount, so spanCount must be above zero.
 */
package com.zendanor.ebindia.android.journal.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {


        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column



            if (includeEdge) {

                // Example with spanCount 3 and spacing 12: columns 0, 1 and 2 get left 12, 8, 4
                // and right 4, 8, 12, so each inner gap is 4+8=12.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom


            } else {

                // Same example: left 0, 4, 8 and right 8, 4, 0, so inner gaps stay 12 and the
                // outer edges get none.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }





        }

    }
