/*
 * Runs an institutional pre-entitlement for a book link. doInBackground parses the argument string
 * into entitlement parameters, registers the device when no UUID is stored, verifies it, and may
 * call an upgrade service after an app version change, then fetches the entitlement data. The
 * value returned by verification or upgrade is read as a timestamp in seconds, saved under the
 * "uuid" preferences and compared with the device clock to get a reference date, against which the
 * entitlement's expiry is classified. The book row is then updated, or a new shelf item is
 * inserted and a download broadcast sent, and the item's content pack and keys are saved in
 * "pending_download_url" so a download can be scheduled later. The status string in Revoked is
 * shared across these steps and is what doInBackground and getWebServiceStatus return.
 */
package com.zendanor.client.android.bookstore.webservice.institutionflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.android.commons.task.ThreadLock;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.json.XML;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.webservices.GetEntitlement;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.eservice.webservices.Register;
import com.zendanor.ioffline.sdk.eservice.webservices.Upgrade;
import com.zendanor.ioffline.sdk.eservice.webservices.Verification;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IefParserData;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;
import com.zendanor.ioffline.security.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class does the pre -entitlement process to authenticate the book from the url and downlod the books
 */
public class InstitutionalPreEntitlement {

    /**
     * Status or result of the latest step of doInBackground; each web service call, the expiry
     * check and finally the item content pack id overwrite it, and getWebServiceStatus reads it
     * back.
     */
    private String Revoked;
    /**
     * Entitlement parameters parsed from the argument string of doInBackground; getBookId and
     * setShelfItems read it, so they must only run after doInBackground has set it.
     */
    private IpcPreEntitlement m_ipef = null;
    /**
     * Name of the preference file holding the "UUID" key checked before registration and the
     * "Date" key holding the last stored server date.
     */
    public static final String m_UUID_PERSISTENCE = "uuid";
    /**
     * Results of findExpired; callers compare them with equals, so these exact strings matter.
     */
    public static final String EXPIRED = "expired";
    public static final String NOT_EXPIRED = "not expired";
    public static final String EXPIRED_TODAY = "expired today";
    public boolean isAlreadyAvailable = false;
    /**
     * Joins content pack, bk and biv in the pending download value written by
     * insertPendingBookUrls.
     */
    private String separator = "@";
    /**
     * Entitlement data parsed from the GetEntitlement response; set only when the response has an
     * empty error code, and read by setShelfItems and insertPendingBookUrls.
     */
    private IefParserData m_ief = null;
    private Context m_context;
    private IWebService m_Entitlement = null;
    private PersistentStorage m_urlpersist;
    private SharedPreferences m_PrefName;
    /**
     * Joins the item system id and the format digit in getBookId.
     */
    private static final String APPEND_STRING = "_";
    private ServiceClient client;
    /**
     * Preference file "pending_download_url" that maps a book id to its download data.
     */
    private SharedPreferences mDownloadUrlPreferences;
    private GoogleVersionPreferences mAppVersionPreferences;

    /**
     * Instantiates a new CP pre entitlement.
     *
     * @param cxt the cxt
     */
    public InstitutionalPreEntitlement(Context cxt) {
        mDownloadUrlPreferences = cxt.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
        m_context = cxt;
        m_urlpersist = PersistentStorage.newInstance(m_context);
        mAppVersionPreferences = GoogleVersionPreferences.getGoogleAppVersion(m_context);
        client = BookstoreClient.getInstance(m_context);
    }

    /**
     * Days between dates.
     *
     * @param d1 the d1
     * @param d2 the d2
     * @return the long
     */
    private Long daysBetweenDates(Calendar d1, Calendar d2) {
        // Delegates to DateUtility; findExpired compares the result against 2.
        return DateUtility.daysBetweenDates(d1, d2);
    }

