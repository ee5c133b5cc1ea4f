/*
 * Part of the stand-in for the bookstore server (see StandInServer): the institution (IPC)
 * services that an .ipef file leads to. The pre-entitlement POST writes the .ipef XML of a book an
 * institution user may read; /api/1.0/device/register, verify and upgrade keep the devices of this
 * app; /api/1.0/entitlement/getentitlementfile answers the entitlement of a registered device for
 * the nonce of an .ipef it issued. Nodes are encrypted as the app decrypts them, with the shared
 * key and IV of the app's iOfflineConstants bundle (the IEF nodes with the transaction time as IV).
 * An institution licence lasts a year, or less when the book's own term in Catalogue ends first.
 * The entitlement's content pack (content/institution/<id>.<format>.ief, with the entitlement's
 * token as its query) is made at request time for the device it was issued to, encrypted with the
 * book's key and IV, which the entitlement carries.
 */
package com.zendanor.standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class InstitutionHandlers {

    /** The path of the pre-entitlement POST (the entitlementEndPoint an institution shelf names). */
    static final String PRE_ENTITLEMENT = "/api/1.0/entitlement/preentitlement";
    /** Error code of a device this server does not know (never registered, or revoked). */
    static final String REVOKED = "ES_1006";

    private final ResourceBundle shared = ResourceBundle.getBundle(
            "com.zendanor.client.android.bookstore.reader.constants.iOfflineConstants");
    private final Catalogue data;
    private final Files files;
    private final Supplier<String> base;
    private final SecureRandom random = new SecureRandom();
    /** uuid of a registered device to its app id. */
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    /** nonce of an issued .ipef to "userId|institutionId|bookId|format|siteCode". */
    private final Map<String, String> nonces = new ConcurrentHashMap<>();
    /** token of an issued entitlement to "uuid|bookId|format|licence end millis". */
    private final Map<String, String> packs = new ConcurrentHashMap<>();

    InstitutionHandlers(Catalogue data, Files files, Supplier<String> base) {
        this.data = data;
        this.files = files;
        this.base = base;
    }

    JsonObject post(String path, JsonObject req) throws Exception {
        JsonObject res = new JsonObject();
        boolean keyOk = shared.getString("apiKey").equals(str(req, "apiKey"));
        JsonObject app = req.has("appDetails") ? req.getAsJsonObject("appDetails") : new JsonObject();
        JsonObject user = req.has("userDetails") ? req.getAsJsonObject("userDetails") : new JsonObject();
        long seconds = System.currentTimeMillis() / 1000;
        switch (path) {
            case PRE_ENTITLEMENT: {
                Catalogue.Book b = data.books.get(str(user, "bookId"));
                boolean ok = keyOk && b != null && (b.format == Catalogue.EPUB || b.format == Catalogue.PDF)
                        && str(user, "userId") != null && str(user, "institutionId") != null;
                res.addProperty("status", ok ? 1 : 0);
                res.addProperty("data", ok ? ipef(b, user) : null);
                return res;
            }
            case "/api/1.0/device/register": {
                if (!keyOk || str(app, "appId") == null) {
                    res.addProperty("errorCode", "ES_1001");
                    return res;
                }
                String uuid = UUID.randomUUID().toString();
                devices.put(uuid, str(app, "appId"));
                res.addProperty("errorCode", "");
                res.addProperty("uuid", uuid);
                return res;
            }
            case "/api/1.0/device/verify":
            case "/api/1.0/device/upgrade": {
                String uuid = str(app, "uuid");
                boolean known = keyOk && uuid != null && devices.containsKey(uuid);
                if (known && path.endsWith("upgrade")) {
                    devices.put(uuid, str(app, "appId"));
                }
                res.addProperty("errorCode", known ? "" : REVOKED);
                res.addProperty("timestamp", seconds);
                return res;
            }
            case "/api/1.0/entitlement/getentitlementfile": {
                String owner = nonces.get(String.valueOf(str(req, "nonceKey")));
                String asked = String.join("|", str(user, "userId"), str(user, "institutionId"),
                        str(user, "bookId"), str(user, "FileFormat"), str(user, "siteCode"));
                if (!keyOk || !devices.containsKey(String.valueOf(str(req, "UUID")))) {
                    res.addProperty("errorCode", REVOKED);
                    res.addProperty("message", "device not registered");
                } else if (!asked.equals(owner)) {
                    res.addProperty("errorCode", "ES_1003");
                    res.addProperty("message", "no entitlement for this item");
                } else {
                    res.addProperty("errorCode", "");
                    res.addProperty("message", "success");
                    res.add("data", entitlement(data.books.get(str(user, "bookId")), str(user, "FileFormat"), str(req, "UUID")));
                }
                return res;
            }
            default:
                throw new IllegalArgumentException("no such endpoint: " + path);
        }
    }

    /** The .ipef XML: end points and cover in plain text, the rest encrypted with the shared key and IV. */
    private String ipef(Catalogue.Book b, JsonObject user) throws Exception {
        String format = b.format == Catalogue.PDF ? "pdf" : "epub";
        String site = str(user, "siteCode") == null ? "site-1" : str(user, "siteCode");
        String nonce = hex(16);
        nonces.put(nonce, String.join("|", str(user, "userId"), str(user, "institutionId"), b.id, format, site));
        String iv = shared.getString("KsharedIv");
        StringBuilder xml = new StringBuilder("<ipcPreEntitlement>\n");
        node(xml, "entitlementEndPoint", base.get().replaceAll("/$", ""));
        node(xml, "portalSecEndPoint", base.get().replaceAll("^http://|/$", ""));
        node(xml, "itemCoverArtURL", base.get() + "covers/" + b.id + ".png");
        node(xml, "info1", encrypt(str(user, "userId"), iv, true));
        node(xml, "info2", encrypt(str(user, "institutionId"), iv, true));
        node(xml, "info6", encrypt("CP", iv, true));
        node(xml, "itemFormat", encrypt(format, iv, true));
        node(xml, "itemSiteID", encrypt(site, iv, true));
        node(xml, "itemSystemID", encrypt(b.id, iv, true));
        node(xml, "nonce", encrypt(nonce, iv, true));
        return xml.append("</ipcPreEntitlement>\n").toString();
    }

    /** The entitlement data: IEF nodes encrypted with the shared key and the transaction time as IV. */
    private JsonObject entitlement(Catalogue.Book b, String format, String uuid) throws Exception {
        String time = String.format("%016d", System.currentTimeMillis());
        SimpleDateFormat ipc = new SimpleDateFormat("dd-MM-yy|HH:mm|z");
        ipc.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        // a year's licence, or less when the book's own term ends first (the app reads two-digit years)
        long end = Math.min(day.parse(b.expiry + " 23:59").getTime(), System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        String expires = ipc.format(new java.util.Date(end));
        String token = hex(16);
        packs.put(token, String.join("|", uuid, b.id, format, String.valueOf(end)));
        Base64.Encoder b64 = Base64.getEncoder();
        JsonObject d = new JsonObject();
        d.addProperty("transactiontime", time);
        d.addProperty("itemContentPack", encrypt(base.get() + "content/institution/" + b.id + "." + format
                + ".ief?entitlement=" + token, time, true));
        // key and IV of the content: whole AES blocks, as the app reads them without padding
        d.addProperty("bk", encrypt(bookKey(b), time, false));
        d.addProperty("biv", encrypt(bookIv(b), time, false));
        d.addProperty("expires", encrypt(expires, time, true));
        d.addProperty("itemName", b64.encodeToString(utf8(b.name)));
        d.addProperty("itemDescription", b64.encodeToString(utf8(b.description)));
        d.addProperty("itemCoverArtURL", b64.encodeToString(utf8(base.get() + "covers/" + b.id + ".png")));
        d.addProperty("itemSystemID", encrypt(b.id, time, true));
        return d;
    }

    /**
     * The content pack named by the entitlement with this token, made from its book as the app's
     * download and reader read it: a PDF (whose user password is the book key, as the viewer is
     * given it) encrypted whole with the book key and IV (AES/CBC/PKCS5Padding), or an EPUB as a
     * plain zip whose pages are encrypted so. Null unless the token names this pack, its device is
     * still registered and its licence has not ended.
     */
    byte[] pack(String name, String token) throws Exception {
        String record = token == null ? null : packs.get(token);
        if (record == null) {
            return null;
        }
        String[] issued = record.split("\\|");
        if (!name.equals(issued[1] + "." + issued[2] + ".ief") || !devices.containsKey(issued[0])
                || Long.parseLong(issued[3]) < System.currentTimeMillis()) {
            return null;
        }
        Catalogue.Book b = data.books.get(issued[1]);
        String key = bookKey(b), iv = bookIv(b);
        if (b.format == Catalogue.PDF) {
            return aes(files.pdf(b, key), key, iv, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : Files.epubEntries(b).entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getKey().endsWith(".xhtml") ? aes(e.getValue(), key, iv, true) : e.getValue());
            }
        }
        return out.toByteArray();
    }

    /** The key of a book's content (32 hex characters), the same in every entitlement for it. */
    private String bookKey(Catalogue.Book b) {
        return files.secretHex("institution key " + b.id, 16);
    }

    private String bookIv(Catalogue.Book b) {
        return files.secretHex("institution iv " + b.id, 8);
    }

    private String encrypt(String text, String iv, boolean padded) throws Exception {
        return Base64.getEncoder().encodeToString(aes(utf8(text), shared.getString("KsharedKey"), iv, padded));
    }

    private static byte[] aes(byte[] data, String key, String iv, boolean padded) throws Exception {
        Cipher c = Cipher.getInstance(padded ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(utf8(key), "AES"), new IvParameterSpec(utf8(iv)));
        return c.doFinal(data);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static void node(StringBuilder xml, String name, String value) {
        xml.append("  <").append(name).append('>').append(value).append("</").append(name).append(">\n");
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
