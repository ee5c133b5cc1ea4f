package com.zendanor.ioffline.sdk.eservice.crypto;

import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts an encrypted image or video of a book into a plain copy, with the cipher of the book's
 * pages (AES/CBC/PKCS5 under the first 16 bytes of the book key and the shared IV).
 */
public class ImageCryptoUtil {

    public static void decrypt(String key, File encryptedFile, File decryptedFile) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(), 16), "AES"),
                    new IvParameterSpec(ReadProperties.newInstance().getResource().get("KsharedIv").getBytes()));
            try (InputStream in = new CipherInputStream(new FileInputStream(encryptedFile), cipher);
                 OutputStream out = new FileOutputStream(decryptedFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new CryptoException("cannot decrypt " + encryptedFile, e);
        }
    }
}
