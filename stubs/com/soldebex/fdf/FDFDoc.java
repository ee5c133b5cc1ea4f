// Stand-in for the PDF engine's FDF document (the engine is not served). XFDF is read by
// PDFBox; it is written here after the XFDF format: one element per annotation, named after its
// subtype, with page, rect, color, name, title, date, flags, opacity, coords (highlights) and
// icon (notes) attributes, a contents child and, for notes, an apref child giving the icon's
// position.
package com.soldebex.fdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Page;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.fdf.FDFAnnotation;
import org.apache.pdfbox.pdmodel.fdf.FDFDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class FDFDoc {
    private final FDFDocument fdf;

    private FDFDoc(FDFDocument fdf) {
        this.fdf = fdf;
    }

    public static FDFDoc createFromXFDF(String xfdf) {
        try {
            return new FDFDoc(Loader.loadXFDF(new ByteArrayInputStream(xfdf.getBytes(StandardCharsets.UTF_8))));
        } catch (IOException e) {
            throw new PDFNetException("bad XFDF", e);
        }
    }

    /** The annotations as FDF entries, each with its zero-based page, for PDFDoc.fdfExtract. */
    public static FDFDoc extract(PDFDoc doc, List<Annot> annots) {
        List<FDFAnnotation> list = new ArrayList<>();
        for (Annot annot : annots) {
            COSDictionary copy = new COSDictionary(annot.pd().getCOSObject());
            copy.removeItem(COSName.P);
            copy.removeItem(COSName.POPUP);
            copy.removeItem(COSName.AP);
            Page page = annot.getPage();
            copy.setInt(COSName.PAGE, page == null ? 0 : page.getIndex() - 1);
            list.add(FDFAnnotation.create(copy));
        }
        FDFDocument fdf = new FDFDocument();
        fdf.getCatalog().getFDF().setAnnotations(list);
        return new FDFDoc(fdf);
    }

    /** Adds each annotation to its page of doc. */
    public void mergeInto(PDFDoc doc) {
        try {
            for (FDFAnnotation entry : annotations()) {
                COSDictionary dict = new COSDictionary(entry.getCOSObject());
                dict.removeItem(COSName.PAGE);
                PDPage page = doc.getPDDocument().getPage(entry.getPage() == null ? 0 : entry.getPage());
                List<PDAnnotation> list = page.getAnnotations();
                PDAnnotation annot = PDAnnotation.createAnnotation(dict);
                annot.setPage(page);
                list.add(annot);
                page.setAnnotations(list);
                doc.getObjNum(dict);
            }
        } catch (IOException e) {
            throw new PDFNetException("XFDF merge", e);
        }
    }

    public String saveAsXFDF() {
        try {
            Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = xml.createElementNS("http://ns.adobe.com/xfdf/", "xfdf");
            root.setAttribute("xml:space", "preserve");
            xml.appendChild(root);
            Element annots = xml.createElement("annots");
            root.appendChild(annots);
            for (FDFAnnotation entry : annotations()) {
                annots.appendChild(toXml(xml, entry.getCOSObject()));
            }
            Transformer out = TransformerFactory.newInstance().newTransformer();
            out.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter writer = new StringWriter();
            out.transform(new DOMSource(xml), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            throw new PDFNetException("XFDF export", e);
        }
    }

    private List<FDFAnnotation> annotations() throws IOException {
        List<FDFAnnotation> list = fdf.getCatalog().getFDF().getAnnotations();
        return list == null ? new ArrayList<>() : list;
    }

    private static Element toXml(Document xml, COSDictionary dict) {
        Element e = xml.createElement(dict.getNameAsString(COSName.SUBTYPE).toLowerCase());
        e.setAttribute("page", String.valueOf(dict.getInt(COSName.PAGE, 0)));
        COSArray rect = dict.getCOSArray(COSName.RECT);
        if (rect != null) {
            e.setAttribute("rect", join(rect));
        }
        COSArray color = dict.getCOSArray(COSName.C);
        if (color != null && color.size() == 3) {
            e.setAttribute("color", String.format("#%02X%02X%02X", channel(color, 0), channel(color, 1), channel(color, 2)));
        }
        setIfPresent(e, "name", dict.getString(COSName.NM));
        setIfPresent(e, "title", dict.getString(COSName.T));
        setIfPresent(e, "date", dict.getString(COSName.M));
        setIfPresent(e, "creationdate", dict.getString(COSName.CREATION_DATE));
        setIfPresent(e, "icon", dict.getNameAsString(COSName.NAME));
        // Only the print bit (4) of the annotation flags becomes an XFDF flags value here; XFDF
        // also names other bits, such as hidden and readonly, and this stub drops them.
        if ((dict.getInt(COSName.F, 0) & 4) != 0) {
            e.setAttribute("flags", "print");
        }
        if (dict.containsKey(COSName.CA)) {
            e.setAttribute("opacity", String.valueOf(dict.getFloat(COSName.CA)));
        }
        COSArray quads = dict.getCOSArray(COSName.QUADPOINTS);
        if (quads != null) {
            e.setAttribute("coords", join(quads));
        }
        String contents = dict.getString(COSName.CONTENTS);
        if (contents != null) {
            Element c = xml.createElement("contents");
            c.setTextContent(contents);
            e.appendChild(c);
        }
        if ("Text".equals(dict.getNameAsString(COSName.SUBTYPE)) && rect != null) {
            Element apref = xml.createElement("apref");
            apref.setAttribute("x", String.valueOf(((COSNumber) rect.getObject(0)).floatValue()));
            apref.setAttribute("y", String.valueOf(((COSNumber) rect.getObject(1)).floatValue()));
            e.appendChild(apref);
        }
        return e;
    }

    private static void setIfPresent(Element e, String attribute, String value) {
        if (value != null) {
            e.setAttribute(attribute, value);
        }
    }

    private static int channel(COSArray color, int i) {
        return Math.round(((COSNumber) color.getObject(i)).floatValue() * 255);
    }

    private static String join(COSArray numbers) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < numbers.size(); i++) {
            s.append(i == 0 ? "" : ",").append(((COSNumber) numbers.getObject(i)).floatValue());
        }
        return s.toString();
    }
}
