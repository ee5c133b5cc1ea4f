/*
 * Part of the stand-in for the bookstore server (see StandInServer): the book files it serves,
 * made at request time from the book's text: an EPUB as a password zip (traditional PKWARE
 * encryption, which zip4j opens with the password), a one-page PDF, an audio book folder (zip)
 * with its encrypted metadata.xml and tracks, an HLS playlist with its segment (a transport stream
 * of AAC silence, muxed here), a cover image and the book config XML. Also the ciphers the app
 * and the server share.
 */
package com.zendanor.standin.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

class Files {

    /** Key of metadata.xml in an audio book, as the audio reader decrypts it (AES/CFB, zero IV). */
    static final String AUDIO_METADATA_KEY = "YOUR_AES_KEY_16B";
    /**
     * Key text the audio reader hands its local decrypting server for the tracks; the tracks are
     * encrypted like metadata.xml (AES/CFB/NoPadding, zero IV) under its first 16 bytes.
     */
    static final String AUDIO_TRACK_KEY = "AUDIO_KEY_PLACEHOLDER";

    private final String secret;

    Files(String secret) {
        this.secret = secret;
    }

    /** The zip password of a book: made from the book id and the server's secret. */
    String bookPassword(String bookId) {
        return secretHex(bookId, 8);
    }

