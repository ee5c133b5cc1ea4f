package com.zendanor.client.platform.api.task;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the x-ipc-key header of GetRequest: the data encrypted with AES-128 (ECB, PKCS5 padding)
 * under the first 16 bytes of the key text (zero-filled when shorter), as Base64 text.
 */
public class AES256Key {

	public static String encryptwith128(String data, String key) throws Exception {
		byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
