/*
 * Models one catalog entry mapped from JSON together with the state the app tracks for it locally.
 * Fields tagged with JSONMapper name the JSON tag and a value kind to read; untagged fields such
 * as download status, percentage, file location and local image URIs change only through setters.
 * The additionalInfos map is a shared fallback: getAuthors, getPages and getSize read named keys
 * from it on first use and cache the result, and addAdditionalInfo writes to it and to a parallel
 * list of "key: value" strings.
 */
package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("serial")
public class CatalogItem implements Serializable {
    private static final long serialVersionUID = -3317746019924568073L;
    /**
     * downloadStatus holds one of these codes; a new item reads 0, which matches NOT_SUBSCRIBED.
     */
    public static final int NOT_SUBSCRIBED =0;
    public static final int
            STATUS_DOWNLOADED = 2,
            STATUS_SUBSCRIBED = 7,
            STATUS_WAITING = 5,
            STATUS_DOWNLOADING = 3,
            STATUS_DOWNLOAD_PAUSED = 4,
            STATUS_UNKNOWN = 8,
            STATUS_URL_NOT_FOUND = 6;	

    /**
     * Format codes tested by isEPUB and isPDF, each pair being a DRM and a plain variant, so
     * format 6 or 7 counts as EPUB and 5 or 8 as PDF.
     */
    public static final int
            TYPE_DRMEPUB = 6,
            TYPE_EPUB = 7,
            TYPE_PDF_CAT = 8,
            TYPE_DRMPDF_CAT = 5;
    
    /**
     * valueType is 0 on String fields, 1 on int fields and 3 on the map field, matching the Java
     * type each tag fills.
     */
    @JSONMapper(tagName = "bid", valueType = 0)
    private String id;
    @JSONMapper(tagName = "bookname", valueType = 0)
    private String name;
    @JSONMapper(tagName= "rating", valueType = 1)
    private int rating;
    @JSONMapper(tagName= "published_date", valueType = 0)
    private String published_date;
    @JSONMapper(tagName= "sortTitleName", valueType = 0)
    private String shortTitle;
    @JSONMapper(tagName = "desc", valueType = 0)
    private String description;
    @JSONMapper(tagName = "bookFormat", valueType = 1)
    private int format;
    @JSONMapper(tagName= "categories", valueType = 0)
    private String categories;
    @JSONMapper(tagName= "thumbImageURL", valueType = 0)
    private String thumbImageDownloadURL;
    @JSONMapper(tagName= "productForm", valueType = 0)
    private String productform;
    @JSONMapper(tagName= "productCode", valueType = 0)
    private String productCode;
    /**
     * Carries the same tag name as productCode, so both fields name the productCode value in the
     * JSON.
     */
    @JSONMapper(tagName= "productCode", valueType = 0)
    private String isbn;
    @JSONMapper(tagName= "productParentId", valueType = 0)
    private String productParentId;
    @JSONMapper(tagName= "productType", valueType = 0)
    private String productType;
    @JSONMapper(tagName= "journalId", valueType = 0)
    private String journalId; 
    @JSONMapper(tagName= "free", valueType = 0)
    private String free;
    @JSONMapper(tagName= "subscribed", valueType = 0)
    private String articleSubscribed; 
    @JSONMapper(tagName= "productURL", valueType = 0)
    private String productURL;
    @JSONMapper(tagName= "mediumImageURL", valueType = 0)
    private String mediumImageDownloadURL;

    @JSONMapper(tagName= "largeImageURL", valueType = 0)
    private String LargeImageDownloadURL;
    /**
     * No JSONMapper annotation: these fields hold local state and are filled only through setters.
     */
    private String thumbImageURI;
    private String mediumImageURI;
    /**
     * The only field with valueType 3, paired with its Map type; getAuthors, getPages and getSize
     * fall back on it.
     */
    @JSONMapper(tagName= "additionalInfo", valueType = 3)
    private Map<String, String> additionalInfos;
    private Map<String, String> additionalExtraMetaInfos;
    /**
     * Holds pairs flattened to "key: value" strings, but only those added through
     * addAdditionalInfo; setExtraInfos replaces the map without touching this list.
     */
    private ArrayList<String> additionalInfosTest;
    private boolean isNew = false;
    
