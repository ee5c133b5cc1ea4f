package com.soldebex.pdf;

import com.soldebex.sdf.Obj;

/**
 * Options for Data Extraction module
 */
@SuppressWarnings("squid:S109")
public class DataExtractionOptions extends OptionsBase {

    /**
     * Returns the handle of b. DataExtractionModule passes this value to native calls as the
     * options argument.
     */
    @Override
    final long b() {
        return this.b.__GetHandle();
    }

    /**
     * Constructor
     */
    public DataExtractionOptions() {
        super();
    }

    /**
     * Constructor
     *
     * @param jsonStr A JSON string with options
     */
    public DataExtractionOptions(String jsonStr) {
        super(jsonStr);
    }

    /**
     * Gets the document's language. Ex. "fr" for French.
     *
     * @return option value
     */
    public String getLanguage() {
        // A missing key and an explicit null both yield "". An option set to "" cannot be told
        // apart from an unset one.
        Obj val = b.findObj("Language");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the document's language. Ex. "fr" for French.
     *
     * @param val Option value
     * @return self object
     */
    public DataExtractionOptions setLanguage(String val) {
        // Uses the same key that getLanguage reads. Both strings must change together.
        h("Language", val);
        return this;
    }
    /**
     * Gets the password for the input PDF.
     *
     * @return option value
     */
    public String getPDFPassword() {
        // Falls back to "" when the key is absent or null, so an empty password reads the same as
        // none.
        Obj val = b.findObj("PDFPassword");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the password for the input PDF.
     *
     * @param val Option value
     * @return self object
     */
    public DataExtractionOptions setPDFPassword(String val) {
        // The key must stay identical to the one in getPDFPassword.
        h("PDFPassword", val);
        return this;
    }
    /**
     * Gets the pages to convert.
     *
     * @return option value
     */
    public String getPages() {
        // Unset or null gives "", which is the same result as setting an empty page string.
        Obj val = b.findObj("Pages");
        if (val != null && !val.isNull()) {
            return val.getAsPDFText();

        } else {
            //default
            return "";
        }
    }

    /**
     * Sets the pages to convert.
     *
     * @param val Option value
     * @return self object
     */
    public DataExtractionOptions setPages(String val) {
        // Writes the key that getPages reads. Keep both spellings in step.
        h("Pages", val);
        return this;
    }

}
