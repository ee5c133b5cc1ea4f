// Stand-in for the PDF engine's quick menu (the engine is not served): the items offered on a
// text selection, in two rows and an overflow list.
package com.soldebex.pdf.tools;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class QuickMenu {
    private final List<QuickMenuItem> firstRow = new ArrayList<>();
    private final List<QuickMenuItem> secondRow = new ArrayList<>();
    private final List<QuickMenuItem> overflow = new ArrayList<>();

    /** The first two item ids go in the first row, the next two in the second, any more in the overflow. */
    QuickMenu(Context context, int... itemIds) {
        for (int i = 0; i < itemIds.length; i++) {
            (i < 2 ? firstRow : i < 4 ? secondRow : overflow).add(new QuickMenuItem(context, itemIds[i], i / 2));
        }
    }

    public List<QuickMenuItem> getFirstRowMenuItems() {
        return firstRow;
    }

    public List<QuickMenuItem> getSecondRowMenuItems() {
        return secondRow;
    }

    public List<QuickMenuItem> getOverflowMenuItems() {
        return overflow;
    }

    /** Removes the items with the ids of the given ones from every row. */
    public void removeMenuEntries(List<QuickMenuItem> items) {
        for (QuickMenuItem item : items) {
            for (List<QuickMenuItem> row : new List[]{firstRow, secondRow, overflow}) {
                row.removeIf(i -> i.getItemId() == item.getItemId());
            }
        }
    }
}
