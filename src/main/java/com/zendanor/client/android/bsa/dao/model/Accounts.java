/*
 * Names the accounts table, its columns and the content URI under which its rows are addressed;
 * the two helpers append a column name and a value to CONTENT_URI to address rows by id or by
 * name.
 */
package com.zendanor.client.android.bsa.dao.model;

import android.net.Uri;

public class Accounts  {
	
	public static final Uri CONTENT_URI = Uri
	.parse("content://com.zendanor.elsapac.android.ebookstore.android.bsa/accounts");
	
	public static final String TABLE_NAME						= "accounts";
	
	public static final String ACCOUNT_ID						= "accountId";

	public static final String ACCOUNT_NAME						= "accountName";

	public static final String USER_NAME						= "userName";
	
	public static final String USER_ID							= "userId";
	
	public static final String DESCRIPTION					    = "description";

	public static final String PASSCODE							= "passCode";

	public static final String ENCRYPTION_KEY					= "encKey";

	public static final String LOGO_URL							= "logoUrl";

	public static final String PORTAL_URL						= "portalUrl";
	
	public static final String IS_LOGGED_IN							= "isLoggedIn";
		
	public static final String LAST_UPDATED 						= "lastUpdated";
	
	public static final String ENABLE_ACCOUNT					= "enable";
	
	/**
	 * The value is appended as given, not encoded, so an id containing a slash adds extra path
	 * segments; for id 42 the result is CONTENT_URI followed by /accountId/42.
	 */
	public static Uri getAccountsIdUri(String accountid) {

		return Uri.parse(CONTENT_URI + "/" + ACCOUNT_ID
				+ "/" + accountid);
	}
	
	public static Uri getAccountsNameUri(String name) {

		return Uri.parse(CONTENT_URI + "/" + ACCOUNT_NAME
				+ "/" + name);
	}
}
