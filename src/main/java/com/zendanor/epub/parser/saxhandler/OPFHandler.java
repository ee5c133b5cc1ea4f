/*
 * Builds an OPFDocument from the SAX events of an EPUB package file. startElement records each
 * element's attributes in a shared table. When no section is open, it creates the package document
 * or the Metadata, Manifest or Spine that the section's children will fill, and childTagId
 * remembers which section is open. characters gathers the element's text, and endElement passes
 * the closing element's name, text and attributes to the parser for the open section, then
 * attaches a finished section to the document. The package element must arrive before metadata,
 * because meta handling reads the document's version; getContent returns the result.
 */
package com.zendanor.epub.parser.saxhandler;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.epub.vo.GenericAttributes;
import com.zendanor.epub.vo.GuideReference;
import com.zendanor.epub.vo.Identifier;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.Manifest;
import com.zendanor.epub.vo.Meta;
import com.zendanor.epub.vo.Metadata;
import com.zendanor.epub.vo.OPFDocument;
import com.zendanor.epub.vo.Spine;

import java.util.Hashtable;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX based handler class to parse OPF file.
 */
public class OPFHandler extends DefaultHandler {
    /**
     * Section codes stored in childTagId, where 0 means no section is open; endElement has no case
     * for bindings, so nothing inside a bindings section is parsed.
     */
    private static final int TAG_METADATA = 1;
    private static final int TAG_MANIFEST = 2;
    private static final int TAG_SPINE = 3;
    private static final int TAG_GUIDE = 4;
    private static final int TAG_BINDINGS = 5;

    private OPFDocument oPFDocument;
    private Metadata metadata;
    private Manifest manifest;
    private Spine spine;

    /**
     * Text of the current element, reset to null at each start tag and built up by characters.
     */
    private String value;
    /**
     * Attributes collected at start tags and read at end tags, so the table must still hold them
     * when an element closes.
     */
    private Hashtable<String, String> attributeTable = new Hashtable<String, String>();
    private int childTagId;

    /**
     * Adds the itemref to the linear list when linear is absent or exactly "yes", and sets its
     * index to its zero-based position there; for example, the third linear entry gets index 2.
     */
    private void createLinearSpineList(Spine spine, Itemref ref) {
        if ((ref.getLinear() == null) || (ref.getLinear().equals("yes"))) {

            List<Itemref> list = spine.getLinearItemRefs();
            Logger.debug(getClass(), "adding to linear spine" + (ref.getLinear()
                    + ref.getIdref()));
            ref.setIndex(list.size());
            list.add(ref);
        }
    }

    /**
     * Covers only linear="no"; an itemref with any other linear value joins neither sublist and
     * keeps the index it got from the full list.
     */
    private void createNonLinearSpineList(Spine spine, Itemref ref) {
        if ((ref.getLinear() != null) && (ref.getLinear().equals("no"))) {

            List<Itemref> list = spine.getNonLinearItemRefs();
            ref.setIndex(list.size());
            list.add(ref);
        }
    }

    /**
     * Populates Guide object with each reference tag
     */
    private void parseGuideTag(String name, String value) {
        // Only reference elements become entries; other closing tags inside guide, including
        // guide's own end tag, are ignored here.
        if (!StringUtil.equals("reference", name)) {
            return;
        }
        GuideReference reference = new GuideReference();
        reference.setHref(attributeTable.get("href"));
        reference.setType(attributeTable.get("type"));
        reference.setTitle(attributeTable.get("title"));

        oPFDocument.getGuide().add(reference);
    }

