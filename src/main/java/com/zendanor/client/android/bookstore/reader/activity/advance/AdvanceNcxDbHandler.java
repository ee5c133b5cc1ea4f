/*
 * Parses an NCX file with SAX and writes its entries straight into the current book's SQLite
 * tables through SQLLiteHelper. The constructor binds the helper to the current book and runs
 * parseXml only when the book has no stored data yet. The anonymous handler tracks its position
 * with flags, a nesting counter and the navPoint and mediaPoint being built. Meta and docTitle
 * rows are written at element end, navPoint rows when a content element starts, and mediaPoint and
 * mediaPath rows when a mediaPoint ends. Element text is gathered in textBuffer, which is cleared
 * at each element start and read at element end.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.nav.vo.advancetoc.AdvContent;
import com.zendanor.epub.nav.vo.advancetoc.AdvNCX;
import com.zendanor.epub.nav.vo.advancetoc.AdvNCXDocTitle;
import com.zendanor.epub.nav.vo.advancetoc.AdvNCXDocument;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavLabel;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.AdvText;
import com.zendanor.epub.nav.vo.advancetoc.Description;
import com.zendanor.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.epub.nav.vo.advancetoc.MediaPathCaption;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * parser for NCX file and adds data into database
 * 
 */

public class AdvanceNcxDbHandler {

	private int rootChildIndex = -1;
	private Stack<Object> complexTags = new Stack<Object>();
	private StringBuilder textBuffer = new StringBuilder();
	private String value;
	/**
	 * Current navPoint nesting depth: raised when a navPoint starts and lowered when it ends, so
	 * it is 0 outside any navPoint.
	 */
	private int counter = 0;
	private AdvNCXDocument mAdvanceNCXDocument = new AdvNCXDocument();
	private String currentNavId;
	/**
	 * Id of the outermost navPoint currently open, which every navPoint nested inside it stores as
	 * its parent.
	 */
	private String parentNavId;

	private AdvNavMap advNavMap;
	private MediaPoint mediaPoint;
	private MediaPath mediaPath;
	private AdvNCX advNcx;
	/**
	 * Attributes of each element, keyed by qualified name. It is never cleared, so a key missing
	 * on one element keeps the value it had on an earlier one.
	 */
	private Hashtable<String, String> attributeTable = new Hashtable<String, String>();
	private List<String> simpleTags = new ArrayList<String>();
	private Context context;

	// NCX tags
	public static final String TAG_NCX = "ncx";
	public static final String TAG_HEAD = "head";
	public static final String TAG_META = "meta";
	public static final String TAG_DOCTITLE = "docTitle";
	public static final String TAG_TEXT = "text";
	public static final String TAG_CONTENT = "content";
	public static final String TAG_NAVLABEL = "navLabel";
	public static final String TAG_NAVPOINT = "navPoint";
	public static final String TAG_MEDIAPATH = "mediaPath";
	public static final String TAG_MEDIAPOINT = "mediaPoint";
	public static final String TAG_DESC = "desc";
	public static final String TAG_CAPTION = "caption";

	// ncx attributes
	public static final String ATTR_CONTENT = "content";
	public static final String ATTR_SRC = "src";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_ID = "id";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_PLAYORDER = "playOrder";
	public static final String ATTR_PATHCOVERART = "coverArtPath";
	public static final String ATTR_MEDIASIZE = "mediaSize";
	public static final String ATTR_ORDER = "order";
	public static final String ATTR_HREF = "href";
	public static final String ATTR_MEDIATYPE = "mediaType";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_MEDIAID = "id";
	public static final String ATTR_THUMBSRC = "thumbSrc";

	private SQLLiteHelper sqlLiteHelper;

	public AdvanceNcxDbHandler(String mNcxOpfUri) {
		simpleTags.add(TAG_META);
		simpleTags.add(TAG_TEXT);
		simpleTags.add(TAG_CONTENT);

		context = ReaderActivity.mContextEnhanced;
		// The helper is opened for the current book's id, so every insert below goes to that
		// book's data.
		sqlLiteHelper = new SQLLiteHelper(context, EPUBManager
				.getInstance().getCurrentBookItem().getId());

		// The book's tables are filled only once. When data already exists the NCX file is not
		// read at all.
		if (!sqlLiteHelper.isBookExits()) {
			parseXml(mNcxOpfUri);
		}
	}

