/*
 * Keeps the state of the EPUB book that is open in the reader and answers lookups on it for the
 * reader screens. init extracts and parses the book, then fills the static lists (manifest
 * contents, spine, linear spine, TOC entries) and builds hash maps that link manifest ids, spine
 * itemrefs, TOC items and navigation tree items. When the book has no table of contents,
 * parseNavHtml decrypts and SAX-parses the EPUB3 nav page into baseItemlist instead. The
 * navigation, path and lookup methods read that shared state, so init must finish before they are
 * called. Bookmark, note and highlight calls are passed through to the service client and the EPUB
 * database controller.
 */
package com.zendanor.client.android.bookstore.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.reader.activity.EPUBReader;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderBase;
import com.zendanor.client.android.bookstore.reader.activity.Utility;
import com.zendanor.client.android.bookstore.reader.adapter.SearchData;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.BaseItem;
import com.zendanor.client.android.bookstore.reader.epub.nav.data.GroupItem;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.client.android.epub3.Controller;
import com.zendanor.client.android.epub3.DBControllerFactory;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.epub.vo.EPub;
import com.zendanor.epub.vo.Item;
import com.zendanor.epub.vo.Itemref;
import com.zendanor.epub.vo.Spine;
import com.zendanor.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One shared instance, reached through getInstance, serves the reader; many lists are static, so
 * the latest init overwrites them for every caller.
 */
public class EPUBManager {

	/**
	 * Last TOC item chosen through setTocItem; it keeps its old value when a spine item has no TOC
	 * match.
	 */
	private TOCItem tocitem;
	
	/**
	 * Created on the first getInstance call; parseNavHtml reads the book through this reference
	 * rather than through this.
	 */
	private static EPUBManager epubManager;
	
	/**
	 * Extraction root resolved in init; getRootPath and the other path builders put it in front of
	 * the book path.
	 */
	private String cacheDirectory;
	
	private EPub book;
	
	/**
	 * Computed once when the class loads, from the external storage root plus a "book" folder.
	 */
	public static String DEFAULT_PATH = Environment.getExternalStorageDirectory().getPath() + File.separatorChar + "book";
	
	private List<Item> chapters;
	
	/**
	 * Manifest items of the current book, set in init; most lookups scan it in list order, so the
	 * first matching href decides the result.
	 */
	public static List<Item> bookContents;
	
	/**
	 * Every spine itemref, linear and non-linear, used to build the id and path maps.
	 */
	public static List<Itemref> spineList;
	
	/**
	 * Linear spine items; index walks through this list in getNextChapter and getPreviousChapter.
	 */
	public static List<Itemref> linearSpineList;
	
	/**
	 * Reset to null by init and filled lazily by getVerticalSpineList.
	 */
	public static List<Itemref> nonLinearSpineList;
	
	/**
	 * TOC entries from the book; when the book has no TOC, init leaves this as an empty list.
	 */
	public static List<TOCItem> items;

	/**
	 * Set by init to the manifest size minus one, for example 12 manifest items give 11;
	 * getNextChapter(int) clamps to it.
	 */
	private int chapterCount;
	
	private int chapterindex;
	
	private CatalogItem mBookitem;
	
	private EPUBReader mEPUBReader;
	
	public static boolean isConfigurationChanged;
	
	/**
	 * Position in linearSpineList; starting at -1 makes the first getNextChapter call return
	 * element 0.
	 */
	private int index = -1;

	private Context context;

	/**
	 * - Whether the ebook is pulled from Dropbox.
	 */
	private boolean isDropbox = false;

	public static Itemref currentSpine;

	private int reader_mode = 1;

	private int reader_navigation = 4;

	/**
	 * Filled from page script through setBackgroundPageCounts and read back by getBackgroundCount.
	 */
	private int book_pagecount = 0;

	private int chapter_pagecount = 0;

	private int currentpage = 0;

	private boolean isReaderIsRunning;

	/**
	 * - Height of the webview
	 */
	private float webviewHeight = 0.0f;

	/**
	 * - Width of the webview
	 */
	private float webviewWidth = 0.0f;

	/**
	 * - CONTENT width of the webview
	 */
	private float webviewContentWidth = 0.0f;

	private boolean bookintialized = false;

	/**
	 * - The book currently open.
	 */
	private CatalogItem currentBookItem;

	private ReaderBase activity;

	private ArrayList<SearchData> search_data_list;

    /**
     * Plain strings held for callers; this class only stores and returns them.
     */
    private String ivString,keyString;

	boolean enhancedBook = false;

	/**
	 * Used by saxParsing to decrypt the stored book identifier into the key for the nav page.
	 */
	private Security mSecurity;
	
	/**
	 * Static flag, so it is shared by every user of the class, not tied to one instance.
	 */
	public static boolean isConfigurationChanged() {
		return isConfigurationChanged;
	}

	public static void setConfigurationChanged(boolean isConfigurationChanged) {
		EPUBManager.isConfigurationChanged = isConfigurationChanged;
	}

	/**
	 * Service client behind the bookmark, selection and book-table calls; setLastPageOfBook
	 * fetches it again before use.
	 */
	private ServiceClient mController;
	/**
	 * Spine idref, which is a manifest id, to its itemref; filled first in init because the TOC
	 * and nav maps read it.
	 */
	private HashMap<String , Itemref>mSpineHashMap;
	/**
	 * Manifest id to the TOC item whose complete href contains that item's href; a later TOC entry
	 * for the same file replaces an earlier one.
	 */
	private HashMap<String , TOCItem>mTocHashMapsFromSpine;
	/**
	 * Spine itemref to its chapter file URL, built by prepareHashMapPathForSpineItems.
	 */
	private HashMap<Itemref , String>mBookContentPathHashMap;
	/**
	 * Map handed in by setPageCountMap; it stays null until that call.
	 */
	private HashMap<Itemref , Integer> pageCountList;
	/**
	 * TOC item to spine itemref; the value is null when the TOC file is in the manifest but not in
	 * the spine.
	 */
	private HashMap<TOCItem , Itemref>mSpineHashMapFromTocItem;
	/**
	 * Navigation tree item, at any depth, to its spine itemref.
	 */
	private HashMap<BaseItem , Itemref>mSpineHashMapFromBaseItem;
	/**
	 * Manifest id to a top-level navigation item whose value contains that item's href.
	 */
	private HashMap<String , BaseItem> mBaseItemHashMapsFromSpine;
	/**
	 * Database controller used by getCurrentHighlight.
	 */
	private Controller mEpubController;
	
	/**
	 * The client is fetched before context is set, and context is then taken from that client; the
	 * empty maps are reused across books because init clears them.
	 */
	public EPUBManager(){
		mController = BookstoreClient.getInstance(context);
		context = mController.getContext();
		mSecurity = SecurityProvider.getSecurityModule(context,0);
		mSpineHashMap = new HashMap<String, Itemref>();
		mTocHashMapsFromSpine = new HashMap<String, TOCItem>();
		mBookContentPathHashMap = new HashMap<Itemref, String>();
		mSpineHashMapFromTocItem = new HashMap<TOCItem, Itemref>();
		mSpineHashMapFromBaseItem = new HashMap<BaseItem, Itemref>();
		mBaseItemHashMapsFromSpine = new  HashMap<String , BaseItem>();
		mEpubController = DBControllerFactory.getDBController(2, context);
	}
	
