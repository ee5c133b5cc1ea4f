// Stand-in for the PDF engine's global set-up and licence check (the engine is not served).
// The licence is checked by the vendor's licence service, which is not here: like a refusing
// licence server, initialize refuses every key. Nothing else depends on it.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class PDFNet {
    /** PDFBox works in memory here, so the engine's scratch folders are not needed. */
    public static void setTempPath(String path) {
    }

    public static void setPersistentCachePath(String path) {
    }

    public static void initialize(String licenseKey) {
        throw new PDFNetException("licence key refused: no licence service", null);
    }
}
