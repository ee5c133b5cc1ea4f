package com.zendanor.ioffline.sdk.eservice.crypto;

import android.content.Context;
import android.util.Base64;

import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The mirror of DecryptionTool: each method encrypts what the DecryptionTool method of the same
 * name reads back, with the same keys, IVs and modes. Failures are logged and give null (a page
 * that cannot be encrypted is left as it was).
 */
public class EncryptionTool {

    private static final String ALGORITHM = "AES";
    private static final String PADDING = "AES/CBC/PKCS5Padding";

    private static String shared(String name) {
        return ReadProperties.newInstance().getResource().get(name);
    }

    private static byte[] cbc(byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ALGORITHM), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /**
     * AES (ECB, PKCS5) under the key's bytes (decryptStringData's cipher), as Base64 text.
     */
    public static String encryptStringData(String data, String keyValue) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyValue.getBytes(), ALGORITHM));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A random key (or user id) encrypted under the master key with the shared IV, as Base64 text;
     * read back by decryptRandomKeyWithMasterKeyAndIV.
     */
    public static String encryptRandomKeyWithMasterKeyAndIV(String randomKey, String masterKey) {
        try {
            byte[] encrypted = cbc(masterKey.getBytes(), shared("KsharedIv").getBytes(), randomKey.getBytes());
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A device-unique value encrypted under the shared key and IV, as Base64 text; read back by
     * decryptUniqueIdentifierWithSharedKeyAndIV.
     */
    public static String encryptUniqueIdentifierWithSharedKeyAndIV(String uniqueIdentifier) {
        try {
            byte[] encrypted = cbc(shared("KsharedKey").getBytes(), shared("KsharedIv").getBytes(),
                    uniqueIdentifier.getBytes());
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts an extracted book page in place under the first 16 bytes of the book's random key
     * and the shared IV; decryptEpubBookPageWithRandomKeyAndSharedIV reads it back.
     */
    public static void encryptEpubBookPageWithRandomKeyAndSharedIV(File page, Context context, String keyValue) {
        try {
            byte[] plain = Files.readAllBytes(page.toPath());
            Files.write(page.toPath(), cbc(Arrays.copyOf(keyValue.getBytes(), 16), shared("KsharedIv").getBytes(), plain));
        } catch (IOException | GeneralSecurityException e) {
            e.printStackTrace();
        }
    }
}