	/**
	 * Scans every manifest item without stopping, so when several items return an href for this
	 * itemref the last one's URL is stored; itemrefs with no match get no entry.
	 */
	private void getChapterPathForSpineItem(Itemref itemRef){
		 for (int j = 0; j < bookContents.size(); j++) {
			String hrefPath = bookContents.get(j).ifIdRefValidReturnHrefElseNull(itemRef);
	        if(hrefPath != null){
	        	    mBookContentPathHashMap.put(itemRef, getRootPath()+File.separator+hrefPath);
	        }
		 }
	}
	
	/**
	 * Skips itemrefs without an idref; a duplicate idref replaces the earlier entry.
	 */
	private void prepareHashMapFromSpineList(List<Itemref> list){
		for (int i = 0; i < list.size(); i++) {
			String key = list.get(i).getIdref();
			if(key != null){
			mSpineHashMap.put(key, list.get(i));
			}
		}
	}
	
	private void prepareHashMapPathForSpineItems(){
		for (int i = 0; i < spineList.size(); i++) {
			getChapterPathForSpineItem(spineList.get(i));
		}
	}
	
	/**
	 * Needs mSpineHashMap first; a TOC file that is in the manifest but not in the spine is stored
	 * with a null itemref.
	 */
	private void prepareSpineItemsFromTocList(){
		if(items == null)
			return;
		for (int i = 0; i < items.size(); i++) {
			String opfId = getOpfIdFromTocItem(items.get(i));
			if(opfId != null){
				Itemref itemref = mSpineHashMap.get(opfId);
			   mSpineHashMapFromTocItem.put(items.get(i), itemref);
			}
		}
	}
	
