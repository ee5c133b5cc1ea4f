// Stand-in for the PDF engine's annotation toolbar buttons (the engine is not served).
package com.soldebex.pdf.widget.toolbar.builder;

public enum ToolbarButtonType { INK, STICKY_NOTE }
