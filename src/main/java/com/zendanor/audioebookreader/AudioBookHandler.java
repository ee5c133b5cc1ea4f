/*
 * A SAX handler that inserts one AudioMetaData row for each audio-track element it meets, tagged
 * with the bookId given to the constructor. Rows are written through a database the caller opens
 * and closes. Element text is gathered between a start tag and the next end tag, then discarded;
 * the inserts use attributes only.
 */
package com.zendanor.audioebookreader;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AudioBookHandler extends DefaultHandler {
    private boolean currentElement = false;
    private String currentValue = "";

    private String TAG = this.getClass().getSimpleName();
    private SQLiteDatabase db;
    private int bookId;

    public AudioBookHandler(SQLiteDatabase db, int bookId) {
        this.db = db;
        this.bookId = bookId;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text can arrive in several chunks, so it is appended; endElement resets the buffer.
        if (currentElement) {
            currentValue = currentValue + new String(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        currentElement = false;
        currentValue = "";
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        currentElement = true;

        // sqlEscapeString quotes and escapes the title, path and duration strings. The order
        // attribute is parsed once for orderNumber and again for audioId, so order="3" gives 3 in
        // both columns. Progress, current duration, bookmark flag and bookmark date start at 0. A
        // missing or non-numeric order makes parseInt throw NumberFormatException.
        if (qName.equals("audio-track")) {

            String title = DatabaseUtils.sqlEscapeString(attributes.getValue("title"));
            String filePath = DatabaseUtils.sqlEscapeString(attributes.getValue("file-path"));
            String duration = DatabaseUtils.sqlEscapeString(attributes.getValue("duration"));
            int order = Integer.parseInt(attributes.getValue("order"))  ;
            int audioId = Integer.parseInt(attributes.getValue("order"))  ;
            String query = "INSERT INTO "+ AudioReaderConstants.AUDIO_METADATA_TABLE_NAME +" ("+AudioReaderConstants.BOOK_ID+", "+ AudioReaderConstants.ORDER_NUMBER +", "+AudioReaderConstants.AUDIO_TITLE+", "+AudioReaderConstants.AUDIO_FILEPATH+", "+AudioReaderConstants.AUDIO_DURATION+","+AudioReaderConstants.AUDIO_PROGRESS+","+AudioReaderConstants.AUDIO_ID+","+AudioReaderConstants.AUDIO_CURRENT_DURATION+","+AudioReaderConstants.AUDIO_IS_BOOKMARKED+","+AudioReaderConstants.AUDIO_BOOKMARKED_DATE+") VALUES("+bookId+","+order+","+title+","+filePath+","+duration+","+0.0F+"," +audioId+",0,0,0)";
            db.execSQL(query);
        }
    }

}
