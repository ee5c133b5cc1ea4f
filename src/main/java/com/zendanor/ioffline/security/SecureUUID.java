/*
 * Security implementation for device identity and keys. It reads the Android ID, fetches the
 * master key from GoogleVersionPreferences, makes random and SHA-256-derived hex IDs, and encrypts
 * or decrypts keys and user IDs with the master key. The root-related methods return false or null
 * and do nothing else. Each encrypt or decrypt call fetches the master key again.
 */
package com.zendanor.ioffline.security;

import android.content.Context;
import android.provider.Settings;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.Account;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

public class SecureUUID implements Security {

	private Context mContext;
	private GoogleVersionPreferences mGooglePlayPreferences;

	public SecureUUID(Context mContext) {
		this.mContext = mContext;
		mGooglePlayPreferences = GoogleVersionPreferences.getGoogleAppVersion(mContext);
	}

	@Override
	public boolean deleteDeviceData(boolean rootAccess) {
		return false;
	}

	@Override
	public boolean killProcess(String packageName) {
		return false;
	}

	@Override
	public boolean isRootAccessGiven() {
		return false;
	}

	@Override
	public String getAndroidId() {

		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public String getMasterKey() {
		// Uses getRandomUUID and falls back to getDecryptedRandomUUID only when the first returns
		// null.
		String decryptedRandomUUID = mGooglePlayPreferences.getRandomUUID();

		if (decryptedRandomUUID == null) {
			decryptedRandomUUID = mGooglePlayPreferences.getDecryptedRandomUUID();
		}

		return decryptedRandomUUID;

	}

	@Override
	public String generateRandomUUIDForBookContent() {
		// Long.toHexString drops leading zeros and writes negative values in unsigned form, so the
		// ID is 1 to 16 hex characters long.
		final long mSbits = UUID.randomUUID().getMostSignificantBits();
		final String randomUUid = Long.toHexString(mSbits);
		return randomUUid;
	}

	@Override
	public List<Account> whichAccountsLoggedIn() {

		return null;
	}

	@Override
	public boolean backGroundLogout(Account account) {

		return false;
	}

	@Override
	public String generateRandomUUIDForBookContent(ShelfItem item) {

		String generateRandomUUIDForBookContent = null;
		String newCardId = null;
		// sha256 either returns 64 hex characters or throws, so the result is the first 16
		// characters of the digest of the item ID. The same ID always gives the same result.
		generateRandomUUIDForBookContent = sha256(item.getId());
		if (generateRandomUUIDForBookContent == null) {
			newCardId = null;
		} else if (generateRandomUUIDForBookContent.length() >= 16) {
			newCardId = generateRandomUUIDForBookContent.substring(0, 16);
		} else {
			newCardId = generateRandomUUIDForBookContent;
		}
		return newCardId;
	}

	public static String sha256(String strToHash) {
		try {
			MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
			// A null input throws NullPointerException here, and the catch wraps it in
			// RuntimeException.
			byte[] result = mDigest.digest(strToHash.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < result.length; i++) {
				// Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes "ff". A
				// one-digit result such as "a" for 10 gets a leading zero, so 32 bytes always give
				// 64 characters.
				String s = Integer.toHexString(0xFF & result[i]);
				if (s.length() == 1)
					sb.append('0');
				sb.append(s);
			}

			return sb.toString();

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	@Override
	public String generateRandomUUIDForBookContent(String id) {
		String generateRandomUUIDForBookContent = null;
		String newCardId = null;
		// Same derivation as the ShelfItem overload, applied to the given string.
		generateRandomUUIDForBookContent = sha256(id);
		if (generateRandomUUIDForBookContent == null) {
			newCardId = null;
		} else if (generateRandomUUIDForBookContent.length() >= 16) {
			newCardId = generateRandomUUIDForBookContent.substring(0, 16);
		} else {
			newCardId = generateRandomUUIDForBookContent;
		}
		return newCardId;
	}

	@Override
	public void createMasterKey() {
		mGooglePlayPreferences.setMasterUUID();

	}

	@Override
	public String encryptRandomKey(String randomKey) {

		return EncryptionTool.encryptRandomKeyWithMasterKeyAndIV(randomKey, getMasterKey());
	}

	@Override
	public String decryptRandomKey(String encryptedKey) {

		return DecryptionTool.decryptRandomKeyWithMasterKeyAndIV(encryptedKey, getMasterKey());
	}

	@Override
	public String encryptUserId(String encryptUserId) {
		// Uses the same routine as encryptRandomKey, so user IDs and random keys are protected the
		// same way.
		return EncryptionTool.encryptRandomKeyWithMasterKeyAndIV(encryptUserId, getMasterKey());
	}

	@Override
	public String decryptUserId(String decryptUserId) {
		return DecryptionTool.decryptRandomKeyWithMasterKeyAndIV(decryptUserId, getMasterKey());
	}
}
