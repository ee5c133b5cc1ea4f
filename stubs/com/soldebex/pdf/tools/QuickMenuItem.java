// Stand-in for the PDF engine's quick menu item (the engine is not served). Its label comes from
// its id's name: qm_copy reads "Copy".
package com.soldebex.pdf.tools;

import android.content.Context;

public class QuickMenuItem {
    private final int id;
    private final String text;

    /** @param row the row the item shows in (0 first, 1 second, 2 overflow) */
    public QuickMenuItem(Context context, int id, int row) {
        this.id = id;
        String name = context.getResources().getResourceEntryName(id).replaceFirst("^qm_", "");
        this.text = Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public int getItemId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
