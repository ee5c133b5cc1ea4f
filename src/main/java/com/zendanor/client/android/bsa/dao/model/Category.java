/*
 * Describes one category node with an id, a display name, a depth level and its parent's id, and
 * defines fixed string constants for category names.
 */
package com.zendanor.client.android.bsa.dao.model;

public class Category {
    public static final String ALL = "all";
    public static final String ARTICLE = "article";
    public static final String DOWNLOADED = "downloaded";
    public static final String E_BOOK = "eBook";
    public static final String JOURNAL = "journal";
    public static final String VIDEO_BOOK = "videoBook";
    public static final String YETTODOWNLOAD = "yettodownload";
    public static final String PSYCHOLOGY_PSYCHIATRY = "PSYCHOLOGY & PSYCHIATRY";
    public static final String ASSOCIATE = "Associate";
    public static final String CAPSTONE = "Capstone";
    public static final String PROFESSIONAL = "Professional"; 
    
	private String id;
    private String name;
    private int level;
    private String parentCategoryId;

    /**
     * Leaves every field null or 0 for filling through the setters.
     */
    public Category(){}
    
    /**
     * Sets all four fields, unlike the three-argument form below.
     */
    public Category(String id, String name, int level,
			String parentCatId) {

		this.name = name;
		this.id = id;
		this.level = level;
		this.parentCategoryId = parentCatId;
	}
    
    /**
     * level keeps its default 0 here, so a category built this way reads as level 0 unless
     * setLevel is called.
     */
    public Category(String id, String name, String parentCatId) {

		this.name = name;
		this.id = id;		
		this.parentCategoryId = parentCatId;
	}

    public String getId() {
        return id;
    }

    public int getLevel() {
		return level;
	}

    public String getName() {
        return name;
    }
    
    public String getParentCategoryId() {
		return parentCategoryId;
	}

    public void setId(String id) {
        this.id = id;
    }
    
    public void setLevel(int level) {
		this.level = level;
	}

    public void setName(String name) {
        this.name = name;
    }

    public void setParentCategoryId(String parent) {
		this.parentCategoryId = parent;
	}
}
