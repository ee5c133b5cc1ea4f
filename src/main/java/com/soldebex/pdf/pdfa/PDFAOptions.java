/*
 * Keeps conversion settings as named entries: each getter looks up its key and returns a fixed
 * default when the entry is absent or null, and each setter writes that same key and returns this
 * so calls chain.
 */
package com.soldebex.pdf.pdfa;

import com.soldebex.pdf.OptionsBase;
import com.soldebex.sdf.Obj;

public class PDFAOptions extends OptionsBase {

    /**
     * Conformance is written right after super(), so a new object reports the given level instead
     * of the default 2.
     */
    public PDFAOptions(int conformanceLevel) {
        super();
        setConformance(conformanceLevel);
    }

    /**
     * Settings come from the serialized text; any key it lacks reads back as its getter's default.
     */
    public PDFAOptions(String serializedOptions) {
        super(serializedOptions);
    }

    // Native handle of the underlying options object.
    final long b() {
        return b.__GetHandle();
    }

    public int getConformance() {
        Obj conformance = b.findObj("Conformance");
        return (conformance==null || conformance.isNull())? 2 : (int) conformance.getNumber();
    }

    public int getDPI() {
        Obj dpi = b.findObj("Dpi");
        return (dpi==null || dpi.isNull())? 300 : (int) dpi.getNumber();
    }

    public boolean getFirstStop() {
        Obj firstStop = b.findObj("FirstStop");
        return (firstStop==null || firstStop.isNull())? false : firstStop.getBool();
    }

    public boolean getFlattenTransparency() {
        Obj flatten = b.findObj("Flatten");
        return (flatten==null || flatten.isNull())? false : flatten.getBool();
    }

    public int getMaxRefObjs() {
        Obj maxRefObjs = b.findObj("MaxRefObjs");
        return (maxRefObjs==null || maxRefObjs.isNull())? 10 : (int) maxRefObjs.getNumber();
    }

    public String getPassword() {
        Obj password = b.findObj("Password");
        // A missing or null password yields an empty string rather than null.
        return (password==null || password.isNull())? "" : password.getAsPDFText();
    }


    public PDFAOptions setConformance(int conformanceLevel) {
        g("Conformance", conformanceLevel);
        return this;
    }

    /**
     * Each setter's key must match its getter's lookup exactly, as "Dpi" here and in getDPI, or
     * that getter keeps returning its default.
     */
    public PDFAOptions setDPI(int dpi) {
        g("Dpi", dpi);
        return this;
    }

    public PDFAOptions setFirstStop(boolean firstStop) {
        f("FirstStop", firstStop);
        return this;
    }

    public PDFAOptions setFlattenTransparency(boolean flatten) {
        f("Flatten", flatten);
        return this;
    }

    public PDFAOptions setMaxRefObjs(int maxRefObjs) {
        g("MaxRefObjs", maxRefObjs);
        return this;
    }

    public PDFAOptions setPassword(String password) {
        h("Password", password);
        return this;
    }
}
