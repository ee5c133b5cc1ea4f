/*
 * Reads the whole file into memory and decrypts it in a single doFinal call. It then overwrites
 * the same file with the plaintext. Success returns true; any exception is logged and returns
 * false.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;

import android.util.Log;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts an institution PDF in place with its book key and IV (AES/CBC/PKCS5Padding), so the
 * viewer opens the downloaded file location as it is.
 */
public class BookExtractionUtil {

    public static boolean decryptPDFBook(String filePath, String key, String iv, ShelfItem item, Context context) {
        try {
            File file = new File(filePath);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key and IV are the strings' bytes in the platform charset. AES needs 16, 24 or 32
            // key bytes and a 16-byte IV, or init throws and the method returns false.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
            byte[] clear = cipher.doFinal(Files.readAllBytes(file.toPath()));
            // The file is opened for writing only after decryption succeeds, so a decryption error
            // leaves the encrypted file unchanged.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(clear);
            }
            return true;
        } catch (Exception e) {
            // Logs the book id when an item is given, otherwise the path.
            Log.e("BookExtractionUtil", "PDF decryption failed for " + (item != null ? item.getId() : filePath) + ": " + e);
            return false;
        }
    }
}