    private String androidMarketId;
    private String downloadedFileLocation_cat;
    private int downloadStatus;
    private String pages;
    private String size;
    private String authors;
    private int downloadPercentage;
    private int itemType;
    private String subscribed;
    private String favouriteStatus;
    private String buttoninfo;
    private String downloadUrl;
    private String issueType;
    
    
    /**
     * Writes the pair to both collections; a repeated key overwrites the map entry but adds a
     * second string to the list.
     */
    public void addAdditionalInfo(String key, String value) {
        getExtraInfos().put(key, value);
        addAdditionalInfoTest(key, value);
    }
    
    public void addAdditionalInfoTest(String key, String value) {
        getExtraInfosTest().add(key+": "+value);
    }
    public void addExtraMetaInfo(String key, String value) {
        getExtraMetaInfos().put(key, value);
    }

    public String getAndroidMarketId() {
        return androidMarketId;
    }

    public String getArticleSubscribed() {
		return articleSubscribed;
	}



	/**
	 * While authors is null every call looks up the Author entry again, so an entry added later
	 * still appears; once a non-null value is cached it stays even if the map changes.
	 */
	public String getAuthors() {
        if (authors == null) {
            authors = getExtraInfos().get("Author");
        }
        return authors;
    }

    public String getCategories() {
        return categories;
    }

    public String getDescription() {
        return description;
    }

    

    public int getDownloadPercentage() {
        return downloadPercentage;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }
    
    public String getDownloadUrl() {
		return downloadUrl;
	}

    public String getDownloadedFileLocation() {
        return downloadedFileLocation_cat;
    }

    /**
     * Creates the map on first access, so this never returns null; after setExtraInfos(null) the
     * next call starts a new empty map.
     */
    public Map<String, String> getExtraInfos() {
        if (additionalInfos == null) {
            additionalInfos = new HashMap<String, String>();
        }
        return additionalInfos;
    }

    /**
     * Joins every value with a space after each, in HashMap iteration order: values A and B give
     * "A B " in some order, an empty map gives an empty string, and a null value adds "null ".
     */
    public String getExtraInfosSearch() {
    	Map<String, String> infos = getExtraInfos();
    	Iterator<String> itr = infos.keySet().iterator();
    	String ret = "";
    	while(itr.hasNext()) {
    		String key = itr.next();
    		String val = infos.get(key);
    		ret += val+" ";
    	}
    	return ret;
    }
    

    public ArrayList<String> getExtraInfosTest() {
        if (additionalInfosTest == null) {
            additionalInfosTest = new ArrayList<String>();
        }
        return additionalInfosTest;
    }

    public Map<String, String> getExtraMetaInfos() {
        if (additionalExtraMetaInfos == null) {
            additionalExtraMetaInfos = new HashMap<String, String>();
        }
        return additionalExtraMetaInfos;
    }
   public String getFavouriteStatus() {
		return favouriteStatus;
	}
    public int getFormat() {
        return format;
    }

    public String getId() {
        return id;
    }

    /**
     * Gives the 1 or 0 form that setNew reads back, so the flag round-trips through an int.
     */
    public int getIsNewAsInt() {
        if (isNew) {
            return 1;
        } else {
            return 0;
        }
    }

    public String getIsbn() {
        return isbn;
    }
    public String getIssueType(){
    	return issueType;
    }
    public int getItemType() {
        return itemType;
    }
    public String getJournalId() {
		return journalId;
	}
    public String getLargeImageDownloadURL() {
		return LargeImageDownloadURL;
	}

    public String getMediumImageDownloadURL() {
        return mediumImageDownloadURL;
    }

    public String getMediumImageURI() {
        return mediumImageURI;
    }
    public String getName() {
        return name;
    }
    /**
     * Same lazy fallback as getAuthors, reading the Pages key.
     */
    public String getPages() {
        if (pages == null) {
            pages = getExtraInfos().get("Pages");
        }
        return pages;
    }
    public String getProductCode() {
        return productCode;
    }
    
    public String getProductFree() {
		return free;
	}
    public String getProductParentId() {
        return productParentId;
    }

    public String getProductType() {
        return productType;
    }
    public String getProductURL() {
		return productURL;
	}
    public String getProductform() {
        return productform;
    }
    public String getPublishedDate() {
        return published_date;
    }
    public int getRating() {
        return rating;
    }
    /**
     * Always 0; no field backs it.
     */
    public int getReadCount() {
        return 0;
    }
    
    public String getShortTitle() {
		return shortTitle;
	}
    /**
     * Same lazy fallback as getAuthors, reading the File Size key.
     */
    public String getSize() {
        if (size == null) {
            size = getExtraInfos().get("File Size");
        }
        return size;
    }
    