    /**
     * Turns each closing item element into an Item built from the attributes collected at its
     * start tag, and adds it to the manifest.
     */
    private void parseManifestTag(String name, String value) {
        if (!StringUtil.equals("item", name)) {
            return;
        }
        Item item = new Item();
        item.setId(attributeTable.get("id"));
        item.setHref(attributeTable.get("href"));
        item.setMediaOverlay(attributeTable.get("media-overlay"));
        item.setMediaType(attributeTable.get("media-type"));
        item.setFallback(attributeTable.get("fallback"));
        item.setProperties(attributeTable.get("properties"));
        
        manifest.getItems().add(item);

        // XHTML items, matched by media type ignoring case, are also listed as book contents;
        // items with no media type go only into the full item list.
        if ((item.getMediaType() != null)
                && item.getMediaType().equalsIgnoreCase(
                        "application/xhtml+xml")) {
            manifest.getBookcontentsItems().add(item);
        }
    }

    /**
     * Parse metadata contents present in OPF file
     */
    private void parseMetaTag(String name, String value) {

        // Dublin Core entries take the element text as their value, and each is also stored under
        // a readable key through setAdditionalInfo.
        if (StringUtil.equals("dc:identifier", name)) {
            metadata.getIdentifiers().add(new Identifier(attributeTable.get("id"), value));
            metadata.setAdditionalInfo("Identifier", value);
        }

        if (StringUtil.equals("dc:title", name)) {
            String id = attributeTable.get("id");
            String lang = attributeTable.get("xml:lang");
            String dir = attributeTable.get("dir");
            metadata.getTitles().add(new GenericAttributes(id, lang, dir, value));
            metadata.setAdditionalInfo("Title", value);
        }

        if (StringUtil.equals("dc:language", name)) {
            String id = attributeTable.get("id");
            String lang = attributeTable.get("xml:lang");
            String dir = attributeTable.get("dir");
            metadata.getLanguage().add(new GenericAttributes(id, lang, dir, value));
            metadata.setAdditionalInfo("Language", value);
        }

        if (StringUtil.equals("dc:date", name)) {
            metadata.setDate(value);
            metadata.setAdditionalInfo("Date", value);
        }

        if (StringUtil.equals("dc:source", name)) {
            metadata.setSource(value);
            metadata.setAdditionalInfo("Source", value);
        }

        if (StringUtil.equals("dc:subject", name)) {
            String id = attributeTable.get("id");
            String lang = attributeTable.get("xml:lang");
            String dir = attributeTable.get("dir");
            metadata.getSubjects().add(new GenericAttributes(id, lang, dir, value));
            metadata.setAdditionalInfo("Subject", value);
        }

        if (StringUtil.equals("dc:rights", name)) {
            String id = attributeTable.get("id");
            String lang = attributeTable.get("xml:lang");
            String dir = attributeTable.get("dir");
            metadata.getRights().add(new GenericAttributes(id, lang, dir, value));
            metadata.setAdditionalInfo("Rights", value);
        }

        if (StringUtil.equals("dc:publisher", name)) {
            String id = attributeTable.get("id");
            String lang = attributeTable.get("xml:lang");
            String dir = attributeTable.get("dir");
            metadata.getPublishers().add(new GenericAttributes(id, lang, dir, value));
            metadata.setAdditionalInfo("Publisher", value);
        }

        if (StringUtil.equals("dc:description", name)) {
            String id = attributeTable.get("id");
            String lang = attributeTable.get("xml:lang");
            String dir = attributeTable.get("dir");
            metadata.getRights().add(new GenericAttributes(id, lang, dir, value));
            metadata.setAdditionalInfo("Description", value);
        }

        // A meta element is read according to the package version. A version string containing "2"
        // only looks for name="cover" and keeps its content as the cover id. One containing "3"
        // stores every meta with its property and text. The "2" test runs first.
        if (StringUtil.equals("meta", name)
                && oPFDocument.getVersion().contains("2")) {
            String content = attributeTable.get("content");
            if (StringUtil.equals("cover", attributeTable.get("name"))) {
                metadata.setCoverId(content);
            }
        } else if (StringUtil.equals("meta", name)
        		&& oPFDocument.getVersion().contains("3")) {
        	Meta meta = new Meta();
            meta.setProperty(attributeTable.get("property"));
            meta.setValue(value);
            metadata.getMetas().add(meta);
        	
        }
    }

