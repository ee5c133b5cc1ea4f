// Stand-in for the PDF engine's stream filter (the engine is not served): only the handle that
// the app's extraction module hands to its native call.
package com.soldebex.filters;

public class Filter {
    public long __GetHandle() {
        return System.identityHashCode(this);
    }
}
