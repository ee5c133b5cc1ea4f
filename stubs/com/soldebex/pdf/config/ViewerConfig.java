// Stand-in for the PDF engine's viewer configuration (the engine is not served): the settings
// the app gives, kept in a Bundle that goes with the viewer fragment's arguments.
package com.soldebex.pdf.config;

import android.os.Bundle;

import com.soldebex.pdf.dialog.ViewModePickerDialogFragment;
import com.soldebex.pdf.widget.toolbar.builder.AnnotationToolbarBuilder;
import com.soldebex.pdf.widget.toolbar.builder.ToolbarButtonType;

import java.util.ArrayList;

public class ViewerConfig {
    final Bundle values;

    private ViewerConfig(Bundle values) {
        this.values = values;
    }

    public static class Builder {
        private final Bundle values = new Bundle();

        public Builder annotationsListEditingEnabled(boolean value) {
            values.putBoolean("annotationsListEditingEnabled", value);
            return this;
        }

        public Builder multiTabEnabled(boolean value) {
            values.putBoolean("multiTabEnabled", value);
            return this;
        }

        public Builder outlineListEditingEnabled(boolean value) {
            values.putBoolean("outlineListEditingEnabled", value);
            return this;
        }

        public Builder showAnnotationToolbarOption(boolean value) {
            values.putBoolean("showAnnotationToolbarOption", value);
            return this;
        }

        public Builder showCloseTabOption(boolean value) {
            values.putBoolean("showCloseTabOption", value);
            return this;
        }

        public Builder showCropOption(boolean value) {
            values.putBoolean("showCropOption", value);
            return this;
        }

        public Builder showEditMenuOption(boolean value) {
            values.putBoolean("showEditMenuOption", value);
            return this;
        }

        public Builder showEditPagesOption(boolean value) {
            values.putBoolean("showEditPagesOption", value);
            return this;
        }

        public Builder showFileAttachmentOption(boolean value) {
            values.putBoolean("showFileAttachmentOption", value);
            return this;
        }

        public Builder showFormToolbarOption(boolean value) {
            values.putBoolean("showFormToolbarOption", value);
            return this;
        }

        public Builder showOpenFileOption(boolean value) {
            values.putBoolean("showOpenFileOption", value);
            return this;
        }

        public Builder showOpenUrlOption(boolean value) {
            values.putBoolean("showOpenUrlOption", value);
            return this;
        }

        public Builder showPrintOption(boolean value) {
            values.putBoolean("showPrintOption", value);
            return this;
        }

        public Builder showReflowOption(boolean value) {
            values.putBoolean("showReflowOption", value);
            return this;
        }

        public Builder showSaveCopyOption(boolean value) {
            values.putBoolean("showSaveCopyOption", value);
            return this;
        }

        public Builder showShareOption(boolean value) {
            values.putBoolean("showShareOption", value);
            return this;
        }

        public Builder showViewLayersToolbarOption(boolean value) {
            values.putBoolean("showViewLayersToolbarOption", value);
            return this;
        }

        public Builder tabletLayoutEnabled(boolean value) {
            values.putBoolean("tabletLayoutEnabled", value);
            return this;
        }

        public Builder thumbnailViewEditingEnabled(boolean value) {
            values.putBoolean("thumbnailViewEditingEnabled", value);
            return this;
        }

        public Builder useSupportActionBar(boolean value) {
            values.putBoolean("useSupportActionBar", value);
            return this;
        }

        public Builder pageNumberIndicatorPosition(int value) {
            values.putInt("pageNumberIndicatorPosition", value);
            return this;
        }

        public Builder userBookmarksListEditingMode(int value) {
            values.putInt("userBookmarksListEditingMode", value);
            return this;
        }

        public Builder toolbarTitle(String title) {
            values.putString("toolbarTitle", title);
            return this;
        }

        public Builder toolManagerBuilder(ToolManagerBuilder builder) {
            values.putStringArrayList("disabledToolModes", builder.disabledToolModes);
            values.putBoolean("showUndoRedo", builder.showUndoRedo);
            values.putBoolean("copyAnnot", builder.copyAnnot);
            return this;
        }

        public Builder hideViewModeItems(ViewModePickerDialogFragment.ViewModePickerItems... items) {
            values.putStringArrayList("hiddenViewModeItems", names(items));
            return this;
        }

        public Builder addToolbarBuilder(AnnotationToolbarBuilder builder) {
            values.putBundle("toolbar_" + builder.getTag(), builder.toBundle());
            return this;
        }

        public Builder hidePresetBars(ToolbarButtonType[] bars) {
            values.putStringArrayList("hiddenPresetBars", names(bars));
            return this;
        }

        public ViewerConfig build() {
            return new ViewerConfig(values);
        }

        private static ArrayList<String> names(Enum<?>[] items) {
            ArrayList<String> names = new ArrayList<>();
            for (Enum<?> item : items) {
                names.add(item.name());
            }
            return names;
        }
    }
}
