/*
 * Holds one account's identity, portal details, login flag, credentials and sync state as a
 * serializable value object. Identity for equals and hashCode rests on the account id alone,
 * compared without regard to case, so two objects built separately for the same id match in
 * hash-based collections. The sync constants are the values meant for syncStatus, and a new object
 * starts at 0, which is SYNC_IDLE.
 */
package com.zendanor.client.android.bsa.dao.model;

import com.zendanor.android.commons.StringUtil;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Account implements Serializable {
	
	public static final int	SYNC_IDLE		= 0;

	public static final int	SYNC_COMPLETED	= 1;

	public static final int	SYNC_FAILED		= 2;

	public static final int	SYNC_RUNNING	= 3;
	
	public static final int	SYNC_WAITING	= 4;
	
	/**
	 * Starts at 0 rather than null, so getEnableAccount returns 0 until a setter runs.
	 */
	private Integer		enableAccount	= 0;

	/**
	 * Stored as a primitive while its accessors use Integer, so setSyncStatus(null) throws
	 * NullPointerException on unboxing.
	 */
	private int			syncStatus;
	
	private static final int		PRIMENO				= 37;

	private String accountId, accountName, userName, desc, portalURL,
			logoURL, passCode, lastUpdated, encryptionKey, userId;
	
	private boolean loggedIn;

	private static final long	serialVersionUID	= -1723359273695739135L;
	
	public Account(){}
	
	/**
	 * Fills only the identity, display and login fields; passCode, lastUpdated and encryptionKey
	 * stay null and syncStatus and enableAccount stay 0 until set.
	 */
	public Account(String accountId, String accountName, String desc, String portalURL,
			String logoURL, String userName, String userId, boolean isLoggedIn) {
		this.accountId = accountId;
		this.accountName = accountName;
		this.desc = desc;
		this.portalURL = portalURL;
		this.logoURL = logoURL;
		this.userName = userName;
		this.userId = userId;
		this.loggedIn = isLoggedIn;
	}
	
	
	
	@Override
	public boolean equals(Object o) {
		// Two accounts are equal when their ids match ignoring case. An account with a null
		// accountId equals only itself.
		return (this == o || (o instanceof Account && accountId != null && accountId
				.equalsIgnoreCase(((Account) o).getAccountId())));
	}


	public String getAccountId() {
		return accountId;
	}

	public String getAccountName() {
		return accountName;
	}
	
	public String getDescription() {
		return desc;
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
		return logoURL;
	}

	public String getPassCode() {
		return passCode;
	}

	public String getPortalUrl() {
		return portalURL;
	}

	public Integer getSyncStatus() {
		return syncStatus;
	}
	
	public String getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}

	/**
	 * The multiplication is done in int and may wrap for large id hashes.
	 */
	@Override
	public int hashCode() {
		int idHash = accountId == null ? 0 : StringUtil.hashIgnoreCase(accountId);
		// Uses only the id, ignoring case, to match equals, with a null id counting as 0. With a
		// null id the result is 37 * 37 = 1369.
		return PRIMENO * (PRIMENO + idHash);

	}
	
	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Changing the id while the object is a key in a HashMap or HashSet changes its hash, so it
	 * would no longer be found there.
	 */
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	public void setDescription(String desc) {
		this.desc = desc;
	}

	public void setEnableAccount(Integer enableAccount) {
		this.enableAccount = enableAccount;
	}

	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public void setLoggedIn(boolean isLoggedIn) {
		this.loggedIn = isLoggedIn;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoURL = logoUrl;
	}

	public void setPassCode(String passCode) {
		this.passCode = passCode;
	}

	public void setPortalUrl(String portalUrl) {
		this.portalURL = portalUrl;
	}

	public void setSyncStatus(Integer syncStatus) {
		this.syncStatus = syncStatus;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}

	
}
