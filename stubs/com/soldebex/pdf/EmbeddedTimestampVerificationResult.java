// Stand-in for the PDF engine's timestamp verification result (the engine is not served): it
// only holds the native handle that the TimestampingResult in src/main/java wraps.
package com.soldebex.pdf;

public class EmbeddedTimestampVerificationResult {
    final long handle;

    EmbeddedTimestampVerificationResult(long handle) {
        this.handle = handle;
    }
}
