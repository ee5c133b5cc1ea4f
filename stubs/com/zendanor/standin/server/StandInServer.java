/*
 * Stand-in for the bookstore server, which can't be had here. The app reaches it through the
 * server.url setting (assets/deviceconfig.properties). It answers the app's own requests from its
 * small data (Catalogue) and the files it makes (Files): accounts and devices, categories, the
 * catalogue, the user's bookshelf, book download URLs, keys and files, copy and print policy,
 * EPUB and PDF annotation sync, journals, video books, book config XML and quiz data. The
 * institution (.ipef) endpoints are in InstitutionHandlers, the OpenID sign-in in OpenIdProvider.
 *
 * Start alone: java -cp <classes and gson> com.zendanor.standin.server.StandInServer <port>
 */
package com.zendanor.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

public class StandInServer {

    /** Same value as the app's privatekey setting: the key of the passwords the app sends. */
    static final String PRIVATE_KEY = "k7Qz2Lm9Xv4Rt8Wp";
    /** How long a book whose term has ended stays on the user's shelf, shown as ended. */
    static final long ENDED_LISTED_DAYS = 30;
    /** How far the time in a journal request's x-ipc-key may be from the server's clock. */
    static final long KEY_WINDOW_MILLIS = 10 * 60 * 1000;

    private final Catalogue data = new Catalogue();
    private final Files files = new Files(PRIVATE_KEY);
    private final Map<String, JsonElement> quizData = new HashMap<>();
    private final InstitutionHandlers institution = new InstitutionHandlers(data, files, this::getUrl);
    private final OpenIdProvider openId = new OpenIdProvider();
    private HttpServer http;

    /** Starts a server on a loopback port; port 0 takes a free one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the app's server.url setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Moves a book's end date (yyyy-MM-dd), as the store does when it renews or ends a term. */
    public void setEndDate(String bookId, String endDate) {
        data.books.get(bookId).expiry = endDate;
    }

