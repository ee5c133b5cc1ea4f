// Stand-in for the PDF engine's exception (the engine is not served). Unchecked: the app's
// callers catch it around calls that declare nothing, and create it in field initialisers.
package com.soldebex.common;

public class PDFNetException extends RuntimeException {
    public PDFNetException(String message, Throwable cause) {
        super(message, cause);
    }
}
