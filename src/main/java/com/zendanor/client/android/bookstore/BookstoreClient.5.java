package com.zendanor.client.android.bookstore;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bookstore.webservice.parser.Mybookshelf;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.Account;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.client.platform.api.task.AES256Key;
import com.zendanor.client.platform.api.task.GetRequest;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class BookstoreClient implements ServiceClient {

	/**
	 * This action string is shared with the per-call intents below, so one receiver filter catches
	 * both.
	 */
	private Intent refreshIntent = new Intent(
			"com.zendanor.ebindia.android.bookstore.refresh.ui");
	private String serverURL;
	private String host;
	private Context context;
	private AuthSettings auth;
	private Storage storage;
	private boolean isSyncInProgress;
	private Map<String, String> settings;
	private GoogleVersionPreferences mGooglePreferences;
	private JSONParser jParser;

	@Override
	@SuppressWarnings("unchecked")
	public void doSyncInstitutionBooks(SyncListener listener)
			throws BookstoreException {
		try {
			// The sync runs only when loginlevel is exactly "1"; any other value returns without
			// contacting the server.
			if (!getSetting().get("loginlevel").equals("1")) {
				Log.d("TAG - ", "Institution CP");
				return;
			}
			if (listener != null) {
				listener.receivingItems(0, 0, "Syncing Institutionbooks ...");
			}
			String url = serverURL + "/mybookshelf";

			String syncAnchor = null;
			// The setting is read as a map keyed by the same name, and the anchor is the value
			// under that key.
			if (storage.getSettings("app.bookshelf.syncanchor") != null) {
				syncAnchor = (String) storage.getSettings(
						"app.bookshelf.syncanchor").get(
						"app.bookshelf.syncanchor");
			}

			JSONObject requestObject = getInstitutionJSONRequestObject();
			// Only one request is made, for 20 items starting at index 0, and no further pages are
			// fetched here.
			requestObject.put("count", "20");
			requestObject.put("startIndex", "0");
			if (Logger.isDebugLevel()) {
				Log.d("multiuser",
						"Last Sync Anchor from Institutionbooks sync:-"
								+ syncAnchor);
			}
			// The first sync has no anchor, so lastUpdated is left out of the request entirely.
			if (syncAnchor != null) {
				requestObject.put("lastUpdated", syncAnchor);
			}

			// The response buffer is turned into a String twice, once for the book list and once
			// for the delete list. Each conversion uses the platform default charset.
			ByteArrayOutputStream byteArrayOutputStream = new PostRequest(
					url, requestObject, null).execute();
			Mybookshelf mybookshelf = jParser
					.parseMyInstitutionBooks(byteArrayOutputStream.toString());

			String newSyncAnchor = mybookshelf.getSyncAnchor();
			if (Logger.isDebugLevel()) {
				Log.d("multiuser", "New Sync Anchor from bookshelf:-"
						+ newSyncAnchor);
			}

			List<ShelfItem> newBooks = mybookshelf.getBooklist();
			Log.d("BookstoreClient", "Books count - " + newBooks.size());

			// A failure while copying categories is only printed, so the sync still goes on to
			// apply deletions and add the new books.
			try {
				// copy the catalog categories onto the shelf books
				for (ShelfItem item : newBooks) {
					String categories = storage.getCategoriesFromCatalog(
							context, item.getId());
					storage.updateBookshelfCPBookCategory(categories,
							item.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Deletions are applied before the new books are added. A failure here is only printed
			// and does not stop the sync.
			try {
				Set<String> arraybookId = jParser
						.parsemybookfordelete(byteArrayOutputStream.toString());

				if (arraybookId.size() <= 0) {
					Log.e("remove", "dno books to remove");
				} else {
					for (String deletedBookId : arraybookId) {
						storage.deleteBookshelfBook("" + deletedBookId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The anchor is saved only after the books are stored, so a request or parse failure
			// before this point leaves the old anchor for the next sync.
			storage.addBookshelfBooks(newBooks);

			try {
				Intent intent = new Intent(
						"com.zendanor.ebindia.android.bookstore.refresh.ui");
				intent.putExtra("refresh", "refreshupdate");
				context.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An existing anchor means the setting is updated; when no anchor was read, the
			// setting is added instead.
			if (syncAnchor != null) {
				storage.updateSetting("app.bookshelf.syncanchor", newSyncAnchor);
			} else {
				storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
			}
			// Receivers of this action get two broadcasts per sync: one with the "refresh" extra
			// and this one without it.
			context.sendBroadcast(refreshIntent);
			doSyncCategories(listener);
			Log.e("sync", "category  syncing");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			throw new BookstoreException("Server Error");
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void doSyncMyBookShelf(SyncListener listener)
			throws BookstoreException {
		try {
			getInstance(context).getSetting().get("loginlevel");
			if (!getSetting().get("loginlevel").equals("1")) {
				Log.d("TAG - ", "CP Institution flow");
				return;
			}
			if (listener != null) {
				listener.receivingItems(0, 0, "Syncing Mybookshelf ...");
			}
			String url = serverURL + "/mybookshelf";

			String syncAnchor = null;
			if (storage.getSettings("app.bookshelf.syncanchor") != null) {
				syncAnchor = (String) storage.getSettings(
						"app.bookshelf.syncanchor").get(
						"app.bookshelf.syncanchor");
			}

			JSONObject requestObject = getJSONRequestObject();
			requestObject.put("count", "20");
			requestObject.put("startIndex", "0");
			if (Logger.isDebugLevel()) {
				Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-"
						+ syncAnchor);
			}
			if (syncAnchor != null) {
				requestObject.put("lastUpdated", "");
			}

			// In this class mGooglePreferences is assigned only by the article and issue methods,
			// so it can still be null here. The migration flag is cleared before the request,
			// whether or not the request succeeds.
			GoogleVersionPreferences googlePreferences = this.mGooglePreferences;
			if (googlePreferences != null
					&& googlePreferences.getBookshelfsMigration()) {
				this.mGooglePreferences.setBookshelfsMigration(false);
			}

			Log.v("Json object", "bookshelf url " + url);
			Log.v("Json object", "json value:" + requestObject);
			ByteArrayOutputStream byteArrayOutputStream = new PostRequest(
					url, requestObject, null).execute();
			Log.v("json data of books ", byteArrayOutputStream.toString());

			Mybookshelf mybookshelf = jParser
					.parserMyBookshelf(byteArrayOutputStream.toString());
			Log.v("resultstringbookshelf", String.valueOf(mybookshelf));

			String newSyncAnchor = mybookshelf.getSyncAnchor();
			if (Logger.isDebugLevel()) {
				Log.d("multiuser", "New Sync Anchor from bookshelf:-"
						+ newSyncAnchor);
			}

			List<ShelfItem> newBooks = mybookshelf.getBooklist();
			for (ShelfItem item : newBooks) {
				Log.d("BOOK NAME", item.getFileName());
			}
			Log.e("book count", "book count=" + newBooks.size());

			try {
				Set<String> arraybookId = jParser
						.parsemybookfordelete(byteArrayOutputStream.toString());

				if (arraybookId.size() <= 0) {
					Log.e("remove", "dno books to remove");
				} else {
					for (String deletedBookId : new ArrayList<String>(
							arraybookId)) {
						Log.v("deletedbooks", "bookshelfbooks");
						storage.deleteBookshelfBook(deletedBookId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			storage.addBookshelfBooks(newBooks);

			try {
				Intent intent = new Intent(
						"com.zendanor.ebindia.android.bookstore.refresh.ui");
				intent.putExtra("refresh", "refreshupdate");
				context.sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (syncAnchor != null) {
				storage.updateSetting("app.bookshelf.syncanchor", newSyncAnchor);
			} else {
				storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
			}
			context.sendBroadcast(refreshIntent);
			// fails with a JSONException when the request has no "data" object
			requestObject.getJSONObject("data");
			Log.e("sync", "category  syncing");
		} catch (JSONException e) {
			e.printStackTrace();
			throw new BookstoreException("Server Error");
		} catch (PlatformException e) {
			throw new BookstoreException("Server Error");
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void getAllArticleDetails(SyncListener listener, String issueId) {
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);

		// No request is made while isSyncInProgress is set.
		if (isSyncInProgress) {
			return;
		}

		// If encryption throws, base64 stays "" rather than null, so the check below still passes
		// and the request is sent with an empty token.
		String base64 = "";
		// The host is joined to "api/v5.0" with no separator between them.
		String url = (host + "api/v5.0/bookshelf?" + "deviceId=");
		String params = "&pageCode=issue&uid=" + settings.get("AuthSettings")
				+ "&issueId=" + issueId;

		String syncAnchor = null;
		// Per-issue anchors are stored under the issueId itself as the setting key. Here the
		// anchor only decides between update and add; it is not sent in the request.
		if (storage.getSettings(issueId) != null) {
			System.out
					.println("Testing_BOOKSHELF--> inside getAllarticleDetails if (storage.getSettings(Constants.SETTINGS_KEY_BOOKSHELF_SYNC_ANCHOR)");
			syncAnchor = (String) storage.getSettings(issueId).get(issueId);

		}
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		try {

			Date dateStamp1 = new Date();

			// A new SimpleDateFormat is built on each call because instances are not thread-safe
			// and must not be shared.
			SimpleDateFormat dateform1 = new SimpleDateFormat(
					"dd-MM-yyyy HH:mm:ss");
			dateform1.setTimeZone(TimeZone.getTimeZone("UTC"));

			String datef = dateform1.format(dateStamp1);

			// The request token is the current UTC time, formatted as "dd-MM-yyyy HH:mm:ss",
			// encrypted with ANDROID_ID as the key. The same ANDROID_ID is also sent as deviceId
			// in the URL.
			base64 = (AES256Key.encryptwith128(datef, id));
			// A literal '+' would be read as a space in form-encoded data, so it is escaped;
			// "ab+c" becomes "ab%2Bc". The characters '/' and '=' are left unescaped.
			if (base64.contains("+")) {
				base64 = base64.replaceAll("\\+", "%2B");

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		url = url + id + params;

		if (base64 != null) {
			try {

				ByteArrayOutputStream byteArrayOutputStream = new GetRequest(
						url, base64, null).execute();

				Mybookshelf mybookshelf = jParser
						.parserMyArticle(byteArrayOutputStream.toString());

				String newSyncAnchor = mybookshelf.getSyncAnchor();

				List<ShelfItem> newBooks = mybookshelf.getBooklist();

				try {
					Set<String> arraybookId = jParser.parsearticlefordelete(byteArrayOutputStream
							.toString());

					if (arraybookId.size() > 0) {

						for (String deletedBookId : arraybookId) {

							storage.deleteBookshelfBook("" + deletedBookId);

						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				storage.addBookshelfBooks(newBooks);

				if (syncAnchor != null) {

					storage.updateSetting(issueId, newSyncAnchor);

				} else {

					storage.addSetting(issueId, newSyncAnchor);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ShelfItem> getAllIssueDetails(SyncListener listener,
			String journalId) {
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(context);

		// Returns null while a sync is flagged and an empty list if the request or parse fails.
		// Otherwise it returns the parsed list, even when storing it afterwards failed.
		List<ShelfItem> booklist = new ArrayList<ShelfItem>();

		if (isSyncInProgress) {
			return null;
		}

		String base64 = "";
		String url = (host + "api/v5.0/bookshelf?" + "deviceId=");
		String params = "&pageCode=backIssues&uid="
				+ settings.get("AuthSettings") + "&journalId=" + journalId;

		String syncAnchor = null;
		if (storage.getSettings(journalId) != null) {
			syncAnchor = (String) storage.getSettings(journalId)
					.get(journalId);

		}
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		try {

			Date dateStamp1 = new Date();

			SimpleDateFormat dateform1 = new SimpleDateFormat(
					"dd-MM-yyyy HH:mm:ss");
			dateform1.setTimeZone(TimeZone.getTimeZone("UTC"));

			String datef = dateform1.format(dateStamp1);

			base64 = (AES256Key.encryptwith128(datef, id));
			if (base64.contains("+")) {
				base64 = base64.replaceAll("\\+", "%2B");

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		url = url + id + params;

		if (base64 != null) {
			try {

				ByteArrayOutputStream byteArrayOutputStream = new GetRequest(
						url, base64, null).execute();

				Mybookshelf mybookshelf = jParser
						.parserMyIssues(byteArrayOutputStream.toString());

				String newSyncAnchor = mybookshelf.getSyncAnchor();

				booklist = mybookshelf.getBooklist();
				if (booklist != null) {
					if (booklist.size() <= 0) {
						Log.d("ISSUES", "EMPTY");
					} else {

						// This relies on the server order: the first entry is marked as the
						// current issue and every later one as a back issue. For example, three
						// results become CURRENT, BACK, BACK.
						booklist.get(0).setProductType("CURRENT ISSUE");

						if (booklist.size() > 1) {
							for (int i = 1; i < booklist.size(); i++) {

								booklist.get(i).setProductType("BACK ISSUE");

							}
						} else {

							Log.d("ISSUES", "No issues for this journal");
						}

					}
				}

				storage.addBookshelfBooks(booklist);

				if (syncAnchor != null) {

					storage.updateSetting(journalId, newSyncAnchor);

				} else {

					storage.addSetting(journalId, newSyncAnchor);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return booklist;
	}

	@Override
	public List<CatalogItem> getCatalogs(int page, int limit,
			int categoryListCount, String serachText, String catgeoryId) {
		return storage.getCatalogBooks(page, limit, categoryListCount,
				serachText, catgeoryId);
	}

	@Override
	public CatalogItem getCatalogBook(String bookId) {
		return storage.getCatalogBook(bookId);
	}

	@Override
	public List<String> getChapterListForImageShelf(String bookId) {
		return storage.getChapterListForImageShelf(bookId);
	}

	@Override
	public List<String> getChapterListForImageShelf(String bookId,
			boolean isOnlyChapterId) {
		return storage.getChapterListForImageShelf(bookId, isOnlyChapterId);
	}

	@Override
	public String getBooKWebURL(String productId) {
		String bookid = settings.get("AuthSettings");
		return host + "/product" + productId;
	}


	@Override
	public List<ShelfItem> getAllFromBooksTable() {
		return storage.getAllFromBooksTable();
	}

	@Override
	public List<EpubSelectionItem> getAllAnnotationForBook(String bookId) {
		return storage.getAllAnnotationForBook(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllActiveSoldebexBookmarksForBook(
			String bookId) {
		return storage.getAllActiveSoldebexBookmarksForBook(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfBookmarks(String bookId) {
		return storage.getAllPdfBookmarks(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfNotesForBook(String fileName) {
		return storage.getAllPdfNotesForBook(fileName);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfNotesUpdate(String bookId) {
		return storage.getAllPdfNotesUpdate(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllBookMarksForEpub(String bookId,
			String chapterPath) {
		return storage.getAllBookMarksForEpub(bookId, chapterPath);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId) {
		return storage.getAllEpubNotesAndHighlights(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllPdfHighLightForBook(String fileName) {
		return storage.getAllPdfHighLightsForBook(fileName);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId,
			String chapterPath) {
		return storage.getAllEpubNotesAndHighlights(bookId, chapterPath);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubBookmarks(String bookId) {
		return storage.getAllEpubBookmarks(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId) {
		return storage.getAllEpubSelectionsForBook(bookId);
	}

	@Override
	public List<EpubSelectionItem> getAllEpubSelectionsForBook(String bookId,
			int selectionType) {
		return storage.getAllEpubSelectionsForBook(bookId, selectionType);
	}

	public AuthSettings getAuthSettings() {
		return this.auth;
	}

	@Override
	public List<ShelfItem> getBookShelfItems(int limit, int offset,

	int catalogFacet, int groupFacet, String filterKey, String sortKey) {
		return storage.getBookselfItems(limit, offset, catalogFacet,

		groupFacet, filterKey, sortKey);
	}

	@Override
	public int getBookShelfItemsCount() {
		return storage.getBookselfItemsCount();
	}

	@Override
	public List<ShelfItem> getBookShelfItemsNew(int limit, int offset,

	int catalogFacet, int groupFacet, HashMap filterHashMap,
			String filterKey, String sortKey) {
		return storage.getBookselfItemsNew(limit, offset, catalogFacet,

		groupFacet, filterHashMap, filterKey, sortKey);
	}

	@Override
	public ShelfItem getBookshelfItemFromBookshelfTable(String bookId) {
		// Only the part before the first '_' is used as the id; "123_4" looks up "123". An id with
		// no '_' is used whole, and a null id throws NullPointerException.
		String mBookId[] = bookId.split("_");
		return storage.getBookshelfItemFromBookshelfTable(mBookId[0]);

	}

	@Override
	public int getCPBooksCount() {
		return storage.getCPBooksCount();
	}

	@Override
	public int getCatalogsCount() {
		return storage.getCatalogsCount();
	}

	@Override
	public int getCategoryCount(int catalogFacet, String filterText,
			String sortKey) {
		return storage.getCategoryCount(catalogFacet, filterText, sortKey);
	}

	@Override
	public List<Category> getCategories() {
		return storage.getCategories();
	}

	@Override
	public ShelfItem getBookItemFromBooksTable(String bookId) {
		return storage.getBookshelfItem(bookId);
	}

	@Override
	public List<ShelfItem> getBookItemsByAccount(Account account) {
		return storage.getBookItemsByAccount(account);
	}

	@Override
	public List<ShelfItem> getBackup() {
		return storage.getBackup();
	}

	@Override
	public String getBooksCacheDirectory() {
		// getExternalFilesDir(null) returns null when shared storage is unavailable, so that
		// storage must be mounted for this to return a path.
		return context.getExternalFilesDir(null).getPath() + File.separatorChar
				+ "Android/data/com.zendanor.elsapac.android.ebookstore/book";
	}

	public String getBookId() {
		// This returns the same "AuthSettings" entry that the bookshelf requests send as uid.
		String bookId = (String) settings.get("AuthSettings");
		return bookId;
	}

	@Override
	public ArrayList<String> getAllCategoriesFromBookshelf() {
		return storage.getAllCategoriesFromBookshelf();
	}

	@Override
	public ArrayList<String> getAllBooksTypes() {
		return storage.getAllBooksTypes();
	}

	@Override
	public ArrayList<String> getAllBooksformat() {
		return storage.getAllBooksformat();
	}

	@Override
	public List<ShelfItem> getArticlesBasedOnIssueId(String issueId,
			Context context) {
		return storage.getArticlesBasedOnIssueId(issueId, context);
	}

}
