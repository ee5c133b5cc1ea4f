package com.zendanor.android.commons;

import com.zendanor.client.platform.api.task.AES256Key;

/**
 * Encrypts the password that sign-in and registration send, under the privatekey setting: the
 * same cipher as the x-ipc-key header (AES256Key).
 */
public class AESEncryption {

	public static String encrypt(String data, String key) throws Exception {
		return AES256Key.encryptwith128(data, key);
	}
}
