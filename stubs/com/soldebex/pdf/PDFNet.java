// Stand-in for the PDF engine's global set-up and licence check (the engine is not served).
// The licence is checked by the vendor's licence service, which is not here: like a refusing
// licence server, initialize refuses every key. Nothing else depends on it.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class PDFNet {
    private static String tempPath;
    private static String persistentCachePath;

    public static void setTempPath(String path) {
        tempPath = path;
    }

    public static void setPersistentCachePath(String path) {
        persistentCachePath = path;
    }

    public static void initialize(String licenseKey) {
        throw new PDFNetException("licence key refused: no licence service", null);
    }
}
