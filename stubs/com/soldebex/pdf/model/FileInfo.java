// Stand-in for the PDF engine's description of an open file (the engine is not served).
package com.soldebex.pdf.model;

public class FileInfo {
    public final String filePath;

    public FileInfo(String filePath) {
        this.filePath = filePath;
    }
}
