package com.zendanor.ebindia.android.journal.util;

/**
 * Shared keys and fixed values; interface fields are implicitly public, static and final, so
 * classes can read them directly or by implementing the interface.
 */
public interface Constants {

    /**
     * The codes are not in name order: ALL is 2, between ABSTRACT and CITATION.
     */
    int ARTICLE_META_INFO_ALL = 2;
    int ARTICLE_META_INFO_ABSTRACT = 1;
    int ARTICLE_META_INFO_CITATION = 3;

    String DEVICE_ID = "deviceId";

    String PAGE_CODE_JOURNAL="journal";
    String PAGE_CODE_ISSUE="issue";
    String PAGE_CODE="pageCode";

    String EBOOK="ebook";

    String PAGE_CODE_BACK_ISSUE="backIssues";
    String USER_ID="uid";
    String JOURNALID="journalId";
    String PARENT_ID_FOR_ARTICLES = "parentIdForArticels";
    String ISSUE_ID="issueId";
    String ISSUE_ID_FOR_INFO="issueIdForJournalInfo";
    String JOURNAL_ID= "JOURNAL_ID";
    String JOURNAL_NAME= "JOURNAL_NAME";
    String ISSUE_NAME= "IssueName";
    String CURRENT_ISSUE= "currentissue";
    String BACK_ISSUE= "BACK ISSUE";
    String AHEADOFPRINT= "AOP";
    String LATEST_ISSUE= "latestissue";

    /**
     * Values are strings that pair with the LIMIT and OFFSET keys below, for example limit "5"
     * with offset "0".
     */
    String LIMIT_VALUE = "5";
    String LIMIT = "limit";
    String OFFSET_VALUE = "0";
    String OFFSET = "offset";

}
