// Stand-in for the PDF engine's low-level object (the engine is not served), over a PDFBox COS
// object: the options classes read and write their dictionary through it, and annotations give
// their object number.
package com.soldebex.sdf;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNull;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSString;

public class Obj {
    private final COSBase base;
    private final long objNum;

    /** @param objNum the object number in its document, 0 for a direct object */
    public Obj(COSBase base, long objNum) {
        this.base = base instanceof COSObject ? ((COSObject) base).getObject() : base;
        this.objNum = objNum;
    }

    public long getObjNum() {
        return objNum;
    }

    public long __GetHandle() {
        return System.identityHashCode(base);
    }

    /** The value under key in this dictionary, or null when there is none. */
    public Obj findObj(String key) {
        COSBase value = ((COSDictionary) base).getDictionaryObject(COSName.getPDFName(key));
        return value == null ? null : new Obj(value, 0);
    }

    public boolean isNull() {
        return base == null || base instanceof COSNull;
    }

    public boolean getBool() {
        return ((COSBoolean) base).getValue();
    }

    public double getNumber() {
        return ((COSNumber) base).floatValue();
    }

    public String getAsPDFText() {
        return ((COSString) base).getString();
    }

    public void putNumber(String key, double value) {
        ((COSDictionary) base).setItem(key, new COSFloat((float) value));
    }
}
