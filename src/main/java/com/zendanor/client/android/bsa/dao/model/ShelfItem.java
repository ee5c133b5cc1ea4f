package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

/**
 * Business model POJO Object for the ShelfItem Table
 *
 */
public class ShelfItem extends CatalogItem implements Serializable {

    /**
     * Book type constants.
     *
     **/

    public static final int BOOK_TYPE_LIBRARY = 11;
    /**
     * These values are stored in bookType. Their range stays apart from the TYPE format codes,
     * which the is...() checks compare against getFormat().
     */
    public static final int BOOK_TYPE_RETAIL = 12;
    public static final int BOOK_TYPE_CP = 13;
    public static final int BOOK_TYPE_DEVICE_STORAGE = 14;
    public static final int BOOK_TYPE_DROPBOX = 15;
    public static final int BOOK_TYPE_CP_USER = 16;
    
    /**
     * These are strings, while the itemType field below is an int, so these values are never held
     * in that field.
     */
    public static final String ITEM_TYPE_ARTICLE = "ARTICLE";
    public static final String ITEM_TYPE_E_BOOK = "E-BOOK";
    public static final String ITEM_TYPE_BOOK = "BOOK";
    public static final String ITEM_TYPE_ISSUE = "ISSUE";
    
    /**
     * Format codes compared against getFormat() in isPDF, isEPUB, isAudioBook, isVideoBook and
     * getFileName. Changing a value changes how formats are classified.
     */
    public static final int TYPE_EBOOK = 1;
    public static final int TYPE_AUDIOBOOK = 2;
    public static final int TYPE_VIDEOBOOK = 3;
    public static final int TYPE_INTERACTIVEBOOK = 4;
	public static final int TYPE_DRMPDF = 5;
	public static final int TYPE_DRMEPUB = 6;
	public static final int TYPE_EPUB = 7;
	public static final int TYPE_PDF = 8;
	public static final int TYPE_ARTICLE = 20;
	/**
	 * The numbers are not in order: journal is 19 and article is 20.
	 */
	public static final int TYPE_JOURNAL = 19;
	
    /** account id. */
    private String accountId;
	/** book title. */
    private String bookTitle;

    /** author. */
    private String author;
    /** file size. */
    private String fileSize;


    /** book storage uri. */
    private String bookStorageUri;
    /** The downloaded file location. */
    private String downloadedFileLocation;
    /** last read date. */
    private String lastReadDate;
    /** last read page. */
    private Integer lastReadPage;
    /** last read percent.*/
    private Float lastReadPercent;
    /** user id. */
    private String userId;
    /** version of the book */   
    private int version;

    /** subscribed or not */
    private String subscribed;
    /** subscription start . */
    private String subscriptionStartDate;
    /** subscription end date. */
    private String subscriptionEndDate;
    
    /** book state */
    private String state;
    /** product type */
    private String productType;
    /** unique key */
    private String uniqueKey;
	/** encKey. */
    private String encKey;
    private String siteId;
   	/** Server Url */
    private String serverUrl;
    private String downloadId;
    
    /** Institution ID */
    private String institutionID;
    /**
     * This is a boxed value and is null when never set. Check for null before comparing it with
     * the BOOK_TYPE constants.
     */
    private Integer bookType;
    private String downloadDate;
    
    private Boolean libraryBookDeleteUserSelection;
    private String libraryBookUserName;
    private Boolean libraryBookDeleteContent;
    
    private String entitlementUrl;
    
    /**
     * This field is separate from lastReadPage: it is a primitive int that starts at 0, while
     * lastReadPage is an Integer that starts at null. Each has its own getter and setter.
     */
    private int  lastReadpage;
    private String lastViewedDate;
    private int readStatus;
    private int userRating;
    
	private int readCount;
    private String subEndDate;
    private String subStartDate;
    
	private int itemType;
	
	/**
	 * This value is fixed so that serialized items still deserialize after recompiling. Changing
	 * it makes earlier serialized items fail to load.
	 */
	private static final long serialVersionUID = 2808734103986594543L;
	
    /**
     * Default constructor.
     */
    public ShelfItem() {
        super();
    }

    /**
     * getting AccountId
     *
     * @return AccountId
     */

    public String getAccountId() {
        return accountId;
    }

    /**
     * setting AccountId
     *
     * @param accountId
     */

    public void setAccountId(String accountId) {
        this.accountId=accountId;
    }
	
	 /**
     * getting BookTitle
     *
     * @return BookTitle
     */
    public String getBookTitle() {
        return bookTitle;
    }

