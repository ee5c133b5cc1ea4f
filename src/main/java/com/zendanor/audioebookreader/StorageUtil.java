/*
 * Persists audiobook player state in one private SharedPreferences file, reopening it by the
 * STORAGE name on every call and keeping the handle in the preferences field. Most values are kept
 * per book by appending the book id to a fixed key prefix, so book 42's playlist lives under
 * "audioArrayList42". A few keys (user id, database name, deleted flag, first-play value) are
 * global. Writes go through apply, except the full wipe, which uses commit. Reads fall back to -1
 * for ints, null for strings and false for booleans, so a stored sentinel such as -1 cannot be
 * told apart from an absent key.
 */
package com.zendanor.audioebookreader;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StorageUtil {

    /**
     * Name of the shared preferences file; every method opens this same file, so all instances of
     * this class read and write the same data.
     */
    private final String STORAGE = "com.zendanor.elsapac.android.ebookstore.audioplayer.STORAGE";
    /**
     * Reassigned by every method before it is used, so no call depends on another having run
     * first.
     */
    private SharedPreferences preferences;
    private Context context;

    public StorageUtil(Context context) {
        this.context = context;
    }

    /**
     * Stores the id as its own value under "bookId"+id, so loadBookId works as a presence check:
     * after storeBookId(42), loadBookId(42) gives 42, while an id never stored gives -1.
     */
    public void storeBookId(int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("bookId"+book_Id, book_Id);
        editor.apply();
    }

    /**
     * Resets the per-book playback keys to their idle values: the current index and both int
     * button tags to -1, the full-screen flag to false, and the list tag and playlist to null. The
     * audio index, title, image url and book id keys for the book are left as they are.
     */
    public void clearBookCache(int book_Id) {
        storeCurrentAudioIndex(-1,book_Id);
        storePlayPauseButtonTag(-1,book_Id);
        storeFullScreenPlayPauseButtonTag(-1,book_Id);
        storeisFullScreenPlayerVisible(false,book_Id);
        // Passing null to putString removes the key, so the next load returns its null default.
        storeListPlayPauseButtonTag(null,book_Id);
        storeAudio(null,book_Id);
    }

    /**
     * Serialises the whole list to one JSON string with Gson; a null list is written as the text
     * "null", which loadAudio reads back as null.
     */
    public void storeAudio(ArrayList<Audio> arrayList, int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("audioArrayList"+book_Id, json);
        editor.apply();
    }

    /**
     * Clears every key in the file, not only playlists: per-book state for all books and the
     * global user id and database name go too. commit writes synchronously, so the wipe is on disk
     * when this returns.
     */
    public void clearCachedAudioPlaylist() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns null both when nothing was stored and when null was stored, since Gson yields null
     * for a null string and for "null"; callers must check before use.
     */
    public ArrayList<Audio> loadAudio(int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("audioArrayList"+book_Id, null);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Audio
        // objects rather than untyped maps.
        Type type = new TypeToken<ArrayList<Audio>>() {
        }.getType();
        return gson.fromJson(json, type);

    }

    /**
     * Kept under a different key from storeCurrentAudioIndex, and clearBookCache does not reset
     * this one.
     */
    public void storeAudioIndex(int index, int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("audioIndex"+book_Id, index);
        editor.apply();
    }

    public int loadAudioIndex(int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt("audioIndex"+book_Id, -1);//return -1 if no data found
    }

    public void storeBookImageUrl(String book_ImageUrl, int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bookImageUrl"+book_Id, book_ImageUrl);
        editor.apply();
    }

    public int loadBookId(int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt("bookId"+book_Id, -1);//return -1 if no data found
    }

    public String loadBookImageUrl(int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getString("bookImageUrl"+book_Id, null);
    }

    public void storeBookTitle(String book_Title, int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bookTitle"+book_Id, book_Title);
        editor.apply();
    }

    public String loadBookTitle(int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getString("bookTitle"+book_Id, null);
    }

    public void storeCurrentAudioIndex(int currentAudioIndex, int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("currentAudioIndex"+book_Id, currentAudioIndex);
        editor.apply();
    }

    public int loadCurrentAudioIndex(int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt("currentAudioIndex"+book_Id, -1);//return -1 if no data found
    }

    public void storePlayPauseButtonTag(int value, int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("playPauseButtonTag"+book_Id, value);
        editor.apply();
    }

    public int loadPlayPauseButtonTag(int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt("playPauseButtonTag"+book_Id, -1);//return -1 if no data found
    }

    public void storeFullScreenPlayPauseButtonTag(int value, int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("fullScreenPlayPauseButtonTag"+book_Id, value);
        editor.apply();
    }

    public int loadFullScreenPlayPauseButtonTag(int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt("fullScreenPlayPauseButtonTag"+book_Id, -1);//return -1 if no data found
    }
    public void storeListPlayPauseButtonTag(String value, int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("listPlayPauseButtonTag"+book_Id, value);
        editor.apply();
    }

    public String loadListPlayPauseButtonTag(int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getString("listPlayPauseButtonTag"+book_Id, null);
    }

    public void storeisFullScreenPlayerVisible(boolean isFS, int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFullScreenPlayerVisible"+book_Id, isFS);
        editor.apply();
    }

    public boolean loadisFullScreenPlayerVisible(int book_Id) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getBoolean("isFullScreenPlayerVisible"+book_Id, false);
    }

    public void storeDummyVarToAvoidFirstPlay(int value) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("dummyToAvoidFirstPlay", value);
        editor.apply();
    }

    /**
     * Returns the stored global value under a key with no book id, or 0 if none was stored.
     */
    public int loadDummyVarToAvoidFirstPlay(int value) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getInt("dummyToAvoidFirstPlay", 0);
    }

    /**
     * Single global flag, not keyed by book.
     */
    public void storeCurrentBookDeleted(boolean value) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("bookDeleted", value);
        editor.apply();
    }
    public boolean loadCurrentBookDeleted() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getBoolean("bookDeleted", false);
    }

    public void storeDBname(String value) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("dbName", value);
        editor.apply();
    }

    public String loadDBname() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getString("dbName", null);
    }

    public void storeUserId(String value) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userId", value);
        editor.apply();
    }

    public String loadUserId() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getString("userId", null);
    }
}
