/*
 * Contract for the security module. It covers root handling (deleting device data, killing a
 * process, background logout), device and content IDs, and master-key encryption of random keys
 * and user IDs. RootAccess and SecureUUID each implement part of it and stub the rest.
 */
package com.zendanor.ioffline.security;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.Account;

import java.util.List;

public interface Security {

	boolean deleteDeviceData(boolean rootAccess);

	boolean killProcess(String packageName);

	boolean isRootAccessGiven();

	String getAndroidId();

	String getMasterKey();

	String generateRandomUUIDForBookContent();

	String generateRandomUUIDForBookContent(ShelfItem mSelectedShelfItem);

	String generateRandomUUIDForBookContent(String message);

	List<Account> whichAccountsLoggedIn();

	boolean backGroundLogout(Account account);

	void createMasterKey();

	String encryptRandomKey(String randomKey);

	String decryptRandomKey(String encryptedKey);

	String encryptUserId(String encryptUserId);

	String decryptUserId(String decryptUserId);

}