	/*
	 * parse docTitle
	 */

	private void parseDocTitle(String tag, String value) {
		if (StringUtil.equals(tag, TAG_TEXT)) {
			AdvText advText = new AdvText();
			advText.setTilte(value);
			AdvNCXDocTitle advNcxDocTitle = new AdvNCXDocTitle();
			advNcxDocTitle.setAdvText(advText);
			advNcx.setmAdvDocTitle(advNcxDocTitle);
		}
	}

	public void parseXml(String uri) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// keep the parser from resolving external entities and DTDs
		for (String feature : new String[] {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" }) {
			// Each feature is set in its own try, so a parser that rejects one feature still gets
			// the others.
			try {
				factory.setFeature(feature, false);
			} catch (Exception e) {
				// feature not supported by this parser
			}
		}
		SAXParser parser;
		DefaultHandler handlerXml;
		// Any exception from creating the parser, opening the file or the handler callbacks ends
		// up in the catch below. Parsing then stops and the method returns normally.
		try {
			parser = factory.newSAXParser();
			handlerXml = new DefaultHandler() {
				boolean inNavLabel = false;
				boolean inMeta = false;
				boolean inHead = false;
				boolean inDesc = false;

				AdvNavPoint navPoint = null;

				@Override
				public void characters(char[] ch, int start, int length) {

					// SAX may deliver one element's text in several chunks, so the chunks are
					// appended rather than assigned.
					textBuffer = textBuffer.append(new String(ch, start, length));

				// The description is rebuilt from the whole buffer on every chunk, so after the
				// last chunk it holds the desc element's full text. The buffer was cleared when
				// desc started.
				if(inDesc){
					Description description = new Description();
					description.setDesc(textBuffer.toString());
					mediaPoint.setDescription(description);
				}

				}

				@Override
				public void endElement(String uri, String localName,
						String qName) {

					value = textBuffer.toString();

					// Balances the increment at navPoint start, so the next sibling navPoint gets
					// the same level.
					if (qName.equalsIgnoreCase(TAG_NAVPOINT)) {
						counter--;
					}

					if (qName.equalsIgnoreCase(TAG_META)) {

						// The name and content values come from attributeTable, which the meta
						// element's own start filled. A meta outside head writes nothing.
						if (inHead) {
							ContentValues values = new ContentValues();
							values.put("name",
									attributeTable.get(ATTR_NAME));
							values.put("content",
									attributeTable.get(ATTR_CONTENT));
							sqlLiteHelper.insert(context, TAG_META,
									values);
						} else {
							return;
						}

					}

					else if (qName.equalsIgnoreCase(TAG_DOCTITLE)) {
						inMeta = false;
						return;
					}

					else if (qName.equalsIgnoreCase(TAG_TEXT)) {

						// Inside docTitle the text becomes a docTitle row. Inside navLabel it
						// becomes the label of the open navPoint, which the navPoint row written
						// at content start then reads.
						if (inMeta) {
							ContentValues values = new ContentValues();
							values.put("title", textBuffer.toString());
							sqlLiteHelper.insert(context, TAG_DOCTITLE,
									values);
						} else if (inNavLabel) {

							AdvText text = new AdvText();

							text.setTilte(textBuffer.toString());

							AdvNavLabel navLabel = new AdvNavLabel();

							navLabel.setText(text);

							navPoint.setNavLabel(navLabel);
						}

					}

					else if (qName.equalsIgnoreCase(TAG_CONTENT)) {

					}

					else if (qName.equalsIgnoreCase(TAG_NAVLABEL)) {

						inNavLabel = false;

					} else if (qName.equalsIgnoreCase("desc")) {
						inDesc = false;
					} else if (qName.equalsIgnoreCase("caption")) {

					}

					else if (qName.equalsIgnoreCase(TAG_MEDIAPOINT)) {

						// Writes one mediaPoint row from the attributes collected when it started.
						// navId links the row to the navPoint that was open at that time.
						ContentValues values_mediaPoint = new ContentValues();
						values_mediaPoint.put("mediaId",
								mediaPoint.getId());
						values_mediaPoint.put("type", mediaPoint.getType());
						values_mediaPoint.put("mediaSize",
								mediaPoint.getMediaSize());
						values_mediaPoint.put("mediaOrder",
								mediaPoint.getOrder());
						values_mediaPoint.put("href", mediaPoint.getHref());
						values_mediaPoint.put("title", mediaPoint.getTitle());
						values_mediaPoint.put("navId",
								mediaPoint.getParentNavId());
						Description desc = mediaPoint.getDescription();

						// An exception while reading the description is printed and the row is
						// still inserted, just without a desc value. An empty or null text is
						// stored as an empty string.
						try {
							String str = desc.getDesc();
							if (str != null && str.length() > 0) {
								values_mediaPoint.put("desc", str);
							} else {
								values_mediaPoint.put("desc", "");
							}
						} catch (Exception e) {
							System.out
									.println("Robin....AdvanceNcxDbHandler.parseXml(...).new DefaultHandler() {...}.endElement()");
							e.printStackTrace();
						}

						// Logging only, for media points under the navPoint whose id is
						// front_matter.
						if(mediaPoint.getParentNavId().equals("front_matter")){
							Log.d("NavPoint","MediaId - "+ mediaPoint.getId());
						}
						sqlLiteHelper.insert(context, "mediaPoint",
								values_mediaPoint);

						// only the first media path of a media point is stored
						List<MediaPath> mediaPathList = mediaPoint
								.getMediaPathList();
						if (mediaPathList != null) {
							ContentValues values_mediapath = new ContentValues();
							values_mediapath.put("mediaId",
									mediaPathList.get(0).getMediaId());
							values_mediapath.put("src",
									mediaPathList.get(0).getMediaSrc());
							values_mediapath.put("thumbSrc",
									mediaPathList.get(0).getMediaThumbSrc());
							values_mediapath.put("caption", "");

							sqlLiteHelper.insert(context, "mediaPath",
									values_mediapath);
						}

						Log.d("MediaPoint",
								"======================================================");
					}

					else if (qName.equalsIgnoreCase("mediaPath")) {

						Log.d("MediaPath",
								"======================================================");
					}

				}

				@Override
				public void startElement(String uri, String localName,
						String qName, Attributes attributes) {

					// Clearing here gives each element a fresh buffer, so the value read at its
					// end holds only its own text. For a text element inside navLabel that is just
					// the label.
					textBuffer.delete(0, textBuffer.length());
					int size = attributes.getLength();
					System.out.println("Robin...AdvanceNcxDbHandler.parseXml(...).new DefaultHandler() {...}.startElement() size==>"
									+ size);
					// Attribute names are stored exactly as they appear in the document, with no
					// case change.
					for (int i = 0; i < size; i++) {
						attributeTable.put(attributes.getQName(i),
								attributes.getValue(i));
					}

					if (StringUtil.equals(TAG_NCX, qName)) {
						
					} else if (StringUtil.equals(TAG_HEAD, qName)) {
						inHead = true;
					} else if (StringUtil.equals(TAG_META, qName)) {
						
					} else if (StringUtil.equals(TAG_DOCTITLE, qName)) {
						inMeta = true;
						
					} else if (StringUtil.equals(TAG_TEXT, qName)) {
						
					} else if (qName.equalsIgnoreCase(TAG_NAVPOINT)) {
						// Level is the depth before the increment, and the parent is the outermost
						// navPoint rather than the direct one. Example: a contains b, which
						// contains c. a gets level 0 and parent a, b gets 1 and a, c gets 2 and a.
						navPoint = new AdvNavPoint();
						String id = attributes.getValue(ATTR_ID);
						String playOrder = attributes
								.getValue(ATTR_PLAYORDER);
						String coverPathValue = attributes
								.getValue(ATTR_PATHCOVERART);
						navPoint.setAdv_nav_point_id(id);
						currentNavId = id;
						navPoint.setPlayOrder(playOrder);
						navPoint.setLevel(counter);
						navPoint.setPathCoverArt(coverPathValue);
						if (counter == 0) {
							parentNavId = id;
						}
						navPoint.setParentNavId(parentNavId);
						counter++;
					}

					else if (qName.equalsIgnoreCase(TAG_TEXT)) {

					} else if (qName.equalsIgnoreCase(TAG_CONTENT)) {

						// The src attribute is taken as the source.
						String src = attributes.getValue(ATTR_SRC);

						AdvContent content = new AdvContent();

						content.setSrc(src);

						navPoint.setNavContent(content);

						// The navPoint row is written here, at content start, so the navLabel text
						// must already have been set inside this navPoint. The NCX order of
						// navLabel before content provides that.
						ContentValues values = new ContentValues();
						values.put("navId", navPoint.getAdv_nav_point_id());
						values.put("playOrder", navPoint.getPlayOrder());
						values.put("navLabel", navPoint.getNavLabel()
								.getText().getTilte());
						values.put("content", navPoint.getNavContent()
								.getSrc());
						values.put("level", navPoint.getLevel());
						values.put("coverPath", navPoint.getPathCoverArt());
						values.put("playOrder", navPoint.getPlayOrder());
						values.put("parentNavId",
								navPoint.getParentNavId());
						System.out.println("Robin....AdvanceNcxDbHandler.parseXml(...).new DefaultHandler() {...}.startElement()");

						sqlLiteHelper.insert(context, "navPoint", values);

					} else if (qName.equalsIgnoreCase(TAG_NAVLABEL)) {
						inNavLabel = true;

					} else if (qName.equalsIgnoreCase(TAG_MEDIAPOINT)) {

						// A mediaPoint takes its parent id from the navPoint being built, so it is
						// expected to sit inside a navPoint.
						mediaPoint = new MediaPoint();

						mediaPoint.setParentNavId(navPoint
								.getAdv_nav_point_id());

						if (attributes.getLength() > 0) {

							for (int index = 0; index < attributes.getLength(); index++) {

								String attributeName = attributes.getQName(index);

								// Attribute names are matched ignoring case, and names not listed
								// here are skipped. ATTR_MEDIAID has the same value as ATTR_ID.
								if (attributeName.equalsIgnoreCase(ATTR_MEDIAID)) {

									mediaPoint.setId(attributes.getValue(index));

								} else if (attributeName
										.equalsIgnoreCase(ATTR_TYPE)) {

									mediaPoint.setType(attributes
											.getValue(index));

								}

								else if (attributeName
										.equalsIgnoreCase(ATTR_MEDIATYPE)) {

									mediaPoint.setMediaType(attributes
											.getValue(index));

								}

								else if (attributeName
										.equalsIgnoreCase(ATTR_MEDIASIZE)) {

									mediaPoint.setMediaSize(attributes
											.getValue(index));

								}

								else if (attributeName
										.equalsIgnoreCase(ATTR_ORDER)) {

									mediaPoint.setOrder(attributes
											.getValue(index));

								}

								else if (attributeName
										.equalsIgnoreCase(ATTR_HREF)) {

									mediaPoint.setHref(attributes
											.getValue(index));
								}

								else if (attributeName
										.equalsIgnoreCase(ATTR_TITLE)) {

									mediaPoint.setTitle(attributes
											.getValue(index));
								}

							}

						}

					}

					else if (qName.equalsIgnoreCase("mediaPath")) {
						// The mediaPath takes its mediaId from the enclosing mediaPoint, whose end
						// handler later reads the first stored path.
						mediaPath = new MediaPath();
						mediaPath.setMediaId(mediaPoint.getId());
						// A mediaPath with no attributes is created but never attached to its
						// mediaPoint.
						if (attributes.getLength() > 0) {

							for (int index = 0; index < attributes.getLength(); index++) {

								String attributeName = attributes.getQName(index);

								if (attributeName.equalsIgnoreCase(ATTR_SRC)) {

									mediaPath.setMediaSrc(attributes
											.getValue(index));
								}

								else if (attributeName
										.equalsIgnoreCase(ATTR_THUMBSRC)) {
									mediaPath.setMediaThumbSrc(attributes
											.getValue(index));
								}

							}
							MediaPathCaption caption = new MediaPathCaption();
							caption.setmCaption("");
							mediaPath.setCaption(caption);
							mediaPoint.setMediaPath(mediaPath);

						}

					} else if (qName.equalsIgnoreCase("desc")) {
						inDesc = true;
					}

					else if (qName.equalsIgnoreCase("caption")) {

					}
				}
			};
			// The uri is used as a local file path.
			parser.parse(new FileInputStream(uri), handlerXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