    private void parseSpineTag(String name, String value) {
        // setIndex first records the itemref's position in the full list, and the sublist helpers
        // then overwrite it with its position in the sublist that takes it. An itemref that is
        // fourth overall but second linear ends with index 1.
        if (name.equals("itemref")) {
            Itemref itemref = new Itemref();
            itemref.setIdref(attributeTable.get("idref"));
            itemref.setLinear(attributeTable.get("linear"));
            itemref.setId(attributeTable.get("id"));
            itemref.setProperties(attributeTable.get("properties"));
            List<Itemref> itemRefList = spine.getItemrefs();
            itemref.setIndex(itemRefList.size());
            itemRefList.add(itemref);

            createLinearSpineList(spine, itemref);
            createNonLinearSpineList(spine, itemref);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // SAX may deliver one text node over several calls, so the chunks are joined rather than
        // replaced.
        value = (value == null) ? new String(ch, start, length)
                : value + new String(ch, start, length);
        super.characters(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Runs for every closing tag while a section is open, including the section's own end tag,
        // which each parser ignores because its name doesn't match.
        switch (childTagId) {
        case TAG_METADATA:
            parseMetaTag(qName, value);
            break;
        case TAG_MANIFEST:
            parseManifestTag(qName, value);
            break;
        case TAG_SPINE:
            parseSpineTag(qName, value);
            break;
        case TAG_GUIDE:
            parseGuideTag(qName, value);
            break;
        }

        // When a section closes, its object is attached to the document and childTagId goes back
        // to 0, so startElement can recognize the next section.
        if (StringUtil.equals("metadata", qName)) {
            oPFDocument.setMetadata(metadata);
            childTagId = 0;
        } else if (StringUtil.equals("manifest", qName)) {
            oPFDocument.setManifest(manifest);
            childTagId = 0;
        } else if (StringUtil.equals("spine", qName)) {
            oPFDocument.setSpine(spine);
            childTagId = 0;
        } else if (StringUtil.equals("guide", qName)
                || StringUtil.equals("bindings", qName)) {
            childTagId = 0;
        }

        // Cleared only after dispatch, because the parsers above read the attributes of the
        // element that is closing.
        attributeTable.clear();
        super.endElement(uri, localName, qName);
    }

    /**
     * Null until a package start tag has been seen.
     */
    public OPFDocument getContent() {
        return oPFDocument;
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // Discards text left over from earlier elements, so the value holds only text that follows
        // this start tag.
        value = null;
        int attributesSize = attributes.getLength();

        for (int i = 0; i < attributesSize; i++) {
            if (Logger.isDebugLevel()) {
                Logger.debug(getClass(), "Attributes :-" + attributes.getQName(i) + " "
                        + attributes.getValue(i));
            }

            // Attributes build up until the next end tag clears them; a repeated attribute name
            // overwrites the earlier value.
            attributeTable.put(attributes.getQName(i), attributes.getValue(i));
        }

        // Section tags are recognized only while no section is open; start tags nested inside a
        // section only supply attributes and text.
        if (childTagId <= 0) {
            if (StringUtil.equals("package", qName)) {
                oPFDocument = new OPFDocument();
                oPFDocument.setUniqueIdentifier(attributeTable
                        .get("unique-identifier"));
                oPFDocument.setVersion(attributeTable.get("version"));
            } else if (StringUtil.equals("metadata", qName)) {
                childTagId = TAG_METADATA;
                metadata = new Metadata();
            } else if (StringUtil.equals("manifest", qName)) {
                childTagId = TAG_MANIFEST;
                manifest = new Manifest();
                manifest.setId(attributeTable.get("id"));
            } else if (StringUtil.equals("spine", qName)) {
                childTagId = TAG_SPINE;
                spine = new Spine();
            } else if (StringUtil.equals("guide", qName)) {
                childTagId = TAG_GUIDE;
                metadata = new Metadata();
            } else if (StringUtil.equals("bindings", qName)) {
                childTagId = TAG_BINDINGS;
            }
        }
        super.startElement(uri, localName, qName, attributes);
    }
}