    /** Adds a book to the catalogue (an EPUB under the category id), as the store does when it publishes one. */
    public void addBook(String bookId, String name, String category) {
        data.add(bookId, Catalogue.EPUB, name, category, "01/01/2023", "0", "", "2099-12-31", name, null);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in bookstore server at " + server.getUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/openid/")) {
                openId.handle(ex, path);
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path, name);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonObject req = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject res = path.startsWith("/api/1.0/") ? institution.post(path, req) : post(name, req);
            reply(ex, 200, "application/json", Files.utf8(res.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", Files.utf8(String.valueOf(e)));
        }
    }

    private JsonObject post(String name, JsonObject req) throws Exception {
        long now = System.currentTimeMillis();
        JsonObject res = new JsonObject();
        res.addProperty("timeStamp", String.valueOf(now));
        switch (name) {
            case "login": {
                Catalogue.User u = data.usersByName.get(str(req, "uname").toLowerCase());
                boolean ok = u != null && u.password != null && u.password.equals(Files.decryptEcb(str(req, "pass"), PRIVATE_KEY));
                int status = !ok ? 0 : addDevice(u, str(req, "deviceId")) ? 1 : 2;
                res.addProperty("status", status);
                if (status == 1) {
                    JsonObject d = new JsonObject();
                    d.addProperty("id", u.id);
                    d.addProperty("accountstatus", "active");
                    res.add("data", d);
                }
                return res;
            }
            case "register": {
                Catalogue.User u = data.register(str(req, "newusername"), Files.decryptEcb(str(req, "newpassword"), PRIVATE_KEY));
                res.addProperty("s", u == null ? 0 : 1);
                res.addProperty("e", u == null ? "user_already_exists" : null);
                if (u != null) {
                    addDevice(u, str(req, "deviceId"));
                    JsonObject d = new JsonObject();
                    d.addProperty("uid", u.id);
                    res.add("data", d);
                }
                return res;
            }
            case "deregisterdevice": {
                Catalogue.User u = data.user(str(req, "uid"));
                res.addProperty("s", u != null && u.devices.remove(String.valueOf(str(req, "deviceId"))) ? 1 : 0);
                return res;
            }
            case "getcategories": {
                JsonArray list = new JsonArray();
                for (String[] c : data.categories.values()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("cid", c[0]);
                    o.addProperty("categoryName", c[1]);
                    o.addProperty("parentCategoryId", c[2]);
                    list.add(o);
                }
                res.addProperty("s", 1);
                res.add("data", list);
                return res;
            }
            case "synccatalogue": {
                List<Catalogue.Book> all = data.catalogue(millis(str(req, "lastUpdated")));
                JsonObject d = new JsonObject();
                d.addProperty("totalCount", all.size());
                d.add("catalogue", items(page(all, req), null));
                res.add("data", d);
                return res;
            }
            case "mybookshelf": {
                Catalogue.User u = data.user(str(req, "uid"));
                List<Catalogue.Book> owned = new java.util.ArrayList<>(), ended = new java.util.ArrayList<>();
                // a book whose term has ended stays listed, with its end date, for ENDED_LISTED_DAYS: the
                // app shows the reader it ended and refuses to open it; then the shelf removes it
                String removed = day(now - ENDED_LISTED_DAYS * 24 * 3600 * 1000L);
                for (String id : u == null ? new java.util.HashSet<String>() : u.books) {
                    Catalogue.Book b = data.books.get(id);
                    if (b.parent == null) {
                        (b.expiry.compareTo(removed) < 0 ? ended : owned).add(b);
                    }
                }
                JsonArray deleted = new JsonArray();
                ended.forEach(b -> deleted.add(b.id));
                res.addProperty("totalRecords", owned.size());
                res.add("booksToBeDeleted", deleted);
                res.add("data", items(page(owned, req), null));
                return res;
            }
            case "bookdownloadurl": {
                Catalogue.User u = data.user(str(req, "uid"));
                Catalogue.Book b = data.books.get(str(req, "bid"));
                boolean owns = u != null && b != null && hasFile(b)
                        && (u.books.contains(b.id) || owned(u, b)) && b.expiry.compareTo(day(now)) >= 0;
                res.addProperty("s", owns ? 1 : 0);
                res.addProperty("e", owns ? null : "product_not_subscribed");
                if (owns) {
                    String ext = b.format == Catalogue.PDF ? "pdf" : "epub";
                    res.addProperty("data", base() + "content/" + u.id + "/" + b.id + "." + ext);
                    res.addProperty("bk", Files.bookKey(files.bookPassword(b.id)));
                } else {
                    res.add("data", JsonNull.INSTANCE);
                }
                return res;
            }
            case "getOfflineConfiguration": {
                JsonObject d = new JsonObject();
                d.addProperty("copyText", data.user(str(req, "userId")) != null ? "true" : "false");
                d.addProperty("copyTextLength", "500");
                res.addProperty("status", 1);
                res.add("data", d);
                return res;
            }
            case "getOfflinePrintConfiguration": {
                Catalogue.User u = data.user(str(req, "userId"));
                boolean allowed = u != null && u.books.contains(str(req, "bookId"));
                JsonObject d = new JsonObject();
                d.addProperty("printEnabled", allowed ? "TRUE" : "FALSE");
                d.addProperty("watermarkText", "TRUE");
                d.addProperty("watermarkTextSource", u == null ? "" : u.name);
                d.addProperty("watermarkTextPosition", "BOTTOM");
                d.addProperty("pageRangeType", "RANGE");
                d.addProperty("pageRange", "1-10");
                res.addProperty("status", 1);
                res.add("errorCode", JsonNull.INSTANCE);
                res.add("data", d);
                return res;
            }
            case "getippuserid": {
                String ssoId = str(req, "userId");
                Catalogue.User u = data.usersByName.get(("sso:" + ssoId).toLowerCase());
                if (u == null) {
                    u = data.register("sso:" + ssoId, null);
                }
                JsonObject d = new JsonObject();
                d.addProperty("name", str(req, "name"));
                d.addProperty("email", str(req, "email"));
                res.addProperty("s", 1);
                res.addProperty("e", "");
                res.add("data", d);
                res.addProperty("userid", u.id);
                return res;
            }
            case "fetchvideobook": {
                res.addProperty("timeStamp", now / 1000);
                Catalogue.User u = data.user(str(req, "uid"));
                String bid = str(req, "bid");
                JsonArray list = new JsonArray();
                if (u != null && u.books.contains(bid)) {
                    for (String[] v : data.videos) {
                        if (v[1].equals(bid)) {
                            JsonObject o = new JsonObject(), src = new JsonObject(), thumb = new JsonObject();
                            o.addProperty("name", v[3]);
                            o.addProperty("duration", v[4]);
                            o.addProperty("description", v[3] + ", lesson " + v[2]);
                            o.addProperty("poster", base() + "covers/" + bid + ".png");
                            thumb.addProperty("src", base() + "covers/" + bid + ".png");
                            src.addProperty("src", base() + "video/" + bid + "/" + v[2] + ".m3u8");
                            src.addProperty("type", "application/x-mpegURL");
                            o.add("thumbnail", thumb);
                            o.add("streamingSources", src);
                            list.add(o);
                        }
                    }
                }
                res.addProperty("s", u == null ? 0 : 1);
                res.add("errorCode", JsonNull.INSTANCE);
                res.addProperty("totalRecords", list.size());
                res.add("data", list);
                return res;
            }
            case "userData": {
                String key = str(req, "userId") + "/" + str(req, "bookId") + "/" + str(req, "type");
                synchronized (quizData) {
                    if (!"get".equals(str(req, "action")) && req.has("data")) {
                        quizData.put(key, req.get("data"));
                    }
                    res.addProperty("status", 1);
                    res.add("data", quizData.getOrDefault(key, new JsonObject()));
                }
                return res;
            }
            default:
                return sync(name, req, res, now);
        }
    }

    /** The annotation sync endpoints: syncOffline* stores the device's changes, syncOnline* answers the user's changes since lastSyncTime. */
    private JsonObject sync(String name, JsonObject req, JsonObject res, long now) {
        String lower = name.toLowerCase();
        boolean pdf = !lower.startsWith("sync") || !name.contains("Online") && !name.contains("Offline");
        String kind = (pdf ? "pdf-" : "epub-") + (lower.contains("highlight") ? "highlights" : lower.contains("note") ? "notes" : "bookmarks");
        boolean offline = lower.startsWith("syncoffline");
        if (!lower.startsWith("synconline") && !offline) {
            throw new IllegalArgumentException("no such endpoint: " + name);
        }
        String userId = str(req, "userId") != null ? str(req, "userId") : str(req, "uid");
        if (userId == null || data.user(userId) == null) {
            res.addProperty(pdf ? "s" : "status", 0);
            res.addProperty(pdf ? "e" : "errorCode", "invalid_user");
            return res;
        }
        JsonObject data;
        if (offline) {
            JsonObject sent = null;
            for (String key : new String[]{"bookmarks", "highlights", "notes"}) {
                if (req.has(key) && req.get(key).isJsonObject()) {
                    sent = req.getAsJsonObject(key);
                }
            }
            data = new JsonObject();
            String book = str(req, "IPCMODALBOOKID");
            for (String part : new String[]{"insertRecord", "updateRecord", "deleteRecord"}) {
                JsonArray done = new JsonArray();
                if (sent != null && sent.has(part)) {
                    for (JsonElement e : sent.getAsJsonArray(part)) {
                        JsonObject r = e.getAsJsonObject();
                        JsonObject stored = part.equals("deleteRecord")
                                ? this.data.delete(userId, Catalogue.intOf(r.get("serverId")), now)
                                : this.data.store(kind, userId, book, asRead(kind, r), now);
                        if (stored != null) {
                            JsonObject answer = Catalogue.visible(stored);
                            if (r.has("offlineId")) {
                                answer.add("offlineId", r.get("offlineId"));
                            }
                            done.add(answer);
                        }
                    }
                }
                data.add(part, done);
            }
            if (pdf) {
                JsonObject result = new JsonObject();
                result.add("result", data);
                data = result;
            }
        } else {
            data = this.data.changes(kind, userId, str(req, "IPCMODALBOOKID"), millis(str(req, "lastSyncTime") != null ? str(req, "lastSyncTime") : str(req, "lastsynctime")));
            for (JsonElement e : data.getAsJsonArray("insertRecord")) {
                datesForDevice(e.getAsJsonObject());
            }
            for (JsonElement e : data.getAsJsonArray("updateRecord")) {
                datesForDevice(e.getAsJsonObject());
            }
        }
        res.addProperty(pdf ? "s" : "status", 1);
        res.add(pdf ? "e" : "errorCode", JsonNull.INSTANCE);
        res.add("data", data);
        return res;
    }

    /** The app sends a PDF highlight's text and page as highlightText and pageNumber, and reads them back as noteDescription and notePageNumber. */
    private static JsonObject asRead(String kind, JsonObject r) {
        if (kind.equals("pdf-highlights") && r.has("highlightText") && r.has("pageNumber")) {
            r.add("noteDescription", r.get("highlightText"));
            r.add("notePageNumber", r.get("pageNumber"));
        }
        return r;
    }

    /** Online records carry their creation date as "yyyy-MM-dd HH:mm:ss"; devices may send milliseconds. */
    private static void datesForDevice(JsonObject r) {
        String created = r.has("createdDate") && !r.get("createdDate").isJsonNull() ? r.get("createdDate").getAsString() : "";
        if (created.matches("\\d{9,}")) {
            r.addProperty("createdDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(created))));
        }
    }

    private void get(HttpExchange ex, String path, String name) throws Exception {
        String[] parts = path.substring(1).split("/");
        if (path.endsWith("/bookshelf")) {
            journal(ex, query(ex.getRequestURI().getRawQuery()));
        } else if (path.startsWith("/content/institution/") && parts.length == 3) {
            byte[] pack = institution.pack(name, query(ex.getRequestURI().getRawQuery()).get("entitlement"));
            if (pack == null) {
                reply(ex, 404, "text/plain", Files.utf8("not found"));
            } else {
                reply(ex, 200, "application/octet-stream", pack);
            }
        } else if (parts[0].equals("content") && parts.length == 3) {
            Catalogue.User u = data.user(parts[1]);
            Catalogue.Book b = data.books.get(name.substring(0, name.indexOf('.')));
            if (u == null || b == null || !(u.books.contains(b.id) || owned(u, b))) {
                reply(ex, 404, "text/plain", Files.utf8("not found"));
            } else {
                String type = b.format == Catalogue.PDF ? "application/pdf" : b.format == Catalogue.AUDIO ? "application/zip" : "application/epub+zip";
                reply(ex, 200, type, file(b));
            }
        } else if (parts[0].equals("covers") && data.books.containsKey(name.replace(".png", ""))) {
            reply(ex, 200, "image/png", Files.cover(name.replace(".png", "")));
        } else if (parts[0].equals("video") && parts.length == 3 && name.endsWith(".m3u8") && streams(parts[1], name.replace(".m3u8", ""))) {
            reply(ex, 200, "application/x-mpegURL", Files.playlist(parts[1], name.replace(".m3u8", "")));
        } else if (parts[0].equals("video") && parts.length == 3 && name.endsWith(".ts") && streams(parts[1], name.replace(".ts", ""))) {
            reply(ex, 200, "video/MP2T", Files.segment());
        } else if (parts.length == 1 && name.endsWith(".xml") && data.books.containsKey(name.replace(".xml", ""))) {
            Catalogue.Book b = data.books.get(name.replace(".xml", ""));
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            ex.getResponseHeaders().set("Last-Modified", http.format(new Date(b.updated)));
            reply(ex, 200, "text/xml", Files.config(b, base()));
        } else {
            reply(ex, 404, "text/plain", Files.utf8("not found"));
        }
    }

    /** GET api/v5.0/bookshelf: a journal's issues (backIssues), an issue's articles (issue) or the journal itself (journal). */
    private void journal(HttpExchange ex, Map<String, String> q) throws Exception {
        String key = ex.getRequestHeaders().getFirst("x-ipc-key");
        long sent = 0;
        try {
            SimpleDateFormat utc = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            sent = utc.parse(Files.decryptEcb(key, q.getOrDefault("deviceId", ""))).getTime();
        } catch (Exception e) {
            sent = 0;
        }
        if (Math.abs(System.currentTimeMillis() - sent) > KEY_WINDOW_MILLIS && q.get("pageCode") != null
                && !"journal".equals(q.get("pageCode"))) {
            reply(ex, 401, "text/plain", Files.utf8("bad x-ipc-key"));
            return;
        }
        Catalogue.User u = data.user(q.get("uid"));
        JsonObject res = new JsonObject(), d = new JsonObject();
        res.addProperty("status", 1);
        res.addProperty("success", 1);
        res.add("error", JsonNull.INSTANCE);
        res.add("errorCode", JsonNull.INSTANCE);
        res.addProperty("timeStamp", System.currentTimeMillis() / 1000);
        String code = String.valueOf(q.get("pageCode"));
        if (code.equals("issue")) {
            List<Catalogue.Book> articles = data.children(String.valueOf(q.get("issueId")));
            d.add("articles", items(articles, u));
            d.add("articlesToBeDeleted", new JsonArray());
            res.addProperty("totalRecords", articles.size());
        } else if (code.equals("backIssues")) {
            List<Catalogue.Book> issues = data.children(String.valueOf(q.get("journalId")));
            d.add("issues", items(issues, u));
            res.addProperty("totalRecords", issues.size());
        } else {
            Catalogue.Book j = data.books.get(String.valueOf(q.get("journalId")));
            JsonArray list = new JsonArray();
            if (j != null) {
                list = items(List.of(j), u);
            }
            d.add("journal", list);
            res.addProperty("totalRecords", list.size());
        }
        res.add("data", d);
        reply(ex, 200, "application/json", Files.utf8(res.toString()));
    }

    /** A journal issue or article belongs to a user who owns its journal. */
    private boolean owned(Catalogue.User u, Catalogue.Book b) {
        Catalogue.Book parent = b.parent == null ? null : data.books.get(b.parent);
        return parent != null && (u.books.contains(parent.id) || owned(u, parent));
    }

    /** A lesson of a video book (data.videos), or the clip that a book's config names. */
    private boolean streams(String bookId, String lesson) {
        if (lesson.equals(Files.CLIP)) {
            return data.books.containsKey(bookId);
        }
        for (String[] v : data.videos) {
            if (v[1].equals(bookId) && v[2].equals(lesson)) {
                return true;
            }
        }
        return false;
    }

    private boolean addDevice(Catalogue.User u, String deviceId) {
        synchronized (u.devices) {
            if (deviceId == null || u.devices.contains(deviceId) || u.devices.size() < Catalogue.DEVICE_LIMIT) {
                u.devices.add(String.valueOf(deviceId));
                return true;
            }
            return false;
        }
    }

    /** A video book or a journal gets no download, so no file is served for it. */
    private static boolean hasFile(Catalogue.Book b) {
        return b.format != Catalogue.VIDEO && b.format != Catalogue.JOURNAL;
    }

    /** The file served for a book: its PDF, its audio book folder (zip) or its EPUB. */
    private byte[] file(Catalogue.Book b) throws Exception {
        return b.format == Catalogue.PDF ? files.pdf(b, files.bookPassword(b.id))
                : b.format == Catalogue.AUDIO ? files.audio(b) : files.epub(b);
    }

    private JsonArray items(List<Catalogue.Book> books, Catalogue.User u) throws Exception {
        JsonArray list = new JsonArray();
        for (Catalogue.Book b : books) {
            JsonObject o = new JsonObject();
            o.addProperty("bid", b.id);
            o.addProperty("bookname", b.name);
            o.addProperty("rating", 4);
            o.addProperty("published_date", b.published);
            o.addProperty("sortTitleName", b.name.replaceFirst("^(The|A|An) ", ""));
            o.addProperty("desc", b.description);
            o.addProperty("bookFormat", b.format);
            JsonArray cats = new JsonArray();
            cats.add(b.category);
            o.add("categories", cats);
            for (String size : new String[]{"thumb", "medium", "large"}) {
                o.addProperty(size + "ImageURL", base() + "covers/" + b.id + ".png");
            }
            o.addProperty("productForm", b.format == Catalogue.PDF ? "PDF" : b.format == Catalogue.EPUB ? "EPUB" : "DIGITAL");
            o.addProperty("productCode", "PC-" + b.id);
            o.addProperty("productParentId", b.parent == null ? "0" : b.parent);
            o.addProperty("journalId", journalOf(b));
            o.addProperty("productType", b.parent == null ? "E-BOOK" : b.format == 0 ? "ISSUE" : "ARTICLE");
            o.addProperty("free", b.free);
            o.addProperty("subscribed", u != null && (u.books.contains(b.id) || owned(u, b)) ? "1" : "0");
            o.addProperty("productURL", base() + "product/" + b.id);
            o.addProperty("startDate", "2020-01-01");
            // MM/dd/yyyy, as the retail shelf reads it; the institution levels read an entitlement's expires
            o.addProperty("expiryDate", b.expiry.replaceFirst("(\\d+)-(\\d+)-(\\d+)", "$2/$3/$1"));
            JsonArray info = new JsonArray();
            JsonObject author = new JsonObject(), size = new JsonObject();
            JsonArray names = new JsonArray(), kb = new JsonArray();
            names.add(b.author);
            author.add("By (author)", names);
            info.add(author);
            // the size, in KB rounded up, of the file served for the book, if it has one
            if (hasFile(b)) {
                kb.add(String.valueOf((file(b).length + 1023) / 1024));
                kb.add("KB");
                size.add("File Size", kb);
                info.add(size);
            }
            o.add("additionalInfo", info);
            JsonObject meta = new JsonObject();
            meta.addProperty("meta_key", "abstract");
            meta.addProperty("meta_value", b.description);
            o.add("extra-meta", meta);
            list.add(o);
        }
        return list;
    }

    private String journalOf(Catalogue.Book b) {
        Catalogue.Book p = b;
        while (p.parent != null) {
            p = data.books.get(p.parent);
        }
        return p.format == Catalogue.JOURNAL ? p.id : "";
    }

    private static List<Catalogue.Book> page(List<Catalogue.Book> all, JsonObject req) {
        int start = Math.max(0, Math.min(all.size(), Catalogue.intOf(req.get("startIndex"))));
        int count = req.has("count") ? Catalogue.intOf(req.get("count")) : all.size();
        return all.subList(start, Math.min(all.size(), start + Math.max(0, count)));
    }

    private String base() {
        return getUrl();
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    private static long millis(String stamp) {
        try {
            return stamp == null ? 0 : Long.parseLong(stamp.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
