/*
 * Keeps app-wide settings and bookkeeping values in Android SharedPreferences, reached through one
 * lazily created instance per process; every getter and setter here works on the
 * "googleplay_version" file. Most methods are getter and setter pairs over fixed keys. Others take
 * the key from the caller (ISBNs, identifiers, timestamp or axis keys), or build per-book keys by
 * appending a book identifier to a fixed prefix, so all of them share one key space. Date strings
 * in the "dd-MM-yy|HH:mm|z" pattern are built, cached in memory, stored per id and compared later.
 * setMasterUUID must run before getRandomUUID returns anything but null: it creates or restores a
 * master identifier, stores it encrypted and caches the plain value in a static field.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class GoogleVersionPreferences {
	
	/**
	 * Key names inside the version preferences file; two entries that share a key string read and
	 * write the same value.
	 */
	private static final String BOOKSHELF_MIGRATION = "bookshelfs_migration";
	private static final String CATALOG_MIGRATION = "catalog_migration";
	private static final String CPBOOKS_UID = "cpBooksUid";
	private static final String CPSTATUS = "cpstatus";
	private static final String UID = "UID";
	private static final String LOADBOOKSHELF = "loadbookshelf";
	private static final String VIEWNAME = "viewname";
	private static final String ENABLE_STATS = "statsEnable";
	private static final String TAG="GoogleVersionPreferences";
	private static final String INFOSCREEN_ONFIRSTLAUNCH = "showInfoScreenBookshelfOnFirstLaunch";
	private static final String LISTVIEWENABLED = "listviewenabled";
	

	private static final String AUTOPAGE_OPEN_CHAPTER_INDEX = "auto_pageopenchapter_no";
	private static final String AUTOPAGE_OPEN_PERCENT_SCROLL = "auto_pageopen_percent";
	private static final String AUTOBOOK_OPEN = "auto_pageopen";
	private static final String CATALOG_UPDATE = "CATALOG_UPDATE";
	private static final String DBUpdate = "db_update";
	/**
	 * The READER_* keys for layout, font size, type, alignment, zoom and navigation are used as
	 * prefixes and joined to a book identifier, giving one entry per book; the brightness keys are
	 * used alone and apply to every book.
	 */
	private static final String READER_LAYOUT_SETTING = "reader_layout_setting";
	private static final String READER_FONT_SIZE = "reader_font_size";
	private static final String READER_FONT_TYPE = "reader_font_type";
	private static final String READER_ALIGN_TYPE = "reader_align_type";
	private static final String READER_FONT_ZOOM = "reader_font_zoom";
	private static final String READER_NAVIGATION_SETTING = "reader_navigation_setting";
	private static final String READER_BRIGHTNESS_AUTO = "reader_brightness_auto";
	private static final String READER_BRIGHTNESS = "reader_brightness";
	private static final String ISSPREADVIEW = "spread_view";
	private static final String FACINGCOVER = "facing_cover";
	private static final String DAYMODE = "daymode";
	private static final String SWIPE_MODE = "swipe_mode";
	/**
	 * Public so that other classes can name the same entry that setPreviousUId writes with
	 * commit().
	 */
	public static final String PREVIOUS_USER_ID = "PreviousUserID";
	private static final String RANDOM_UUID = "randomUUID";
	private static final String INSIGHTSTENANTID = "insightsTenantId";
	private static final String INSIGHTSSITEID = "insightsSiteId";
	private static final String UNIQUE_IDENTIFIER = "androidId";
	private static final String ATTACHMENT_COUNT = "mail_attachment_count";



	/**
	 * Created on the first call to getGoogleAppVersion(Context) and returned unchanged afterwards,
	 * so the context passed on later calls is ignored.
	 */
	private static GoogleVersionPreferences mGoogleAppVersion;
	private SharedPreferences mVersionPreferences;
	private SharedPreferences mMigratedPDFPreferences;
	private Context mContext;
	private PackageManager mPackageManager;
	/**
	 * In-memory cache of the formatted current date; it is not persisted, so each new process
	 * starts with null and getCurrentDate fills it on first use.
	 */
	private String dateCurrentDate;
	/**
	 * Returned by getOldAppId when no "appId" entry has been stored.
	 */
	private String DEFAULT_APP_ID="YOUR_APP_ID";


	/**
	 * Plain (decrypted) master identifier, shared by all callers; null until setMasterUUID has run
	 * in this process.
	 */
	public static String randomUUID;


	/**
	 * Mode 0 is Context.MODE_PRIVATE; getSharedPreferences returns the same file each time for the
	 * same name, so values persist across instances and launches.
	 */
	private GoogleVersionPreferences(Context context) {

		mContext = context;

		mVersionPreferences = context.getSharedPreferences("googleplay_version", 0);
		mMigratedPDFPreferences = context.getSharedPreferences("migrated_pdf", 0);
		mPackageManager = mContext.getPackageManager();
	}

	/**
	 * The first context passed wins; the null check means later calls skip construction and get
	 * the cached instance.
	 */
	public static GoogleVersionPreferences getGoogleAppVersion(Context context) {
		if (mGoogleAppVersion == null) {
			Log.d(TAG, "Create Google app version preferences");
			mGoogleAppVersion = new GoogleVersionPreferences(context);
		}
		return mGoogleAppVersion;
	}

	/**
	 * Reads the installed package's versionCode live from PackageManager, unlike
	 * getCurrentAppVersion, which returns whatever number was last stored; -1 means the package
	 * lookup failed.
	 */
	public int getGoogleAppVersion() {
		int appVersionCode = -1;
		if (mPackageManager != null) {
			try {
				appVersionCode = mPackageManager.getPackageInfo(mContext.getPackageName(), 0).versionCode;
			}
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return appVersionCode;
	}

	public boolean getCPStatus() {
		if(mVersionPreferences != null) {
			return mVersionPreferences.getBoolean(
					CPSTATUS, false);	
	}
		return false;
	}

	public void setCPStatus(boolean status) {
		mVersionPreferences.edit().putBoolean(CPSTATUS, status).apply();
	}

	public void setcpUid(String cpBooksUid) {
		mVersionPreferences.edit().putString(CPBOOKS_UID, cpBooksUid).apply();
	}

	public String getcpUid() {
		if(mVersionPreferences != null) {
			return mVersionPreferences.getString(
					CPBOOKS_UID, null);	
	}
		return null;
	}

	public void setuId(String uid) {
		mVersionPreferences.edit().putString(UID, uid).apply();
	}

	public String getuId() {
		if(mVersionPreferences != null) {
			return mVersionPreferences.getString(
					UID, null);	
	}
		return null;
	}

	public void setonbookshelf(boolean mLoadbookshelf) {
		mVersionPreferences.edit().putBoolean(LOADBOOKSHELF, mLoadbookshelf).apply();
	}

	public boolean getonbookshelf() {
		if(mVersionPreferences != null) {
			return mVersionPreferences.getBoolean(LOADBOOKSHELF, false);	
	}
		return false;
	}

	public boolean getBookshelfsMigration() {
		if(mVersionPreferences != null) {
			return mVersionPreferences.getBoolean(
							BOOKSHELF_MIGRATION, false);	
	}
		return false;
	}

	public void setBookshelfsMigration(boolean bookshelfsMigration) {
		mVersionPreferences.edit().putBoolean(BOOKSHELF_MIGRATION, bookshelfsMigration).apply();
	}

	public boolean getCatalogMigration() {
		if(mVersionPreferences != null) {
			return mVersionPreferences.getBoolean(
							CATALOG_MIGRATION, false);	
	}
		return false;
	}

	public void setCatalogsMigration(boolean catalogsMigration) {
		mVersionPreferences.edit().putBoolean(CATALOG_MIGRATION, catalogsMigration).apply();
	}

	/**
	 * The key's default is true, so until setInfoScreenBookshelfOnFirstLaunch(false) is called
	 * this reports true; only a null preferences object yields false.
	 */
	public boolean getInfoScreenBookshelfOnFirstLaunch() {
		if(mVersionPreferences != null) {
			return mVersionPreferences.getBoolean(INFOSCREEN_ONFIRSTLAUNCH,
					true);
		}
		return false;
	}

	public void setInfoScreenBookshelfOnFirstLaunch(boolean infoOnFirstLaunch) {
		mVersionPreferences.edit().putBoolean(INFOSCREEN_ONFIRSTLAUNCH,
				infoOnFirstLaunch).apply();
	}


	public boolean getIsListViewEnabled()
	{
		if(mVersionPreferences != null) {
			return mVersionPreferences.getBoolean(LISTVIEWENABLED,
					false);
		}
		return false;
	}

	public void setIsListViewEnabled(boolean isListViewEnabled)
	{
		mVersionPreferences.edit().putBoolean(LISTVIEWENABLED, isListViewEnabled).apply();
	}

	/**
	 * Returns -1 when no version code has been stored yet, for example on a fresh install before
	 * setCurrentAppVersion is called.
	 */
	public int getCurrentAppVersion() {
		int appVersionCode = -1;
		if(mVersionPreferences != null) {
			Log.d(TAG,"getCurrentAppVersion::");
			appVersionCode = mVersionPreferences.getInt(
					"googleplay_versioncode", -1);			
		}
		return appVersionCode;
	}
	
	public void setCurrentAppVersion(int appVersionCode) {
		if(mVersionPreferences != null) {
			Log.d(TAG,"setCurrentAppVersion::");
			mVersionPreferences.edit().putInt(
					"googleplay_versioncode", appVersionCode).apply();
		}

	}

	/**
	 * Falls back to DEFAULT_APP_ID both when the entry is absent and when the preferences object
	 * is null.
	 */
	public String getOldAppId() {
		if(mVersionPreferences != null) {
			return mVersionPreferences.getString("appId", DEFAULT_APP_ID);
		}
		return DEFAULT_APP_ID;
	}
	
	public void setOldAppId(String oldAppId) {
		if(mVersionPreferences != null) {
			mVersionPreferences.edit().putString("appId", oldAppId).apply();
		}
	}


	/**
	 * The ISBN itself is the key, so this shares entries with setUniqueBookIdentifier,
	 * getUniqueBookIdentifier and getDRM_migration: setIsNewBook("X", "a") followed by
	 * getUniqueBookIdentifier("X") returns "a".
	 */
	public void setIsNewBook(String isbn, String identifiers) {
		
		mVersionPreferences.edit().putString(isbn, identifiers).apply();
	}
	
	/**
	 * A null ISBN returns null without touching the preferences.
	 */
	public String getIsNewBook(String isbn) {
		
		if(isbn !=null)
	    return mVersionPreferences.getString(isbn,null);
		else
			return null;
	}
	
	public boolean getCatalogUpdate()
	{
		boolean check=false;
		check=mVersionPreferences.getBoolean(CATALOG_UPDATE, false);
		return check;
	}
	
	
	public void setCatalogUpdate(boolean update)
	{
		mVersionPreferences.edit().putBoolean(CATALOG_UPDATE, update).apply();
	}

	public void setNewDBUpdate(boolean update)
	{
		mVersionPreferences.edit().putBoolean(DBUpdate, update).apply();
	}

	public boolean getNewDBUpdate()
	{
		boolean check=false;
		check=mVersionPreferences.getBoolean(DBUpdate, false);
		return check;
	}
	
	/**
	 * Writes under the raw ISBN, the same entry that setIsNewBook writes; the last call for a
	 * given ISBN wins.
	 */
	public void setUniqueBookIdentifier(String isbnNumber, String uid) {

		mVersionPreferences.edit().putString(isbnNumber, uid).apply();
	}

	public void setUniqueDeviceIdentifier(String androidId) {
		mVersionPreferences.edit().putString(UNIQUE_IDENTIFIER, androidId).apply();
	}
	
	public String getUniqueBookIdentifier(String isbn) {
		String uniqueBookId=null;
		if(mVersionPreferences != null) {
			uniqueBookId = mVersionPreferences.getString(isbn,null);
		}
			return uniqueBookId;
	}

	public String getUniqueDeviceIdentifier() {
		return mVersionPreferences.getString(UNIQUE_IDENTIFIER,null);
	}
	
	
	
	/**
	 * Returns whatever string is stored under the given uid key, or null when the uid is null or
	 * nothing is stored.
	 */
	public String getDRM_migration(String uid) {
		if(uid !=null)
		    return mVersionPreferences.getString(uid,null);
			else
				return null;
	}


	public void setInsightsTenantId(String insightsTenantId){
		mVersionPreferences.edit().putString(INSIGHTSTENANTID,insightsTenantId).apply();
	}
	/**
	 * Defaults to an empty string rather than null, so callers can use the result without a null
	 * check.
	 */
	public String getInsightsTenantId(){
		return mVersionPreferences.getString(INSIGHTSTENANTID,"");
	}

	public void setInsightsSiteId(String insightsSiteId){
		mVersionPreferences.edit().putString(INSIGHTSSITEID,insightsSiteId).apply();
	}
	public String getInsightsSiteId(){
		return mVersionPreferences.getString(INSIGHTSSITEID,"");
	}

	/**
	 * Formats the current time in the default time zone; minutes are the finest unit and the year
	 * has two digits, so any two calls within the same minute produce equal strings.
	 */
	public String setCurrentDate()
	{
		String date;

		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd-MM-yy|HH:mm|z");

		Calendar cal = Calendar.getInstance();
		Date date1 = cal.getTime();
		date=sdf.format(date1);
		dateCurrentDate=date;
		return date;
	}



	/**
	 * After the first call the cached string is returned unchanged, even as time passes, until
	 * setCurrentDateToNull clears it.
	 */
	public String getCurrentDate()
	{
		if(dateCurrentDate == null)
			setCurrentDate();

		return dateCurrentDate;
	}

	public void setCurrentDateToNull()
	{
		dateCurrentDate=null;
	}

	/**
	 * Stores the formatted date under "date" + UniqueId, the key that getDateFromTimeStamp and the
	 * comparison in changetimeStampToDate read back.
	 */
	public void setDateFromTimestamp(String UniqueId, String timestamp)
	{
		if(mVersionPreferences != null) {
			String date1;
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd-MM-yy|HH:mm|z");
			// The timestamp is in seconds; convert it to a date.
			Long time = Long.valueOf(timestamp);


			// Seconds become milliseconds: "60" gives 60000 ms, one minute after the epoch, then
			// formatted in the local zone. A null or non-numeric timestamp makes Long.valueOf
			// throw NumberFormatException before anything is written.
			Date netDate = (new Date(time*1000));
			date1= sdf.format(netDate).toString();
			mVersionPreferences.edit().putString("date"+UniqueId, date1).apply();


		}
	}

	/**
	 * Null when setDateFromTimestamp was never called for this id.
	 */
	public String getDateFromTimeStamp(String UniqueId)
	{
		return mVersionPreferences.getString("date"+UniqueId, null);
	}

	/**
	 * Reads the static cache only; it does not touch the stored encrypted value.
	 */
	public String getRandomUUID()
	{
		return randomUUID;
	}

	/**
	 * Defaults to true when never set.
	 */
	public boolean getViewName() {
		return mVersionPreferences.getBoolean(
								VIEWNAME, true);	
	}

	public void setViewName(boolean viewName) {
		mVersionPreferences.edit().putBoolean(VIEWNAME, viewName).apply();
	}


	public boolean getStatsEnable() {
		if(mVersionPreferences != null) {
			return mVersionPreferences.getBoolean(
								ENABLE_STATS , false);	
	}
		return false;
	}

	public void setStatsEnable(boolean statsEnable) {
		mVersionPreferences.edit().putBoolean(ENABLE_STATS, statsEnable).apply();
	}


	public void setPreviousUId(String uId) {
		// Uses commit(), so the write reaches disk before the method returns, unlike the apply()
		// calls elsewhere; the boolean result is discarded.
		mVersionPreferences.edit().putString(PREVIOUS_USER_ID, uId).commit();
	}

	//Epub

	public void setEpubLayoutSetting(String bookIdentifier, int layout){
		// Example key: bookIdentifier "b1" gives "reader_layout_settingb1". Defaults when unset
		// are layout 3, navigation 1, font size 22 and zoom 100; font type and alignment default
		// to null.
		mVersionPreferences.edit().putInt(READER_LAYOUT_SETTING + bookIdentifier, layout).apply();
	}

	public int getEpubLayoutSetting(String bookIdentifier){
		return mVersionPreferences.getInt(READER_LAYOUT_SETTING + bookIdentifier, 3);
	}

	public void setEpubNavigationSetting(String bookIdentifier, int navigation){
		mVersionPreferences.edit().putInt(READER_NAVIGATION_SETTING + bookIdentifier, navigation).apply();
	}

	public int getEpubNavigationSetting(String bookIdentifier){
		return mVersionPreferences.getInt(READER_NAVIGATION_SETTING + bookIdentifier, 1);
	}

	public void setEpubFontSizeSetting(String bookIdentifier, int fontSize){
		mVersionPreferences.edit().putInt(READER_FONT_SIZE + bookIdentifier, fontSize).apply();
	}

	public int getEpubFontSizeSetting(String bookIdentifier){
		return mVersionPreferences.getInt(READER_FONT_SIZE + bookIdentifier, 22);
	}

	public void setEpubFontStyleSetting(String bookIdentifier, String fontStyle){
		mVersionPreferences.edit().putString(READER_FONT_TYPE + bookIdentifier, fontStyle).apply();
	}

	public String getEpubFontTypeSetting(String bookIdentifier){
		return mVersionPreferences.getString(READER_FONT_TYPE + bookIdentifier, null);
	}

	public void setEpubFontZoomSetting(String bookIdentifier, int fontZoom){
		mVersionPreferences.edit().putInt(READER_FONT_ZOOM + bookIdentifier, fontZoom).apply();
	}

	public int getEpubFontZoomSetting(String bookIdentifier){
		return mVersionPreferences.getInt(READER_FONT_ZOOM + bookIdentifier, 100);
	}

	public void setTextAlignSetting(String bookIdentifier, String alignSetting){
		mVersionPreferences.edit().putString(READER_ALIGN_TYPE + bookIdentifier, alignSetting).apply();
	}

	public String getTextAlignSetting(String bookIdentifier){
		return mVersionPreferences.getString(READER_ALIGN_TYPE + bookIdentifier, null);
	}

	public boolean getReaderBrightnessAutoCheck() {
		return mVersionPreferences.getBoolean(READER_BRIGHTNESS_AUTO, false);
	}

	public void setReaderBrightnessAutoCheck(boolean isCheck) {
		mVersionPreferences.edit().putBoolean(READER_BRIGHTNESS_AUTO, isCheck)
				.apply();
	}

	/**
	 * Defaults to 10 when never set; the stored value is shared by every book.
	 */
	public int getReaderBrightness() {
		return mVersionPreferences.getInt(READER_BRIGHTNESS, 10);
	}

	public void setReaderBrightness(int brightness) {
		mVersionPreferences.edit().putInt(READER_BRIGHTNESS, brightness).apply();
	}

	public boolean getISSPREADVIEW() {
		return mVersionPreferences.getBoolean(ISSPREADVIEW, false);
	}

	public void setISSPREADVIEW(boolean isOn) {
		mVersionPreferences.edit().putBoolean(ISSPREADVIEW, isOn).apply();
	}

	public boolean getFACINGCOVER() {
		return mVersionPreferences.getBoolean(FACINGCOVER, false);
	}

	public void setFACINGCOVER(boolean isOn) {
		mVersionPreferences.edit().putBoolean(FACINGCOVER, isOn).apply();
	}

	public boolean getDAYMODE() {
		return mVersionPreferences.getBoolean(DAYMODE, true);
	}

	public void setDAYMODE(boolean isOn) {
		mVersionPreferences.edit().putBoolean(DAYMODE, isOn).apply();
	}

	/**
	 * true means swipe and false means scroll; unset counts as swipe.
	 */
	public boolean getSwipeOrScroll() {
		// default - swipe
		return mVersionPreferences.getBoolean(SWIPE_MODE, true);
	}

	public void setSwipeOrScroll(boolean isSwipe) {
		mVersionPreferences.edit().putBoolean(SWIPE_MODE, isSwipe).apply();
	}

	// AutoPage Open

	public void setReaderAutoPageOpen(String file_scrollY) {
		// The auto-open values are single global strings stored as given and read back unparsed;
		// each call replaces the previous value.
		mVersionPreferences.edit().putString(AUTOBOOK_OPEN, file_scrollY)
				.apply();
	}

	public String getReaderAutoPageOpen() {

		return mVersionPreferences.getString(AUTOBOOK_OPEN, null);

	}

	public void setReaderAutoPageChapter(String file_chapterId) {
		Logger.debug(getClass(), "setReaderAutoPageChapter::" + file_chapterId);
		mVersionPreferences.edit()
				.putString(AUTOPAGE_OPEN_CHAPTER_INDEX, file_chapterId).apply();

	}

	public String getReaderAutoPageChapter() {

		return mVersionPreferences.getString(AUTOPAGE_OPEN_CHAPTER_INDEX, null);

	}

	public void setReaderAutoPagePercent(String percent) {

		Logger.debug(getClass(), "setReaderAutoPagePercent::" + percent);
		mVersionPreferences.edit()
				.putString(AUTOPAGE_OPEN_PERCENT_SCROLL, percent).apply();

	}

	public String getReaderAutoPagePercent() {

		return mVersionPreferences.getString(AUTOPAGE_OPEN_PERCENT_SCROLL,
				null);

	}
	
	
	/**
	 * The caller supplies the key, so it shares the key space with every other entry in this file;
	 * a null key on the getter returns null.
	 */
	public void setTouchX(String xaxis,String x)
	{
		mVersionPreferences.edit().putString(xaxis,x).apply();
	}
	
	public String getTouchX(String xaxis)
	{
		if(xaxis !=null)
			return mVersionPreferences.getString(xaxis,null);
			else
				return null;
	}
	
	public void setTouchY(String yaxis,String y)
	{
		mVersionPreferences.edit().putString(yaxis,y).apply();
	}
	
	public String getTouchY(String yaxis)
	{
		if(yaxis !=null)
			return mVersionPreferences.getString(yaxis,null);
			else
				return null;
	}

	
	/**
	 * The key is chosen by the caller; getLastTimeStamp returns null for a key never written.
	 */
	public void setLastTimeStamp(String key, String timeStamp) {
		mVersionPreferences.edit().putString(key, timeStamp).apply();
	}

	public String getLastTimeStamp(String key) {
		return mVersionPreferences.getString(key, null);
	}
	
	
	/**
	 * A null TimeStamp leaves any earlier value in place instead of removing it.
	 */
	public void setOfflineBookmarkTimestamp(String BookIdentifier, String TimeStamp) {
		
		if(TimeStamp != null)
		   mVersionPreferences.edit().putString(BookIdentifier, TimeStamp).apply();
		
	}
	
	public void setOfflineHilitesTimestamp(String hilitesIdentifier, String TimeStamp) {
		if(TimeStamp != null)
		   mVersionPreferences.edit().putString(hilitesIdentifier, TimeStamp).apply();
		
		
    }
   /**
    * Offline and online setters store under whatever identifier is passed, so passing the same
    * identifier to both writes one shared entry.
    */
   public void setOnlineBookmarkTimestamp(String BookIdentifier, String TimeStamp) {
		if(TimeStamp != null)
		   mVersionPreferences.edit().putString(BookIdentifier, TimeStamp).apply();
		
	}
	
	public void setOnlineHilitesTimestamp(String hilitesIdentifier, String TimeStamp) {
		if(TimeStamp != null)
		   mVersionPreferences.edit().putString(hilitesIdentifier, TimeStamp).apply();
		
		
    }
	
	public String getPreviousUId() {
		if(mVersionPreferences != null) {
			return mVersionPreferences.getString(
							PREVIOUS_USER_ID, null);	
	}
		return null;
	}

	/**
	 * Unset entries read as the string "0", not null, so callers always receive a value.
	 */
	public String getOfflineBookmarkTimestamp(String BookIdentifier) {
		return mVersionPreferences.getString(BookIdentifier, "0");
	}
	
	public String getOfflineHilitesTimestamp(String hilitesIdentifier) {
		return mVersionPreferences.getString(hilitesIdentifier, "0");
	}
	public String getOnlineBookmarkTimestamp(String BookIdentifier) {
		return mVersionPreferences.getString(BookIdentifier, "0");
	}
	
	public String getOnlineHilitesTimestamp(String hilitesIdentifier) {
		return mVersionPreferences.getString(hilitesIdentifier, "0");
		
	}
	
	/**
	 * Gives the later of the cached current date and the date stored by setDateFromTimestamp for
	 * this id.
	 */
	public Date getDateFromLastUpdateTimeStamp(String UniqueId)
	{

		return changetimeStampToDate(UniqueId);
	}
	
	// Returns the later of the current date and the date stored for the given id.
	private Date changetimeStampToDate( String UniqueId)
	{
        // Parses with the same pattern that wrote the strings, so both sides compare at minute
        // resolution.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
        Date date = null;
        try
        {
        	String currentTime= getCurrentDate();
        	String timeStamp = getDateFromTimeStamp(UniqueId);
        	
            try {
            	Date netDate = null;
            	Date curntDate = sdf.parse(currentTime);
            	// Assigned before the stored date is parsed, so if no date was stored
            	// (sdf.parse(null) throws NullPointerException, caught below) the current date is
            	// still returned.
            	date=curntDate;

            	 netDate = sdf.parse(timeStamp);

            	 // Positive means the current date is later; on a tie, such as two values in the
            	 // same minute, the stored date is returned.
            	 int difference=curntDate.compareTo(netDate); 
            	 if(difference>0)
            		 date=curntDate;
            	 else
            		 date=netDate;
								 
            	
            	
			} catch (ParseException e) {
				e.printStackTrace();
			}
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return date;
	}
	
	private String generateRandomUUID(){
		// The most significant 64 bits of a random UUID, which include the fixed version digits.
		// %016x zero-pads and prints negative longs as two's-complement hex, so 255 becomes
		// "00000000000000ff".
		long bits = UUID.randomUUID().getMostSignificantBits();
		// always 16 hex digits: the master key is an AES key of 16 bytes
		return String.format("%016x", bits);
	}

	/**
	 * Raw stored ciphertext; null means no master identifier has been created yet.
	 */
	private String getEncryptedRandomUUID(){
		return mVersionPreferences.getString(RANDOM_UUID, null);
	}

	/**
	 * Decrypts whatever is stored under RANDOM_UUID.
	 */
	public String getDecryptedRandomUUID(){
		String dencryptedValue = DecryptionTool.decryptUniqueIdentifierWithSharedKeyAndIV(mVersionPreferences.getString(RANDOM_UUID, null));
		return dencryptedValue;
	}

	/**
	 * Synchronized so that two threads on this instance cannot both see null and each create a
	 * different identifier. The first run generates, encrypts and stores the value; later runs,
	 * including in new processes, decrypt it back into randomUUID.
	 */
	public synchronized void setMasterUUID(){
		String encryptionUUID = getEncryptedRandomUUID();

		if(encryptionUUID == null){
			String UUID = generateRandomUUID();
			String encryptedValue = EncryptionTool.encryptUniqueIdentifierWithSharedKeyAndIV(UUID);
			Logger.debug(getClass(), "Master key generated");
			mVersionPreferences.edit().putString(RANDOM_UUID, encryptedValue).apply();
			randomUUID=UUID;
		}else{
			randomUUID=getDecryptedRandomUUID();
		}
	}

	/**
	 * The literal "all_book_update" key defaults to false until setAllBookShelfUpdate(true) is
	 * called.
	 */
	public boolean isAllBookShelfUpdated() {
		return mVersionPreferences.getBoolean("all_book_update", false);
	}

	public void setAllBookShelfUpdate(boolean b) {
		mVersionPreferences.edit().putBoolean("all_book_update", b).apply();
	}

	/**
	 * A getter that also writes: each call stores count + 1 and returns it, so the first call
	 * returns 1, the next 2, and so on.
	 */
	public int getAttachmentCount()
	{
		int count = mVersionPreferences.getInt("mail_attachment_count",0);
		mVersionPreferences.edit().putInt("mail_attachment_count",(count +1)).apply();
		return count +1;
	}

}
