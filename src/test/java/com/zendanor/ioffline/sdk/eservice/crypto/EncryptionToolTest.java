package com.zendanor.ioffline.sdk.eservice.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptionToolTest {

    /**
     * The first pair needs no key argument; the second pair must be given the same master key on
     * both sides.
     */
    @Test
    public void keysEncryptedHereAreReadBackByDecryptionTool() {
        String masterKey = "0f302ba7fce5c04c";
        String encryptedMaster = EncryptionTool.encryptUniqueIdentifierWithSharedKeyAndIV(masterKey);
        assertFalse(masterKey.equals(encryptedMaster));
        assertEquals(masterKey, DecryptionTool.decryptUniqueIdentifierWithSharedKeyAndIV(encryptedMaster));

        String bookKey = "book-key-4711";
        String encryptedBookKey = EncryptionTool.encryptRandomKeyWithMasterKeyAndIV(bookKey, masterKey);
        assertEquals(bookKey, DecryptionTool.decryptRandomKeyWithMasterKeyAndIV(encryptedBookKey, masterKey));
    }

    @Test
    public void encryptedPagesAndImagesOfABookAreReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String key = "a1b2c3d4e5f6a7b8c9";
        byte[] page = "<html><body><p>Chapter one</p></body></html>".getBytes(StandardCharsets.UTF_8);
        File file = new File(context.getCacheDir(), "chapter1.xhtml");
        Files.write(file.toPath(), page);

        // Encrypts the file in place, so its bytes must then differ from the plain page.
        EncryptionTool.encryptEpubBookPageWithRandomKeyAndSharedIV(file, context, key);
        assertFalse(Arrays.equals(page, Files.readAllBytes(file.toPath())));

        File plain = new File(context.getCacheDir(), "chapter1.plain");
        ImageCryptoUtil.decrypt(key, file, plain);
        assertArrayEquals(page, Files.readAllBytes(plain.toPath()));
        // The page text must be equal both as decrypted bytes and as the string DecryptionTool
        // returns.
        assertEquals(new String(page, StandardCharsets.UTF_8),
                DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV("file://" + file.getAbsolutePath(), context, key));
    }
}
