// Stand-in for the PDF engine's low-level document (the engine is not served): only the save
// mode that the app passes to PDFDoc.save.
package com.soldebex.sdf;

public class SDFDoc {
    public enum SaveMode { LINEARIZED }
}
