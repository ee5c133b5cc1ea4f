package com.zendanor.client.android.bookstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bookstore.webservice.parser.Mybookshelf;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.platform.api.task.PlatformException;
import com.zendanor.client.platform.api.task.PostRequest;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the bookstore web services. The two inner tasks page the user's bookshelf from
 * serverURL/mybookshelf into storage.
 */
public class BookstoreClient implements ServiceClient{

	private JSONParser jParser;
	private Storage storage;
	private String serverURL;
	private GoogleVersionPreferences mGooglePreferences ;
	private Context context;
	
	private enum SelectionType {
		ONLINE_BOOKMARK, ONLINE_HIGHLITES, OFFLINE_BOOKMARK, OFFLINE_HIGHLITES,NONE,
		OFFLINE_PDF_BOOKMARK, ONLINE_PDF_BOOKMARK, ONLINE_PDF_HIGHLIGHTS, OFFLINE_PDF_HIGHLIGHTS, ONLINE_PDF_NOTES,OFFLINE_PDF_NOTES
	};
	
	
/**
 * Fetches the first bookshelf page. params[0] is the page size and params[1] the start index. It
 * stores the sync anchor, then starts RecursiveBooksDownloadTask from onPostExecute for the next
 * page.
 */
class BookshelfSyncTask extends AsyncTask<Integer,String,String>{
		
		int pageCount = 20;
		int startIndex = 0;
		int batchSize = 0;
		int totalRecords = 0;
		int lastBookCount = 0;
		
