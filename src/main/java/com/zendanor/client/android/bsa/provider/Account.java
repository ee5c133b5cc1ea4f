/*
 * Holds one account's identity, portal and login details as a mutable, serializable bean. Equality
 * and hashing rest on the account id alone, compared without regard to case. The eight-argument
 * constructor fills the identity and login fields. The encryption key, last-updated value, pass
 * code and enable flag are set only through setters.
 */
package com.zendanor.client.android.bsa.provider;

import com.zendanor.android.commons.StringUtil;

import java.io.Serializable;

/**
 * Holds the details of an account.
 */
public class Account implements Serializable{
    /**
     * Kept constant so a serialized Account can be read back by this class; changing it makes
     * earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -1723359273695739135L;
    /**
     * Multiplier used in hashCode; with a single field hashed, the result is 37 plus the id's
     * hash, or 37 when the id is null.
     */
    private static final int PRIMENO = 37;
    
    private String accountId;
    private String accountName;
    private String description;
    private String portalUrl;
    private String logoUrl;
    private String userName;
    private String userId;
    private boolean loggedIn;

    private String encryptionKey;
    private String lastUpdated;
    private String passCode;
    /**
     * Starts at 0 under both constructors, but the setter accepts null, so readers of
     * getEnableAccount must allow for a null Integer.
     */
    private Integer enableAccount=0;
    
    public Account() {
        
    }
    
    /**
     * Sets only the eight listed fields; encryptionKey, lastUpdated and passCode stay null and
     * enableAccount stays 0.
     */
    public Account(String id, String name, String description, String absurl, String logourl, String username, String userId, boolean loggedIn) {
        this.accountId = id;
        this.accountName = name;
        this.description = description;
        this.portalUrl = absurl;
        this.logoUrl = logourl;
        this.userName = username;
        this.userId = userId;
        this.loggedIn = loggedIn;
    }
    
    /**
     * Two accounts are equal when their ids match ignoring case, e.g. "AB12" and "ab12". When this
     * account's id is null, it equals only itself, whatever the other account's id is.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;
        if((obj instanceof Account)) {
            Account account = (Account)obj;
            if(accountId != null && accountId.equalsIgnoreCase(account.getAccountId()))
                return true;
        }
        return false;
    }
    
    public String getAccountId() {
        return accountId;
    }
    
    public String getAccountName() {
        return accountName;
    }
    
    public String getDescription() {
        return description;
    }
    
    public Integer getEnableAccount() {
        return enableAccount;
    }
    
    public String getEncryptionKey() {
        return encryptionKey;
    }
    
    public String getLastUpdated() {
        return lastUpdated;
    }
    
    public String getLogoUrl() {
        return logoUrl;
    }
    
    public String getPassCode() {
        return passCode;
    }
    
    public String getPortalUrl() {
        return portalUrl;
    }
    
    public String getUserId() {
        return userId;
    }
    
    public String getUserName() {
        return userName;
    }
    
    /**
     * Depends on the id alone, as equals does, so keep both methods on the same fields. A null id
     * gives 37 * 1 + 0 = 37.
     */
    @Override
    public int hashCode() {
        int result=1;
        
        result = PRIMENO * result + ((accountId == null) ? 0 : StringUtil.hashIgnoreCase(accountId));

        return result;
    }
    
    public boolean isLoggedIn() {
        return loggedIn;
    }
    
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    
    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setEnableAccount(Integer enableAccount) {
        this.enableAccount = enableAccount;
    }
    
    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }
    
    public void setLastUpdated(String loggedDate) {
        this.lastUpdated = loggedDate;
    }
    
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
    
    public void setLogoUrl(String url) {
        this.logoUrl = url;
    }
    
    public void setPassCode(String passCode) {
        this.passCode = passCode;
    }
    
    public void setPortalUrl(String portalUrl) {
        this.portalUrl = portalUrl;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public void setUserName(String userName) {
        this.userName = userName;
    }

}
