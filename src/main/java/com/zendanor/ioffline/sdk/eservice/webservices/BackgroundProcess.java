/*
 * Runs the activation sequence for one pre-entitlement document and keeps the local bookshelf in
 * step with it. doInBackground parses the document and saves login settings. It then calls
 * Register (only when no UUID is stored), Verification, and Upgrade after an app update. A
 * resulting status other than ES_1006 or END_PORTEL_MISMATCH is treated as a server timestamp in
 * seconds, saved as the "Date" preference, and followed by a GetEntitlement call whose data is
 * parsed into m_ief. The expiry result then decides whether an existing shelf row is updated, a
 * new one is inserted and downloaded, or an error status is returned. m_ipef, m_ief and Revoked
 * are shared between these steps, so the helpers that read them work only after doInBackground has
 * set them.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.WindowManager;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.android.commons.task.ThreadLock;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.XML;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IefParserData;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;
import com.zendanor.ioffline.security.DateUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BackgroundProcess {
	private Context m_context;

	/**
	 * Joins content pack, bk and biv into the single value stored in the pending_download_url
	 * preferences.
	 */
	private String seperator = "@";
	/**
	 * Joins the item system ID and the numeric format type into a shelf item ID, so ID "123" with
	 * an epub becomes "123_" followed by ShelfItem.TYPE_EPUB.
	 */
	private static final String APPEND_STRING = "_";
	public static final String m_UUID_PERSISTENCE = "uuid";
	private PersistentStorage m_urlpersist;
	private SharedPreferences m_PrefName;
	/**
	 * Pre-entitlement parsed from the input of the latest doInBackground call; getBookId and
	 * setShelfItems read it, so that call must come first.
	 */
	private IpcPreEntitlement m_ipef = null;

	/**
	 * Entitlement data parsed from the GetEntitlement reply; null until a reply with an empty
	 * errorCode has been handled.
	 */
	private IefParserData m_ief = null;

	public boolean isAlreadyAvailable = false;

	private IWebService m_Entitlement = null;

	/**
	 * Preferences named pending_download_url, keyed by shelf item ID.
	 */
	private SharedPreferences mDownloadUrlPreferences;

	ServiceClient bookstoreClient;
	/**
	 * Status of the latest step in doInBackground: a web service code, a server timestamp, an
	 * expiry result or "processed"; getWebServiceStatus returns it.
	 */
	private String Revoked;
	public static final String EXPIRED = "expired";
	public static final String NOT_EXPIRED = "not expired";
	public static final String EXPIRED_TODAY = "expired today";
	private GoogleVersionPreferences mAppVersionPreferences;

	private Long daysBetweenDates(final Calendar calendarDate,
			final Calendar thisTime) {
		return DateUtility.daysBetweenDates(calendarDate, thisTime);
	}

	/**
	 * Copies the dialog window's current attributes and changes only width and height to
	 * WRAP_CONTENT, leaving the rest as they were.
	 */
	private static void doKeepDialog(final Dialog dialog) {
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Gives EXPIRED when the server date is later than the expiry, EXPIRED_TODAY when it is
	 * earlier by fewer than 2 days as counted by DateUtility, and NOT_EXPIRED when it is further
	 * ahead. Equal instants give null, and a null input gives NOT_EXPIRED. For example, a server
	 * date one day before expiry yields EXPIRED_TODAY if DateUtility counts 1 day.
	 */
	private String findExpired(final String preferenceDateString,
			final Date expireDate) throws ParseException {

		Logger.debug(getClass(), "server date is ::" + preferenceDateString
				+ " Expiry date is" + expireDate.toLocaleString());

		if (preferenceDateString != null && expireDate != null) {
			// Both calendars use the default time zone, and after and before compare full
			// instants, not just the day.
			final Date preferenceDate = parseDate(preferenceDateString);
			final Calendar expireDatecal = Calendar.getInstance();
			expireDatecal.setTime(expireDate);
			final Calendar preferenceDateCal = Calendar.getInstance();
			preferenceDateCal.setTime(preferenceDate);

			Logger.debug(getClass(), "preferenceDateString date is  "
					+ preferenceDate + "expire date is " + expireDate);
			if (preferenceDateCal.after(expireDatecal)) {
				return EXPIRED;
			} else if (preferenceDateCal.before(expireDatecal)) {
				if (daysBetweenDates(preferenceDateCal, expireDatecal) < 2) {
					return EXPIRED_TODAY;
				} else {
					return NOT_EXPIRED;
				}
			}

			return null;
		} else {
			return NOT_EXPIRED;
		}
	}

	/**
	 * The type comes from m_ipef's format, so m_ipef must be set; "pdf" maps to TYPE_PDF and every
	 * other format, including "ARTICLE", to TYPE_EPUB.
	 */
	private String getBookId(final String itemSystemID, final String itemFormat) {
		int itemtype;
		if (m_ipef.getItemFormat().equals("pdf")) {
			itemtype = ShelfItem.TYPE_PDF;
		} else {
			itemtype = ShelfItem.TYPE_EPUB;
		}

		return itemSystemID + APPEND_STRING + itemtype;
	}

	/**
	 * Returns whichever is later, the current time or the stored "Date" preference, both in the
	 * dd-MM-yy|HH:mm|z form. The current time is formatted and reparsed, so it is cut to the
	 * minute before comparing; if either string fails to parse the result is null.
	 */
	private String getComparedCurrentDate() {
		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd-MM-yy|HH:mm|z");

		final Calendar Cal = Calendar.getInstance();
		final String formattedDate = dateFormat.format(Cal.getTime());

		final String prefDate = m_urlpersist.createPreference("uuid")
				.getString("Date", "");
		int isDateAfter = 0;
		try {
			isDateAfter = dateFormat.parse(formattedDate).compareTo(
					dateFormat.parse(prefDate));
		} catch (final ParseException e) {
			e.printStackTrace();
			return null;
		}
		if (isDateAfter > 0) {
			return formattedDate;
		} else {
			return prefDate;
		}

	}

	/**
	 * Records where the book's content can be fetched: the key is the shelf item ID from
	 * setShelfItems and the value is contentPack@bk@biv. Nothing is written when the preferences
	 * are null.
	 */
	private void insertPendingBookUrls(final IefParserData ief) {

		if (mDownloadUrlPreferences != null) {
			final SharedPreferences.Editor mEditor = mDownloadUrlPreferences.edit();
			Log.e("BOOK_ID",
					getBookId(ief.getItemSystemID(), m_ipef.getItemFormat()));
			Log.e("BOOK_ID", ief.getItemContentPack() + seperator
					+ ief.getBk() + seperator + ief.getBiv());
			mEditor.putString(
					setShelfItems().getId(),
					ief.getItemContentPack() + seperator
							+ ief.getBk()
							+ seperator + ief.getBiv());

			mEditor.apply();

			mEditor.commit();

		}

	}

	/**
	 * Parses the same dd-MM-yy|HH:mm|z form used for the stored "Date" and throws ParseException
	 * on any other shape.
	 */
	private Date parseDate(final String dateStr) throws ParseException {
		final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
		final Date date = format.parse(dateStr);

		return date;

	}

	/**
	 * Builds a new, unsaved ShelfItem from m_ipef and m_ief, so both must be set. Download status
	 * 8 is one of the values insertDB treats as ready to download.
	 */
	private ShelfItem setShelfItems() {
		final ShelfItem mshelfItem = new ShelfItem();

		mshelfItem.setId(getBookId(m_ipef.getItemSystemID(),
				m_ipef.getItemFormat()));
		mshelfItem.setAccountId(Integer.toString(0));
		mshelfItem.setName(m_ief.getItemName());
		mshelfItem.setDescription(m_ief.getItemDescription());
		if (m_ipef.getItemFormat().equals("pdf")) {
			mshelfItem.setFormat(ShelfItem.TYPE_PDF);
		} else {
			mshelfItem.setFormat(ShelfItem.TYPE_EPUB);
		}
		mshelfItem.setDownloadStatus(8);
		mshelfItem.setThumbImageDownloadURL(m_ief.getItemCoverArtURL());
		mshelfItem.setMediumImageDownloadURL(m_ief.getItemCoverArtURL());
		mshelfItem.setFileSize(Integer.toString((int) Math.random()));
		mshelfItem.setAuthor("");
		mshelfItem.setSubscriptionStartDate("NA");
		mshelfItem.setSubscriptionEndDate(m_ief.getExpires());
		mshelfItem.setReadCount(0);
		mshelfItem.setLastReadPage(0);
		mshelfItem.setLastReadPercent(0f);
		mshelfItem.setLastViewedDate(mshelfItem.getLastViewedDate());
		mshelfItem.setUserRating(0);
		mshelfItem.setRating(0);
		mshelfItem.setUserId(m_ipef.getInfo1());
		mshelfItem.setSiteId(m_ipef.getItemSiteID());
		mshelfItem.setInstitutionID(m_ipef.getInfo2());
		mshelfItem.setUniqueKey(m_ipef.getNonce());
		mshelfItem.setEntitlementUrl(m_ipef.getEntitlementEndPoint());
		mshelfItem.setServerUrl(m_ipef.getPortalEndPoint());
		mshelfItem.setMediumImageURI((mshelfItem.getThumbImageURI()));
		mshelfItem.setThumbImageURI((mshelfItem.getThumbImageURI()));
		mshelfItem.setBookStorageUri(mshelfItem.getBookStorageUri());

		// A missing info6 counts as CP; any value other than CP or CP-USER leaves the book type at
		// the ShelfItem default.
		if (m_ipef.getInfo6() == null || m_ipef.getInfo6().equals("CP")) {
			Logger.debug(getClass(), "Book type is cp user");

			mshelfItem.setBookType(ShelfItem.BOOK_TYPE_CP);
		} else if (m_ipef.getInfo6().equals("CP-USER")) {
			Logger.debug(getClass(), "Book type is cp");

			mshelfItem.setBookType(ShelfItem.BOOK_TYPE_CP_USER);

		}

		// Both book formats get item type 1; other formats keep the default.
		if (m_ipef.getItemFormat().equals("pdf")) {
			mshelfItem.setItemType(1);
		} else if (m_ipef.getItemFormat().equals("epub")) {
			mshelfItem.setItemType(1);

		}

		return mshelfItem;
	}

	/**
	 * Treats timeStamp as seconds since the epoch, so "1700000000" becomes 1700000000000 ms. It
	 * stores the formatted value as the "Date" preference when none exists or when it differs from
	 * the stored one. Any failure, such as a non-numeric status, is printed and skipped, and the
	 * method still returns getComparedCurrentDate().
	 */
	private String timeStampToDate(final String timeStamp) {
		final SimpleDateFormat formatter = new SimpleDateFormat(
				"dd-MM-yy|HH:mm|z");
		try {

			final Long l = Long.valueOf(timeStamp);
			final Date stamp = new Date(l * 1000);

			if (!m_urlpersist.isAvailable(BackgroundProcess.m_UUID_PERSISTENCE,
					"Date")) {
				m_PrefName = m_urlpersist
						.createPreference(BackgroundProcess.m_UUID_PERSISTENCE);
				m_urlpersist.insertSinglePersist(m_PrefName.edit(), "Date",
						formatter.format(stamp));
			} else {
				// isDateAreSameInPref returns true when the value differs from the stored one, so
				// the write happens only on a change.
				final boolean same = isDateAreSameInPref(formatter
						.format(stamp));
				if (same) {
					m_PrefName = m_urlpersist
							.createPreference(BackgroundProcess.m_UUID_PERSISTENCE);
					m_urlpersist.insertSinglePersist(m_PrefName.edit(), "Date",
							formatter.format(stamp));
				}

			}

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return getComparedCurrentDate();

	}

	private void updateSettingsDB() {
		bookstoreClient.updateSettingsDB();
	}

	/**
	 * The Context must reach shared preferences and system services; insertDB also uses it to show
	 * dialogs and send broadcasts.
	 */
	public BackgroundProcess(final Context context) {

		mDownloadUrlPreferences = context.getSharedPreferences(
				"pending_download_url", Context.MODE_PRIVATE);
		m_context = context;
		m_urlpersist = PersistentStorage.newInstance(m_context);
		mAppVersionPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(m_context);
		bookstoreClient = BookstoreClient.getInstance(m_context);

	}

	// this method used to check the network
	boolean isNetworkAvailable() {
		// True only for an active network that is connected or connecting; a null network or any
		// exception gives false.
		boolean availableStatus = false;
		try {
			final ConnectivityManager connectivityManager = (ConnectivityManager) m_context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			availableStatus = networkInfo != null
					&& networkInfo.isConnectedOrConnecting();

		} catch (final Exception e) {
			e.printStackTrace();
			availableStatus = false;
		}
		return availableStatus;

	}

	/**
	 * Does the webservice related operations
	 * (UUID,Registration,Verification,Entitlement)
	 * 
	 * @param ipefStr
	 *            -is IPC-preEntilement which is parsed xml data
	 * @return the resulting web service status
	 */

	public synchronized String doInBackground(final String ipefStr) {

		// Each call replaces the shared parsed state; synchronized keeps concurrent calls on one
		// instance from mixing m_ipef, m_ief and Revoked.
		m_ipef = new IpcPreEntitlement(ipefStr);

		m_Entitlement = new GetEntitlement(m_context, m_ipef);

		// Stores login level 2, the info1 auth string and the info2 institution ID both in the
		// client's settings and in local storage; any failure is printed and the sequence
		// continues.
		try {
			bookstoreClient.getSetting().put("loginlevel", "2");
			StorageFactory.getInstance(m_context).getStorage()
					.addSetting("loginlevel", "2");
			final String authenticationDetails = m_ipef.getInfo1();
			m_ipef.getInfo2();
			bookstoreClient.add_auth_settings(authenticationDetails);
			bookstoreClient.getSetting().put("AuthSettings",
					authenticationDetails);
			bookstoreClient.getSetting().put("institutionID",
					m_ipef.getInfo2());

			StorageFactory.getInstance(m_context).getStorage()
					.addSetting("institutionID", m_ipef.getInfo2());

		} catch (final Exception e) {
			e.printStackTrace();
		}

		// Registration runs only when no UUID is stored. It also records the current app version
		// and app ID so that later runs can detect an upgrade.
		if (!m_urlpersist.isAvailable(BackgroundProcess.m_UUID_PERSISTENCE,
				"UUID")) {

			Logger.debug(getClass(), "Register:: webservice");
			// call for register
			Revoked = new Register(m_context, m_ipef).doWebService();
			mAppVersionPreferences.setCurrentAppVersion(mAppVersionPreferences
					.getGoogleAppVersion());
			mAppVersionPreferences.setOldAppId(IWebService.ipc_Constants
					.get("appId"));

		}

		Logger.debug(getClass(),
				"Revoked status after registration is ::--> " + Revoked);

		// ES_1006 right after registration ends the sequence before verification.
		if (Revoked != null && Revoked.equals("ES_1006")) {

			return Revoked;
		}

		Revoked = new Verification(m_context, m_ipef).doWebService();

		Logger.debug(getClass(),
				"Revoked status after verification is::--> " + Revoked);

		// Upgrade runs only when verification gives ES_1006, a UUID is stored and the recorded app
		// version is lower than the current one; its result replaces the verification status.
		if (m_urlpersist.isAvailable("uuid", "UUID")) {

			if (Revoked != null
					&& Revoked
							.equals("ES_1006")) {
				if (mAppVersionPreferences.getCurrentAppVersion() < mAppVersionPreferences
						.getGoogleAppVersion()) {
					Logger.debug(getClass(),
							"onVersionChange:: upgrade app webservice call");

					Revoked = new Upgrade(m_context, m_ipef).doWebService();

					mAppVersionPreferences
							.setCurrentAppVersion(mAppVersionPreferences
									.getGoogleAppVersion());
					mAppVersionPreferences.setOldAppId(IWebService.ipc_Constants
							.get("appId"));
				}

			}

		}

		// this revoked return us the timestamp which u need to compare with your
		// preference and it depends on that
		if (Revoked.equals("ES_1006") || Revoked.equals("END_PORTEL_MISMATCH")) {
			if (Revoked.equals("END_PORTEL_MISMATCH")) {
				Logger.debug(getClass(), "exit.. END_PORTEL_MISMATCH ");
				Revoked = "END_PORTEL_MISMATCH";

			}

			return Revoked;
		}
		String serverstamp = null;
		try {
			// Saves the server timestamp and keeps the later of it and the current time for the
			// expiry checks. A null result is treated by findExpired as NOT_EXPIRED.
			serverstamp = timeStampToDate(Revoked);
			m_Entitlement.doWebService();
			// Goes on only when a reply was read and its errorCode is empty; otherwise the
			// timestamp status is returned unchanged.
			if (m_Entitlement.readServerResponse() != null &&
					m_Entitlement.readServerResponse().get("errorCode").equals("")) {

               // The reply's data object is turned into XML and wrapped in an ipcPreEntitlement
               // root so that IefParserData can parse it.
               String processedEntitlementXml ="<ipcPreEntitlement>" +XML.toString(m_Entitlement.readServerResponse().get("data")) +"</ipcPreEntitlement>";

				m_ief = new IefParserData(processedEntitlementXml);


				Log.e("m_ief", "");

				StorageFactory.getInstance(m_context).getStorage();

				setShelfItems().getEntitlementUrl();
				setShelfItems().getId();
				setShelfItems().getSiteId();

				// First expiry check, against the entitlement's expiry; the insert path below
				// keeps this result as the returned status.
				Revoked = findExpired(serverstamp,
						parseDate(m_ief.getExpires()));
				Logger.debug(getClass(),
						"Revoked status after expiry check  ::--> " + Revoked);
				String resIemCP = null;
				if (m_ief != null) {
					resIemCP = m_ief.getItemContentPack();
				}

				// the row's whole id (the client's lookup drops the "_<format>" that this row keeps)
				final ShelfItem books = StorageFactory.getInstance(m_context).getStorage()
						.getBookshelfItemFromBookshelfTable(getBookId(
								m_ipef.getItemSystemID(), m_ipef.getItemFormat()));

				Logger.debug(getClass(), "library book " + (books == null));
				// An existing row is updated when info6 is null, CP or CP-USER, or when its stored
				// book type is 13 or 16. A row found outside these cases falls through, and
				// Revoked is returned.
				if (m_ipef != null
						&& books != null
						&& (books != null)
						&& (m_ipef.getInfo6() == null
								|| (m_ipef.getInfo6().equals("CP")
										|| m_ipef.getInfo6().equals("CP-USER")) ||
								books.getBookType() == 13
								   || books.getBookType() == 16)){




					String info6 = m_ipef.getInfo6();
					// CP-USER marks the row as type 16 and sets its user ID; format matching here
					// ignores case, unlike the branch below.
					if (info6 != null
							&& info6.equals("CP-USER")) {


						Logger.debug(getClass(), "Book type is cp user");
						books.setBookType(16);
						books.setUserId(m_ipef.getInfo1());
						books.setAccountId(Integer.toString(0));
						books.setSubscriptionEndDate(m_ief.getExpires());

						if (m_ipef.getItemFormat().equalsIgnoreCase(
								"epub")
								|| m_ipef.getItemFormat().equalsIgnoreCase(
										"pdf")) {
							books.setProductType("BOOK");
							books.setItemType(1);

						} else if (m_ipef.getItemFormat()
								.equalsIgnoreCase(
										"ARTICLE")) {
							books.setProductType("ARTICLE");
							books.setItemType(20);

						} else {
							books.setProductType("");
						}

						insertPendingBookUrls(m_ief);
						bookstoreClient.updateBooksTable(books);


					} else {
						Logger.debug(getClass(), "33 library book " + (books == null));

						// Every other case marks the row as type 13 and leaves its user ID as
						// stored.
						books.setBookType(13);
						books.setAccountId(Integer.toString(0));
						books.setSubscriptionEndDate(m_ief.getExpires());
						if (m_ipef.getItemFormat().equals("epub")
								|| m_ipef.getItemFormat().equals("pdf")) {
							books.setProductType("BOOK");
							books.setItemType(1);

						} else if (m_ipef.getItemFormat().equals("ARTICLE")) {
							books.setProductType("ARTICLE");
							books.setItemType(20);

						} else {
							books.setProductType("");
						}
						bookstoreClient.updateBooksTable(books);
						insertPendingBookUrls(m_ief);
					}


					// Checks again against the end date just written, which equals the entitlement
					// expiry; an expired book still reports "processed".
					final String status = findExpired(serverstamp,
							parseDate(books.getSubscriptionEndDate()));
					if (status.equals(EXPIRED)) {

						if (books.getBookType() != 11) {

							books.setSubscriptionEndDate(m_ief.getExpires());
							bookstoreClient.updateBooksTable(books);

						}

						Revoked = "processed";
						return "processed";

					} else {
						if (status.equals(EXPIRED_TODAY)) {
							Revoked = EXPIRED_TODAY;
							return EXPIRED_TODAY;
						} else {
							Revoked = "processed";
							return "processed";
						}
					}

				} else if (books == null && !Revoked.equals(EXPIRED) && (resIemCP != null)) {

					// A missing row with an unexpired entitlement and a content pack is inserted
					// under the shared ThreadLock lock, and then its fetch details are saved.
					synchronized (ThreadLock.getLock()) {

						insertDB();
					}
					insertPendingBookUrls(m_ief);

				} else if (books == null && resIemCP == null) {
					// No row and no content pack means there is nothing to download.
					Revoked = "Url_Not_Proper";
					return "Url_Not_Proper";

				}

			}
		} catch (final ParseException e) {

			// Parse and JSON errors are printed, and the status last held in Revoked is returned.
			e.printStackTrace();
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		return Revoked;
	}

	public String getWebServiceStatus() {

		return Revoked;
	}

	/**
	 * Adds the book built by setShelfItems; a positive row ID means it was inserted. Its status 8
	 * falls within 6, 7 or 8, so a download starts when a network is available and an alert is
	 * shown otherwise. The client's settings are updated after any successful insert.
	 */
	public void insertDB() {

		final ShelfItem items = setShelfItems();

		final long id = bookstoreClient.addBookshelfBook(items);
		if (id > 0) {
			if (items.getDownloadStatus() == 7
					|| items.getDownloadStatus() == 8
					|| items.getDownloadStatus() == 6) {
				// check for network and then download
				if (!isNetworkAvailable()) {

					showAlert(m_context.getResources().getString(R.string.network_not_available),
							m_context.getResources().getString(R.string.network));
				} else {



					// The broadcast is limited to this app's package and carries the ShelfItem;
					// the row's download status is then set to 5.
					final Intent downloadIntent = new Intent(
							"com.zendanor.ebindia.android.bookstore.downloadbook");
					downloadIntent.setPackage(m_context
							.getPackageName());
					downloadIntent.putExtra("book.id", items);
					m_context.sendBroadcast(downloadIntent);


					StorageFactory
							.getInstance(m_context).getStorage()
							.updateDownloadStatus(items.getId(),
									5,
									0, null);
					final HashMap<String, Object> params = new HashMap<String, Object>();

					params.put("BOOK_ID",
							items.getId());

				}

			}
			updateSettingsDB();
		}

	}

	/**
	 * Returns true when the given date string differs from the stored "Date" preference; a null
	 * argument throws.
	 */
	public boolean isDateAreSameInPref(final String serverstamp) {
		return !serverstamp.equals(m_urlpersist
				.getPersistValue(
						m_urlpersist
								.createPreference(BackgroundProcess.m_UUID_PERSISTENCE),
						"Date"));

	}

	/**
	 * Shows a non-cancelable alert whose one OK button only dismisses it; m_context must be able
	 * to host a dialog.
	 */
	public void showAlert(final String message, final String title) {
		doKeepDialog(new AlertDialog.Builder(m_context)
				.setIcon(R.drawable.ic_dialog_alert).setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {

						dialog.dismiss();
					}
				}).setCancelable(false).show());

	}

}
