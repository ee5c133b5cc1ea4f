package com.zendanor.audioebookreader;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Local HTTP server on 127.0.0.1 that MediaPlayer streams an encrypted track from. A track is
 * encrypted as the book's metadata.xml is (AES/CFB/NoPadding), so the plain bytes have the same
 * length and any byte range can be decrypted on its own: the IV of a 16-byte block is the
 * ciphertext block before it. GET and HEAD are answered, with Range requests as 206.
 */
public class AndroidEncryptedMP3LocalHTTPServer {

    private static final String TAG = "EncryptedMP3Server";
    private static final int BLOCK = 16;

    private final Map<String, Track> tracks = new ConcurrentHashMap<String, Track>();
    private ServerSocket serverSocket;

    private static class Track {
        final File file;
        final SecretKeySpec key;
        final byte[] iv;

        Track(File file, SecretKeySpec key, byte[] iv) {
            this.file = file;
            this.key = key;
            this.iv = iv;
        }
    }

    /**
     * Opens the loopback port and starts accepting connections on a daemon thread.
     */
    public void start() throws IOException {
        serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, TAG);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    /**
     * Registers the encrypted file and returns the URL that streams it decrypted. The key text is
     * cut to an AES key length (its first 16 bytes when it is none of 16, 24 or 32 bytes long); an
     * empty IV means 16 zero bytes, as metadata.xml uses.
     */
    public String getUrl(String path, String key, String iv) throws GeneralSecurityException {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
            keyBytes = Arrays.copyOf(keyBytes, 16);
        }
        byte[] ivBytes = iv == null || iv.isEmpty() ? new byte[BLOCK] : iv.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        // Fails here, not while streaming, when the key or IV is unusable.
        Cipher.getInstance("AES/CFB/NoPadding").init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(ivBytes));
        String token = UUID.randomUUID().toString() + ".mp3";
        tracks.put(token, new Track(new File(path), keySpec, ivBytes));
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + token;
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            String range = null;
            String header;
            while ((header = reader.readLine()) != null && !header.isEmpty()) {
                if (header.toLowerCase().startsWith("range:")) {
                    range = header.substring(6).trim();
                }
            }
            OutputStream out = socket.getOutputStream();
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            Track track = parts.length > 1 ? tracks.get(parts[1].substring(parts[1].lastIndexOf('/') + 1)) : null;
            if (track == null || !track.file.exists()) {
                writeHead(out, "404 Not Found", 0, null);
                return;
            }
            long length = track.file.length();
            long start = 0;
            long end = length - 1;
            boolean partial = false;
            if (range != null && range.startsWith("bytes=")) {
                String spec = range.substring(6).split(",")[0].trim();
                int dash = spec.indexOf('-');
                String from = spec.substring(0, dash).trim();
                String to = spec.substring(dash + 1).trim();
                if (from.isEmpty()) {
                    start = Math.max(0, length - Long.parseLong(to));
                } else {
                    start = Long.parseLong(from);
                    if (!to.isEmpty()) {
                        end = Math.min(end, Long.parseLong(to));
                    }
                }
                if (start >= length || start > end) {
                    writeHead(out, "416 Range Not Satisfiable", 0, "Content-Range: bytes */" + length);
                    return;
                }
                partial = true;
            }
            long count = end - start + 1;
            writeHead(out, partial ? "206 Partial Content" : "200 OK", count,
                    partial ? "Content-Range: bytes " + start + "-" + end + "/" + length : null);
            if (!"HEAD".equals(parts[0])) {
                writeDecrypted(track, start, count, out);
            }
            out.flush();
        } catch (Exception e) {
            Log.d(TAG, "request failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void writeHead(OutputStream out, String status, long length, String extra) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Content-Type: audio/mpeg\r\n")
                .append("Accept-Ranges: bytes\r\n")
                .append("Content-Length: ").append(length).append("\r\n")
                .append("Connection: close\r\n");
        if (extra != null) {
            head.append(extra).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Decrypts count bytes from plain offset start: the cipher restarts at the block holding
     * start, with the ciphertext block before it (or the track IV) as its IV.
     */
    private static void writeDecrypted(Track track, long start, long count, OutputStream out)
            throws IOException, GeneralSecurityException {
        long blockStart = start - start % BLOCK;
        RandomAccessFile file = new RandomAccessFile(track.file, "r");
        try {
            byte[] iv = track.iv;
            if (blockStart > 0) {
                iv = new byte[BLOCK];
                file.seek(blockStart - BLOCK);
                file.readFully(iv);
            }
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, track.key, new IvParameterSpec(iv));
            file.seek(blockStart);
            long skip = start - blockStart;
            long left = count;
            byte[] buffer = new byte[8192];
            int read;
            while (left > 0) {
                read = file.read(buffer);
                // CFB may hold back a last partial block until doFinal.
                byte[] plain = read == -1 ? cipher.doFinal() : cipher.update(buffer, 0, read);
                if (plain != null) {
                    int from = (int) Math.min(skip, plain.length);
                    skip -= from;
                    int n = (int) Math.min(left, plain.length - from);
                    out.write(plain, from, n);
                    left -= n;
                }
                if (read == -1) {
                    break;
                }
            }
        } finally {
            file.close();
        }
    }
}