		@Override
		protected String doInBackground(Integer... params) {
		
			try {
				// Only login level 1 syncs. Any other level returns "Success" without making a
				// request.
				if (getSetting().get("loginlevel").equals("1")){

					PostRequest request = null;
					String url = serverURL+ "/mybookshelf";
					String lastSyncAnchor = null;
					
                    if((storage.getSettings("app.bookshelf.syncanchor"))!=null){

					    lastSyncAnchor = storage.getSettings("app.bookshelf.syncanchor").get("app.bookshelf.syncanchor");
                    }
					JSONObject json = getJSONRequestObject();
					pageCount = params[0];
					startIndex = params[1];
					json.put("count", pageCount);
					json.put("startIndex",startIndex);
					
										if(Logger.isDebugLevel())
                        Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + lastSyncAnchor);
               	
					// Both a missing setting and the literal string "null" mean a full sync. No
					// lastUpdated is sent, and the migration flag is cleared.
					if((lastSyncAnchor==null || lastSyncAnchor.equals("null") )){
						
							if (mGooglePreferences.getBookshelfsMigration()) {
								mGooglePreferences.setBookshelfsMigration(false);
							}

					}else{
						
						json.put("lastUpdated", lastSyncAnchor);
					}
					
					
					Log.e("Json object","bookshelf url "+url);
					Log.e("Json object","json value:"+json);
					request = new PostRequest(url,json,null);
					ByteArrayOutputStream stream = request.execute();
					Mybookshelf mybookshelf = new Mybookshelf();
			
					
					if (getSetting().get("loginlevel")
							.equals("1")) {
						mybookshelf = jParser
								.parserMyBookshelf(stream.toString());
					} else {
						mybookshelf = jParser
								.parseMyInstitutionBooks(stream.toString());
					
					}
					String newSyncAnchor = mybookshelf.getSyncAnchor();
					try {
						
						// This is parsed on its own, so a missing or malformed totalRecords leaves
						// the field at 0. That ends paging in onPostExecute, while the books below
						// are still stored.
						JSONObject jsonObjectRecords = new JSONObject(stream.toString());
						String totalrecCount = jsonObjectRecords.getString("totalRecords");
						if(!totalrecCount.equalsIgnoreCase("null")){
							totalRecords = Integer.parseInt(totalrecCount);
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Deletions run before the new list is added, so an id that is both
						// deleted and listed ends up on the shelf. Failures here are logged, and
						// the sync continues.
						Set<String> ids = jParser.parsemybookfordelete(stream.toString());
						if (ids.size() > 0) {
							List<String> deleteids = new ArrayList<String>(ids);
							for (int index = 0; index < deleteids.size(); index++) {
								storage.deleteBookshelfBook(deleteids.get(index));
							}
						} else {

							Log.e("remove", "dno books to remove");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (Logger.isDebugLevel())
                        Log.d("multiuser", "New Sync Anchor from bookshelf:-" + lastSyncAnchor);
					
					List<ShelfItem> booklist =  mybookshelf.getBooklist();
					
					Log.e("book count", "book count="+booklist.size());
					lastBookCount = booklist.size(); 
					storage.addBookshelfBooks(booklist);
					
					if (getSetting().get("loginlevel").equals(
							"2")
							||getSetting().get("loginlevel").equals("3")) {

						try {
							Iterator<ShelfItem> iterator = booklist.iterator();
							while (iterator.hasNext()) {
								CatalogItem item = iterator.next();
								String categories = storage
										.getCategoriesFromCatalog(context,item.getId());

								storage.updateBookshelfCPBookCategory(
										categories, item.getId());

							}
						
						} catch (Exception e) {

							e.printStackTrace();
						}

					
					}
					
					// updateSetting is used only when the anchor setting was read back; otherwise
					// the setting is created. A stored "null" string still counts as an existing
					// setting.
					if(lastSyncAnchor!=null)
					storage.updateSetting("app.bookshelf.syncanchor", newSyncAnchor);
					else
					storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
				
					// Category sync runs once, after the first page; the recursive pages do not
					// call it.
					BookstoreClient.this.doSyncCategories(null);
				}else{
					Log.d("TAG - ", "CP institution flow");
				}
			
			} catch (JSONException e) {
				// A null result makes onPostExecute request no further pages.
				e.printStackTrace();
				
				return null;
			} catch (PlatformException e) {
				e.printStackTrace();
				
				return null;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
			
			return "Success";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				if(totalRecords <= 0){
				
					Log.d("Books", "Total books : "+totalRecords);
					
				}else if(startIndex <= totalRecords&& lastBookCount != 0){
					// batchSize is never assigned in this task, so it is 0 here. The next task
					// then keeps startIndex as its offset and asks for twice that many books.
					new RecursiveBooksDownloadTask().execute(batchSize,startIndex);
				}else{
					pageCount = 20;
					startIndex = 0;
				}

			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}


/**
 * Fetches a follow-up bookshelf page. params[0] is the previous count and params[1] an offset or
 * page size. It chains a new instance of itself until a page is empty or the page size reaches
 * totalRecords.
 */
class RecursiveBooksDownloadTask extends AsyncTask<Integer,String,String>{
	
	int pageCount = 20;
	int startIndex = 0;
	int batchSize = 0;
	int totalRecords = 0;
	int lastBookCount = 0;
	
	@Override
	protected String doInBackground(Integer... params) {
		
		try {
			if (getSetting().get("loginlevel").equals("1")){

				PostRequest request = null;
				String url = serverURL+ "/mybookshelf";
				String lastSyncAnchor = null;

                if((storage.getSettings("app.bookshelf.syncanchor"))!=null){

                    lastSyncAnchor = storage.getSettings("app.bookshelf.syncanchor").get("app.bookshelf.syncanchor");
                }
				
				JSONObject json = getJSONRequestObject();
				
				pageCount = params[0];
				if(pageCount < 300){
					// The offset moves forward by the previous count plus params[1], and the next
					// count is twice that offset. For example, (20, 0) gives startIndex 20 and
					// count 40. If 40 books come back, the next task gets (40, 40), which gives
					// startIndex 80 and count 160.
					startIndex = batchSize = pageCount+params[1];
					batchSize = 2*startIndex;
					Log.e("count value", "count value in if loop "+pageCount);
				}else{
					// Once the previous count reaches 300, the page size stays fixed at 300.
					startIndex = pageCount+params[1];
					batchSize = 300;
					Log.e("count value", "count value in else loop "+pageCount);
				}
				
				
				json.put("count", batchSize);
				json.put("startIndex",startIndex);
				
								if(Logger.isDebugLevel())
                    Log.d("multiuser", "Last Sync Anchor from bookshelf sync:-" + lastSyncAnchor);
               	
				// This task never sends lastUpdated, so later pages are fetched without the
				// anchor. It only clears the migration flag when no anchor is stored.
				if((lastSyncAnchor==null || lastSyncAnchor.equals("null") )){
					
							if (mGooglePreferences.getBookshelfsMigration()) {
								mGooglePreferences.setBookshelfsMigration(false);
							}

				}
				
				Log.e("Json object","bookshelf url "+url);
				Log.e("Json object","json value:"+json);
				request = new PostRequest(url,json,null);
				ByteArrayOutputStream stream = request.execute();
				Log.e("json data of books ", stream.toString());
				Mybookshelf mybookshelf = new Mybookshelf();
		
				
				if (getSetting().get("loginlevel")
						.equals("1")) {
					mybookshelf = jParser
							.parserMyBookshelf(stream.toString());
				} else {
					mybookshelf = jParser
							.parseMyInstitutionBooks(stream.toString());
				
				}
				
				String newSyncAnchor = mybookshelf.getSyncAnchor();

				try {

					JSONObject jsonObjectRecords = new JSONObject(stream.toString());
					String totalrecCount = jsonObjectRecords.getString("totalRecords");
					if(!totalrecCount.equalsIgnoreCase("null")){
						totalRecords = Integer.parseInt(totalrecCount);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					Set<String> ids = jParser.parsemybookfordelete(stream.toString());
					if (ids.size() > 0) {
						List<String> deleteids = new ArrayList<String>(ids);
						for (int index = 0; index < deleteids.size(); index++) {
							storage.deleteBookshelfBook(deleteids.get(index));
						}
					} else {

						Log.e("remove", "dno books to remove");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				if (Logger.isDebugLevel())
                    Log.d("multiuser", "New Sync Anchor from bookshelf:-" + lastSyncAnchor);
				
				List<ShelfItem> booklist =  mybookshelf.getBooklist();
				
				Log.e("book count", "book count="+booklist.size());
				
				lastBookCount = booklist.size(); 
				// From here on, startIndex holds the size of this page, not a server offset.
				// onPostExecute compares it with totalRecords and passes it to the next task as
				// params[1].
				startIndex = lastBookCount;
				
				storage.addBookshelfBooks(booklist);
				if (getSetting().get("loginlevel").equals(
						"2")
						||getSetting().get("loginlevel").equals("3")) {

					try {
						Iterator<ShelfItem> iterator = booklist.iterator();
						while (iterator.hasNext()) {
							CatalogItem item = iterator.next();
							String categories = storage
									.getCategoriesFromCatalog(context,item.getId());

							storage.updateBookshelfCPBookCategory(
									categories, item.getId());

						}

				
					} catch (Exception e) {

						e.printStackTrace();
					}

				
				}
				
				if(lastSyncAnchor!=null)
					storage.updateSetting("app.bookshelf.syncanchor", newSyncAnchor);
					else
					storage.addSetting("app.bookshelf.syncanchor", newSyncAnchor);
				
				Log.e("sync", "category  syncing");
			}else{
				Log.d("TAG - ", " CP Institution flow");
				return null;
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
			
			return null;
		} catch (PlatformException e) {
			e.printStackTrace();
			
			return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
		return "Success";
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(result!=null){

			if(totalRecords <= 0) {

				Log.e("totalrecords", "total record count=0");
			}else{
				// Paging stops on an empty page or when this page's size reaches totalRecords.
				// Each step runs in a new task instance, so state passes only through the two
				// arguments.
				if(startIndex < totalRecords && lastBookCount != 0){
					new RecursiveBooksDownloadTask().execute(batchSize,startIndex);	
				}else{
					pageCount = 20;
					startIndex = 0;
					Log.e("totalrecords", "total record count="+totalRecords);
					Log.e("startindex", "total get record from server count="+totalRecords);
				}

				
		
			}



		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}



}