    /** Hex of the first bytes of the SHA-256 of the server's secret and the name. */
    String secretHex(String name, int bytes) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest((secret + name).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes; i++) {
                sb.append(String.format("%02x", h[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The book key "bk": the zip password encrypted with the app's shared key and IV. */
    static String bookKey(String password) throws Exception {
        ResourceBundle constants = ResourceBundle.getBundle(
                "com.zendanor.client.android.bookstore.reader.constants.iOfflineConstants");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(constants.getString("KsharedKey").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(constants.getString("KsharedIv").getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(c.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }

    /** AES-128/ECB/PKCS5 under the first 16 bytes of the key text (zero-filled), as the app sends it. */
    static String decryptEcb(String base64, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(base64.replace("%2B", "+"))), StandardCharsets.UTF_8);
    }

    static byte[] cfb(byte[] data, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/CFB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(new byte[16]));
        return c.doFinal(data);
    }

    byte[] epub(Catalogue.Book b) throws IOException {
        return zip(epubEntries(b), bookPassword(b.id));
    }

    /** The entries of a book's EPUB: container, package, contents, three chapters with a figure each. */
    static Map<String, byte[]> epubEntries(Catalogue.Book b) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("mimetype", utf8("application/epub+zip"));
        entries.put("META-INF/container.xml", utf8("<?xml version=\"1.0\"?>\n<container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"));
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            manifest.append("<item id=\"c").append(i).append("\" href=\"chapter").append(i)
                    .append(".xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"f").append(i)
                    .append("\" href=\"images/figure").append(i).append(".png\" media-type=\"image/png\"/>");
            entries.put("OEBPS/images/figure" + i + ".png", cover(b.id + "/" + i));
            spine.append("<itemref idref=\"c").append(i).append("\"/>");
            nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>Chapter ")
                    .append(i).append("</text></navLabel><content src=\"chapter").append(i).append(".xhtml\"/></navPoint>");
            entries.put("OEBPS/chapter" + i + ".xhtml", utf8("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html "
                    + "xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Chapter " + i + "</title></head><body><h1>Chapter "
                    + i + "</h1><p>" + b.description + " This is chapter " + i + " of " + b.name + " by " + b.author
                    + ".</p><img src=\"images/figure" + i + ".png\" alt=\"Figure " + i + "\"/></body></html>"));
        }
        entries.put("OEBPS/images/figure4.png", cover(b.id + "/4"));
        entries.put("OEBPS/content.opf", utf8("<?xml version=\"1.0\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "version=\"2.0\" unique-identifier=\"bid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:title>" + b.name + "</dc:title><dc:creator>" + b.author + "</dc:creator><dc:identifier id=\"bid\">"
                + b.id + "</dc:identifier><dc:language>en</dc:language></metadata><manifest>" + manifest
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest><spine toc=\"ncx\">"
                + spine + "</spine></package>"));
        entries.put("OEBPS/toc.ncx", utf8("<?xml version=\"1.0\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
                + "version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"" + b.id + "\"/></head><docTitle><text>"
                + b.name + "</text></docTitle><navMap>" + nav + "</navMap></ncx>"));
        return entries;
    }

    /** An audio book folder: metadata.xml (encrypted) naming two tracks, and the tracks. */
    byte[] audio(Catalogue.Book b) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        StringBuilder meta = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<audio-book title=\"")
                .append(b.name).append("\">");
        for (int i = 1; i <= 2; i++) {
            meta.append("<audio-track order=\"").append(i).append("\" title=\"Part ").append(i)
                    .append("\" file-path=\"track").append(i).append(".mp3\" duration=\"0:01\"/>");
            entries.put("track" + i + ".mp3", cfb(tone(220 * i), AUDIO_TRACK_KEY));
        }
        meta.append("</audio-book>");
        entries.put("metadata.xml", cfb(utf8(meta.toString()), AUDIO_METADATA_KEY));
        return zip(entries, bookPassword(b.id));
    }

    /** One second of a sine tone as 8 kHz 8-bit mono WAV. */
    static byte[] tone(int hz) {
        int n = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(utf8("RIFF"));
        le(out, 36 + n, 4);
        out.writeBytes(utf8("WAVEfmt "));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, 8000, 4);
        le(out, 8000, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes(utf8("data"));
        le(out, n, 4);
        for (int i = 0; i < n; i++) {
            out.write((int) (128 + 60 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
        }
        return out.toByteArray();
    }

    /**
     * A one-page PDF under the standard security handler (revision 2, RC4 40-bit) whose user
     * password is the given one: a shelf book's password, which the app opens with the decrypted
     * "bk", or an institution book's key, which the app opens the decrypted pack with.
     */
    byte[] pdf(Catalogue.Book b, String userPassword) throws Exception {
        byte[] pad = {(byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
                (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
                (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
                (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A};
        byte[] password = utf8(userPassword), user = new byte[32];
        int n = Math.min(32, password.length);
        System.arraycopy(password, 0, user, 0, n);
        System.arraycopy(pad, 0, user, n, 32 - n);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] id = md5.digest(utf8(secret + "/pdf/" + b.id));
        byte[] owner = rc4(Arrays.copyOf(md5.digest(user), 5), user);
        int permissions = -4;
        md5.update(user);
        md5.update(owner);
        md5.update(new byte[]{(byte) permissions, (byte) (permissions >> 8), (byte) (permissions >> 16), (byte) (permissions >> 24)});
        byte[] key = Arrays.copyOf(md5.digest(id), 5);
        byte[] check = rc4(key, pad);
        byte[] content = utf8("BT /F1 18 Tf 72 720 Td (" + b.name.replaceAll("[()\\\\]", "") + ") Tj ET");
        byte[] objectKey = Arrays.copyOf(md5.digest(new byte[]{key[0], key[1], key[2], key[3], key[4], 4, 0, 0, 0, 0}), 10);
        content = rc4(objectKey, content);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length + " >>\nstream\n",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Filter /Standard /V 1 /R 2 /O <" + hex(owner) + "> /U <" + hex(check) + "> /P " + permissions + " >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(utf8("%PDF-1.4\n"));
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            out.writeBytes(utf8((i + 1) + " 0 obj\n" + objects[i]));
            if (i == 3) {
                out.writeBytes(content);
                out.writeBytes(utf8("\nendstream"));
            }
            out.writeBytes(utf8("\nendobj\n"));
        }
        int xref = out.size();
        StringBuilder sb = new StringBuilder("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) {
            sb.append(String.format("%010d 00000 n \n", o));
        }
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R /Encrypt 6 0 R /ID [<")
                .append(hex(id)).append("> <").append(hex(id)).append(">] >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.writeBytes(utf8(sb.toString()));
        return out.toByteArray();
    }

    private static byte[] rc4(byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("ARCFOUR");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        return c.doFinal(data);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Seconds of media in a lesson's one segment, as its playlist states them. */
    static final int SEGMENT_SECONDS = 4;

    /** HLS media playlist of one lesson: one segment of SEGMENT_SECONDS. */
    static byte[] playlist(String bookId, String order) {
        return utf8("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:"
                + SEGMENT_SECONDS + ".0,\n/video/" + bookId + "/" + order + ".ts\n#EXT-X-ENDLIST\n");
    }

    /**
     * A transport stream segment of SEGMENT_SECONDS of mono AAC-LC silence at 32 kHz: the program
     * association table (program 1, PMT on PID 0x1000), the program map table (one ADTS audio
     * stream, type 0x0F, on PID 0x100, which also carries the PCR), then one PES packet (PTS 0.1 s
     * after the PCR) holding the stream's ADTS frames, 1024 samples each.
     */
    static byte[] segment() {
        // a silent raw_data_block: SCE tag 0, global_gain 160, one long window (KBD) with
        // max_sfb 0, no predictor, pulse, TNS or gain control data, then END
        byte[] silence = {0x01, 0x40, 0x20, 0x07};
        int frameLength = 7 + silence.length, frames = SEGMENT_SECONDS * 32000 / 1024;
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        // PES header of audio stream 0 with its length and a PTS of 9000 (0.1 s at 90 kHz)
        pes.writeBytes(new byte[]{0, 0, 1, (byte) 0xC0, (byte) ((8 + frames * frameLength) >> 8),
                (byte) (8 + frames * frameLength), (byte) 0x80, (byte) 0x80, 5, 0x21, 0, 1, 0x46, 0x51});
        for (int i = 0; i < frames; i++) {
            // ADTS header: MPEG-4, no CRC, AAC LC, 32 kHz (index 5), one channel, full buffer
            pes.writeBytes(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x54, (byte) (0x40 | frameLength >> 11),
                    (byte) (frameLength >> 3), (byte) (frameLength << 5 | 0x1F), (byte) 0xFC});
            pes.writeBytes(silence);
        }
        ByteArrayOutputStream ts = new ByteArrayOutputStream();
        packets(ts, 0, section(0x00, new byte[]{0x00, 0x01, (byte) 0xF0, 0x00}), false);
        packets(ts, 0x1000, section(0x02, new byte[]{(byte) 0xE1, 0x00, (byte) 0xF0, 0x00,
                0x0F, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00}), false);
        packets(ts, 0x100, pes.toByteArray(), true);
        return ts.toByteArray();
    }

    /**
     * A PSI section after a zero pointer field (table id extension 1, the stream id of a PAT or the
     * program of a PMT; version 0, current, one section), closed by its CRC-32/MPEG-2 (polynomial
     * 0x04C11DB7, no reflection, initial all ones).
     */
    private static byte[] section(int tableId, byte[] body) {
        int length = 5 + body.length + 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0, (byte) tableId, (byte) (0xB0 | length >> 8), (byte) length, 0, 1, (byte) 0xC1, 0, 0});
        out.writeBytes(body);
        int crc = -1;
        for (byte b : Arrays.copyOfRange(out.toByteArray(), 1, out.size())) {
            crc ^= (b & 0xFF) << 24;
            for (int k = 0; k < 8; k++) {
                crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
            }
        }
        out.writeBytes(new byte[]{(byte) (crc >> 24), (byte) (crc >> 16), (byte) (crc >> 8), (byte) crc});
        return out.toByteArray();
    }

    /**
     * The payload cut into 188-byte packets of the PID, the first one starting the unit, with the
     * continuity counter counting from 0; the last packet is filled out with adaptation-field
     * stuffing. With pcr, the first packet's adaptation field carries a program clock reference of 0.
     */
    private static void packets(ByteArrayOutputStream out, int pid, byte[] payload, boolean pcr) {
        for (int at = 0, counter = 0; at < payload.length; counter++) {
            boolean clock = pcr && at == 0;
            int n = Math.min(payload.length - at, clock ? 176 : 184);
            out.writeBytes(new byte[]{0x47, (byte) ((at == 0 ? 0x40 : 0) | pid >> 8), (byte) pid,
                    (byte) ((n < 184 ? 0x30 : 0x10) | counter & 0x0F)});
            if (n < 184) {
                out.write(183 - n);
                int field = 0;
                if (183 - n > 0) {
                    out.writeBytes(clock ? new byte[]{0x10, 0, 0, 0, 0, 0x7E, 0} : new byte[]{0});
                    field = clock ? 7 : 1;
                }
                for (; field < 183 - n; field++) {
                    out.write(0xFF);
                }
            }
            out.write(payload, at, n);
            at += n;
        }
    }

    /** A cover or figure: a solid block whose colour comes from the name. */
    static byte[] cover(String bookId) throws IOException {
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((bookId.hashCode() % 360) / 360f, 0.5f, 0.7f));
        g.fillRect(0, 0, 120, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The name of the video clip that a book config gives the image shelf. */
    static final String CLIP = "clip";

    /**
     * The book config read by the image shelf (ImageShelfHandler): one figure (media type 0) per
     * chapter, and a second figure and a video (media type 1) in the last chapter. A video's
     * thumbimagepath is where VideoFullScreen plays it from: the server's stream of the clip.
     */
    static byte[] config(Catalogue.Book b, String base) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<book id=\"")
                .append(b.id).append("\" title=\"").append(b.name).append("\">");
        for (int i = 1; i <= 5; i++) {
            boolean video = i == 5;
            sb.append("<image id=\"img").append(i).append("\"><chapterId>chapter").append(Math.min(i, 3))
                    .append("</chapterId><imagetitle>").append(video ? "Video" : "Figure ").append(video ? "" : i)
                    .append("</imagetitle><imagedescription>").append(video ? "A short clip" : "Figure " + i + " of " + b.name)
                    .append("</imagedescription><imagepath>OEBPS/").append(video ? "media/clip.mp4" : "images/figure" + i + ".png")
                    .append("</imagepath><mediatype>").append(video ? 1 : 0).append("</mediatype><thumbimagepath>")
                    .append(video ? base + "video/" + b.id + "/" + CLIP + ".m3u8" : "OEBPS/images/figure" + i + ".png").append("</thumbimagepath></image>");
        }
        return utf8(sb.append("</book>\n").toString());
    }

    /** A zip of stored entries, each encrypted with the traditional PKWARE cipher under the password. */
    static byte[] zip(Map<String, byte[]> entries, String password) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream central = new ByteArrayOutputStream();
        int count = 0;
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            byte[] name = utf8(e.getKey()), data = e.getValue();
            CRC32 crc = new CRC32();
            crc.update(data);
            long crcValue = crc.getValue();
            int[] keys = {0x12345678, 0x23456789, 0x34567890};
            for (byte p : utf8(password)) {
                update(keys, p);
            }
            byte[] header = new byte[12];
            new java.security.SecureRandom().nextBytes(header);
            header[11] = (byte) (crcValue >>> 24);
            byte[] enc = new byte[12 + data.length];
            for (int i = 0; i < enc.length; i++) {
                byte plain = i < 12 ? header[i] : data[i - 12];
                int k = (keys[2] | 2) & 0xFFFF;
                enc[i] = (byte) (plain ^ ((k * (k ^ 1)) >>> 8));
                update(keys, plain);
            }
            int offset = out.size();
            le(out, 0x04034b50, 4);
            writeEntryHeader(out, crcValue, enc.length, data.length, name.length);
            out.writeBytes(name);
            out.writeBytes(enc);
            le(central, 0x02014b50, 4);
            le(central, 20, 2);
            writeEntryHeader(central, crcValue, enc.length, data.length, name.length);
            le(central, 0, 2);
            le(central, 0, 2);
            le(central, 0, 2);
            le(central, 0, 4);
            le(central, offset, 4);
            central.writeBytes(name);
            count++;
        }
        int start = out.size();
        out.writeBytes(central.toByteArray());
        le(out, 0x06054b50, 4);
        le(out, 0, 4);
        le(out, count, 2);
        le(out, count, 2);
        le(out, central.size(), 4);
        le(out, start, 4);
        le(out, 0, 2);
        return out.toByteArray();
    }

    private static void writeEntryHeader(ByteArrayOutputStream out, long crc, int size, int plainSize, int nameLength) {
        le(out, 20, 2);
        le(out, 1, 2);
        le(out, 0, 2);
        le(out, 0, 2);
        le(out, 0x21, 2);
        le(out, crc, 4);
        le(out, size, 4);
        le(out, plainSize, 4);
        le(out, nameLength, 2);
        le(out, 0, 2);
    }

    private static void update(int[] keys, byte b) {
        keys[0] = crc(keys[0], b);
        keys[1] = (keys[1] + (keys[0] & 0xFF)) * 134775813 + 1;
        keys[2] = crc(keys[2], (byte) (keys[1] >>> 24));
    }

    private static int crc(int crc, byte b) {
        int c = (crc ^ b) & 0xFF;
        for (int k = 0; k < 8; k++) {
            c = (c & 1) != 0 ? (c >>> 1) ^ 0xEDB88320 : c >>> 1;
        }
        return (crc >>> 8) ^ c;
    }

    private static void le(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >>> (8 * i)) & 0xFF);
        }
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
