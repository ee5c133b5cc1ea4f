// Stand-in for the PDF engine's tool set-up (the engine is not served): the tool modes the app
// turns off and the two options it sets.
package com.soldebex.pdf.config;

import com.soldebex.pdf.tools.ToolManager;

import java.util.ArrayList;

public class ToolManagerBuilder {
    final ArrayList<String> disabledToolModes = new ArrayList<>();
    boolean showUndoRedo = true;
    boolean copyAnnot = true;

    public static ToolManagerBuilder from() {
        return new ToolManagerBuilder();
    }

    public ToolManagerBuilder disableToolModes(ToolManager.ToolMode... modes) {
        for (ToolManager.ToolMode mode : modes) {
            disabledToolModes.add(mode.name());
        }
        return this;
    }

    public ToolManagerBuilder setShowUndoRedo(boolean show) {
        showUndoRedo = show;
        return this;
    }

    public ToolManagerBuilder setCopyAnnot(boolean copy) {
        copyAnnot = copy;
        return this;
    }
}