    /**
     * setting BookTitle
     *
     * @param bookTitle
     */

    public void setBookTitle(String bookTitle) {
        this.bookTitle=bookTitle;
    }


    /**
     * getting Author
     *
     * @return Author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * setting Author
     *
     * @param author
     */
    public void setAuthor(String author) {
        this.author=author;
    }


    /**
     * getting bookStorageUri
     *
     * @return bookStorageUri
     */
    public String getBookStorageUri() {
        return bookStorageUri;
    }

    /**
     * setting bookStorageUri
     *
     * @param bookStorageUri
     */
    public void setBookStorageUri(String bookStorageUri) {
        this.bookStorageUri=bookStorageUri;
    }
    
    /**
	 * getter for downloadedFileLocation.
	 * 
	 * @return downloadedFileLocation
	 */
	@Override
	public String getDownloadedFileLocation() {
		return downloadedFileLocation;
	}

	/**
	 * setter
	 * 
	 * @param downloadedFileLocation
	 */
	@Override
	public void setDownloadedFileLocation(String downloadedFileLocation) {
		this.downloadedFileLocation = downloadedFileLocation;
	}
	
    /**
     * getting LastReadDate
     *
     * @return LastReadDate
     */
    public String getLastReadDate() {
        return lastReadDate;
    }

    /**
     * setting LastReadDate
     *
     * @param lastReadDate
     */
    public void setLastReadDate(String lastReadDate) {
        this.lastReadDate=lastReadDate;
    }


    /**
     * getting LastReadPercent
     *
     * @return LastReadPercent
     */
    public Float getLastReadPercent() {
        return lastReadPercent;
    }

    /**
     * setting LastReadPercent
     *
     * @param lastReadPercent
     */
    public void setLastReadPercent(Float lastReadPercent) {
        this.lastReadPercent=lastReadPercent;
    }


    /**
     * getting LastReadPage
     *
     * @return LastReadPage
     */
    public Integer getLastReadPage() {
        return lastReadPage;
    }

    /**
     * setting LastReadPage
     *
     * @param lastReadPage
     */
    public void setLastReadPage(Integer lastReadPage) {
        this.lastReadPage=lastReadPage;
    }


    /**
     * getting UserId
     *
     * @return UserId
     */
    public String getUserId() {
        return userId;
    }
	
	 /**
     * getting fileSize
     *
     * @return fileSize
     */
    public String getFileSize() {
        return fileSize;
    }

    /**
     * setting fileSize
     *
     * @param fileSize
     */

    public void setFileSize(String fileSize) {
        this.fileSize=fileSize;
    }

    /**
     * setting UserId
     *
     * @param userId
     */
    public void setUserId(String userId) {
        this.userId=userId;
    }
	
	 /**
     * setter
     *
     * @param version
     */
    public void setVersion(int version) {
        // Sets the change counter directly. Any value of 0 or less makes isSynched() return true.
        this.version=version;
    }
	
	 /**
     * Returns product type.
     *
     * @return productType
     */
    @Override
    public String getProductType() {
        return productType;
    }
	
	 /**
     * Returns subscription start date.
     *
     * @return subscriptionStartDate
     */
    public String getSubscriptionStartDate() {
        return subscriptionStartDate;
    }
	
	

    /**
     * Returns subscription end date.
     *
     * @return subscriptionEndDate
     */
    public String getSubscriptionEndDate() {
        return subscriptionEndDate;
    }

    /**
     * setter
     *
     * @param subscriptionEndDate
     */
    public void setSubscriptionEndDate(String subscriptionEndDate) {
        this.subscriptionEndDate = subscriptionEndDate;
    }
	
	  /**
     * setter
     *
     * @param state
     */
    public void setState(String state) {
        this.state = state;
    }
	
	 /**
     * Returns state.
     *
     * @return state
     */
    public String getState() {
        return state;
    }
	
	 /**
     * setter
     *
     * @param productType
     */
    @Override
    public void setProductType(String productType) {
        this.productType = productType;
    }
	
	/**
     * setter
     *
     * @param subscriptionStartDate
     */
    public void setSubscriptionStartDate(String subscriptionStartDate) {
        this.subscriptionStartDate = subscriptionStartDate;
    }
		
    /**
     * Returns uniqueKey.
     *
     * @return uniqueKey
     */
    public String getUniqueKey() {
        return uniqueKey;
    }
	