	/**
	 * Matches by substring, for example a TOC href "Text/ch1.xhtml#s2" contains the manifest href
	 * "Text/ch1.xhtml"; each TOC item stops at the first manifest item that matches.
	 */
	private void prepareTocHashMapFromSpineList(){
		if(items == null)
			return;
		for (int i = 0; i < items.size(); i++) {
			TOCItem tocItem = items.get(i);
			if(tocItem != null){
				for (int j = 0; j < bookContents.size(); j++) {
					Item item = bookContents.get(j);
					Log.d("TOC_ITEM", tocItem.getCompleteHref() + "    ----    " + item.getHref());
					if(tocItem.getCompleteHref().contains(item.getHref())){
						Log.d("TOC_ITEM", item.getId());
						mTocHashMapsFromSpine.put(item.getId(), tocItem);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Looks only at top-level navigation items, not their sub-items, and keys each one by the
	 * first manifest id whose href its value contains.
	 */
	private void prepareBaseItemHashMapFromSpineList(){
		if(baseItemlist == null)
			return;
		for (int i = 0; i <baseItemlist.size(); i++) {
			BaseItem baseItem = baseItemlist.get(i);
			if(baseItem != null){
				for (int j = 0; j <bookContents.size(); j++) {
						Item item = bookContents.get(j);
						if(baseItem.getValue().contains(item.getHref())){
							mBaseItemHashMapsFromSpine.put(item.getId(), baseItem);
							break;
						}
					}
				}
			}
		}
		
	
	/**
	 * Casts every top-level item to GroupItem; an item whose sub-list is null is skipped,
	 * including its own mapping. An item with sub-items is mapped first and then handed, child by
	 * child, to prepareSpineItemsFromGroupItem.
	 */
	private void prepareSpineItemsFromBaseItemList(){
		if(baseItemlist == null)
			return;
		for (int i = 0; i < baseItemlist.size(); i++) {
			List<BaseItem>subItems = ((GroupItem)baseItemlist.get(i)).getSubItems();
			if(subItems == null)
				continue;
			if(subItems.size() <= 0){			
				String opfId = getOpfIdFromBaseItem(baseItemlist.get(i));
				if(opfId != null)
				{
					Itemref itemref = mSpineHashMap.get(opfId);
					Log.e("nav", "baseItem="+baseItemlist.get(i)+" ");
					mSpineHashMapFromBaseItem.put(baseItemlist.get(i), itemref);
				}	
			}
			else{
					String opfId = getOpfIdFromBaseItem(baseItemlist.get(i));
					if(opfId != null){
					Itemref itemref = mSpineHashMap.get(opfId);
					Log.e("nav", "baseItem="+baseItemlist.get(i)+" ");
					mSpineHashMapFromBaseItem.put(baseItemlist.get(i), itemref);
					}	 
					for (int j = 0; j < subItems.size(); j++) {
						prepareSpineItemsFromGroupItem((GroupItem)subItems.get(j));
					}
					
				}
		}
		
	}
	
	/**
	 * Recursive step for one nested group: maps the item to its spine itemref when a manifest href
	 * matches, then descends into each sub-item the same way.
	 */
	private void prepareSpineItemsFromGroupItem(GroupItem item){
		List<BaseItem>subItems = item.getSubItems();
		if(subItems == null)
			return;
		if(subItems.size() <= 0){			
			String opfId = getOpfIdFromBaseItem(item);
			if(opfId != null)
			{
				Itemref itemref = mSpineHashMap.get(opfId);
				mSpineHashMapFromBaseItem.put(item, itemref);
			}	
		}else {
			String opfId = getOpfIdFromBaseItem(item);
			
			if(opfId != null)
			{
				Itemref itemref = mSpineHashMap.get(opfId);
				mSpineHashMapFromBaseItem.put(item, itemref);
			}	
			for (int i = 0; i < subItems.size(); i++) {
				prepareSpineItemsFromGroupItem((GroupItem)subItems.get(i));
			}
			
		}
		
	}
	
	/**
	 * 
	 * @return Getter method to return the current spine item.
	 */
	public static Itemref getCurrentSpine() {
		return currentSpine;
	}

	public static void setCurrentSpine(Itemref currentSpine) {
		EPUBManager.currentSpine = currentSpine;
	}

	/**
	 * 
	 * @return Getter method to return the unique instance of this class.
	 */
	public static EPUBManager getInstance() {
		// Creates the instance on the first call and returns the same object afterwards.
		if (epubManager == null) {
			epubManager = new EPUBManager();
		}
		return epubManager;
	}

	
	/**
	 * Returns whatever the service client returns for the insert.
	 */
	public int addEpubSelection(EpubSelectionItem eItem){
		return mController.addEpubSelection(eItem);
	}

	/**
	 * Called from the SAX handler at a <content> start inside the TOC nav. At depth 1 it appends a
	 * new top-level group; deeper, it walks down the last-child chain. For navDepth 3, i=1 moves
	 * parent to the last child of the last top-level item, i=2 takes that parent's sub-list, and
	 * the new item is appended there with level 4.
	 */
	public void addObjectIntoArray(String title){
		if(navDepth==1){
			if(inEntry){
				GroupItem groupItem = new GroupItem(currentTitle, currentHref);
				groupItem.setLevel(0);
				groupItem.setShowLetterIcon(true);
				groupItem.setSubItems(new ArrayList<BaseItem>());
				EPUBManager.baseItemlist.add(groupItem);
			}
			
		}else if(navDepth>1){
			if(inEntry){
				GroupItem parent = null;
				List<BaseItem> list = null;
				parent = (GroupItem) baseItemlist.get(baseItemlist.size()-1);
				for(int i=1;i<this.navDepth;i++){
					list = parent.getSubItems();
					if(list.size()>0){

						if(i+1<navDepth){
							parent = (GroupItem) list.get(list.size()-1);

						}
					}
				}
				GroupItem son = new GroupItem(currentTitle, currentHref);
				son.setLevel(this.navDepth+1);
				son.setShowLetterIcon(false);
				son.setSubItems(new ArrayList<BaseItem>());
				list.add(son);
				parent.setSubItems(list);
			}

		}

	}

	/**
	 * While inside <text>, it only appends the value to currentTitle and adds no entry. Otherwise,
	 * for an open entry, it adds a group like addObjectIntoArray, titled with currentTitle or,
	 * when that is empty, with the passed text; top-level entries get level 0 and nested ones
	 * navDepth+1.
	 */
	public void addValue(String value){
		if(inText){
			currentTitle = (currentTitle!=null) ? currentTitle + value : value;
		} else if(navDepth == 1){
			if(inEntry){
				if(currentTitle == null)
					currentTitle = "";
				HashMap<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("title", currentTitle.length()>0 ? currentTitle : value);
				listItem.put("href", currentHref);
				listItem.put("children", new ArrayList<HashMap<String, Object>>());
				listItem.put("indent", 0);
				GroupItem groupItem = new GroupItem(currentTitle.length()>0 ? currentTitle : value, currentHref);
				groupItem.setLevel(0);
				groupItem.setShowLetterIcon(true);
				groupItem.setSubItems(new ArrayList<BaseItem>());
				EPUBManager.baseItemlist.add(groupItem);
			}
		} else if(navDepth>1){
			// Finds the parent the same way as addObjectIntoArray: follow the last child down
			// navDepth-1 steps from the last top-level item.
			if(inEntry){
				GroupItem parent = null;
				List<BaseItem> list = null;
				parent = (GroupItem) baseItemlist.get(baseItemlist.size()-1);
				for(int i=1;i<this.navDepth;i++){
					list = parent.getSubItems();
					if(list.size()>0){
						if(i+1<navDepth){
							parent = (GroupItem) list.get(list.size()-1);
						}
					}
				}
				if(currentTitle == null)
					currentTitle = "";
				HashMap<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("title", currentTitle.length()>0 ? currentTitle : value);
				listItem.put("href", currentHref);
				listItem.put("children", new ArrayList<HashMap<String, Object>>());
				listItem.put("indent", navDepth + 1);
				GroupItem son = new GroupItem(currentTitle.length()>0 ? currentTitle : value, currentHref);
				son.setLevel(navDepth+1);
				son.setShowLetterIcon(false);
				son.setSubItems(new ArrayList<BaseItem>());
				list.add(son);
				parent.setSubItems(list);
			}

		}

	}

	/**
	 * Decrypts a page with AES/CBC/PKCS5Padding, using the key and IV strings' bytes as they are;
	 * AES needs a 16, 24 or 32 byte key and a 16 byte IV, or init throws. The file is opened
	 * through the content resolver from the parsed URI and read in 4096-byte chunks. Every caught
	 * failure is printed and the method returns null.
	 */
	public String decryptEpubBookPage(String fName,String key,String iv){
		byte[] keyBytes = key.getBytes();
    	byte[] ivBytes = iv.getBytes();
    	SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
    	IvParameterSpec ivParamSpec = new IvParameterSpec(ivBytes);
		try (InputStream fis = context.getContentResolver().openInputStream(Uri.parse(fName))) {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, newKey, ivParamSpec);
	    	CipherInputStream cis = new CipherInputStream(fis, cipher);
	    	ByteArrayOutputStream out = new ByteArrayOutputStream();
	    	byte[]buffer = new byte[4096];
			for(int x=cis.read(buffer); x != -1; x = cis.read(buffer)){
				out.write(buffer, 0, x);
				}
			byte[] bytes = out.toByteArray();
			out.close();
			cis.close();
			// The plaintext bytes are decoded with the platform default charset.
			return new String(bytes);
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
   
    	return null;
	}

	/**
	 * Deletes depth-first and returns false at the first child that cannot be deleted, leaving the
	 * rest in place; for a plain file it just deletes it.
	 */
	public boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	public void deleteEpubSlectionItem(Integer id){
		mController.deleteEpubSelection(id);
	}
	
	/**
	 * 
	 * @return Getter method to return the activity.
	 */
	public ReaderBase getActivity() {
		return activity;
	}

	public List<EpubSelectionItem> getAllEpubBookmarks(String id){
		return mController.getAllEpubBookmarks(id);
	}
	
	public List<EpubSelectionItem>getAllEpubNotesAndHighlights(String id) {
		return mController.getAllEpubNotesAndHighlights(id);
	}
	
	/**
	 * Narrows the notes and highlights to one chapter of one book.
	 */
	public List<EpubSelectionItem> getAllHighLight(String bookId,String chapId){
		return mController.getAllEpubNotesAndHighlights(bookId, chapId);
	}

	/**
	 * Asks for selection type 3, the same type isAlreadyBookmarked checks.
	 */
	public List<EpubSelectionItem>getAllSyncedEpubBookmarks(String id){
		return mController.getAllEpubSelectionsForBook(id , 3);
	}
	/**
	 * - Gets the count of pages
	 * 
	 * @return count of pages
	 */
	public int getBackgroundCount() {
		return this.book_pagecount;
	}

	public BaseItem getBaseItem() {
		return baseitem;
	}

	/**
	 * Returns null when no top-level navigation item was matched to this itemref's manifest file.
	 */
	public BaseItem getBaseItemFromSpineItem(Itemref itemref){
		return mBaseItemHashMapsFromSpine.get(itemref.getIdref());
	}
	/**
	 * 
	 * @return returns the list of items from manifest and contents
	 */
	public List<Item> getBookContents() {
		// Loads the contents from the book only when init has not already filled the static list.
		if (bookContents == null)
			bookContents = book.getAllBookContent();
		return bookContents;
	}

	/**
	 * 
	 * @return Getter method to return the path where the epub is extracted.
	 */
	public String getCacheDirectory() {
		return cacheDirectory;
	}

	/**
	 * 
	 * @param item
	 * @return Getter method that return the chapter name of each spine.
	 */
	public String getChapterName(TOCItem item) {
		String chapterName = item.getTitle();
		Log.i("EPUBManager", "getChapterSrc chapterName = " + chapterName);
		return chapterName;

	}

	/**
	 * 
	 * @return - returns the page count of the current chapter.
	 */
	public int getChapterPageCount() {
		return this.chapter_pagecount;
	}

	/**
	 * 
	 * @param item
	 * @return Getter method that return the chapter source of each spine.
	 */
	public String getChapterSrc(TOCItem item) {
		String chapterSrc = item.getCompleteHref();
		Log.i("EPUBManager", "getChapterSrc chapterSrc = " + chapterSrc);
		return chapterSrc;
	}

	/**
	 * 
	 * @return Getter method to get the chapter index.
	 */
	public int getChapterindex() {
		return this.index;
	}

	/**
	 * 
	 * @return Getter method to Get the chapter count.
	 */
	public int getChaptersCount() {
		return chapterCount;
	}
	
	/**
	 * Returns null for itemrefs that were not in the spine at init or had no manifest href.
	 */
	public String getCompleteChapterUrl(Itemref itemref){
		 return mBookContentPathHashMap.get(itemref);
	}
	
	/**
	 * Unlike getCompleteChapterUrl, this stops at the first matching manifest item and gives a
	 * plain path with no file scheme.
	 */
	public String getCompleteChapterUrlWithoutInitials(Itemref itemref){
		String completepath = null;
		for (int j = 0; j < bookContents.size(); j++) {
			Logger.debug(getClass(), "id and idref is"+ bookContents.get(j).getId() + "  "+itemref.getIdref());
			String hrefPath = bookContents.get(j).ifIdRefValidReturnHrefElseNull(itemref);
	        if(hrefPath != null){
	        	completepath = getRootPathWithoutInitial()+File.separator+hrefPath;
	        	break;
	        }
		 }
		
	
		return completepath;
		
	}

	/**
	 * 
	 * @return Getter method to get the current Book Item.
	 */
	public CatalogItem getCurrentBookItem() {
		return currentBookItem;
	}

	public List<EpubSelectionItem>getCurrentHighlight(String bookId , String chapterId , String mContentSelected){
		return mEpubController.getCurrentHighlight(bookId, chapterId, mContentSelected);
	}
	
	public int getCurrentpage() {
		return currentpage;
	}

	/**
	 * Plain filesystem path of the book folder, with no scheme and no trailing separator.
	 */
	public String getDirectoryPath() {
		return cacheDirectory + File.separator + book.getBookPath();
	}

	/**
	 * 
	 * @return the parsed book
	 */
	public EPub getEPub() {
		return book;
	}

	public List<EpubSelectionItem> getEpubHighLight(String bId, String chapId,int selection_type) {
		return mController.getSelectionList(bId, chapId, selection_type);
	}

	public EpubSelectionItem getEpubSelectionItem(Integer id){
		return mController.getEpubSelectionItemfromTable(id);
	}
	
	
	/**
	 * Finds the first selection of the given type whose creation date string equals selContent; a
	 * null list or no match gives null.
	 */
	public EpubSelectionItem getEpubSelectionItem(String bId,String chapId,String selContent,int selection_type){
		List<EpubSelectionItem> eItemList = mController.getSelectionList(bId, chapId, selection_type);
		for(int i=0;(eItemList!=null&&i<eItemList.size());i++){
			EpubSelectionItem eItem = eItemList.get(i);
			if(eItem.getSelectionCreationDate().equals(selContent)){
				return eItem;
			}
		}
		return null;
	}

	/**
	 * 
	 * @param item
	 * @return Getter method that return the url of each chapter source.
	 */
	public String getFileSystemURL(BaseItem item){
		// getRootPath already ends in a separator, and another separator plus the href is added
		// after it.
		String rootpath = getRootPath();
		String href = item.getValue();
		return rootpath + File.separatorChar + href;

	}
	
	/**
	 * 
	 * @param item
	 * @return Getter method that return the url of each chapter source.
	 */
	public String getFileSystemURL(Item item) {
		String rootpath = getRootPath();
		String href = item.getHref();
		return rootpath + File.separatorChar + href;

	}
	
	public String getFileSystemURL(TOCItem item){
		String rootpath = getRootPath();
		String href = item.getCompleteHref();
		return rootpath + File.separatorChar + href;
	}
	
	public String getFileSystemURLWithoutInitial(TOCItem item){
		String rootpath = getRootPathWithoutInitial();
		String href = item.getCompleteHref();
		return rootpath + File.separatorChar + href;
	}
	
	 /**
	  * Builds a plain filesystem path, not a file URL, from getDirectoryPath and the TOC href.
	  */
	 public String getFileSystemUri(TOCItem item){
		
		return getDirectoryPath() + File.separatorChar
				+ item.getCompleteHref();
	}

	

	
	/**
	 * 
	 * @return Getter method to get the isDropbox
	 */
	public boolean getIsDropbox() {
		return isDropbox;
	}

	/**
	 * 
	 * @return Getter method to return the size of the list which holds the
	 *         items
	 */
	public int getItemSize() {
		// Throws a NullPointerException when init has not set items.
		return items.size();
	}

	/**
	 * 
	 * @return Getter method to get the TOC items
	 */
	public List<TOCItem> getItems() {
		return items;
	}

	public String getIvString() {
		return ivString;
	}

	public String getKeyString() {
		return keyString;
	}

	public EpubSelectionItem getLastSyncPage(String bookId){
		return mController.getLastReadSyncPage(bookId);
	}
	
	/**
	 * 
	 * @return the next linear spine item, or null past the end.
	 */
	public Itemref getNextChapter() {
		// The index moves forward before the bounds check, so it keeps growing past the end while
		// null is returned.
		if (linearSpineList != null && !linearSpineList.isEmpty()) {
			index++;
			if (index > linearSpineList.size() - 1) {
				return null;
			}
			return linearSpineList.get(index);
		}
		return null;
	}
	
	/**
	 * Turns a 1-based page number into a TOC item and clamps it: with chapterCount 5, zero or less
	 * gives items[0], 3 gives items[2] and 9 gives items[4].
	 */
	public TOCItem getNextChapter(int currentPageNumber){
		
		if(currentPageNumber >0 &&  currentPageNumber <= chapterCount)
			return items.get(currentPageNumber-1);
		else if(currentPageNumber > chapterCount)
			return items.get(chapterCount-1);
		else
			return	items.get(0);
		
	}
	
	/**
	 * Uses the TOC's page number for the content string directly as the list index.
	 */
	public TOCItem getNextChapter(String content){
			return items.get(book.getTableOfContents().getPageNumber(content));
		
	}
	
	/**
	 * 
	 * @return Getter method to return the OpfId String
	 */
	public String getOpfId() {
		return opfId;
	}
	
	/**
	 * Returns the id of the first manifest item whose href is a substring of the navigation value,
	 * or null when none matches.
	 */
	public String getOpfIdFromBaseItem(BaseItem item){
		String opfId = null;
		String baseItemValue = item.getValue();
		for (int i = 0; i < bookContents.size(); i++) {
			Item eachItem = bookContents.get(i);
			if(baseItemValue.contains(eachItem.getHref())){
				opfId = eachItem.getId();
				break;
			}
		}	
		return opfId;
	}
	
	public String getOpfIdFromTocIndex(int tocIndex){
		TOCItem item = getTocChapter(tocIndex);
		return getOpfIdFromTocItem(item);
	}
	
	/**
	 * Same substring rule as getOpfIdFromBaseItem, applied to the TOC complete href.
	 */
	public String getOpfIdFromTocItem(TOCItem tocItem) {
		String opfId = null;
		String tocItemUrl = tocItem.getCompleteHref();
		for (int i = 0; i < bookContents.size(); i++) {
			Item item = bookContents.get(i);
			if(tocItemUrl.contains(item.getHref())){
				opfId = item.getId();
				break;
			}
		}
		return opfId;
	}
	
	/**
	 * Exact, case-sensitive id match; the first hit wins.
	 */
	public Item getOpfItem(String opfId) {
		for (int i = 0; i < bookContents.size(); i++) {
			Item item = bookContents.get(i);
			if(item.getId().equals(opfId)){
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Whole-string, case-insensitive match, so an href carrying a "#fragment" finds no item.
	 */
	public String getOpfItembasedonHref(String href){
		
		for (int i = 0; i < bookContents.size(); i++) {
			Item item = bookContents.get(i);
			if(item.getHref().equalsIgnoreCase(href)){
				return item.getId();
			}
		}
		
		return null;
	}
	
	public HashMap<Itemref , Integer> getPageCountMap(){
		return pageCountList;
	}
	
	/**
	 * Moves back only when index is above 0; at 0 it returns null and leaves index alone.
	 */
	public Itemref getPreviousChapter() {
		
		if (linearSpineList != null && !linearSpineList.isEmpty()
				&& index > 0) {
			index--;
			return linearSpineList.get(index);
		}

		return null;
	}
	
	public TOCItem getPreviousChapter(String content){
		
		return items.get(book.getTableOfContents().getPageNumber(content));
	
}


	public String getQuizResponse() {
		return quizResponse;
	}

	/**
	 * Getter method to get the reader mode.
	 * 
	 * @return
	 */
	public int getReaderMode() {
		return reader_mode;
	}

	/**
	 * Getter method to get the reader navigation.
	 * 
	 * @return
	 */
	public int getReaderNavigation() {
		return reader_navigation;
	}

	public EPUBReader getReaderinstance() {
		return mEPUBReader;
	}
	
	public String getRootPath(){
		String directoryPath = book.getBookPath();
		return ("file:///" + cacheDirectory + File.separatorChar + directoryPath + File.separatorChar);
	}
	
	/**
	 * Same path as getRootPath without the scheme, ending in a separator.
	 */
	public String getRootPathWithoutInitial(){
		String directoryPath = book.getBookPath();
		return cacheDirectory + File.separatorChar + directoryPath+File.separatorChar;
	}

	public ArrayList<SearchData> getSearchData() {
		return search_data_list;
	}

	/**
	 * 
	 * @return Getter method to return the shelf item
	 */
	public CatalogItem getShelfItem() {
		return mBookitem;
	}

	public Itemref getSpineItemFromBaseItem(BaseItem baseItem){
		return mSpineHashMapFromBaseItem.get(baseItem);
	}
	
	/**
	 * Logs spine attributes and then lets the spine resolve the index.
	 */
	public Itemref getSpineItemFromIndex(int index){
		Spine spine = book.getSpine();
		Log.d("Seekbar", "EPUBMANAGER ID - " + spine.getId());
		Log.d("Seekbar", "EPUBMANAGER ID - " + spine.getPageProgressionDirection());
		Log.d("Seekbar", "EPUBMANAGER ID - " + spine.getToc());
		Log.d("Seekbar", "EPUBMANAGER ID - " + spine.getId());
		Log.d("Seekbar", "EPUBMANAGER ID - " + spine.getId());
		return spine.getSpineItemFromIndex(index);
	}
	
	public Itemref getSpineItemFromOpfId(String opfId){
		return mSpineHashMap.get(opfId);
	}
	
	public Itemref getSpineItemFromToc(TOCItem item){
		return mSpineHashMapFromTocItem.get(item);
	}

	/**
	 * 
	 * @return - returns the linear spine items of the book.
	 */
	public List<Itemref> getSpineList() {
		// Loads the list lazily if init did not; any exception is printed and the current value,
		// possibly null, is returned.
		try {
			if (linearSpineList == null) {
				linearSpineList = book
						.getSpine().getLinearItemRefs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return linearSpineList;
	}
	
	public int getSpineListSize(){
		return spineList.size();
	}
	
	
	/**
	 * Resolves a link to a spine item through the manifest: "Text/ch2.xhtml#n1" matches the item
	 * "Text/ch2.xhtml" because it contains it. Only XHTML or HTML items count, and the result is
	 * null when the matching item is not in the spine.
	 */
	public Itemref getSpineforAnchorLink(String anchorHref) {

		List<com.zendanor.epub.vo.Item> itemList = book.getContent().getManifest().getItems();

		if (itemList != null && itemList.size() > 0) {

			for (int i = 0; i < itemList.size(); i++) {
				com.zendanor.epub.vo.Item item = itemList.get(i);

				Log.d("Item", "Ref - " + item.getHref());

				Log.d("Item", "Id - " + item.getId());

				if (anchorHref != null) {
					String itemHref = item.getHref();

					if (itemHref != null && itemHref.length() > 0) {
						// A bare file name, as a link hands on, also finds an item in a folder.
						if (anchorHref.contains(itemHref) || itemHref.endsWith("/" + anchorHref)) {
							String mediatype = item.getMediaType();
							if (mediatype.equals("application/xhtml+xml") || mediatype.equals("text/html")) {
								return getSpineItemFromOpfId(item.getId());
							}
						}
					}

				}

			}

		}

		return null;
	}

	/**
	 * 
	 * @return Getter method that return the length of the items present in
	 *         Table of contents
	 */
	public int getTOCItemSize() {
		return items.size();
	}

	/**
	 * Reads the theme that setTheme stores, with 0 when none has been saved.
	 */
	public int getTheme(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
		return sharedPreferences.getInt("reader_theme", 0);
	}

	/**
	 * 
	 * @param index
	 * @return Getter method that returns the table of content item at a
	 *         given position
	 */
	public TOCItem getTocChapter(int index) {

		// Any index outside the list gives the first item, since both fallback branches return
		// items[0]. An empty list throws IndexOutOfBoundsException, and a null list is logged and
		// the NullPointerException is thrown again.
		try {
			if (index >= 0 && index < items.size()) {
				return items.get(index);
			} else if (index > chapterCount) {
				return items.get(0);
			} else
				return items.get(0);
		} catch (NullPointerException e) {
			if (Logger.isErrorLevel()) {
				Log.d("EPUBManager", "TOC not available");
			}
			e.printStackTrace();
			throw e;
		}

	}
	
	/**
	 * Scans the TOC for the first entry whose href contains the item's href; getTocItemFromOpfid
	 * uses the prebuilt map, which keeps the last such entry.
	 */
	public TOCItem getTocForOPFID(String opfid){
		Item item = getOpfItem(opfid);
		if(item !=null){
			for (int i = 0; i < items.size(); i++) {
				TOCItem tocItem = items.get(i);
				if(tocItem.getCompleteHref().contains(item.getHref())){
					return tocItem;
				}
			}
		}
		
		return null;
	}
	
	public TOCItem getTocItem(){
		return tocitem;
	}
	
	public TOCItem getTocItemFromOpfid(String opfid){
		return mTocHashMapsFromSpine.get(opfid);
	}
	
	public TOCItem getTocItemFromSpineItem(Itemref itemref){
		return mTocHashMapsFromSpine.get(itemref.getIdref());
	}
	
	/**
	 * Compares against TOC ids, case-insensitively, not against hrefs.
	 */
	public TOCItem getTocbasedonOpfId(String opfId){
		for (int i = 0; i < items.size(); i++) {
			TOCItem item = items.get(i);
			if(item.getId().equalsIgnoreCase(opfId)){
				return item;
			}
		}
		return null;
	}

	
	/**
	 * Loaded lazily, because init resets this list to null.
	 */
	public List<Itemref> getVerticalSpineList(){
		// Vertical spines are the spines with a non linear property value
		if (nonLinearSpineList == null) {
			nonLinearSpineList = book
					.getSpine().getNonLinearItemRefs();
		}

		return nonLinearSpineList;
	}

	/**
	 * 
	 * @return - This will give the CONTENT Width of the webview
	 */
	public float getWebviewContentWidth() {
		return webviewContentWidth;
	}

	/**
	 * - This will give the height of the webview
	 * 
	 * @return - Height of the webview
	 */
	public float getWebviewHeight() {
		return webviewHeight;
	}

	/**
	 * - This will give the width of the webview
	 * 
	 * @return - Width of the webview
	 */
	public float getWebviewWidth() {
		return webviewWidth;
	}

	/**
	 * Loads a book into this manager. It resolves the extraction folder, extracts and parses the
	 * file, makes sure the navPoint table exists and runs the advanced parse. It then fills the
	 * static lists, clears the maps from any earlier book, migrates bookmarks and rebuilds the
	 * maps. The order matters: mSpineHashMap must exist before the TOC and nav maps read it.
	 */
	public void init(CatalogItem bookItem, ReaderActivity.ReadBook readBook) throws ParserException {
		SQLLiteHelper helper; 
		this.mBookitem = bookItem;
		this.cacheDirectory = Utility.getExtractedBookPath(mBookitem,context);
		// Unless the path contains this fixed substring, every "/book" in it is removed.
		if(!cacheDirectory.contains("Android/data/com.zendanor.elsapac.android.ebookstore/files/Android/data")){
		  cacheDirectory =  cacheDirectory.replace("/book", "");
		}
		setCurrentBookItem(mBookitem);
		if (Logger.isDebugLevel()) {
			Logger.debug(getClass(), " Extracting EPUB " + cacheDirectory);
		}
		
		String filenamepath = mBookitem.getDownloadedFileLocation();
		
		
		ExtractEpub extractEpub = new ExtractEpub(cacheDirectory,context,filenamepath);
	      // Parses from the extraction folder, using the book id and the downloaded file location.
	      book = extractEpub.parseBook(cacheDirectory,mBookitem.getId(),filenamepath);

	     helper = new SQLLiteHelper(context);
	     if(!helper.isTableExists("navPoint")){
	    	 helper.createAdvanceEPubTable();
	     }
	      AdvExtractEpub extractAdvEpub = new AdvExtractEpub(cacheDirectory,context);
	      extractAdvEpub.parseBook(cacheDirectory,book);
       if(book!=null){
		   
		   // Books with a TOC keep baseItemlist empty. Books without one get an empty TOC and
		   // build their tree from the nav page, which parseNavHtml reaches through the singleton,
		   // so book must already be set here.
		   if(book.getTableOfContents()!=null){
			   items =   book.getTableOfContents().getItems();
		   }else{
			   
			   items = new ArrayList<TOCItem>();
			   baseItemlist = new ArrayList<BaseItem>();
			   parseNavHtml();
		   }
			if(book.getTableOfContents()!=null)
				baseItemlist = new ArrayList<BaseItem>();
			nonLinearSpineList = null;
			// The singleton is reused across books, so the old book's entries are dropped before
			// the maps are refilled.
			mSpineHashMap.clear();
			mTocHashMapsFromSpine.clear();
			mBookContentPathHashMap.clear();
			mSpineHashMapFromTocItem.clear();
			mSpineHashMapFromBaseItem.clear();
			mBaseItemHashMapsFromSpine.clear();
			spineList = book.getSpine().getItemrefs();
			
	       // Linear items do not include the non linear spine list
			linearSpineList = book.getSpine().getLinearItemRefs();
			bookContents = book.getAllBookContent();
			Log.d("Seekbar", "All Content Size - " + bookContents.size());
			// Runs after bookContents is set because the migration looks up manifest ids by href.
			updateBookmarksDBonMigration(mBookitem);
			prepareHashMapFromSpineList(spineList);
			prepareTocHashMapFromSpineList();
			prepareHashMapPathForSpineItems();
			prepareSpineItemsFromTocList();
			prepareBaseItemHashMapFromSpineList();
			prepareSpineItemsFromBaseItemList();
			
			chapterCount = bookContents.size() - 1;
			Log.d("Seekbar", "Chapter Count - " + chapterCount);
		}

		readBook.isCancelled();
		
	}
	
	public EpubSelectionItem isAlreadyBookmarked(String bId,String chapterId,String pageId){
		Logger.debug(getClass(), "The bookmarked value is bookid" + bId + " the chapter id" + chapterId + " page number is" + pageId);
		return mController.isBookmarkExist(bId, chapterId, pageId , 3);
	}

	public boolean isBookintialized() {
		return bookintialized;
	}

	public boolean isEnhancedBook() {
		return enhancedBook;
	}

	public boolean isReaderIsRunning() {
		return isReaderIsRunning;
	}

	public void setActivity(ReaderBase activity) {
		this.activity = activity;
	}

	/**
	 * The annotation lets page script in a WebView call this when the object is registered as a
	 * JavaScript interface.
	 */
	@JavascriptInterface
	public void setBackgroundPageCounts(int counts) {
		this.book_pagecount = counts;
	}

	/**
	 * Sets the item directly, while setBaseItem(Itemref) resolves it from the spine and keeps the
	 * old one when there is no match.
	 */
	public void setBAseItem(BaseItem item){
		this.baseitem = item;
	}
	
	public void setBaseItem(Itemref ref){
		BaseItem item = mBaseItemHashMapsFromSpine.get(ref.getIdref());
		if(item != null){
		   this.baseitem = item;
		}
	}
	
	public void setBookintialized(boolean isBook) {
		this.bookintialized = isBook;
	}

	public void setChapterPageCount(int count) {
		this.chapter_pagecount = count;
	}

	public void setChapterindex(int index) {
		this.index = index;
	}

	/**
	 * 
	 * @param item
	 *            - the book currently open
	 */
	public void setCurrentBookItem(CatalogItem item) {
		this.currentBookItem = item;
	}

	public void setCurrentpage(int page) {
		currentpage = page;
	}

	public void setEPUB(EPub book2) {
		book = book2;
	}

	public void setEnhancedBook(boolean enhancedBook) {
		this.enhancedBook = enhancedBook;
	}
	
	/**
	 * 
	 * @param idbropbox
	 *            - whether the book is pulled from Dropbox
	 */
	public void setIsDropbox(boolean idbropbox) {
		this.isDropbox = idbropbox;
	}

	public void setIvString(String ivString) {
		this.ivString = ivString;
	}

	public void setKeyString(String keyString) {
		this.keyString = keyString;
	}

	/**
	 * Fetches the client again and writes the shelf item into the books table.
	 */
	public void setLastPageOfBook(ShelfItem item){
		mController =  BookstoreClient.getInstance(context);
		mController.updateBooksTable(item);
	}

	public void setOpfId(String id) {
		opfId = id;
	}

	/**
	 * Exposed to page script like setBackgroundPageCounts.
	 */
	@JavascriptInterface
	public void setPageCountMap(HashMap<Itemref, Integer> map) {
		this.pageCountList = map;
	}

	private String opfId;
	/**
	 * Roots of the navigation tree; init and parseNavHtml replace it, and the SAX callbacks append
	 * to the current list.
	 */
	public static List<BaseItem> baseItemlist = new ArrayList<BaseItem>();
	private BaseItem baseitem;

	public void setQuizResponse(String response) {
		quizResponse = response;
	}

	public void setReaderInstance(EPUBReader reader) {
		if (reader != null) {
			this.mEPUBReader = reader;
		}
	}

	public void setReaderIsRunning(boolean b) {
		this.isReaderIsRunning = b;
	}

	/**
	 * @param reader_mode
	 */

	public void setReaderMode(int reader_mode) {
		this.reader_mode = reader_mode;
	}

	/**
	 * @param reader_navigation
	 */

	public void setReaderNavigation(int reader_navigation) {
		this.reader_navigation = reader_navigation;
	}

	public void setSearchData(ArrayList<SearchData> search_data_list) {
		this.search_data_list = search_data_list;
	}

	/**
	 * The context must be an EPUBReader, because it is cast directly. Values 0, 1 and 2 set the
	 * action bar drawable and the page background; any other value changes no view but is still
	 * saved. commit writes synchronously, and the options menu is invalidated so it is rebuilt for
	 * the new theme.
	 */
	public void setTheme(int mTheme, Context context) {

		EPUBReader reader = (EPUBReader) context;

		View v = reader.findViewById(R.id.webview_layout);

		switch (mTheme) {
		case 0:
			reader.getActionBar().setBackgroundDrawable(
					context.getResources().getDrawable(
							R.drawable.reader_header));
			v.setBackgroundColor(context.getResources().getColor(R.color.White));
			break;
		case 1:
			reader.getActionBar()
					.setBackgroundDrawable(
							context.getResources().getDrawable(
									R.drawable.reader_header_sepia));
			v.setBackgroundColor(context.getResources().getColor(
					R.color.reader_sepia_backgroud));
			break;
		case 2:
			reader.getActionBar().setBackgroundDrawable(
					context.getResources().getDrawable(
							R.drawable.reader_header_black));
			v.setBackgroundColor(context.getResources()
					.getColor(R.color.Black));
			break;
		default:
			break;

		}
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putInt("reader_theme", mTheme).commit();

		ActivityCompat.invalidateOptionsMenu(reader);
	}
	
	/**
	 * Keeps the previous TOC item when the spine item's manifest id has no TOC match.
	 */
	public void setTocItem(Itemref ref){
		TOCItem item = mTocHashMapsFromSpine.get(ref.getIdref());
		if(item!= null){
		  this.tocitem = item;
		}
	}

	/**
	 * 
	 * @param contentWidth
	 *            - This will set contentWidth of the webview
	 */
	public void setWebviewContentWidth(float contentWidth) {
		this.webviewContentWidth = contentWidth;

	}

	/**
	 * 
	 * @param height
	 *            - set height of the webview
	 */
	public void setWebviewHeight(float height) {
		this.webviewHeight = height;

	}

	/**
	 * 
	 * @param width
	 *            - set width of the webview
	 */

	public void setWebviewWidth(float width) {
		this.webviewWidth = width;

	}
	
	
	/**
	 * For every TOC item and every stored bookmark whose opf id equals the TOC id, ignoring case,
	 * it finds the manifest id whose href equals the TOC href. It then asks the client to move
	 * those bookmarks from the TOC id to that manifest id. Bookmarks missing either id are only
	 * logged.
	 */
	public void updateBookmarksDBonMigration(CatalogItem book){
		if(items==null)
			return;
		List<EpubSelectionItem> allBookmarksFromDb= mController.getAllEpubBookmarks(book.getId());
		for (int i = 0; i < items.size(); i++) {
			TOCItem tocitem = items.get(i);
			for (int j = 0; j < allBookmarksFromDb.size(); j++) {
				String message;
				if(tocitem != null && tocitem.getId() != null && allBookmarksFromDb.get(j).getOpfId() != null)
				{
					if(!allBookmarksFromDb.get(j).getOpfId().equalsIgnoreCase(tocitem.getId())){
						continue;
					}
					String opfIdFromTocBookmark = tocitem.getId();
					String opfIdSpine = getOpfItembasedonHref(tocitem.getCompleteHref());
					if(opfIdSpine != null){
					  int res = mController.updateBookMarksBasedOnTocOpfId(book.getId(), opfIdSpine, opfIdFromTocBookmark);
					  message = "update opf data="+res;
					}else {
						message  = "opfIdSpine spine id getting null =";
					}
				}else{
					message = "getting null";
				}
				Log.d("EPUBManager", message);
			}	
		}
		
	}

	public void updateEpubSelection(EpubSelectionItem eItem){
		mController.updateEpubSelection(eItem);
	}

    @Deprecated
    public void saveCoverPath(EPub book){
    }
    
  //Adv EPUB Parsing//
    List<GroupItem> children= new ArrayList<GroupItem>();
    /**
     * Parse state shared by the SAX handler, addValue and addObjectIntoArray: currentTitle gathers
     * <text> content and currentHref holds the last href or src attribute.
     */
    String currentTitle = null;
    
    String currentHref ="";
    /**
     * Count of open <ol> and <navPoint> elements, which becomes the tree depth of the next entry.
     */
    int navDepth = 0;
    boolean inEntry = false;
    boolean inText = false;
    /**
     * Text collected since the last <a> or <text> start.
     */
    private StringBuilder chars = new StringBuilder();
    public String quizResponse=null;
	public void parseNavHtml(){
		baseItemlist = new ArrayList<BaseItem>();
		String navHrefFullPath=null;
		String navHref=null;
		for (int j = 0; j <epubManager.getEPub().getContent().getManifest().getItems().size(); j++) {
			if((epubManager.getEPub().getContent().getManifest().getItems().get(j).getProperties()!= null ) && (epubManager.getEPub().getContent().getManifest().getItems().get(j).getProperties().equalsIgnoreCase("nav"))){
				navHref = epubManager.getEPub().getContent().getManifest().getItems().get(j).getHref();
				
			}
		}
		
		if(navHref!=null){
    		navHrefFullPath= epubManager.getRootPath() + navHref;
    		navHrefFullPath = "file://"+navHrefFullPath.substring(8,navHrefFullPath.length());
		}
		
		if(navHrefFullPath!=null)
			saxParsing(navHrefFullPath);
	}
	
	/**
	 * Builds a handler that turns nav markup into baseItemlist, then decrypts the page by one of
	 * two routes and parses it. Every exception is printed and swallowed, leaving whatever entries
	 * were already added.
	 */
	public void saxParsing(String url){
		
			try {
				SAXParser parser = SAXParserFactory.newInstance()
				                               				.newSAXParser();

				DefaultHandler handler = new DefaultHandler() {
					// True from the start of <nav epub:type="toc"> until the next </nav> of any
					// kind.
					Boolean insideNav =false;
					@Override
					public void characters(char[] ac, int i, int j)
					throws SAXException {
						// Appends without clearing; only the start of <text> or <a> empties the
						// buffer.
						chars.append(ac, i, j);
					}

					@Override
					public void endDocument() throws SAXException {
						super.endDocument();
						// Depth is reset so a later parse starts from the top level.
						navDepth = 0; 
						Log.d("EPUBManager","parsed...."+baseItemlist.size());
					}

					@Override
					public void endElement(String uri, String localName, String qName) {
						// The parser from the default factory is not namespace-aware, so qName
						// holds the tag name and replaces localName.
						if (qName != null) {
							localName = qName;
						}

						
						
						if(qName.equals("nav")){
							Log.e("firstnav", "firstnav-->" +" endElement");
							insideNav = false;
						}
						
						// addValue runs before inText is cleared below, so the text of a <text>
						// element is added to currentTitle and does not create an entry.
						if("text".equals(localName)){
							String value = chars.toString();
							addValue(value);
						}
						
						
						
						// inEntry is still true here because it is cleared later in this method,
						// so addValue adds an entry titled with the link text, for example
						// "Chapter 1" for <a href="c1.xhtml">Chapter 1</a>.
						if("a".equals(localName)){
							String value = chars.toString();
							if(insideNav){
								Log.e("firstnav","firstnav-->addValue" );
								addValue(value);	
							}
						}

						if(qName.equalsIgnoreCase("ol")){
							navDepth--;

						}else if(qName.equalsIgnoreCase("a")){

							inEntry=false;
						}else if(qName.equalsIgnoreCase("navPoint")){
							navDepth--;
							currentTitle = null;
						}else if(qName.equalsIgnoreCase("text")){
							inText=false;
						}else if(qName.equalsIgnoreCase("content")){
							inEntry=false;
							currentTitle = null;
						}
					}

					@Override
					public void startDocument() throws SAXException {
						super.startDocument();
						navDepth = 0;
					}

					@Override
					public void startElement(String uri, String localName,
							String qName, Attributes attributes) {

						// Same qualified-name rule as endElement; "epub:type" is likewise read by
						// its prefixed name.
						if (qName != null) {
							localName = qName;
						}
						if ("text".equals(localName)){
							 chars.setLength(0);
						}

						if ("a".equals(localName)){
							 chars.setLength(0);
						}
						
						if(qName.equals("nav") && "toc".equals(attributes.getValue("epub:type"))){
							insideNav = true;
							Log.e("firstnav", "firstnav-->its"+" firstnav "+attributes.getValue("epub:type"));
						}
						else{
							Log.e("firstnav", "firstnav-->its not firstnav="+attributes.getValue("epub:type"));
						}
						
						// For <ol><li><a/><ol><li><a/>, the first link opens at depth 1 and
						// becomes a top-level item, and the second opens at depth 2 and becomes
						// its child.
						if(qName.equalsIgnoreCase("ol")){
							navDepth++;
						}else if(qName.equalsIgnoreCase("navPoint")){
							navDepth++;
						}else if(qName.equalsIgnoreCase("a")){
							inEntry=true;
							currentHref = attributes.getValue("href");
						}else if(qName.equalsIgnoreCase("text")){
							// Text outside any <ol> or <navPoint> is not collected into a title.
							inText = (navDepth>0) ? true : false;
						}else if(qName.equalsIgnoreCase("content")){
							inEntry=true;
							currentHref = attributes.getValue("src");
                            // Only NCX-style <content> inside the toc nav adds an entry at its
                            // start tag.
                            if(insideNav) {
                                Log.e("firstnav", "firstnav-->" + " addObjectIntoArray");
                                addObjectIntoArray(currentTitle);
                            }
						}
					}
				};
				InputStream inputStream = null;	
				
				GoogleVersionPreferences preferenceInstance=GoogleVersionPreferences.getGoogleAppVersion(context);
				// The page key comes from decrypting the stored identifier for the current
				// ReaderActivity.bookId.
				String bookKey = mSecurity.decryptUserId(preferenceInstance.getUniqueBookIdentifier(ReaderActivity.bookId));
				SharedPreferences prefs = context.getSharedPreferences("pending_download_url", Context.MODE_PRIVATE);
				String searchkey=ReaderActivity.bookId+"_7";
				// A stored entry for this book id plus "_7" holds "@"-separated fields, and the
				// parts at index 1 and 2 are used as IV and shared key. A value with fewer than
				// three parts throws, and the outer catch handles it.
				if(prefs.contains(searchkey)){
					String downloadDetailInPreference= prefs.getString(searchkey, "");
 
					String decrypted_ivString=downloadDetailInPreference.split("@")[1];
					String sharedKey=downloadDetailInPreference.split("@")[2];
 
					String decryptedResponse = DecryptionTool.decryptEpubBookPageWithKeyAndSharedIV(url, context, decrypted_ivString, sharedKey);
 
					// The decrypted page is wrapped as UTF-8 bytes before it is handed to the
					// parser.
					if (Build.VERSION.SDK_INT >= 19) {
						inputStream = new ByteArrayInputStream(decryptedResponse.getBytes(StandardCharsets.UTF_8));
					}

					// Parse the input
					parser.parse(inputStream, handler);
				}
				else {
					// a book unpacked here has its pages encrypted with its own key (the tool reads
					// a nav.xhtml by its file path, other pages by their URL)
					String page = DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(
							url.contains("nav.xhtml") ? Uri.parse(url).getPath() : url, context, bookKey);
					parser.parse(new ByteArrayInputStream(page.getBytes(StandardCharsets.UTF_8)), handler);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

	}
}
