// Stand-in for the PDF engine's options base (the engine is not served): the engine's
// options classes keep their settings in one dictionary, read through b (or dict) and written
// through the helpers below; a JSON string fills it at construction.
package com.soldebex.pdf;

import com.soldebex.sdf.Obj;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSString;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class OptionsBase {
    private final COSDictionary options = new COSDictionary();
    protected final Obj b = new Obj(options, 0);
    protected final Obj dict = b;

    public OptionsBase() {
    }

    public OptionsBase(String json) {
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                if (value instanceof Boolean) {
                    f(key, (Boolean) value);
                } else if (value instanceof Number) {
                    g(key, ((Number) value).doubleValue());
                } else {
                    h(key, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    long b() {
        return b.__GetHandle();
    }

    protected void f(String key, boolean value) {
        options.setItem(key, COSBoolean.getBoolean(value));
    }

    protected void putBool(String key, boolean value) {
        f(key, value);
    }

    protected void g(String key, double value) {
        options.setItem(key, new COSFloat((float) value));
    }

    protected void h(String key, String value) {
        options.setItem(key, new COSString(value));
    }

    /** Stores the rectangles of one zero-based page under key, as [x1 y1 x2 y2 ...]. */
    protected void d(String key, RectCollection rects, int page) {
        COSDictionary pages = options.getCOSDictionary(org.apache.pdfbox.cos.COSName.getPDFName(key));
        if (pages == null) {
            pages = new COSDictionary();
            options.setItem(key, pages);
        }
        COSArray values = new COSArray();
        for (Rect r : rects.rects) {
            for (double v : new double[]{r.getX1(), r.getY1(), r.getX2(), r.getY2()}) {
                values.add(new COSFloat((float) v));
            }
        }
        pages.setItem(String.valueOf(page), values);
    }

    /** A colour packed as an ARGB number, as ColorPt components 0..1. */
    protected ColorPt c(double argb) {
        int color = (int) (long) argb;
        return new ColorPt(((color >> 16) & 0xff) / 255.0, ((color >> 8) & 0xff) / 255.0, (color & 0xff) / 255.0);
    }

    /** ColorPt components 0..1 packed as an opaque ARGB number. */
    protected double a(ColorPt color) {
        int rgb = 0xff000000;
        for (int i = 0; i < 3; i++) {
            rgb |= ((int) Math.round(color.get(i) * 255) & 0xff) << (16 - 8 * i);
        }
        return rgb;
    }
}
