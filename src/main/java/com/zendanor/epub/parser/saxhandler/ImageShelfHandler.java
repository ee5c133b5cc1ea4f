package com.zendanor.epub.parser.saxhandler;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.text.Html;

import com.zendanor.client.android.bsa.provider.ImageShelf;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is a SAX Parser which parses the Image Shelf file.
 * 
 *
 */
public class ImageShelfHandler extends DefaultHandler {
	/**
	 * The field whose text is being collected. It is reset to DUMMY after every closing tag, so a
	 * value is taken only at its own end tag.
	 */
	private String childTag;

	private static final String CHAPTER_ID = "chapterId";
	private static final String IMAGE_TITLE = "imagetitle";
	private static final String IMAGE_DESCRIPTION = "imagedescription";
	private static final String IMAGE_PATH = "imagepath";
	private static final String MEDIA_TYPE = "mediatype";
	private static final String THUMP_IMAGE_PATH = "thumbimagepath";
	
	private String bookId;
	

	private static final String IMAGE = "image";

	private static final String DUMMY = "dummy";

	private String value;
	private StringBuilder sb;
	private long lasrUpdateTime;
	// ImageShelfVO bean.
	private ImageShelfVO imageShelfBean;

	// SQlite Helper.
	SQLLiteHelper dbHelper; // db helper

	// Content Operations
	private ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
	private GoogleVersionPreferences mGooglePreferences;

	// variable used for storing video check
	public static int video_check = 0;

	/**
	 * @deprecated use the other constructor
	 * 
	 */
	@Deprecated
	public ImageShelfHandler() {
		imageShelfBean = new ImageShelfVO();

	}

