// Stand-in for the PDF engine's rectangle list (the engine is not served), handed to
// TextDiffOptions.addIgnoreZonesForPage.
package com.soldebex.pdf;

import java.util.ArrayList;
import java.util.List;

public class RectCollection {
    final List<Rect> rects = new ArrayList<>();
}