    /**
     * This method compare the expire date with the server date and current date
     *
     * @param exp the exp
     * @return the string
     * @throws ParseException the parse exception
     */
    private String findExpired(String currentServerDate, Date exp) throws ParseException {
        Logger.debug(getClass(), "server date is ::" + currentServerDate + " Expiry date is" + exp.toLocaleString());

        // A missing server date or expiry counts as not expired, so unknown dates are treated as
        // still valid.
        if (currentServerDate == null || exp == null) {

            return NOT_EXPIRED;
        } else {
            // The reference date must be in the "dd-MM-yy|HH:mm|z" form written by
            // getComparedCurrentDate, or parseDate throws ParseException to the caller.
            Date prevDate = parseDate(currentServerDate);

            Calendar expire = Calendar.getInstance();
            expire.setTime(exp);

            Calendar instance1 = Calendar.getInstance();
            instance1.setTime(prevDate);

            Logger.debug(getClass(), "preferenceDateString date is  " + prevDate + "expire date is " + exp);

            // A reference after the expiry gives EXPIRED; before it, fewer than 2 days as counted
            // by DateUtility gives EXPIRED_TODAY, otherwise NOT_EXPIRED; exactly equal times fall
            // through to null.
            if (instance1.after(expire)) {
                return EXPIRED;

            } else if (instance1.before(expire)) {
                Long daysLeft = daysBetweenDates(instance1, expire);
                if (daysLeft < 2) {
                    return EXPIRED_TODAY;
                } else {
                    return NOT_EXPIRED;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * This method used for  shelf item and book table insert and update
     *
     * @param args the args
     * @return the string
     */
    public String doInBackground(String args) {
        // The GetEntitlement service is built here but only called after registration and
        // verification have passed.
        m_ipef = new IpcPreEntitlement(args);
        m_Entitlement = new GetEntitlement(m_context, m_ipef);
        if (m_ipef != null) {
            System.out.println(" URL is :: " + m_ipef.getEntitlementEndPoint());
        }
        // Registration runs only when no UUID is stored; the current app version and app id are
        // then recorded so the upgrade check below can compare versions.
        if (!m_urlpersist.isAvailable(m_UUID_PERSISTENCE, "UUID")) {
            Logger.debug(getClass(), "Register:: webservice");
            Register register = new Register(m_context, m_ipef);
            Revoked = register.doWebService();
            mAppVersionPreferences.setCurrentAppVersion(mAppVersionPreferences.getGoogleAppVersion());
            mAppVersionPreferences.setOldAppId(IWebService.ipc_Constants.get("appId"));
        }
        Logger.debug(getClass(), "Revoked status after registration is ::--> " + Revoked);

        // ES_1006 from registration ends the flow at once and is returned as is.
        if (Revoked != null && Revoked.equals("ES_1006")) {
            return Revoked;
        } else {
            // Verification runs on every call, also right after a fresh registration, and its
            // result replaces Revoked.
            Verification verification = new Verification(m_context, m_ipef);
            Revoked = verification.doWebService();
            Logger.debug(getClass(), "Revoked status after verification is::--> " + Revoked);

            // The upgrade service is called only when a UUID is stored, verification returned
            // ES_1006 and the recorded app version is lower than the one from getGoogleAppVersion;
            // the upgrade result then replaces Revoked and the new version is recorded.
            if (m_urlpersist.isAvailable(m_UUID_PERSISTENCE, "UUID")) {
                if (Revoked != null && Revoked.equals("ES_1006")) {
                    if (mAppVersionPreferences.getCurrentAppVersion() < mAppVersionPreferences.getGoogleAppVersion()) {
                        Logger.debug(getClass(), "onVersionChange:: upgrade app webservice call");
                        Upgrade upgrade = new Upgrade(m_context, m_ipef);
                        Revoked = upgrade.doWebService();
                        mAppVersionPreferences.setCurrentAppVersion(mAppVersionPreferences.getGoogleAppVersion());
                        mAppVersionPreferences.setOldAppId(IWebService.ipc_Constants.get("appId"));
                    }
                }
            }
        }
        // Either stop code is returned without fetching the entitlement; any other value is read
        // below as a server timestamp in seconds.
        if (Revoked.equals("ES_1006") || Revoked.equals("END_PORTEL_MISMATCH")) {
            if (Revoked.equals("END_PORTEL_MISMATCH")) {
                Logger.debug(getClass(), "exit.. END_PORTEL_MISMATCH ");
                return "END_PORTEL_MISMATCH";
            } else {
                return Revoked;
            }
        } else {
            try {
                // parse the IEF to get the expiry date
                Log.d("InsPreEntitlement", "Revoked=" + Revoked);
                // Saves the timestamp as the "Date" preference when it has changed and returns the
                // later of it and the device clock, formatted for findExpired.
                String preferenceDateString = timeStampToDate(Revoked);
                m_Entitlement.doWebService();

                // Only a response whose errorCode is empty is processed; otherwise Revoked still
                // holds the verification result and is returned at the end.
                if ((m_Entitlement.readServerResponse() != null)
                        && (m_Entitlement.readServerResponse().get("errorCode").equals(""))) {
                    JSONObject ief = (JSONObject) m_Entitlement.readServerResponse().get("data");

                    // The JSON data is turned into XML and wrapped in an ipcPreEntitlement element
                    // so IefParserData can read it.
                    m_ief = new IefParserData("<ipcPreEntitlement>" + XML.toString(ief)
                            + "</ipcPreEntitlement>");
                    Date exp = parseDate(m_ief.getExpires()); // get expire
                    // date string
                    Revoked = findExpired(preferenceDateString, exp);  // method returns a status for expiration check.
                    Logger.debug(getClass(), "Revoked status after expiry check  ::--> " + Revoked);

                    String itemID = null;
                    // From here on Revoked holds the item content pack id, which is what the
                    // successful paths return.
                    if (m_ief != null) {
                        itemID = m_ief.getItemContentPack();
                        Revoked = itemID;
                    }

                    // The lookup key comes from getBookId, e.g. item system id ABC with format pdf
                    // gives ABC_8.
                    ShelfItem item = client.getBookshelfItemFromBookshelfTable(getBookId(m_ipef.getItemSystemID()));
                    if (m_ipef != null && item != null) {
                        // Existing items of type 13 or 16 are set to 16 when info6 is CP-USER,
                        // taking the user id from info1, or to 13 otherwise; both get account id 0
                        // and the new expiry, and their pending download data is stored.
                        if (item != null && (item.getBookType() == 13 || item.getBookType() == 16)) {
                            String itemInfo6 = m_ipef.getInfo6();
                            if (itemInfo6 != null && itemInfo6.equals("CP-USER")) {
                                Logger.debug(getClass(), "Book type is cp user" + m_ipef.getInfo1() + "---------");
                                item.setBookType(16);
                                item.setUserId(m_ipef.getInfo1());
                                Log.d("cp user id", "cp user id" + m_ipef.getInfo1());
                                item.setAccountId(Integer.toString(0));
                                item.setSubscriptionEndDate(m_ief.getExpires());
                                insertPendingBookUrls(m_ief);
                                client.updateBooksTable(item);
                            } else {
                                item.setBookType(13);
                                item.setAccountId(Integer.toString(0));
                                item.setSubscriptionEndDate(m_ief.getExpires());
                                client.updateBooksTable(item);
                                insertPendingBookUrls(m_ief);
                            }

                            // The expiry is checked again against the date just saved on the item;
                            // whatever the result, Revoked and the return value are the content
                            // pack id.
                            String expiredStatus = findExpired(preferenceDateString, parseDate(item.getSubscriptionEndDate()));
                            if (expiredStatus.equals(EXPIRED)) {
                                if (item.getBookType() != 11) {
                                    item.setSubscriptionEndDate(m_ief.getExpires());
                                    client.updateBooksTable(item);
                                }
                                Revoked = itemID;
                                return itemID;
                            } else if (expiredStatus.equals(EXPIRED_TODAY)) {
                                Revoked = itemID;
                                return itemID;
                            } else {

                                Revoked = itemID;
                                return itemID;
                            }
                        } else {
                            // An existing item of any other type becomes type 13 with the new
                            // expiry; unlike the branch above, execution continues to the end and
                            // returns Revoked.
                            item.setBookType(13);
                            item.setAccountId(Integer.toString(0));
                            item.setSubscriptionEndDate(m_ief.getExpires());
                            client.updateBooksTable(item);
                            insertPendingBookUrls(m_ief);
                        }
                    }
                    // With no shelf row and a content pack id, a new item is inserted while
                    // holding the shared ThreadLock lock, which serialises it with other code
                    // locking the same object, and its download data is stored afterwards.
                    if (item == null && !Revoked.equals(EXPIRED) && itemID != null) {

                        synchronized (ThreadLock.getLock()) {
                            insertDB();
                        }
                        insertPendingBookUrls(m_ief);

                    } else if ((item == null) && (itemID == null)) {
                        Revoked = "Url_Not_Proper";
                        return Revoked;
                    }
                }

            } catch (ParseException pe) {
                // Parse and JSON errors are only printed; the method then returns whatever Revoked
                // held when the error occurred.
                System.out.println("date parse exception   " + pe);
            } catch (JSONException e) {
                System.out.println("background process json error   " + e);
            }

        }
        return Revoked;
    }

    /**
     * Returns the status left by the last doInBackground call, or null before any call.
     */
    public String getWebServiceStatus() {
        return Revoked;
    }

    private String getBookId(String itemSystemId) {
        // Appends _8 for format pdf and _7 for any other format; the same key serves shelf lookups
        // and pending download entries.
        return itemSystemId + APPEND_STRING + (this.m_ipef.getItemFormat().equals("pdf") ? "8" : "7");
    }

    /**
     * This method convert the timestamp into date
     *
     * @param timeStamp the time stamp
     * @return the string
     */
    private String timeStampToDate(String timeStamp) {
        try {
            // The value is read as seconds since the epoch, hence the multiplication by 1000; a
            // non-numeric value throws, is printed, and the stored date stays as it was.
            Long serverTimeStamp = Long.valueOf(timeStamp);

            Date date = new Date(serverTimeStamp * 1000);
            // the format of your date
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
            // The "Date" preference is written when it is missing or when isDateAreSameInPref
            // finds it differs, so after a successful parse it holds this server time.
            if ((!m_urlpersist.isAvailable(m_UUID_PERSISTENCE, "Date"))) {
                m_PrefName = m_urlpersist.createPreference(m_UUID_PERSISTENCE);
                m_urlpersist.insertSinglePersist(m_PrefName.edit(),
                        "Date", sdf.format(date));


            } else {
                String preferenceDateString = sdf.format(date);
                if (isDateAreSameInPref(preferenceDateString)) {
                    m_PrefName = m_urlpersist.createPreference(m_UUID_PERSISTENCE);
                    m_urlpersist.insertSinglePersist(m_PrefName.edit(),
                            "Date", sdf.format(date));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The return value comes from the stored date and the clock, whether or not parsing above
        // succeeded.
        return getComparedCurrentDate();
    }

    /**
     * This method here the compare two date and return the uplatest date
     *
     * @return the comparedCurrent date
     */
    private String getComparedCurrentDate() {
        int prevdate;
        String PreferenceDate;
        // The pattern drops seconds, so two times within the same minute compare as equal.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
        Calendar currentCal = Calendar.getInstance();
        Date currentDate = currentCal.getTime();
        String currentDateString = sdf.format(currentDate);
        String prevDate = m_urlpersist.createPreference(m_UUID_PERSISTENCE)
                .getString("Date", "");


        try {

            // The current time is formatted and parsed back so both sides carry the same minute
            // precision before comparing.
            Date prevDate1 = sdf.parse(currentDateString);
            Date prevDate2 = sdf.parse(prevDate);

            prevdate = prevDate1.compareTo(prevDate2);


            // The later of device time and stored date wins and a tie keeps the stored string;
            // e.g. a stored date one day behind the clock returns the clock's string.
            if (prevdate > 0) {
                PreferenceDate = currentDateString;

            } else {
                PreferenceDate = prevDate;
            }

        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable stored value gives null, which findExpired treats as not expired.
            PreferenceDate = null;


        }

        return PreferenceDate;

    }

    /**
     * Parses the date string.
     *
     * @param date the date
     * @return the date
     * @throws ParseException the parse exception
     */
    private Date parseDate(String date) throws ParseException {
        System.out.println("parse date is " + date);
        // Same pattern as the stored dates, so expiry strings from the server must follow
        // dd-MM-yy|HH:mm|z as well.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy|HH:mm|z");

        return sdf.parse(date);
    }

    /**
     * This method sets the shelf item.
     *
     * @return the shelf item
     */
    private ShelfItem setShelfItems() {
        Log.d("InsPreEntitlement", "setShelfItem");
        // Builds a new row from both the parsed request (m_ipef) and the entitlement data (m_ief),
        // so both must be set first.
        ShelfItem shelfItem = new ShelfItem();
        shelfItem.setId(m_ipef.getItemSystemID());
        shelfItem.setAccountId(Integer.toString(0));
        shelfItem.setName(m_ief.getItemName());
        shelfItem.setDescription(m_ief.getItemDescription());
        shelfItem.setFormat(m_ipef.getItemFormat().equals("pdf") ? 8 : 7);
        // Download status 8 is one of the values insertDB accepts before starting a download.
        shelfItem.setDownloadStatus(8);

        // Cover Art
        shelfItem.setThumbImageDownloadURL(m_ief.getItemCoverArtURL());
        shelfItem.setMediumImageDownloadURL(m_ief.getItemCoverArtURL());
        shelfItem.setFileSize(Integer.toString((int) Math.random()));
        shelfItem.setAuthor("");
        shelfItem.setSubscriptionStartDate("NA");

        // Item Expires
        shelfItem.setSubscriptionEndDate(m_ief.getExpires());

        shelfItem.setReadCount(0);
        shelfItem.setLastReadPage(0);
        shelfItem.setLastReadPercent(0.0F);
        shelfItem.setLastViewedDate(shelfItem.getLastViewedDate());
        shelfItem.setUserRating(0);
        shelfItem.setRating(0);
        String info1 = m_ipef.getInfo1();
        shelfItem.setUserId(info1);
        Log.d("AWS", "CP:userId:" + shelfItem.getUserId() + "---------" + m_ipef.getInfo1());
        Log.d("cp user id", "cp user id----" + m_ipef.getInfo1());
        shelfItem.setSiteId(m_ipef.getItemSiteID());
        String info2 = m_ipef.getInfo2();
        shelfItem.setInstitutionID(info2);
        shelfItem.setUniqueKey(m_ipef.getNonce());
        shelfItem.setEntitlementUrl(m_ipef.getEntitlementEndPoint());
        Log.d("InsPreentitlement", "portal url=" + m_ipef.getPortalEndPoint());
        shelfItem.setServerUrl("http://" + m_ipef.getPortalEndPoint());
        shelfItem.setMediumImageURI(shelfItem.getThumbImageURI());
        shelfItem.setThumbImageURI(shelfItem.getThumbImageURI());
        shelfItem.setBookStorageUri(shelfItem.getBookStorageUri());

        // info6 null or CP gives type 13 and CP-USER gives 16; any other value returns the item
        // without setting a book type.
        int bookType = 0;
        if (m_ipef.getInfo6() != null && !m_ipef.getInfo6().equals("CP")) {
            if (m_ipef.getInfo6().equals("CP-USER")) {
                Logger.debug(getClass(), "Book type is cp");
                bookType = 16;
                Log.d("cp user id", "cp user id" + m_ipef.getInfo1());
            } else {
                return shelfItem;
            }
        } else {
            Logger.debug(getClass(), "Book type is cp user");
            bookType = 13;
        }
        shelfItem.setBookType(bookType);
        return shelfItem;
    }

    /**
     * This method is added to check the update for the new settings
     */
    private void updateSettingsDB() {
        client.updateSettingsDB();
    }

    /**
     * This method is used to check for the connectivity
     * * @return the boolean
     */
    boolean isNetworkAvailable() {
        // A network that is still connecting counts as available; any exception, such as a null
        // ConnectivityManager, yields false.
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * This method is used to push the download book intent when it starts downloading
     */
    public void insertDB() {
        Log.d("InsPreEntitlement", "insertDB");
        // Relies on fields set by doInBackground, since setShelfItems reads both parsed data
        // objects.
        ShelfItem shelfItem = setShelfItems();

        // Nothing else happens unless updateCpBookshelfBook reports a positive result.
        if (client.updateCpBookshelfBook(shelfItem, m_context) > 0) {
            if (shelfItem.getDownloadStatus() == 7 || shelfItem.getDownloadStatus() == 8
                    || shelfItem.getDownloadStatus() == 6) {
                // Without a network only an alert is shown and no broadcast is sent; settings are
                // updated either way.
                if (!isNetworkAvailable()) {
                    showAlert(m_context
                            .getResources().getString(
                                    R.string.network_not_available), m_context.getResources()
                            .getString(R.string.network));
                } else {
                    // setPackage limits the broadcast to receivers in this app; the shelf item
                    // travels as the book.id extra, and a BOOK_DOWNLOAD analytics event records
                    // its id.
                    Intent intent = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
                    intent.setPackage(m_context.getPackageName());
                    intent.putExtra("book.id", shelfItem);
                    m_context.sendBroadcast(intent);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("BOOK_ID", shelfItem.getId());
                    FlurryImpl.recordAnalytics("BOOK_DOWNLOAD", map);
                }
            }
            updateSettingsDB();
        }

    }

    /**
     * Check date in preference.
     *
     * @param todaysDate the todays date
     * @return true, if successful
     */
    public boolean isDateAreSameInPref(String todaysDate) {
        // Returns false when the given string equals the stored "Date" value and true when it
        // differs, so timeStampToDate rewrites the preference only on change.
        if ((todaysDate).equals(m_urlpersist.getPersistValue(m_urlpersist
                .createPreference(m_UUID_PERSISTENCE), "Date"))) {
            return false;
        }
        return true;

    }

    /**
     * Show alert if network is not available
     *
     * @param alertText the alert text
     * @param alertTitle the alert title
     */
    public void showAlert(String alertText, String alertTitle) {
        // Builds a dialog that cannot be cancelled by back or outside taps; its single OK button
        // only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder.setTitle(alertTitle);
        builder.setMessage(alertText)
                .setCancelable(false)
                .setPositiveButton(R.string.txt_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * This method here adds a entry for the URL so that after synchronizing data in DB the download can be schedule
     *
     * @param data the parsed entitlement data of the book
     */
    private void insertPendingBookUrls(IefParserData data) {

        // Each entry is keyed by getBookId and holds content pack, bk and biv joined by @, e.g.
        // pack P, bk K and biv V give P@K@V; a later entry for the same book replaces the earlier
        // one.
        if (mDownloadUrlPreferences != null) {
            SharedPreferences.Editor preferencesEditor = mDownloadUrlPreferences
                    .edit();
            Log.e("BOOK_ID", getBookId(data.getItemSystemID()));
            Log.e("BOOK_ID", data.getItemContentPack());
            preferencesEditor.putString(
                    getBookId(data.getItemSystemID()), data.getItemContentPack()
                            + separator + data.getBk() + separator
                            + data.getBiv());

            // apply writes to disk asynchronously, but the entry is visible to readers of these
            // preferences at once.
            preferencesEditor.apply();
        }
    }
}