	/**
	 * Constructor for the handler.
	 * 
	 * @param context
	 *            - The Context.
	 * @param updateTime
	 *            - The last Updated TimeStamp
	 */
	public ImageShelfHandler(Context context, String bookId, long updateTime) {
		super();
		this.bookId = bookId;
		this.lasrUpdateTime = updateTime;
		// A fresh bean is made for every image, so no field carries over from the previous
		// image.
		imageShelfBean = new ImageShelfVO();
		dbHelper = new SQLLiteHelper(context);
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);
	}

	/**
	 * Generates the insert ContentProviderOperation for ImageShelf Table.
	 */
	private void generateImageShelfRowData(ImageShelfVO imageShelfBean) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ImageShelf.CONTENT_URI);
		builder.withValues(getImages(imageShelfBean));
		operations.add(builder.build());
	}

	/**
	 * This method returns the content values.
	 * 
	 * @return ContentValues
	 */
	private ContentValues getImages(ImageShelfVO imageShelfBean) {
		ContentValues values = new ContentValues();
		values.put("book_id", imageShelfBean.getBookId());
		//Strip the HTML content with the help of HTML.fromHTML
		values.put("chap_id",
				Html.fromHtml(imageShelfBean.getChapterId()).toString());
		values.put("image_id", imageShelfBean.getImageId());
		values.put("title", imageShelfBean.getTitle());
		values.put("image_uri", imageShelfBean.getImageUri());
		values.put("desecription", imageShelfBean.getDescription());
		String thump_image_path = null;
		// Media type 1 takes the thumbnail from the thumbimagepath value and 0 from the image URI.
		// Any other value leaves the column unset.
		if (imageShelfBean.getMediaType() == 1) {
			thump_image_path = imageShelfBean.getPath();
			values.put(
					"thump_image_upath",thump_image_path);
		} else if (imageShelfBean.getMediaType() == 0) {
			thump_image_path = imageShelfBean.getImageUri();
			values.put(
					"thump_image_upath",thump_image_path);
		}

		values.put("last_updated", imageShelfBean.getDownloadedDate());
		values.put("media_type", imageShelfBean.getMediaType());
		values.put("download_status",
				imageShelfBean.getDownloadStatus());
		return values;
	}

	/**
	 * This method will parse and extracts Book Id attribute from the File.
	 * 
	 * @param qName
	 *            - The Book Id tag.
	 * @param value
	 *            - The Value obtained between the tags.
	 * 
	 */

	private void parseBookId(String qName, String value) {

		imageShelfBean.setBookId(value);

	}

	/**
	 * This method will parse and extracts Chapter Id attribute from the File.
	 * 
	 * @param qName
	 *            - The Chapter Id tag.
	 * @param value
	 *            - The Value obtained between the tags.
	 * 
	 */

	private void parseChapterId(String qName, String value) {

		imageShelfBean.setChapterId(value);

	}

	/**
	 * This method will parse and extracts Image Title attribute from the File.
	 * 
	 * @param qName
	 *            - The Image Id tag.
	 * @param value
	 *            - The Value obtained between the tags.
	 * 
	 */
	private void parseImageTitle(String qName, String value) {

		imageShelfBean.setTitle(value);
	}

	/**
	 * This method will parse and extracts Image Description attribute from the
	 * File.
	 * 
	 * @param qName
	 *            - The Image Description tag.
	 * @param value
	 *            - The Value obtained between the tags.
	 * 
	 */
	private void parseImageDescription(String qName, String value) {

		imageShelfBean.setDescription(value);
	}

	/**
	 * This method will parse and extracts Image Uri attribute from the File.
	 * 
	 * @param qName
	 *            - The Image Description tag.
	 * @param value
	 *            - The Value obtained between the tags.
	 * 
	 */

	private void parseImageUri(String qName, String value) {

		imageShelfBean.setImageUri(value);
	}

	/**
	 * This method will parse and extracts Image Path of the Thumb nail
	 * attribute from the File.
	 * 
	 * @param qName
	 *            - The Thumb Nail Image Path tag.
	 * @param value
	 *            - The Value obtained between the tags.
	 * 
	 */

	private void parseImagePath(String qName, String value) {

		imageShelfBean.setPath(value);
	}

	/**
	 * This method sets the download status of the Image.
	 * 
	 * @param downloadStatus
	 *            - The Download Status.
	 * 
	 */

	private void parseDownloadStatus(int downloadStatus) {

		imageShelfBean.setDownloadStatus(downloadStatus);
	}

	/**
	 * This method will parse and extracts BookLastUpdate attribute from the
	 * File.
	 * 
	 * @param qName
	 *            - The Book Update tag.
	 * @param value
	 *            - The Value obtained between the tags.
	 * 
	 */

	private void parseLastUpdatedTime(String qName, String value) {

		imageShelfBean.setDownloadedDate(value);
	}

	/**
	 * This method will parse and extracts MediaType attribute from the File.
	 * 
	 * @param qName
	 *            - The MediaType tag.
	 * @param value
	 *            - The Value obtained between the tags.
	 * 
	 */

	private void parseMediaType(String qName, int mediatype) {
		imageShelfBean.setMediaType(mediatype);
	}

	/**
	 * Generates the ContentProviderOperation for Update Image which uses the
	 * Image Uri.
	 */
	private void updateImageShelfRowData(ImageShelfVO imageShelfBean) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(ImageShelf.CONTENT_URI);
		// Matches only the row with the same image URI, book and chapter.
		builder.withSelection("image_uri=? AND book_id = ? AND chap_id = ?",
				new String[] { imageShelfBean.getImageUri(),
						imageShelfBean.getBookId(),
						imageShelfBean.getChapterId() });
		builder.withValues(getImages(imageShelfBean));
		operations.add(builder.build());
	}

	/**
	 * Generates the update ContentProviderOperation for ImageShelf Table.
	 */
	private void updateImageShelfDBRowData(ImageShelfVO imageShelfBean) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(ImageShelf.CONTENT_URI);
		builder.withSelection("'book_id = '" + imageShelfBean.getBookId() + "'",
				null);
		builder.withValues(getImages(imageShelfBean));
		operations.add(builder.build());
	}

	@Override
	public void characters(final char[] ch, final int start, final int length)
			throws SAXException {
		// / To store between the tags.
		
		if (null != sb) {
			for (int i = start; i < (start + length); ++i) {
				sb.append(ch[i]);
			}
		}
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		
		super.endDocument();

	}

	@Override
	public void endElement(final String namespaceURI, final String localName,
			final String qName) throws SAXException {
		
		super.endElement(namespaceURI, localName, qName);
		if (null != value) {
			value = null;
		}
		// Holds the text since the most recent start tag, trimmed.
		value = sb.toString().trim();

		if (childTag.equals(CHAPTER_ID)) {
			parseChapterId(qName, value);
		}
		if (childTag.equals(IMAGE_TITLE)) {
			parseImageTitle(qName, value);
		}
		if (childTag.equals(IMAGE_DESCRIPTION)) {
			parseImageDescription(qName, value);
		}
		if (childTag.equals(IMAGE_PATH)) {
			parseImageUri(qName, value);
		}
		if (childTag.equals(MEDIA_TYPE)) {
			// A non-numeric media type throws NumberFormatException and stops the parse.
			parseMediaType(qName, Integer.valueOf(value));
			video_check = Integer.valueOf(value);
		}
		if (childTag.equals(THUMP_IMAGE_PATH)) {
			parseImagePath(qName, value);
		}
		if (qName.equals(IMAGE)){
			// Existing rows are looked up by image URI and book. A match keeps its stored key and
			// download status and takes the parsed values.
			if (mGooglePreferences.getNewDBUpdate()) {
				ImageShelfVO vo = dbHelper.getallList(
						imageShelfBean.getImageUri(), bookId);
				if (vo.getImageUri() != null && !vo.getImageUri().isEmpty()) {
					vo.setImageId(imageShelfBean.getImageId());
					vo.setTitle(imageShelfBean.getTitle());
					vo.setDescription(imageShelfBean.getDescription());
					vo.setPath(imageShelfBean.getPath());
					vo.setMediaType(imageShelfBean.getMediaType());
					vo.setDownloadedDate(imageShelfBean.getDownloadedDate());
					updateImageShelfRowData(vo);
				} else {
					// New rows always start with download status 0.
					parseDownloadStatus(0);
					generateImageShelfRowData(imageShelfBean);
				}
			} else {
				// Older path: every image deletes all rows for the book at once, while its insert
				// is only queued.
				dbHelper.deletedImageShelfTableRow(bookId);
				parseDownloadStatus(0);
				generateImageShelfRowData(imageShelfBean);
			}
		}
		childTag = DUMMY;
	}

	/**
	 * This method will return the ContentProviderOperations.
	 * 
	 * @return the list of ContentProviderOperations
	 */
	public ArrayList<ContentProviderOperation> getImageShelfOperations() {
		return operations;
	}

	@Override
	public void startDocument() throws SAXException {
		
		super.startDocument();
		// Seeds the book id and update time; each image's bean is seeded the same way.
		// For example, 1234 is stored as "1234".
		parseBookId(null, bookId);
		parseLastUpdatedTime(null, Long.toString(lasrUpdateTime));

	}

	@Override
	public void startElement(final String namespaceURI, final String localName,
			final String qName, final Attributes atts) throws SAXException {

		super.startElement(namespaceURI, localName, qName, atts);

		// A fresh buffer per element, so a parent's end tag sees only the text after its last
		// child started.
		sb = new StringBuilder();

		if (qName.equals(IMAGE)) {
			// To parse the attributes for Image Shelf
			imageShelfBean = new ImageShelfVO();
			parseBookId(null, bookId);
			parseLastUpdatedTime(null, Long.toString(lasrUpdateTime));
			imageShelfBean.setImageId(atts.getValue("id"));
		}
		if (qName.equals(CHAPTER_ID)) {
			childTag = CHAPTER_ID;
		}

		if (qName.equals(IMAGE_TITLE)) {
			childTag = IMAGE_TITLE;
		}
		if (qName.equals(IMAGE_DESCRIPTION)) {
			childTag = IMAGE_DESCRIPTION;
		}
		if (qName.equals(IMAGE_PATH)) {
			childTag = IMAGE_PATH;
		}
		if (qName.equals(MEDIA_TYPE)) {
			childTag = MEDIA_TYPE;
		}
		if (qName.equals(THUMP_IMAGE_PATH)) {
			childTag = THUMP_IMAGE_PATH;
		}

	}

}
