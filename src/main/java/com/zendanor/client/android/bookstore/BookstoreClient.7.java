package com.zendanor.client.android.bookstore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bookstore.webservice.parser.Mybookshelf;
import com.zendanor.client.android.bookstore.webservice.parser.SyncCatlog;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class BookstoreClient implements ServiceClient {

	private static ServiceClient instance;
 	private Storage storage;
	private Map<String, String> settings;
	private String host;
	private Context context;
	private String devicelocalId;


	private AuthSettings auth;

	private String serverURL;
	private JSONParser jParser;
	private JSONParser jsonParser;

	public static String uId = "uid";
	public static String name="name";
	public static String email="email";
	public static String Elan_ID="elanID";
	public String username;

	private GoogleVersionPreferences mGooglePreferences;
	private GoogleVersionPreferences mVersionPreferences;
	/**
	 * Keys for the per-type sync timestamps. Logout writes them with an "@" suffix.
	 */
	private static String ONLINE_SYNC_TIMESTAMP_BOOKMARK = "onlineBookmarkSyncTimeStamp";
	private static String OFFLINE_SYNC_TIMESTAMP_BOOKMARK = "offlineBookmarkSyncTimeStamp";
	private static String ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "onlineHilitesSyncTimeStamp";
	private static String OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES = "offlineHilitesSyncTimeStamp";
	private static String ONLINE_SYNC_PDF_TIMESTAMP_NOTES = "onlineNotesSyncPdfTimeStamp";
	private static String OFFLINE_SYNC_PDF_TIMESTAMP_NOTES = "offlineNotesSyncPdfTimeStamp";

	private static String request;
	private Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
	private Intent loadBookshelfIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.bookshelf");
	private DownloadBookQueue basket;
	private boolean isSyncInProgress;


	@Override
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public void logout() throws BookstoreException {
		// Local data is cleared only when deregistration succeeds. Otherwise logout changes
		// nothing.
		boolean logoutstatus = deRegister();
		if (logoutstatus) {

			if (storage.getBackup() != null)
				storage.getBackup().clear();

			if (basket != null) {
				if (!basket.concurrentQueue.isEmpty()) {
					for (String book : basket.concurrentQueue) {
						String loginlevel = getSetting().get("loginlevel");
						Log.v("Loginlevel storeclient", "" + loginlevel);
						// At login levels 2 and 3, queued downloads are kept. At any other
						// non-null level each queued book is dropped, and if it is at the head of
						// the queue the running download is stopped first.
						if (loginlevel != null && !(loginlevel.equals("2") || loginlevel.equals("3"))) {
							if (basket.concurrentQueue.peek().equals(book)) {
								basket.setStop(true, true);
							}
							basket.concurrentQueue.remove(book);

						}
					}
				}
				// Stops a download that is still running once nothing is left queued.
				if (basket.concurrentQueue.isEmpty() && basket.isRunning()) {
					basket.setStop(true, true);
				}
			}
			storage.deleteSetting("AuthSettings");
			storage.deleteBookshelfItems();
			storage.deletePrintStatusDB();
			storage.deleteBookshelfToJournalDB();
			storage.deleteArticleInfoDB();
			storage.deleteFavArticleInfo();
			settings.put("AuthSettings", null);
			settings.put("app.catlogs.syncanchor", null);
			storage.deleteSetting("app.bookshelf.syncanchor");
			storage.deleteSetting("app.catlogs.syncanchor");
			mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
			String userId = mGooglePreferences.getuId();
			mGooglePreferences.setInsightsSiteId("");
			mGooglePreferences.setInsightsTenantId("");
			// Clearing the root of the first external files directory may fail, so it is guarded.
			// The per-user deletes below still run.
			try {
				deleteFiles(context.getExternalFilesDirs(null)[0].getAbsolutePath()+"/");
			} catch (Exception e) {
				e.printStackTrace();
			}
			deleteFiles(context.getExternalFilesDir(null )+"/book/"+userId);
			deleteFiles(context.getExternalFilesDir(null )+"/Android/data/com.zendanor.elsapac.android.ebookstore/book/"+userId);
			deleteFiles(context.getExternalFilesDir(null )+"/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks/"+userId+".pdf");

			// Sync timestamps are stored under the key plus "@" and reset to "0", so the next sync
			// starts over.
			mVersionPreferences.setOnlineBookmarkTimestamp(ONLINE_SYNC_TIMESTAMP_BOOKMARK + "@", "0");
			mVersionPreferences.setOfflineBookmarkTimestamp(OFFLINE_SYNC_TIMESTAMP_BOOKMARK + "@", "0");
			mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@","0");
			mVersionPreferences.setOnlineHilitesTimestamp(OFFLINE_SYNC_TIMESTAMP_HIGHLIGHTES + "@","0");
			mVersionPreferences.setOnlineHilitesTimestamp(ONLINE_SYNC_PDF_TIMESTAMP_NOTES + "@","0");
			mVersionPreferences.setOnlineHilitesTimestamp(OFFLINE_SYNC_PDF_TIMESTAMP_NOTES + "@","0");



			// Sent last so listeners see the state after everything has been cleared.
			context.sendBroadcast(refreshIntent);
		}
	}

	String buildXmlUrl(String name) {
		return getServerUrl() + File.separator + name + ".xml";
	}

	@Override
	public void makeOpenIDAuthRequest(String openIDAuthData) throws BookstoreException {
		JSONObject requestObject;

		try {
			requestObject = new JSONObject(openIDAuthData);
			// getString throws when a key is missing, and any such failure reaches the caller as a
			// BookstoreException. These fields are static, so every instance sees the last
			// signed-in user.
			uId = requestObject.getString("user_id");
			Log.d("volley++++", "uid1----" + uId);

			name = requestObject.getString("name");
			Log.d("volley++++", "name----" + name);

			email = requestObject.getString("email");
			Log.d("volley++++", "email----" + email);

			username = requestObject.getString("preferred_username");
			Log.d("volley++++", "username-----" + username);

			JSONObject custom_attributes = requestObject.getJSONObject("custom_attributes");
			Elan_ID = custom_attributes.getString("Elan_ID");
			Log.d("volley++++", "Elan_ID----" + Elan_ID);
			Log.d("volley++++", "uid----" + uId);

			SharedPreferences themePrefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = themePrefs.edit();

			editor.putString("",name);
			editor.putString("email",email);
			editor.putString("Elan_ID",Elan_ID);
			editor.putString("user_id",uId);
			editor.putString("username",username);
			editor.apply();
			Log.d("sharedvalue", "sharedvalue" + themePrefs.getString(Elan_ID, ""));
			Log.d("sharedvalue", "sharedvalue" + themePrefs.getString("", ""));

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", uId);
			jsonObject.put("elanId", Elan_ID);
			jsonObject.put("name", name);
			jsonObject.put("email", email);
			jsonObject.put("username", username);
			PostRequest post = new PostRequest(host + "/webcall/getippuserid", jsonObject, null);
			ByteArrayOutputStream out = post.execute();

			Log.d("volley++++", "result----" + out);


			// A null response leaves the method without storing anything and without raising an
			// error.
			if (out != null) {
				JSONObject json = new JSONObject(out.toString());

				// The server reports its status in "e". A revoked device goes to the deauthorize
				// receiver by explicit component, and no auth settings are stored.
				if (json.getString("e").contains("device_revoked")){

					Intent intent = new Intent();
					intent.setAction("deauthorize");
					intent.setComponent(new ComponentName(context.getPackageName(),"com.zendanor.client.android.bookstore.activity.DeauthorizeReceiver"));
					context.sendBroadcast(intent);

				}else if (json.getString("e").contains("device_limit_exceeded")){
					// This is caught by the catch below and rethrown with the same message, so
					// callers still see the device-limit text.
					throw new BookstoreException(context.getResources().getString(R.string.max_device_limit_exceeded));
				}else {

					System.out.println("Before ParserLoginResponse in  BookstoreClient");
					auth = jParser.parserLoginResponse1(out.toString());
					System.out.println("after ParserLoginResponse in  BookstoreClient");


					// check local settings for previous logins and store
					if (settings.get("AuthSettings") == null) {
						System.out.println("Inside ParserLoginResponse in  BookstoreClient");
						String uid = auth.getuId();
						settings.put("AuthSettings", uid);
						storage.addSetting("AuthSettings", uid);
						System.out.println("Inside ParserLoginResponse in  BookstoreClient");

					} else {

						storage.deleteSetting("AuthSettings");
						String uid = auth.getuId();
						settings.put("AuthSettings", uid);
						storage.addSetting("AuthSettings", uid);

					}

					// This extra stays on the shared refresh intent, so every later broadcast of
					// it, including logout and sync refreshes, carries "login".
					refreshIntent.putExtra("login", true);
					mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
					// The new uid is saved before the previous-user check and before the previous
					// uid is read, and the old user's data is cleared before the bookshelf loads
					// and syncs.
					mGooglePreferences.setuId(auth.getuId());


					int isPrevious = isPreviousUser(auth.getuId());
					String previousId = mGooglePreferences.getPreviousUId();

					deletePreviousUserData(isPrevious,previousId);


					context.sendBroadcast(loadBookshelfIntent);
					doSync(null);
				}

			}


		} catch (Exception ex) {
			ex.printStackTrace();
			throw new BookstoreException(ex.getMessage());
		}
	}

	@Override
	public void manualBookShelfSync(SyncListener listener) throws BookstoreException {
		try {
			String loginLevel = getSetting().get("loginlevel");
			// Only login level "1" syncs the bookshelf. Other levels just log and return.
			if(loginLevel.equals("1")){


				if(listener != null)
					listener.receivingItems(0, 0, "Syncing Bookshef...");

				String bookShelfUrl = serverURL + "/mybookshelf";

				String lastSyncAnchor = null;
				String nextSyncAnchor;


				if (this.storage.getSettings("app.bookshelf.syncanchor") != null)
					lastSyncAnchor = storage.getSettings("app.bookshelf.syncanchor").get("app.bookshelf.syncanchor");

				JSONObject jsonRequestObject = getJSONRequestObject();
				PostRequest post = new PostRequest(bookShelfUrl, jsonRequestObject ,null) ;
				ByteArrayOutputStream out = post.execute();
				Mybookshelf myBookshelfs = jParser.parserMyBookshelf(out.toString());
				nextSyncAnchor = myBookshelfs.getSyncAnchor();

				List<ShelfItem> bookList = myBookshelfs.getBooklist();
				Set<String> bookshelfDeleteList = null;


				// For each removed book, the download status is reset to 0 before its row is
				// deleted. Any failure here is swallowed so the new books below are still stored.
				try {
					bookshelfDeleteList = jParser.parsemybookfordelete(out.toString());
					if (bookshelfDeleteList.size() > 0) {
						for (String bookshelfBookTobeDeleted : bookshelfDeleteList) {

							ShelfItem book = storage.getBookshelfItem("" + bookshelfBookTobeDeleted);
							book.setDownloadStatus(0);
							this.storage.updateBookshelfBook(book);
							storage.updateDownloadStatus(book.getId(), 0, 0, null);
							storage.deleteBookshelfBook("" + bookshelfBookTobeDeleted);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				this.storage.addBookshelfBooks(bookList);

				// Update if an anchor was already stored, otherwise create it, so the setting row
				// exists exactly once.
				if (lastSyncAnchor != null)
					storage.updateSetting("app.bookshelf.syncanchor", nextSyncAnchor);
				else
					storage.addSetting("app.bookshelf.syncanchor", nextSyncAnchor);

				try {
					// This local intent shadows the field. The field intent is broadcast again
					// afterwards.
					Intent refreshIntent = new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui");
					refreshIntent.putExtra("refresh", "refreshupdate");
					context.sendBroadcast(refreshIntent);

				} catch (Exception e2) {
					e2.printStackTrace();
				}
				context.sendBroadcast(refreshIntent);

			} else {
				Log.d("TAG - ", "Institution CP flow");
			}




		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		}
	}

	@Override
	public void manualCatalogSync(SyncListener listener) throws BookstoreException {

		if(listener != null)
			listener.receivingItems(0, 0, "Syncing Catalog...");


		mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

		String catalogUrl = serverURL +"/synccatalogue";

		String lastSyncAnchor = null;
		String nextSyncAnchor;
		int totalCount = 0;
		int startIndex = 0;
		int receivedCount = 0;

		lastSyncAnchor = settings.get("app.catlogs.syncanchor");
		// With no stored anchor and the migration flag unset, paging resumes after the catalogue
		// rows already stored. With the flag set, paging starts at 0 and the flag is cleared so
		// this happens only once.
		if (lastSyncAnchor == null)
		{
			if (!mGooglePreferences.getCatalogMigration())
				startIndex = (int) this.storage.getCatalogsCount();
			else
			{
				mGooglePreferences.setCatalogsMigration(false);
			}

		}

		// Pages through the catalogue until a page comes back empty or the running total reaches
		// the server's total. The first page asks for 20 items; later pages ask for four times the
		// start index, so a start of 20 asks for 80 and a start of 100 asks for 400.
		while (true) {
			try {
				JSONObject jsonRequestObject;
				jsonRequestObject = new JSONObject();
				jsonRequestObject.put("lastUpdated", lastSyncAnchor);
				jsonRequestObject.put("startIndex", startIndex);
				if (startIndex == 0)
					jsonRequestObject.put("count", 20);
				else
					jsonRequestObject.put("count", 4 * startIndex);



				PostRequest post = new PostRequest(catalogUrl, jsonRequestObject, null);
				ByteArrayOutputStream out = post.execute();

				SyncCatlog obj = jParser.parserSyncCatalogue(out.toString());

				nextSyncAnchor = obj.getSyncAnchor();
				Log.e("Json", "jsonparser catalog totalcount=" + totalCount);
				// The total is taken from the first response that reports a positive count and
				// then kept for the rest of the loop.
				if(totalCount<=0)
					totalCount = obj.getTotalCount();
				Log.e("Json", "jsonparser catalog totalcount2=" + totalCount);
				List<CatalogItem> items = obj.getBooklist();
				int count = items.size();
				Log.e("Json", "jsonparser catalog book count=" + count);
				if(count==0)
				{
					Log.e("Json", "jsonparser catalog receviec count=" + receivedCount);
					break;
				}

				storage.getAllSettings();
				this.storage.addCatlogBooks(items);


				receivedCount = receivedCount + count;
				System.out.println("startIndex********"+receivedCount);

				if(listener != null)
					listener.receivingItems(totalCount, receivedCount, "Syncing Catalogue ...");
			} catch (JSONException e) {
				e.printStackTrace();
				throw new BookstoreException("Server Error");
			} catch (PlatformException e) {
				e.printStackTrace();
				throw new BookstoreException("Server Error");
			} finally {
				// Runs after every page, including one that throws, so the in-progress flag is
				// always cleared when this method leaves the loop.
				this.isSyncInProgress = false;
			}
			if (receivedCount == totalCount)
				break;
			// the next page starts after the items received so far
			startIndex = receivedCount;
		}


		// The anchor from the last page is written only after every page has been stored, both to
		// storage and to the in-memory settings map.
		Storage storage2 = this.storage;
		if (lastSyncAnchor != null)
			storage2.updateSetting("app.catlogs.syncanchor", nextSyncAnchor);
		else
			storage2.addSetting("app.catlogs.syncanchor", nextSyncAnchor);

		this.settings.put("app.catlogs.syncanchor", nextSyncAnchor);
		if (Logger.isDebugLevel())
			Logger.debug(getClass(), " next Sync Anchor" + nextSyncAnchor);

		Log.e("sync", "category  syncing");
		doSyncCategories(listener);
		context.sendBroadcast(refreshIntent);
	}

	long getLastUpdatedDate(String name) {
		long lastupdatedDate = this.storage.getLastUpdatedDate(name);
		return lastupdatedDate;
	}

	/**
	 * The caller owns the returned connection. Only a connect timeout of 8 seconds (8 * 1000 ms)
	 * is set.
	 */
	HttpURLConnection openXmlConnection(String name) throws IOException {
		URL url = new URL(buildXmlUrl(name));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(8 * 1000);
		conn.connect();
		return conn;
	}

	/**
	 * Errors are logged and swallowed, so callers get no signal that the print configuration
	 * failed.
	 */
	@Override
	public void offlinePrintPdf(ShelfItem book,String offlinePrintRequest) {
		try {

			Log.i("printtaskbeforeId-->1","offlinePrintPdf resposne="+offlinePrintRequest);
			JSONObject printReqObject =createPrintConfigurationReq(book,offlinePrintRequest);
			Log.i("printtaskbeforeId-->2","offlinePrintPdf resposne="+offlinePrintRequest);

			Log.i("printtask","offlinePrintPdf request="+printReqObject.toString());
			PostRequest printRequest = new PostRequest(host+"/api/v2.0/epub/getOfflinePrintConfiguration",printReqObject,null);

			Log.i("printtaskbeforeId-->3","offlinePrintPdf resposne="+offlinePrintRequest);
			ByteArrayOutputStream out = printRequest.execute();

			Log.i("printtask","offlinePrintPdf resposne="+out.toString());
			Log.i("printtaskbeforeId-->4","offlinePrintPdf resposne="+offlinePrintRequest);
			Log.i("printtaskbookid","offlinePrintPdf resposne="+book.getId());

			jsonParser.parsePrintConfiguration(out.toString(), true,instance,book.getId());

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PlatformException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void openProductPage(String url) {
		String urlString = url; // missing 'http://' will cause crashed

		if (!url.startsWith("http://") && !url.startsWith("https://"))
		{
			urlString = "http://" + url;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlString));
		context.startActivity(intent);
	}

	String getTestBooksDir() {
		String externalDir = context.getExternalFilesDir(null ) + File.separator +"testbooks";
		return externalDir;
	}

	@Override
	public void partialSync() throws BookstoreException {
		try {
			String bookShelfUrl = serverURL + "/mybookshelf";

			String lastSyncAnchor = null;
			String nextSyncAnchor;

			if (this.storage.getSettings("app.bookshelf.syncanchor") != null)
				lastSyncAnchor = storage.getSettings("app.bookshelf.syncanchor").get("app.bookshelf.syncanchor");

			JSONObject jsonRequestObject = getJSONRequestObject();
			if (Logger.isDebugLevel())
				Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + lastSyncAnchor);

			// With a stored anchor, the request carries an empty lastUpdated value. Without one,
			// the migration flag is cleared if it was set.
			if (lastSyncAnchor != null)
				jsonRequestObject.put("lastUpdated", "");
			else if (mGooglePreferences.getBookshelfsMigration())
				mGooglePreferences.setBookshelfsMigration(false);
			Log.e("Json object","bookshelf url "+bookShelfUrl);
			Log.e("Json object","json value:"+jsonRequestObject);
			PostRequest post = new PostRequest(bookShelfUrl,
					jsonRequestObject ,null);
			ByteArrayOutputStream out = post.execute();

			Log.e("json data of books ",out.toString());
			// parse myBookshelf
			Mybookshelf myBookshelfs = jParser.parserMyBookshelf(out
					.toString());
			nextSyncAnchor = myBookshelfs.getSyncAnchor();
			if (Logger.isDebugLevel())
				Log.d("multiuser", "New Sync Anchor from bookshelf:-" + lastSyncAnchor);
			List<ShelfItem> bookList = myBookshelfs.getBooklist();
			Set<String> bookshelfDeleteList = null;
			Log.e("book count","book count="+bookList.size());
			try {
				// Unlike the manual sync, this path only deletes rows and leaves download status
				// untouched. Parse failures are swallowed.
				bookshelfDeleteList = jParser.parsemybookfordelete(out.toString());
				if (bookshelfDeleteList.size() > 0) {
					for (String bookshelfBookTobeDeleted : bookshelfDeleteList) {
						this.storage.deleteBookshelfBook(""+bookshelfBookTobeDeleted);
					}
				}
				else{

					Log.e("remove","dno books to remove");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.storage.addBookshelfBooks(bookList);

			if (lastSyncAnchor != null)
				storage.updateSetting("app.bookshelf.syncanchor", nextSyncAnchor);
			else
				storage.addSetting("app.bookshelf.syncanchor", nextSyncAnchor);
			context.sendBroadcast(refreshIntent);

			Log.e("sync", "category  syncing");
			doSyncCategories(null);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			throw new BookstoreException("Server Error");
		}


	}



	public void recursivebookdownload() {

		new RecursiveBooksDownloadTask().execute(new Integer[] { 20, 0 });

	}

	/**
	 * Clears both copies of the auth setting, matching what login writes.
	 */
	@Override
	public void remove_auth_settings() {
		this.settings.put("AuthSettings", null);
		this.storage.deleteSetting("AuthSettings");
	}

	@Override
	public void resetCatalog() {
		storage.updateDownloadStatus();

	}

	@Override
	public void setDeviceId(String devId) {
		devicelocalId = devId;
	}


}
