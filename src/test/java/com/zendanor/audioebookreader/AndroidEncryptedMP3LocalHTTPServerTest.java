/*
 * Encrypts a known 1000-byte track with AES/CFB and serves it through
 * AndroidEncryptedMP3LocalHTTPServer. Over HTTP, it checks that the whole file and a byte range
 * come back decrypted and that a range past the end is refused.
 */
package com.zendanor.audioebookreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidEncryptedMP3LocalHTTPServerTest {

    @Test
    public void servesDecryptedTrackWholeAndByRange() throws Exception {
        byte[] plain = new byte[1000];
        for (int i = 0; i < plain.length; i++) {
            // A varied pattern, so that a wrong offset shows up; byte 101, for example, is (byte)
            // 710, which is -58.
            plain[i] = (byte) (i * 7 + 3);
        }
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        // The AES key is the first 16 characters of the key later passed to getUrl, so the server
        // has to cut that key the same way. CFB without padding keeps the ciphertext at 1000
        // bytes.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AUDIO_KEY_PLACEH".getBytes("UTF-8"), "AES"),
                new IvParameterSpec(new byte[16]));
        File track = File.createTempFile("track", ".mp3");
        Files.write(track.toPath(), cipher.doFinal(plain));

        AndroidEncryptedMP3LocalHTTPServer server = new AndroidEncryptedMP3LocalHTTPServer();
        server.start();
        String url = server.getUrl(track.getPath(), "AUDIO_KEY_PLACEHOLDER", "");

        HttpURLConnection whole = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, whole.getResponseCode());
        assertArrayEquals(plain, read(whole.getInputStream()));

        HttpURLConnection part = (HttpURLConnection) new URL(url).openConnection();
        part.setRequestProperty("Range", "bytes=101-990");
        assertEquals(206, part.getResponseCode());
        // The range is inclusive: 101 to 990 is 890 bytes, hence copyOfRange up to 991, and the
        // total after the slash is the plain length.
        assertEquals("bytes 101-990/1000", part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(plain, 101, 991), read(part.getInputStream()));

        HttpURLConnection beyond = (HttpURLConnection) new URL(url).openConnection();
        beyond.setRequestProperty("Range", "bytes=1000-");
        // The first byte asked for is 1000, one past the last index 999, so no byte can be served.
        assertEquals(416, beyond.getResponseCode());
        server.stop();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
