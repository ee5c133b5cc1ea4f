package com.zendanor.client.bookstore.dao.model;

import java.io.Serializable;

/**
 * Serializable holder for one login's settings. Every field is a String and stays null until its
 * setter runs.
 */
public class AuthSettings implements Serializable {

	/**
	 * Keep this value unchanged, or instances serialized earlier will no longer deserialize into
	 * this class.
	 */
	private static final long serialVersionUID = 4431699978288415703L;

	private String username;
	private String uId;
	private String password;
	private String appVersion;
	private String institutionName;
	private String deviceId;
	private String local;
	private String loginTimeStamp;
	private String loginLevel;
	private String insightsTenantId;
	private String insightsSiteId;
	private String accountStatus;
	private String institutionID;

	/**
	 * @return the accountStatus
	 */
	public String getAccountStatus() {
		return accountStatus;
	}

	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @return the insightsSiteId
	 */
	public String getInsightsSiteId() {
		return insightsSiteId;
	}

	/**
	 * @return the insightsTenantId
	 */
	public String getInsightsTenantId() {
		return insightsTenantId;
	}

	/**
	 * @return the institutionID
	 */
	public String getInstitutionID() {
		return institutionID;
	}

	/**
	 * @return the institutionName
	 */
	public String getInstitutionName() {
		return institutionName;
	}

	/**
	 * @return the local
	 */
	public String getLocal() {
		return local;
	}

	/**
	 * @return the loginLevel
	 */
	public String getLoginLevel() {
		return loginLevel;
	}

	/**
	 * @return the loginTimeStamp
	 */
	public String getLoginTimeStamp() {
		return loginTimeStamp;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return the uId
	 */
	public String getuId() {
		// The lowercase u in getuId/setuId keeps the JavaBeans property name as "uId". Renaming
		// them getUId/setUId would make it "UId" for introspection-based tools.
		return uId;
	}

	/**
	 * @param accountStatus
	 *            the accountStatus to set
	 */
	public void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}

	/**
	 * @param appVersion
	 *            the appVersion to set
	 */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * @param deviceId
	 *            the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @param insightsSiteId
	 *            the insightsSiteId to set
	 */
	public void setInsightsSiteId(String insightsSiteId) {
		this.insightsSiteId = insightsSiteId;
	}

	/**
	 * @param insightsTenantId
	 *            the insightsTenantId to set
	 */
	public void setInsightsTenantId(String insightsTenantId) {
		this.insightsTenantId = insightsTenantId;
	}

	/**
	 * @param institutionID
	 *            the institutionID to set
	 */
	public void setInstitutionID(String institutionID) {
		this.institutionID = institutionID;
	}

	/**
	 * @param institutionName
	 *            the institutionName to set
	 */
	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}

	/**
	 * @param local
	 *            the local to set
	 */
	public void setLocal(String local) {
		this.local = local;
	}

	/**
	 * @param loginLevel
	 *            the loginLevel to set
	 */
	public void setLoginLevel(String loginLevel) {
		this.loginLevel = loginLevel;
	}

	/**
	 * @param loginTimeStamp
	 *            the loginTimeStamp to set
	 */
	public void setLoginTimeStamp(String loginTimeStamp) {
		this.loginTimeStamp = loginTimeStamp;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @param uId
	 *            the uId to set
	 */
	public void setuId(String uId) {
		this.uId = uId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Only username and uId are printed, so the password never appears here. Values are joined
		// with no separator: username "ann" and uId "7" give "Username=annuId =7".
		return "Username=" + username + "uId =" + uId;
	}

}