	 /**
     * setter
     *
     * @param uniqueKey
     */
    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }
	
	  /**
     * Returns encKey.
     *
     * @return encKey
     */
    public String getEncKey() {
        return encKey;
    }
	
	 /**
     * setter
     *
     * @param encKey
     */
    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }
	
	 /**
     * getter
     *
     * @return siteId
     */
    public String getSiteId() {
        return siteId;
    }
	
	 /**
     * setter
     *
     * @param siteId
     */
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
	
	 /**
     * getter
     *
     * @return serverUrl
     */
    public String getServerUrl() {
        return serverUrl;
    }
	
	 /**
     * setter
     *
     * @param serverUrl
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
	
	/**
     * Returns subscribed.
     *
     * @return subscribed
     */
    @Override
    public String getSubscribed() {
        return subscribed;
    }
	
	 /**
     * setter
     *
     * @param subscribed
     */
    @Override
    public void setSubscribed(String subscribed) {
        this.subscribed = subscribed;
    }
	
	/**
	 * Resets the version when synced, otherwise increments it.
	 * 
	 * @param isSynced
	 */
    public void setSynced(boolean isSynced) {
    	// version counts changes not yet synced. Example: two calls with false take it from 0 to
    	// 2, and one call with true resets it to 0.
    	if (isSynced)
    	    this.version = 0;
    	else this.version++;
    }
    
    /**
     * To check whether this book is a PDF based on the 'format'
     * 
     * @return the boolean status
     */
    @Override
    public boolean isPDF() {
    	int format = this.getFormat();
    	// Both the DRM and the plain PDF code count. Every other format returns false.
    	if (format == TYPE_DRMPDF || format == TYPE_PDF)
    		return true;
    	else
    		return false;
    }

    /**
     * To check whether this book is a EPUB 2.x based on the 'format'
     * 
     * @return the boolean status
     */
    @Override
    public boolean isEPUB() {
    	// Covers formats 6 and 7 only. Format 9 is reported by isEPUB3 instead, so a caller
    	// wanting every EPUB must check both.
    	int format = this.getFormat();
    	if (format == TYPE_DRMEPUB || format == TYPE_EPUB)
    		return true;
    	else
    		return false;
    }
    
 /** 
  * To check whether this book is a EPUB 3.x based on the 'format'
  * @return the boolean status
  */
 public boolean isEPUB3() {
	 int format = this.getFormat();
	 // 9 has no named constant in this class.
	 if (format == 9)
		 return true;
	 else
		 return false;
 }
    /**
     * To check whether this book is a AudioBook
     * 
     * @return the boolean status
     */
    @Override
    public boolean isAudioBook() {
    	// Only format 2 counts. In getFileName, audiobooks still get a .epub file name.
    	int format = this.getFormat();
    	if (format == TYPE_AUDIOBOOK)
    		return true;
    	else
    		return false;
    }

    /**
     * To check whether this book is a VideoBook
     * 
     * @return the boolean status
     */
    @Override
    public boolean isVideoBook() {
    	int format = this.getFormat();
    	if (format == TYPE_VIDEOBOOK)
    		return true;
    	else
    		return false;
    }
    
    /**
     * getting DownloadId
     * @return downloadId
     */
    public String getDownloadId()
    {
    	return downloadId;
    }
    
    /**
     * setting downloadId
     * @param downloadId
     */
    public void setDownloadId(String downloadId)
    {
    	this.downloadId = downloadId;
    }
	
	/**
     * getting InstitutionID
     *
     * @return InstitutionID
     */
    public String getInstitutionID() {
        return institutionID;
    }

    /**
     * setting InstitutionID
     *
     * @param institutionID
     */
    public void setInstitutionID(String institutionID) {
        this.institutionID=institutionID;
    }
    
    /**
     * getting bookType
     *
     * @return bookType
     */
    public Integer getBookType() {
    	return bookType;
    }

  
    /**
     * setting bookType
     *
     * @param bookType
     */
    public void setBookType(Integer bookType) {
       this.bookType=bookType;
    }
    
    /**
     * getting Download Date
     */
    public String getDownloadDate()
    {
    	return downloadDate;
    }
   
    /**
     * setting Download Date
     */
    public void setDownloadDate(String downloadDate)
    {
		this.downloadDate = downloadDate;
    }
    
    public boolean isSynched() {
    	// Returns true for version 0 or below. Each setSynced(false) raises the counter by one,
    	// and setSynced(true) brings it back to 0.
    	return this.version<=0;
    }
    
    /**
     * getting libraryBookDeleteUserSelection
     * @return libraryBookDeleteUserSelection
     */
    public Boolean getLibraryBookDeleteUserSelection()
    {
    	return libraryBookDeleteUserSelection;
    }
    
    /**
     * setting libraryBookDeleteUserSelection
     * @param libraryBookDeleteUserSelection
     */
    public void setLibraryBookDeleteUserSelection(Boolean libraryBookDeleteUserSelection)
    {
    	this.libraryBookDeleteUserSelection = libraryBookDeleteUserSelection;
    }
    
   
    /**
     * getting libraryBookUserName
     * @return libraryBookUserName
     */
    public String getLibraryBookUserName()
    {
    	return libraryBookUserName;
    }
    
    /**
     * setting libraryBookUserName
     * @param libraryBookUserName
     */
    public void setLibraryBookUserName(String libraryBookUserName)
    {
    	this.libraryBookUserName = libraryBookUserName;
    }
    
    /**
     * getting libraryBookDeleteContent
     * @return libraryBookDeleteContent
     */
    public Boolean getLibraryBookDeleteContent()
    {
    	return libraryBookDeleteContent;
    }
    
    /**
     * setting libraryBookDeleteContent
     * @param libraryBookDeleteContent
     */
    public void setLibraryBookDeleteContent(Boolean libraryBookDeleteContent)
    {
    	this.libraryBookDeleteContent = libraryBookDeleteContent;
    }

	
	/**
     * getting entitlementUrl
     *
     * @return entitlementUrl
     */
    public String getEntitlementUrl() {
        return entitlementUrl;
    }

    /**
     * setting entitlementUrl
     *
     * @param entitlementUrl
     */
    public void setEntitlementUrl(String entitlementUrl) {
        this.entitlementUrl=entitlementUrl;
    }


	 /**
     * getting lastReadpage
     *
     * @return lastReadpage
     */
    public int getLastReadpage() {
        return lastReadpage;
    }


    /**
     * setting lastReadpage
     *
     * @param lastReadpage 
     */
    public void setLastReadpage(int lastReadpage) {
        this.lastReadpage=lastReadpage;
    }

	
	/**
     * getting lastViewedDate
     *
     * @return lastViewedDate
     */
    public String getLastViewedDate() {
        return lastViewedDate;
    }


    /**
     * setting lastViewedDate
     *
     * @param lastViewedDate 
     */
    public void setLastViewedDate(String lastViewedDate) {
        this.lastViewedDate=lastViewedDate;
    }
	

	 /**
     * getting readStatus
     *
     * @return readStatus
     */
    public int getReadStatus() {
        return readStatus;
    }


    /**
     * setting readStatus
     *
     * @param readStatus
     */
    public void setReadStatus(int readStatus) {
        this.readStatus=readStatus;
    }

	 /**
     * getting userRating
     *
     * @return userRating
     */
    public int getUserRating() {
        return userRating;
    }

    /**
     * setting userRating
     *
     * @param userRating
     */
    public void setUserRating(int userRating) {
        this.userRating=userRating;
    }
    

	/**
     * setter for Item Type
     *
     * @param itemType
     */
    @Override
    public void setItemType(int itemType) { 
        this.itemType=itemType; 
    }
    

    /**
     * getter for Item Type
     *
     * @return item type
     */
    @Override
    public int getItemType() {
        return itemType;
    }


    /**
     * setter for read Count
     *
     * @param readCount
     */
    public void setReadCount(int readCount) {
        this.readCount=readCount;
    }
    

    /**
     * getter for read Count
     *
     * @return Read Count
     */
    @Override
    public int getReadCount() {
        return readCount;
    }

	/**
	 * Appends an extension chosen by format to getId(). Example: id "123" with TYPE_PDF gives
	 * "123.pdf", and with TYPE_AUDIOBOOK gives "123.epub". Format 9 and any other unlisted value
	 * give "123.reader". A null id becomes the text "null" through string concatenation.
	 */
	public String getFileName() {
    	String fileName = this.getId();
		int format = this.getFormat();
		
		switch (format) {
		case TYPE_EPUB:
		case TYPE_DRMEPUB:
			fileName += ".epub";
			break;
		case TYPE_PDF:
		case TYPE_DRMPDF:
			fileName += ".pdf";
			break;
		// Audiobooks share the .epub extension with the EPUB formats.
		case TYPE_AUDIOBOOK:
			fileName += ".epub";
			break;
		// These two cases give the same result as the default branch.
		case TYPE_VIDEOBOOK:
		case TYPE_INTERACTIVEBOOK:
			fileName += ".reader";
			break;
		default:
			fileName += ".reader";
		}
		
		return fileName;
		
	}

}
