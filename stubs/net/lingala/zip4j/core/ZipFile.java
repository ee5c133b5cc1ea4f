/*
 * Stand-in for the zip4j 1.x ZipFile variant that ExtractEpub calls (a constructor taking a
 * Cipher, isEncrypted, setPassword, extractAll(String, boolean)); no zip4j release has that
 * constructor. The zip work is handed to the served zip4j 2.x (net.lingala.zip4j.ZipFile). The
 * Cipher, when given, encrypts each extracted book page (.htm, .html, .xhtml, QnA pages aside) as
 * it is written, the way the reader's DecryptionTool reads pages back: the whole page as one AES
 * message.
 */
package net.lingala.zip4j.core;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class ZipFile {

    private final net.lingala.zip4j.ZipFile zipFile;
    private final Cipher pageCipher;

    public ZipFile(File file, Cipher pageCipher) throws ZipException {
        this.zipFile = new net.lingala.zip4j.ZipFile(file);
        this.pageCipher = pageCipher;
    }

    public boolean isEncrypted() throws ZipException {
        return zipFile.isEncrypted();
    }

    public void setPassword(String password) {
        zipFile.setPassword(password.toCharArray());
    }

    /**
     * Extracts every entry under destPath; an existing file is kept unless overwrite is set.
     * Entries that would land outside destPath are skipped.
     */
    public void extractAll(String destPath, boolean overwrite) throws IOException, GeneralSecurityException {
        File root = new File(destPath).getCanonicalFile();
        for (FileHeader header : zipFile.getFileHeaders()) {
            File target = new File(root, header.getFileName()).getCanonicalFile();
            if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                continue;
            }
            if (header.isDirectory()) {
                target.mkdirs();
                continue;
            }
            if (target.exists() && !overwrite) {
                continue;
            }
            target.getParentFile().mkdirs();
            byte[] content;
            try (InputStream in = zipFile.getInputStream(header)) {
                content = in.readAllBytes();
            }
            if (pageCipher != null && isPage(header.getFileName())) {
                content = pageCipher.doFinal(content);
            }
            try (OutputStream out = new FileOutputStream(target)) {
                out.write(content);
            }
        }
    }

    private static boolean isPage(String name) {
        return (name.endsWith(".html") || name.endsWith(".htm") || name.endsWith(".xhtml")) && !name.contains("QnA");
    }
}
