package com.zendanor.client.android.bookstore;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.zendanor.android.commons.AESEncryption;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.listener.SyncListener;
import com.zendanor.client.android.bookstore.webservice.download.DownloadBookQueue;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.PrintConfigurationItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.bookstore.dao.model.AuthSettings;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.epub.vo.ImageShelfVO;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import org.json.JSONObject;

public class BookstoreClient implements ServiceClient {

	private Context context;
	private Storage storage;
	private Map<String, String> settings;
private AuthSettings auth;
    private GoogleVersionPreferences mGooglePreferences;
	public String username;
	private JSONParser jParser;
	private String host;
	private String locale;
	private String androidDeviceId;
	private String devicelocalId;
	private String privatekey;
	private String loginURL;
	private String displayBuyButton;

	private String serverURL;
	private DownloadBookQueue basket;
	private Object downloadLock = new Object();
	private Boolean isDownloadLocked = true;
	private ConcurrentLinkedQueue<String> concurrentLinkedQueue = new ConcurrentLinkedQueue<String>();
	private Intent refreshIntent = new Intent(
			"com.zendanor.ebindia.android.bookstore.refresh.ui");
	private Intent loadBookshelfIntent = new Intent(
			"com.zendanor.ebindia.android.bookstore.refresh.bookshelf");
	private Object lock = new Object();
	private boolean isFirstPageSynched;
	public Set<String> issuesList = new HashSet<String>();
	private boolean isSignedOut = true;
    private SharedPreferences mPublisherUpdatePreferences;
	BufferedInputStream configFileStream = null;

	@Override
	public Object getDownloadLock() {
		return downloadLock;
	}

	@Override
	public ConcurrentLinkedQueue<String> getConcurrentLinkedQueue() {
		return concurrentLinkedQueue;
	}

