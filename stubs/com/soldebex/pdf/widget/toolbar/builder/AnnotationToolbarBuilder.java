// Stand-in for the PDF engine's annotation toolbar set-up (the engine is not served): a named
// toolbar with its tool buttons, each with its id.
package com.soldebex.pdf.widget.toolbar.builder;

import android.os.Bundle;

public class AnnotationToolbarBuilder {
    private final String tag;
    private final Bundle values = new Bundle();

    private AnnotationToolbarBuilder(String tag) {
        this.tag = tag;
    }

    public static AnnotationToolbarBuilder withTag(String tag) {
        return new AnnotationToolbarBuilder(tag);
    }

    public AnnotationToolbarBuilder setToolbarName(String name) {
        values.putString("name", name);
        return this;
    }

    public AnnotationToolbarBuilder addToolButton(ToolbarButtonType type, int id) {
        values.putInt(type.name(), id);
        return this;
    }

    public String getTag() {
        return tag;
    }

    public Bundle toBundle() {
        return values;
    }
}
