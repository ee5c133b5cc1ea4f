/*
 * Names of the AudioMetaData table and its columns, used to build SQL, plus the intent extra keys
 * AudioReaderActivity reads. BOOK_ID serves as both a column and an extra key. DB_NAME is the
 * extra key under which the database name arrives.
 */
package com.zendanor.audioebookreader;

public class AudioReaderConstants {
    //// table names
    public static final String AUDIO_METADATA_TABLE_NAME         = "AudioMetaData";

    //constants for AudioMetaData table
    public static final String BOOK_ID                           = "bookId";
    public static final String AUDIO_ID                          = "audioId";
    public static final String AUDIO_TITLE                       = "title";
    public static final String AUDIO_FILEPATH                    = "filePath";
    public static final String AUDIO_DURATION                    = "duration";
    public static final String AUDIO_PROGRESS                    = "progress";
    public static final String AUDIO_CURRENT_DURATION            = "currentDuration";
    public static final String AUDIO_IS_BOOKMARKED               = "isbookmark";
    public static final String AUDIO_BOOKMARKED_DATE             = "bookmarkUpdateDate";
    public static final String ORDER_NUMBER                      = "orderNumber";
    public static final String DB_NAME                           = "elsapac.sqlite";
    public static final String USER_ID                           = "userId";
    public static final String BOOK_TITLE                        = "bookTitle";
    public static final String IMAGE_URL                         = "imageURL";
    /**
     * Mutable state set by AudioReaderActivity.onCreate from storage; it is 0 or empty until then.
     */
    public static int bookId;
    public static String userId = "";
    public static String dbName = "";
}
