package com.soldebex.pdf;

import com.soldebex.sdf.Obj;

/**
 * Options for Markdown to PDF conversion
 */
@SuppressWarnings("squid:S109")
public class MarkdownToPDFOptions extends ConversionOptions {

    /**
     * Constructor
     */
    public MarkdownToPDFOptions() {
        super();
    }

    /**
     * Gets Specifies the font face used to for rendering text.
     *
     * @return option value
     */
    public String getFontFace() {
        // Absent or null gives "", so an unset font face and an empty one read alike.
        Obj val = b.findObj("FontFace");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets Specifies the font face used to for rendering text.
     *
     * @param val Option value
     * @return self object
     */
    public MarkdownToPDFOptions setFontFace(String val) {
        // Uses the key that getFontFace reads. Both must match exactly.
        h("FontFace", val);
        return this;
    }

}
