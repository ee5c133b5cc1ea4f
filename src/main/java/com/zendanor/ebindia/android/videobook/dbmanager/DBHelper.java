/*
 * Stores video books and their videos in a local SQLite database and reads them back as IPCVideo
 * objects. A single shared instance from getHelper owns the database. The videobook table holds
 * one row per book id, and the video table holds videos linked to a book through videoBookId.
 * Videos are inserted with a caller-given sequence number as videoId, and the next and previous
 * checks compare against that number within one book, optionally narrowed by a name search. The
 * read methods rebuild IPCVideo, IPCThumbnail and IPCStreamingSources objects from cursor columns
 * by index, so they depend on the column order set in onCreate.
 */
package com.zendanor.ebindia.android.videobook.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.zendanor.ebindia.android.videobook.model.IPCStreamingSources;
import com.zendanor.ebindia.android.videobook.model.IPCThumbnail;
import com.zendanor.ebindia.android.videobook.model.IPCVideo;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * The single shared instance, created on the first getHelper call.
     */
    private static DBHelper dbHelper;

    public static final String TAG = "DBHelper";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices with an older stored
     * version. Here, onUpgrade drops both tables, so every saved book and video is lost.
     */
    private static final int DATABASE_VERSION = 50;

    private static final String DATABASE_NAME = "videobookdb";

    private static final String VIDEO_BOOK_TABLE = "videobook";
    /**
     * Primary key of videobook, so each book id can be stored only once.
     */
    private static final String VIDEO_BOOK_CLM_BOOK_ID = "bookId";
    private static final String VIDEO_BOOK_CLM_BOOK_NAME = "bookName";

    private static final String VIDEO_TABLE = "video";
    /**
     * Holds the caller's sequence number, not a generated id. The next and previous checks order
     * videos by this value.
     */
    private static final String VIDEO_CLM_VIDEO_ID = "videoId";
    private static final String VIDEO_CLM_VIDEO_NAME = "videoName";
    private static final String VIDEO_CLM_VIDEO_DURATION = "videoDuration";
    private static final String VIDEO_CLM_VIDEO_DESCRIPTION = "videoDescription";
    private static final String VIDEO_CLM_THUMBNAIL = "thumbnail";
    private static final String VIDEO_CLM_STREAMING_SOURCE = "streamingSource";
    private static final String VIDEO_CLM_STREAMING_TYPE = "streamingType";
    private static final String VIDEO_CLM_PROGRESS = "progress";
    private static final String VIDEO_CLM_POSTER = "poster";
    private static final String VIDEO_CLM_IS_ITEMPLAYING = "isItemPlaying";
    private static final String VIDEO_CLM_IS_BOOKMARK = "isBookmark";
    /**
     * Id of the owning book, matched against videobook.bookId in the joins.
     */
    private static final String VIDEO_CLM_VIDEO_BOOK_ID = "videoBookId";


    private Context mContext;

    /**
     * The method is synchronized so two threads cannot both see null and create two helpers. The
     * context from the first call is the one passed to SQLiteOpenHelper; contexts from later calls
     * are ignored.
     */
    public static synchronized DBHelper getHelper(Context context) {
        if (dbHelper == null)
            dbHelper = new DBHelper(context);

        return dbHelper;
    }

    private DBHelper(Context context) {
        // Opening is lazy: the database file is created or upgraded only when a database object is
        // first requested.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + VIDEO_BOOK_TABLE + "("
                + VIDEO_BOOK_CLM_BOOK_ID + " VARCHAR PRIMARY KEY, "
                + VIDEO_BOOK_CLM_BOOK_NAME + " TEXT "
                + ")");

        // The video table has no primary key, so inserting the same video twice stores two rows.
        // The column order here fixes the cursor indices 0 to 11 that the read methods use.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + VIDEO_TABLE + "("
                + VIDEO_CLM_VIDEO_ID + " INT , "
                + VIDEO_CLM_VIDEO_NAME + " TEXT, "
                + VIDEO_CLM_VIDEO_DURATION + " TEXT, "
                + VIDEO_CLM_VIDEO_DESCRIPTION + " TEXT, "
                + VIDEO_CLM_THUMBNAIL + " TEXT, "
                + VIDEO_CLM_STREAMING_SOURCE + " TEXT, "
                + VIDEO_CLM_STREAMING_TYPE + " TEXT, "
                + VIDEO_CLM_PROGRESS + " TEXT, "
                + VIDEO_CLM_POSTER + " TEXT, "
                + VIDEO_CLM_IS_ITEMPLAYING + " BOOLEAN, "
                + VIDEO_CLM_IS_BOOKMARK + " BOOLEAN, "
                + VIDEO_CLM_VIDEO_BOOK_ID + " TEXT,"
                + " FOREIGN KEY(" + VIDEO_CLM_VIDEO_BOOK_ID + ") REFERENCES " + VIDEO_BOOK_TABLE + "(" + VIDEO_BOOK_CLM_BOOK_ID + ") "
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On upgrade, all stored data is discarded rather than migrated, and the tables are
        // rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + VIDEO_BOOK_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + VIDEO_TABLE);

        onCreate(db);
    }

    /**
     * A book id that already exists violates the primary key. SQLiteDatabase.insert then logs the
     * error and returns -1 instead of throwing, and this method still returns true.
     */
    public boolean insertVideoBook(String bookId, String name) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Creating content values
        ContentValues values = new ContentValues();
        values.put(VIDEO_BOOK_CLM_BOOK_ID, bookId);
        values.put(VIDEO_BOOK_CLM_BOOK_NAME, name);

        // insert row in videobook table
        db.insert(VIDEO_BOOK_TABLE, null, values);

        Log.d(TAG, "Book successfully inserted");
        return true;
    }

    /**
     * video, its thumbnail and its streamingSources must all be non-null. The sequenceId becomes
     * videoId, and progress, the playing flag and the bookmark flag all start as "0". The method
     * always returns true.
     */
    public boolean insertVideo(IPCVideo video, String videoBookId, int sequenceId) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Creating content values
        ContentValues values = new ContentValues();
        values.put(VIDEO_CLM_VIDEO_ID, sequenceId);
        values.put(VIDEO_CLM_VIDEO_NAME, video.getName());
        values.put(VIDEO_CLM_VIDEO_DURATION, video.getDuration());
        values.put(VIDEO_CLM_VIDEO_DESCRIPTION, video.getDescription());
        values.put(VIDEO_CLM_THUMBNAIL, video.getThumbnail().getSrc());
        values.put(VIDEO_CLM_STREAMING_SOURCE, video.getStreamingSources().getSrc());
        values.put(VIDEO_CLM_STREAMING_TYPE, video.getStreamingSources().getType());
        values.put(VIDEO_CLM_PROGRESS, "0");
        values.put(VIDEO_CLM_POSTER, video.getPoster());
        values.put(VIDEO_CLM_IS_ITEMPLAYING, "0");
        values.put(VIDEO_CLM_IS_BOOKMARK, "0");
        values.put(VIDEO_CLM_VIDEO_BOOK_ID, videoBookId);

        // insert row in video table
        db.insert(VIDEO_TABLE, null, values);

        Log.d(TAG, "Video successfully inserted");
        return true;
    }


    /**
     * Example: for bookId "b1" with searchKey "intro" and isSearchRequest true, the query gains
     * "AND v.videoName LIKE ?" with the arguments b1 and %intro%, so it returns the videos of b1
     * whose names contain "intro". With an empty key or a false flag, it returns all videos of the
     * book. searchKey must be non-null because isEmpty is called on it. There is no ORDER BY, so
     * rows come back in whatever order SQLite returns them.
     */
    public List<IPCVideo> getVideos(String bookId, String searchKey, boolean isSearchRequest) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT v.* FROM " + VIDEO_BOOK_TABLE + " vb, " + VIDEO_TABLE + " v where v."
                + VIDEO_CLM_VIDEO_BOOK_ID + "=vb." + VIDEO_BOOK_CLM_BOOK_ID + " and vb." + VIDEO_BOOK_CLM_BOOK_ID + " =?";

        // the search key is bound as an argument, not concatenated into the query
        String[] selectionArgs = new String[]{bookId};
        if (!searchKey.isEmpty() && isSearchRequest) {
            selectQuery = selectQuery + " AND v." + VIDEO_CLM_VIDEO_NAME + " LIKE ?";
            selectionArgs = new String[]{bookId, "%" + searchKey + "%"};
        }
        List<IPCVideo> ipcVideoList = new ArrayList<>();

        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        Log.v("GetVideos","getVideos Query:"+selectQuery);

        // The indices follow the column order in onCreate, from 0 (videoId) through 10
        // (isBookmark). Index 11, the book id, is not read.
        while (cursor.moveToNext()) {
            IPCVideo ipcVideo = new IPCVideo();
            ipcVideo.setVideoId(cursor.getInt(0));
            ipcVideo.setName(cursor.getString(1));
            ipcVideo.setDuration(cursor.getString(2));
            ipcVideo.setDescription(cursor.getString(3));
            IPCThumbnail ipcThumbnail = new IPCThumbnail();
            ipcThumbnail.setSrc(cursor.getString(4));
            ipcVideo.setThumbnail(ipcThumbnail);
            IPCStreamingSources ipcStreamingSources = new IPCStreamingSources();
            ipcStreamingSources.setSrc(cursor.getString(5));
            ipcStreamingSources.setType(cursor.getString(6));
            ipcVideo.setStreamingSources(ipcStreamingSources);
            ipcVideo.setProgress(cursor.getString(7));
            ipcVideo.setPoster(cursor.getString(8));
            ipcVideo.setIsItemPlaying(cursor.getString(9));
            ipcVideo.setIsBookmark(cursor.getString(10));
            ipcVideoList.add(ipcVideo);
        }
        cursor.close();
        return ipcVideoList;
    }

    /**
     * Returns true only when the book row exists and at least one video references it.
     */
    public boolean isVideoSaved(String bookId) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT vb." + VIDEO_BOOK_CLM_BOOK_ID + " FROM " + VIDEO_BOOK_TABLE + " vb, " + VIDEO_TABLE + " v where v."
                + VIDEO_CLM_VIDEO_BOOK_ID + "=vb." + VIDEO_BOOK_CLM_BOOK_ID + " and vb." + VIDEO_BOOK_CLM_BOOK_ID + " =?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{bookId});

        boolean saved = cursor.getCount() > 0;
        cursor.close();
        return saved;
    }

    /**
     * Returns the videos of every book. The inner join keeps only videos whose videoBookId matches
     * a stored book. The projection keeps the same column order as the other getVideos, so the
     * same index mapping applies, and the book id at index 11 is not read.
     */
    public List<IPCVideo> getVideos() {
        SQLiteDatabase db = this.getWritableDatabase();

        List<IPCVideo> ipcVideoList = new ArrayList<>();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(VIDEO_TABLE + " INNER JOIN " + VIDEO_BOOK_TABLE + " ON " + VIDEO_CLM_VIDEO_BOOK_ID + " = " + VIDEO_BOOK_TABLE + "." + VIDEO_BOOK_CLM_BOOK_ID);

        Cursor cursor = qb.query(db,
                new String[]{VIDEO_TABLE + "." + VIDEO_CLM_VIDEO_ID, VIDEO_CLM_VIDEO_NAME,
                        VIDEO_CLM_VIDEO_DURATION, VIDEO_CLM_VIDEO_DESCRIPTION, VIDEO_CLM_THUMBNAIL,
                        VIDEO_CLM_STREAMING_SOURCE, VIDEO_CLM_STREAMING_TYPE, VIDEO_CLM_PROGRESS,
                        VIDEO_CLM_POSTER, VIDEO_CLM_IS_ITEMPLAYING, VIDEO_CLM_IS_BOOKMARK,
                        VIDEO_BOOK_TABLE + "." + VIDEO_BOOK_CLM_BOOK_ID
                }, null, null, null, null, null);

        while (cursor.moveToNext()) {
            IPCVideo ipcVideo = new IPCVideo();
            ipcVideo.setVideoId(cursor.getInt(0));
            ipcVideo.setName(cursor.getString(1));
            ipcVideo.setDuration(cursor.getString(2));
            ipcVideo.setDescription(cursor.getString(3));
            IPCThumbnail ipcThumbnail = new IPCThumbnail();
            ipcThumbnail.setSrc(cursor.getString(4));
            ipcVideo.setThumbnail(ipcThumbnail);
            IPCStreamingSources ipcStreamingSources = new IPCStreamingSources();
            ipcStreamingSources.setSrc(cursor.getString(5));
            ipcStreamingSources.setType(cursor.getString(6));
            ipcVideo.setStreamingSources(ipcStreamingSources);
            ipcVideo.setProgress(cursor.getString(7));
            ipcVideo.setPoster(cursor.getString(8));
            ipcVideo.setIsItemPlaying(cursor.getString(9));
            ipcVideo.setIsBookmark(cursor.getString(10));
            ipcVideoList.add(ipcVideo);
        }
        cursor.close();
        return ipcVideoList;
    }

    /**
     * Returns true when the book row exists, even if it has no videos, unlike isVideoSaved.
     */
    public boolean isVideoBookSaved(String bookId) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT " + VIDEO_BOOK_CLM_BOOK_ID + " FROM " + VIDEO_BOOK_TABLE + " where " + VIDEO_BOOK_CLM_BOOK_ID + " =?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{bookId});
        boolean saved = cursor.getCount() > 0;
        cursor.close();
        return saved;
    }

    /**
     * Counts the video rows across all books; queryNumEntries returns a long, which is cast to
     * int.
     */
    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, VIDEO_TABLE);
    }

    /**
     * Checks whether the book has a video with a higher videoId than the one given, using the same
     * optional name filter as getVideos. Example: with sequence ids 1, 2 and 3, videoId 3 finds no
     * row and returns false, while videoId 2 finds row 3 and returns true. videoId is an int, so
     * concatenating it into the SQL only adds digits.
     */
    public boolean isNextDataExist(int videoId, String bookId, String searchKey, boolean isSearchRequest) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectNextQuery = "SELECT v." + VIDEO_CLM_VIDEO_ID + " FROM " + VIDEO_BOOK_TABLE + " vb, " + VIDEO_TABLE + " v where v." + VIDEO_CLM_VIDEO_BOOK_ID
                + "=vb." + VIDEO_BOOK_CLM_BOOK_ID + " and vb." + VIDEO_BOOK_CLM_BOOK_ID + " =?"
                + " and v." + VIDEO_CLM_VIDEO_ID + " >" + videoId;
        String[] selectionArgs = new String[]{bookId};
        if (!searchKey.isEmpty() && isSearchRequest) {
            selectNextQuery = selectNextQuery + " AND v." + VIDEO_CLM_VIDEO_NAME + " LIKE ?";
            selectionArgs = new String[]{bookId, "%" + searchKey + "%"};
        }
        // LIMIT 1 is enough here because only the existence of a row is tested.
        selectNextQuery = selectNextQuery + " ORDER BY v." + VIDEO_CLM_VIDEO_ID + " Limit 1";
        Cursor nextcursor = db.rawQuery(selectNextQuery, selectionArgs);
        boolean exists = nextcursor.getCount() > 0;
        nextcursor.close();
        return exists;
    }


    /**
     * Mirrors isNextDataExist with a less-than comparison. Example: with sequence ids 1 to 3,
     * videoId 1 returns false and videoId 2 returns true.
     */
    public boolean isPreviousDataExist(int videoId, String bookId, String searchKey, boolean isSearchRequest) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectPreviousQuery = "SELECT v." + VIDEO_CLM_VIDEO_ID + " FROM " + VIDEO_BOOK_TABLE + " vb, " + VIDEO_TABLE + " v where v." + VIDEO_CLM_VIDEO_BOOK_ID
                + "=vb." + VIDEO_BOOK_CLM_BOOK_ID + " and vb." + VIDEO_BOOK_CLM_BOOK_ID + " =?"
                + " and v." + VIDEO_CLM_VIDEO_ID + " <" + videoId;
        String[] selectionArgs = new String[]{bookId};
        if (!searchKey.isEmpty() && isSearchRequest) {
            selectPreviousQuery = selectPreviousQuery + " AND v." + VIDEO_CLM_VIDEO_NAME + " LIKE ?";
            selectionArgs = new String[]{bookId, "%" + searchKey + "%"};
        }
        selectPreviousQuery = selectPreviousQuery + " ORDER BY v." + VIDEO_CLM_VIDEO_ID + " Limit 1";
        Cursor previousCursor = db.rawQuery(selectPreviousQuery, selectionArgs);
        boolean exists = previousCursor.getCount() > 0;
        previousCursor.close();
        return exists;
    }

}