	public Storage getStorage() {
		return this.storage;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public DownloadBookQueue getDownloadBasket() {
		return basket;
	}

	@Override
	public Map<String, String> getSetting() {
		return settings;
	}

	@Override
	public Boolean getIsDownloadLocked() {
		return isDownloadLocked;
	}

	@Override
	public int getIssueCount() {
		if (issuesList != null)
			return this.issuesList.size();
		else
			return 0;
	}

	/**
	 * Loads settings from storage, falls back to the bundled deviceconfig.properties asset,
	 * applies the log level and server URL, and may block the caller until the first page of an
	 * initial full sync arrives.
	 */
	@Override
	public void init() {
			if (Logger.isDebugLevel()) {
				Logger.debug(getClass(), "init :- Storage");
			}
			
			// A NullPointerException from storage is handled like having no stored settings, so
			// the asset defaults below are used instead.
			try {
				settings = storage.getAllSettings();
			} catch (NullPointerException e) {
				settings = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			// With no stored settings, every asset property is copied into settings and saved to
			// storage in one addSettings call. display.cp, display.bookshelf and stats.enable are
			// also pushed into the Google preferences. Any value other than "false", in any case,
			// counts as true.
			if (settings == null) {
				settings = new HashMap<String, String>();
			   	InputStream inputStream;
				try {
					inputStream = context.getAssets().open("deviceconfig.properties");
					Properties property = new Properties();
					property.load(inputStream);
					for (String key : (Set<String>) (Set) property.keySet()) {

						if (Logger.isDebugLevel()) {
							Logger.debug(getClass(), "Loading Default Property "
									+ ":key=" + key + ",value="
									+ property.getProperty(key));
						}
						settings.put(key, property.getProperty(key));
						if(key.equalsIgnoreCase("display.cp")) {
                            
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
							if(property.getProperty(key).equalsIgnoreCase("false")) {
								mGooglePreferences.setCPStatus(false);
							}else{
								mGooglePreferences.setCPStatus(true);
							}	
						
						}

						if (key.equalsIgnoreCase("display.bookshelf")) {
							

							mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
								if(property.getProperty(key).equalsIgnoreCase("false")) {
									mGooglePreferences.setonbookshelf(false);
								}else {
									mGooglePreferences.setonbookshelf(true);
								}

							
						}
						
						if(key.equalsIgnoreCase("stats.enable")) {
                            
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
							if(property.getProperty(key).equalsIgnoreCase("false")) {
								mGooglePreferences.setStatsEnable(false);
							}else {
								mGooglePreferences.setStatsEnable(true);
							}
						}	

					}
					storage.addSettings(settings);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				androidDeviceId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				
				locale = settings.get("application.locale");
			} else if (!(settings.containsKey("display.buy")
					&& settings.containsKey("display.cp")
					&& settings.containsKey("display.bookshelf"))) {
				// Stored settings exist but lack one of display.buy, display.cp or
				// display.bookshelf, so the asset is read again. Here only display.buy is written
				// back to settings and storage. The other flags only update the preferences, so
				// the check can match again on the next init.
				try {
					InputStream inputStream = context.getAssets().open("deviceconfig.properties");
					Properties property = new Properties();
					property.load(inputStream);
					for (String key : (Set<String>) (Set) property.keySet()) {

						if (Logger.isDebugLevel()) {
							Logger.debug(getClass(), "Loading Default Property "
									+ ":key=" + key + ",value="
									+ property.getProperty(key));
						}
					
						if (key.equalsIgnoreCase("display.bookshelf")) {

                          
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
								if(property.getProperty(key).equalsIgnoreCase("false")) {
									mGooglePreferences.setonbookshelf(false);
								}else {
									mGooglePreferences.setonbookshelf(true);
								}
}
						
if (key.equalsIgnoreCase("display.buy")) {
							settings.put(key, property.getProperty(key));
							storage.addSetting(key, property.getProperty(key));
						}
						
						if(key.equalsIgnoreCase("display.cp")) {
                           
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
								if(property.getProperty(key).equalsIgnoreCase("false")) {
									mGooglePreferences.setCPStatus(false);
								}else {
									mGooglePreferences.setCPStatus(true);
								}	
						}
						
						if(key.equalsIgnoreCase("stats.enable")) {
                            
                           
                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
								if(property.getProperty(key).equalsIgnoreCase("false")) {
									mGooglePreferences.setStatsEnable(false);
								}else {
									mGooglePreferences.setStatsEnable(true);
								}
						}
						
						
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			// A non-numeric level is caught and logged, and the current log level stays.
			final String appLogLevel = settings.get("app.log.level");
			if (appLogLevel != null) {
				try {
					Logger.setLogLevel(Integer.parseInt(appLogLevel));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// server.url is always taken from the asset and saved, overwriting any stored value,
			// so changing the asset moves the client to a new server on the next init.
			try {
			InputStream inputStream=context.getAssets().open("deviceconfig.properties");
			Properties property = new Properties();  
			property.load(inputStream);
			settings.put("server.url", property.getProperty("server.url"));
			storage.addSetting("server.url", property.getProperty("server.url"));
			}
			catch(Exception e) {
			e.printStackTrace();
			}

			host = settings.get("server.url");
			String apiVersion = settings.get("server.api.version");
			privatekey = settings.get("privatekey");
			loginURL = settings.get("login.url");
			displayBuyButton = settings.get("display.buy");
			serverURL = host + apiVersion;
			
			setDeviceId(Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID));
		
			

			// An empty catalog table means this is a first run. A full sync is started on its own
			// thread, and init waits on lock below.
			if (storage.getCatalogsCount() == 0) {
				if (Logger.isDebugLevel()) {
					Logger.debug(getClass(), "initial FULL SYNC  ");
				}
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							doSync(new SyncListener() {

								@Override
								public void sendingItems(int page, int totalPage,
										String message) {
								}

								@Override
								public void receivingItems(int page, int total,
										String message) {
									// The flag makes sure only the first received page wakes the
									// waiting init. Later pages do nothing here.
									if (!isFirstPageSynched) {
										isFirstPageSynched = true;
										synchronized (lock) {
											lock.notify();
										}
									}
								}
							});

						} catch (BookstoreException e) {
							e.printStackTrace();
							// Wake init on failure as well, so it does not wait forever when the
							// first page never comes.
							synchronized (lock) {
								lock.notify();
							}
						}

					}
				});
				t.start();
				if (Logger.isDebugLevel()) {
					Logger.debug(getClass(), "Fired FULL SYNC   ");
				}
				// wait until the first page of the initial sync has arrived or the sync failed
				synchronized (lock) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		
	}

	/**
	 * Returns 0 when the URL cannot be opened or read. HttpURLConnection.getLastModified also
	 * gives 0 when the response has no Last-Modified header.
	 */
	@Override
	public long getServerStamp(String syncUrl) {
		long stamp = 0;
		try {
			HttpURLConnection connection = openXmlConnection( syncUrl);

			stamp = connection.getLastModified();
			disconnect(connection);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return stamp;

	}

    @Override
    public String getDeviceId() {
       return devicelocalId;
    }

		/**
		 * Signs in from institution data supplied by the caller, without a network request, and
		 * saves the ids in both the in-memory settings and storage.
		 */
		public void institutionalLogin(String userID,String loginLevel, String institutionID,String userName,String institutionalName)
		{
			initDownloadDirectory();
			setIsSignedOut(false);
			Log.d("BookstoreClient",
					"institutionalLogin method called");
			AuthSettings auth = new AuthSettings();
			auth.setuId(userID);
			auth.setAccountStatus("success");
			auth.setLoginLevel(loginLevel);
			auth.setInstitutionID(institutionID);
			auth.setInstitutionName(institutionalName);
			
			auth.setLoginTimeStamp(System.currentTimeMillis() + "");
			
			// The institution id is encrypted and stored, and the AWS institutional flag set, only
			// when an id is given.
			if(institutionID != null) {
				AWSEvents.getInstance(context).setInstitutionalLogin(true);
				EncryptAndStoreInstId(institutionID);
			}

			// When a user was already stored, their login keys are deleted from storage before the
			// new values are added below.
			if (settings.get("AuthSettings") == null) {
				settings.put("AuthSettings", auth.getuId());
				
			} else {
				storage.deleteSetting("AuthSettings");
				storage.deleteSetting("loginlevel");
				storage.deleteSetting("institutionID");
				storage.deleteSetting("institutionName");
				
			}
			settings.put("AuthSettings", userID);
			settings.put("loginlevel", loginLevel);
			settings.put("institutionID", institutionID);
			settings.put("institutionName", institutionalName);
			
			storage.addSetting("AuthSettings", auth.getuId());
			storage.addSetting("loginlevel", loginLevel);
			storage.addSetting("institutionID", institutionID);
			storage.addSetting("institutionName", institutionalName);
			
			// Clearing the bookshelf sync anchor makes the next bookshelf sync start without the
			// previous user's anchor.
			storage.addSetting("app.bookshelf.syncanchor", null);
			// Only the extra is set here. The refresh intent itself is not broadcast by this
			// method.
			refreshIntent.putExtra("login", true);
                    mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                    mGooglePreferences.setuId(auth.getuId());
			
            SharedPreferences account = context
                    .getSharedPreferences("account", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = account.edit();
            editor.putString("UserName", userName);
            editor.apply();

		}

    /**
     * Return codes: 2 = preferences not loaded yet in this instance, 0 = same user as the previous
     * uid, 1 = a different user, -1 = either id is null.
     */
    public int isPreviousUser(String userId) {
        if(mGooglePreferences ==null) {
            Log.d("TAG", "mGooglePreferences is  null");
           return 2;
        }
        String prevUserId = mGooglePreferences.getPreviousUId();

        Log.d("TAG","isPreviousUser" +" " +
                ":prevUserId"+prevUserId
                +"" +
                "" +
                "current user id:-"+userId);

        if(userId!=null && prevUserId !=null){
            if( prevUserId !=null && userId.equals(prevUserId) ) {
                Log.d("TAG","isPreviousUser" +" Same User");
                return 0;
            } else {
                Log.d("TAG","isPreviousUser" +" " +
                        "Different User");
                return 1;
            }
        }else{
            Log.d("TAG","isPreviousUser" +" " +
                    ""+
                    "User null");
            return -1;
        }
        }

		/**
		 * Always returns null. Success shows up as side effects: AuthSettings stored, the sign-out
		 * flag cleared and a bookshelf reload broadcast. Any failure is rethrown as
		 * BookstoreException with the original message.
		 */
		@Override
		public String login(String username, String password)
				throws BookstoreException {
			try {
                initDownloadDirectory();

                // If the username or password is blank, nothing is sent and no state changes.
                if (StringUtil.isNotBlank(username)
						&& StringUtil.isNotBlank(password)) {
					this.username = username;
					JSONObject data = new JSONObject();
					data.put("deviceId", devicelocalId);
					data.put("local", "en");
					data.put("appVer", "194REYE032");
					data.put("uname", username.trim());
					// The trimmed password is AES-encrypted with the privatekey setting before it
					// is sent.
					data.put("pass",
							AESEncryption.encrypt(password.trim(), privatekey));

					// A configured login.url takes priority. Otherwise the request goes to
					// serverURL + "/login".
					if(loginURL != null && !loginURL.isEmpty()) {
						PostRequest postRequest = new PostRequest(loginURL, data,
								null);
						ByteArrayOutputStream response = postRequest.execute();
						// A null response leaves the client signed out with no settings changed,
						// and no exception is raised.
						if (null != response) {
							setIsSignedOut(false);
							auth = jParser.parserLoginResponse(response.toString());
							Log.e("login", "login response " + response.toString());
							if (settings.get("AuthSettings") == null) {
								settings.put("AuthSettings",
										auth.getuId());
								storage.addSetting("AuthSettings",
										auth.getuId());
							} else {
								storage.deleteSetting("AuthSettings");
								settings.put("AuthSettings",
										auth.getuId());
								storage.addSetting("AuthSettings",
										auth.getuId());
							}
							refreshIntent.putExtra("login", true);

                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                            mGooglePreferences.setuId(auth.getuId());

                            try {
								// The insights ids are blanked when the response has no site id,
								// so a previous user's ids do not carry over.
								if (auth.getInsightsSiteId() != null) {
									mGooglePreferences.setInsightsSiteId(auth.getInsightsSiteId());
									mGooglePreferences.setInsightsTenantId(auth.getInsightsTenantId());
								} else {
									mGooglePreferences.setInsightsSiteId("");
									mGooglePreferences.setInsightsTenantId("");

								}
							} catch (Exception e) {
								e.printStackTrace();
							}

                            context.sendBroadcast(loadBookshelfIntent);
						}
					}
					else {

						PostRequest postRequest = new PostRequest(serverURL + "/login",
								data, null);
						ByteArrayOutputStream response = postRequest.execute();
						if (null != response) {
							setIsSignedOut(false);
							auth = jParser.parserLoginResponse(response.toString());
							Log.e("login", "login response " + response.toString());
							if (settings.get("AuthSettings") == null) {
								settings.put("AuthSettings",
										auth.getuId());
								storage.addSetting("AuthSettings",
										auth.getuId());
							} else {
								storage.deleteSetting("AuthSettings");
								settings.put("AuthSettings",
										auth.getuId());
								storage.addSetting("AuthSettings",
										auth.getuId());
							}
							refreshIntent.putExtra("login", true);


                            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
                            mGooglePreferences.setuId(auth.getuId());


                            try {
								if (auth.getInsightsSiteId() != null) {
									mGooglePreferences.setInsightsSiteId(auth.getInsightsSiteId());
									mGooglePreferences.setInsightsTenantId(auth.getInsightsTenantId());
								} else {
									mGooglePreferences.setInsightsSiteId("");
									mGooglePreferences.setInsightsTenantId("");

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
                            context.sendBroadcast(loadBookshelfIntent);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new BookstoreException(e.getMessage());
			}
			return null;

		}

		/**
		 * check if more user are already signed in or not.
		 */
		@Override
		public boolean isSignedUp() {
			return settings.get("AuthSettings") != null;
		}

		@Override
		public boolean isRun() {
			if (basket != null) {
				return basket.isRunning();
			}
			return false;
		}

		@Override
		public String getUserId() {
			return settings.get("AuthSettings");
		}

		@Override
		public boolean getIsSignedOut() {
			return isSignedOut;
		}

		/**
		 * Returns true if the path already exists, without checking that it is a directory. A
		 * failed mkdirs still counts as success when the directory exists afterwards.
		 */
		boolean createDirectory(String stringpath) {
			File pathFile = new File(stringpath);
			if (!pathFile.exists()) {
				boolean result = pathFile.mkdirs();
				if (!result) {
					if (!pathFile.isDirectory()) {
						Log.i("Config File Download",
								"from creating directory" + false);
						return false;
					}
				}
				Log.i("Config File Download", "from creating directory" + true);
			}
			return true;
		}
		/**
		 * The caller owns the returned stream and must close it. The connection is not
		 * disconnected here, and the stream is also kept in configFileStream.
		 */
		@Override
		public InputStream getConfigurationStream(String configFileUrl) throws IOException {
			HttpURLConnection configUrlConnection = openXmlConnection(configFileUrl);
			InputStream inputStream = configUrlConnection.getInputStream();
			configFileStream = new BufferedInputStream(inputStream, 8192);
			return configFileStream;
		}

		String getEbooksDirectory() {
            return context.getExternalFilesDir(null)+"/Android/data/com.zendanor.elsapac.android.ebookstore/ebooks";
        }

		@Override
		public int getShelfCategoryCount(int type, String bookShelfId, String categoryLabel) {
			return storage.getShelfCategoryCount(type, bookShelfId, categoryLabel);

		}
		@Override
		public List<Category> getSubCategories() {
			return storage.getSubCategories();

		}

		@Override
		public List<Category> getSubCategories(String parent) {
			return storage.getSubCategories(parent);

		}

		@Override
		public String getPrintStatus(String bookId) {
			return storage.getPrintStatus(bookId);
		}

		@Override
		public PrintConfigurationItem getPrintDetail(String bookId) {
			return storage.getPrintPdfDetail(bookId);
		}

		@Override
		public EpubSelectionItem getLastReadSyncPage(String bookId) {
			return this.storage.getLastReadSyncPage(bookId);
		}
		
		@Override
		public EpubSelectionItem getEpubItemFromTableForSync(EpubSelectionItem epubItem , int pageNumber) {
			return this.storage.getEpubItemfromTableForSync(epubItem, pageNumber) ;
		}
		
		@Override
		public EpubSelectionItem getEpubSelectionItemfromTable(Integer epubSelectionId) {
			return this.storage.getEpubSelectionItemfromTable(epubSelectionId) ;
		}
		
		@Override
		public EpubSelectionItem getItemPdfSelectionIdfromTable(String pdfId) {
		
			return this.storage.getItemPdfSelectionIdfromTable(pdfId) ;
		}
		
		@Override
		public EpubSelectionItem getPDFSelectionItemFromTable(long epubSelectionId) {
			
			return this.storage.getPDFSelectionItemfromTable(epubSelectionId) ;
		}
		
		@Override
		public EpubSelectionItem getPDFNotesSelectionIdFromTable(int selectionId) {
			return this.storage.getPDFNotesSelectionIdFromTable(selectionId) ;
		}
		

		@Override
		public EpubSelectionItem getSoldebexBookMark(String docPath, int pageNumber) {
		return this.storage.getSoldebexBookMark(docPath, pageNumber);
		}

		@Override
		public EpubSelectionItem isBookmarkExist(String documentId, String opfId, String pdfSelectionId, int pageNumber) {
			return this.storage.isBookmarkExist(documentId, opfId, pdfSelectionId, pageNumber) ;
		}

		/**
		 * Keeps only selections whose opfId equals docPath, ignoring case. Returns null, not an
		 * empty list, when nothing matches, so callers must null-check.
		 */
		@Override
		public List<EpubSelectionItem> getSelectionList(String bookId, String docPath, int pageNumber) {
			List<EpubSelectionItem> list = this.getAllEpubSelectionsForBook(bookId, pageNumber);
			List<EpubSelectionItem> selectionItemList = new ArrayList<>();
			if(list.size()>0){
				for (EpubSelectionItem item:list) {
					if(item.getOpfId().equalsIgnoreCase(docPath)){
						selectionItemList.add(item);
					}
				}
			}
			if(selectionItemList.size()>0){
				return selectionItemList;
			}
			return null;
		}
		
		@Override
		public boolean isBuyButtonEnabled() {
			// This is a case-sensitive substring test, so "true" and "istrue" enable the button
			// but "True" does not.
			return (displayBuyButton != null) && displayBuyButton.contains("true");
		}

		@Override
		public boolean getPublisherUpdated() {
			// Defaults to false when the preference has never been written.
			boolean isPublisherUpdated = mPublisherUpdatePreferences.getBoolean("publisher_update",false);
			return isPublisherUpdated;
		}

/**
 * For bookName "b1" this gives <testBooksDir>/AAO/b1/config.xml.
 */
@Override
		public String getConfigFileName(String bookName) {
			return getTestBooksDir()+File.separator+"AAO"+File.separator+
					bookName+File.separator+"config.xml";
		}

		/**
		 * Reads the asset on every call, without using the settings map. Returns "" when the asset
		 * cannot be read, and null when server.url is missing from it.
		 */
		@Override
		public String getServerUrl() {
			Properties property = new Properties();
			try {
				InputStream inputStream = this.context.getAssets().open("deviceconfig.properties");
				property.load(inputStream);
				
			} catch (IOException e) {
				e.printStackTrace();
				return "";
			}
			return property.getProperty("server.url");
		}

		@Override
		public String getServerCpUrlSettings(String url) {
			return storage.getServerCpUrlSettings(url);
		}

		@Override
		public int getCopyLimit() {
			int copyLimit = storage.getCopyLimit();
			return copyLimit;
		}

		@Override
		public int getCopyLengthForBook(String bookId) {
			return storage.getCopyLengthForBook(bookId);
		}

		@Override
		public int getCpBooksItemsCount() {
			return storage.getcpbooksItemsCount();
		}

		@Override
		public List<ShelfItem> getFavoriteArticle(String bookId) {
			return storage.getFavoriteArticle(bookId);
		}

		@Override
		public String getImageDescription(String bookId, String imagePath) {
			return storage.getImageDescription(bookId, imagePath);
		}

		@Override
		public List<ImageShelfVO> getImageListOfChapter(String bookId, String chapterId) {
			return storage.getImageListOfChapter(bookId, chapterId);
		}

		@Override
		public List<String> getImageListOfChapterForImageShelf(String bookId, String chapterId) {
			return storage.getImageListOfChapterForImageShelf(bookId, chapterId);
		}

		@Override
		public CatalogItem getJournalFromIssueId(String issueId) {
			return storage.getJournalFromIssueId(issueId);
		}

		@Override
		public ShelfItem getShelfItem(String bookId) {
			return storage.getBookshelfItem(bookId);
		}

		@Override
		public ShelfItem getVolumeFromIssueId(String issueId) {
			return storage.getVolumeFromIssueId(issueId);
		}

    void disconnect(HttpURLConnection urlConnectionDirect) {
		urlConnectionDirect.disconnect();
	}

}
