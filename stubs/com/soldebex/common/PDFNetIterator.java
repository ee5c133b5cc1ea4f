// Stand-in for the PDF engine's native iterator base (the engine is not served). The layout
// iterator in src/main/java walks native nodes; no native engine is loaded here, so the
// native steps refuse with UnsupportedOperationException.
package com.soldebex.common;

import java.util.Iterator;

public abstract class PDFNetIterator<T> implements Iterator<T> {
    protected long handle;

    public boolean hasNext() {
        throw new UnsupportedOperationException("no native PDF engine");
    }

    protected static long Clone(long handle) {
        throw new UnsupportedOperationException("no native PDF engine");
    }

    protected static long NextD(long handle) {
        throw new UnsupportedOperationException("no native PDF engine");
    }
}
