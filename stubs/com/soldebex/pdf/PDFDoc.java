// Stand-in for the PDF engine's document (the engine is not served). The document work is
// handed to PDFBox: open with a password, pages, annotations, XFDF merge and extract, page
// copies, labels and saving.
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.fdf.FDFDoc;
import com.soldebex.sdf.SDFDoc;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class PDFDoc {
    public enum InsertBookmarkMode { NONE }

    private final PDDocument pdf;
    /** Object numbers given to objects that have none in the file yet. */
    private final Map<COSDictionary, Long> newObjNums = new IdentityHashMap<>();

    public PDFDoc() {
        pdf = new PDDocument();
    }

    public PDFDoc(String path) {
        this(path, null);
    }

    /** Opens the file, decrypting it with the password when one is given. */
    public PDFDoc(String path, String password) {
        try {
            pdf = password == null || password.isEmpty() ? Loader.loadPDF(new File(path)) : Loader.loadPDF(new File(path), password);
        } catch (IOException e) {
            throw new PDFNetException("cannot open " + path, e);
        }
    }

    public static PDFDoc __Create(long handle) {
        throw new UnsupportedOperationException("no native PDF engine");
    }

    /** The PDFBox document that does the work. */
    public PDDocument getPDDocument() {
        return pdf;
    }

    /** The object number of a dictionary: the file's, or a new one above the file's highest. */
    public long getObjNum(COSDictionary dict) {
        if (dict.getKey() != null) {
            return dict.getKey().getNumber();
        }
        Long num = newObjNums.get(dict);
        if (num == null) {
            num = Math.max(pdf.getDocument().getHighestXRefObjectNumber(), 0) + newObjNums.size() + 1;
            newObjNums.put(dict, num);
        }
        return num;
    }

    public int getPageCount() {
        return pdf.getNumberOfPages();
    }

    /** @param pageNumber one-based */
    public Page getPage(int pageNumber) {
        return new Page(this, pdf.getPage(pageNumber - 1));
    }

    public PageIterator getPageIterator() {
        return new PageIterator(this);
    }

    public PageLabel getPageLabel(int pageNumber) {
        try {
            String[] labels = pdf.getDocumentCatalog().getPageLabels() == null ? null
                    : pdf.getDocumentCatalog().getPageLabels().getLabelsByPageIndices();
            return new PageLabel(labels == null || pageNumber < 1 || pageNumber > labels.length ? "" : labels[pageNumber - 1]);
        } catch (IOException e) {
            throw new PDFNetException("page labels", e);
        }
    }

    public void fdfMerge(FDFDoc fdf) {
        fdf.mergeInto(this);
    }

    /** Exports the given annotations; the two other lists the app passes are null and unused. */
    public FDFDoc fdfExtract(List<Annot> annots, Object unusedA, Object unusedB) {
        return FDFDoc.extract(this, annots);
    }

    /** Copies pages start..end (one-based, inclusive) of src before page at, or at the end. */
    public void insertPages(int at, PDFDoc src, int start, int end, InsertBookmarkMode mode, Object progress) {
        PageSet pages = new PageSet(start, end);
        insertPages(at, src, pages, 0, progress);
    }

    public void insertPages(int at, PDFDoc src, PageSet pages, int flags, Object progress) {
        PDPageTree tree = pdf.getPages();
        List<PDPage> copies = new ArrayList<>();
        for (int n : pages.pages) {
            PDPage page = src.pdf.getPage(n - 1);
            PDPage copy = new PDPage(new COSDictionary(page.getCOSObject()));
            // the annotations point back at the source page, and through it at the whole source
            // document, which would then be saved with the copy
            copy.getCOSObject().removeItem(COSName.ANNOTS);
            copy.setResources(page.getResources());
            copy.setMediaBox(page.getMediaBox());
            copy.setRotation(page.getRotation());
            copies.add(copy);
        }
        for (PDPage copy : copies) {
            if (at >= 1 && at <= tree.getCount()) {
                tree.insertBefore(copy, tree.get(at - 1));
                at++;
            } else {
                tree.add(copy);
            }
        }
    }

    public void save(String path, SDFDoc.SaveMode mode, Object progress) {
        try {
            pdf.save(path);
        } catch (IOException e) {
            throw new PDFNetException("cannot save " + path, e);
        }
    }

    public void close() {
        try {
            pdf.close();
        } catch (IOException e) {
            throw new PDFNetException("close", e);
        }
    }
}