    public  String getSubscribed() {
		return subscribed;
	}
    public String getThumbImageDownloadURL() {
        return thumbImageDownloadURL;
    } 

    public String getThumbImageURI() {
        return thumbImageURI;
    }
    
    public String getbuttonStatus() {
		return buttoninfo;
	}
    /**
     * True only for format 2; isVideoBook below checks 3 the same way.
     */
    public boolean isAudioBook() {
        return (getFormat() == 2); // TODO : Remove magic numbers
    }

    public boolean isEPUB() {
        int type = getFormat();
        return (((type == TYPE_DRMEPUB) || (type == TYPE_EPUB)));
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isPDF() {
        int type = getFormat();
        return ((type == TYPE_DRMPDF_CAT) || (type == TYPE_PDF_CAT));
    }

    public boolean isVideoBook() {
        return (getFormat() == 3); // TODO : Remove magic numbers
    }
    public void setAndroidMarketId(
            String androidMarketId) {
        this.androidMarketId = androidMarketId;
    }

    public void setArticleSubscribed(String articleSubscribed) {
		this.articleSubscribed = articleSubscribed;
	}

    

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadPercentage(int downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
    
    public void setDownloadUrl(String URL) {
        downloadUrl = URL;
    }
    
    public void setDownloadedFileLocation(String fileLocation) {
        downloadedFileLocation_cat = fileLocation;
    }

    /**
     * Replaces the map reference as given and leaves the string list and any cached authors, pages
     * or size unchanged.
     */
    public void setExtraInfos(Map<String, String> additionalInfos) {
        this.additionalInfos = additionalInfos;
    }
    public void setFavouriteStatus(String favouriteStatus) {
		this.favouriteStatus = favouriteStatus;
	}
    /**
     * Every other value is stored unchanged with no range check, and a 13 passed here makes isEPUB
     * true.
     */
    public void setFormat(int format) {
    	if(format == 13) // 13 is stored as EPUB (7)
    	{
    		format = 7;
    	}
        this.format = format;
    }

    
    public void setId(String id) {
        this.id = id;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }
    
    public void setIssueType(String issueType){
    	this.issueType = issueType;
    }
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
    
    public void setJournalId(String journalId) {
		this.journalId = journalId;
	}
    public void setLargeImageDownloadURL(String url) {
		LargeImageDownloadURL = url;
	}
    public void setMediumImageDownloadURL(String url) {
        mediumImageDownloadURL = url;
    }

    public void setMediumImageURI(String uri) {
        mediumImageURI = uri;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only exactly 1 sets the flag; 0, 2 or any other value clears it.
     */
    public void setNew(int val) {
        isNew = (val == 1);
    }

    public void setProductCode(String code) {
        this.productCode = code;
    }
    public void setProductFree(String Free) {
		this.free = Free;
	}
    public void setProductParentId(String productParentId) {
        this.productParentId = productParentId;
    }

    public void setProductType(String type) {
        this.productType = type;
    }
    
    public void setProductURL(String productURL) {
		this.productURL = productURL;
	}
    public void setProductform(String productform) {
        this.productform = productform;
    }

    public void setPublishedDate(String date) {
        this.published_date = date;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}
    public void setSubscribed(String subscribed) {
    	this.subscribed = subscribed;
	}

    public void setThumbImageDownloadURL(String thumbImageDownloadURL) {
        this.thumbImageDownloadURL = thumbImageDownloadURL;
    }

    public void setThumbImageURI(String uri) {
        thumbImageURI = uri;
    }
    public void setbuttonStatus(String buttonStatus) {
		this.buttoninfo = buttonStatus;
	}
    
    /**
     * Lists only some fields, leaving out download state, isbn, journalId and the string list; a
     * null field prints as null.
     */
    @Override
    public String toString() {
        String ret = "";
        ret += "id=" + this.id;
        ret += ",name=" + this.name;
        ret += ",des=" + this.description;
        ret += ",title=" + this.shortTitle;
        ret += ",format=" + this.format;
        ret += ",rating=" + this.rating;
        ret += ",published_date=" + this.published_date;
        ret += ",category=" + this.categories;
        ret += ",thumbURL=" + this.thumbImageDownloadURL;
        ret += ",thumbURI=" + this.thumbImageURI;
        ret += ",mediumURL=" + this.mediumImageDownloadURL;
        ret += ",mediumURI=" + this.mediumImageURI;
        ret += ",amarketID=" + this.androidMarketId;
        ret += ",extra=" + this.additionalInfos;
        return ret;
    }
}
