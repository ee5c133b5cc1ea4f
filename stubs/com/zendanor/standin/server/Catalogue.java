/*
 * Part of the stand-in for the bookstore server (see StandInServer): its data. The catalogue,
 * categories, journals and one demo account are built at start from the small text below; users,
 * devices, shelves and annotation records are kept in memory while the server runs.
 */
package com.zendanor.standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Catalogue {

    /** Book formats as the app numbers them (ShelfItem.TYPE_*). */
    static final int AUDIO = 2, VIDEO = 3, EPUB = 7, PDF = 8, JOURNAL = 19, ARTICLE = 20;

    /** Most devices one account may use at once; the login of one more answers status 2. */
    static final int DEVICE_LIMIT = 5;

    private static final String DATA = String.join("\n",
            "category|1|Fiction|0",
            "category|2|Science|0",
            "category|3|Medicine|2",
            "category|4|Collection|0",
            // book|bid|format|name|category|published mm/dd/yyyy|free|author|expiry yyyy-MM-dd|description
            "book|1001|7|The Quiet Harbour|1|03/14/2019|1|Mara Lind|2099-12-31|A short novel in three chapters.",
            "book|1002|8|Cell Biology Notes|3|09/02/2020|0|Ivo Brandt|2099-12-31|Lecture notes on the cell, in one PDF.",
            "book|1003|2|Voices of the Valley|1|05/21/2021|0|Nadia Okoro|2099-12-31|An audio book in two tracks.",
            "book|1004|3|Suturing Basics|3|11/30/2021|0|Paul Meyer|2099-12-31|A video book of short lessons.",
            "book|1005|19|Journal of Applied Science|2|01/10/2022|0|Editorial Board|2099-12-31|A quarterly journal.",
            "book|1006|7|Old Maps|1|07/07/2015|0|Ruth Calder|2020-01-01|A withdrawn edition whose term has ended.",
            // issue|bid|journalId|name|published mm/dd/yyyy
            "issue|2001|1005|Volume 4, Issue 1|01/10/2022",
            "issue|2002|1005|Volume 3, Issue 4|10/10/2021",
            // article|bid|issueId|format|name|author|abstract
            "article|3001|2001|8|Soil moisture at depth|K. Arendt|We measure soil moisture in dry seasons.",
            "article|3002|2001|7|A note on river silt|L. Moreau|Silt loads follow the rains.",
            "article|3003|2002|8|Heat in small rooms|S. Varga|Room temperature depends on walls.",
            // video|bookId|order|name|duration
            "video|1004|1|Instruments|0:04",
            "video|1004|2|Simple interrupted stitch|0:04",
            // user|name|password: the demo account, which owns every book
            "user|reader|reader123");

    final Map<String, String[]> categories = new LinkedHashMap<>();
    final Map<String, Book> books = new LinkedHashMap<>();
    final List<String[]> videos = new ArrayList<>();
    final Map<String, User> usersByName = new LinkedHashMap<>();
    final Map<String, User> usersById = new LinkedHashMap<>();
    final List<JsonObject> records = new ArrayList<>();
    private final long started = System.currentTimeMillis();
    private int nextUserId = 501;
    private int nextServerId = 1;

    static class Book {
        String id, name, category, published, free, author, expiry, description, parent;
        int format;
        long updated;
    }

    static class User {
        String id, name, password;
        final Set<String> books = new LinkedHashSet<>();
        final Set<String> devices = new LinkedHashSet<>();
    }

    Catalogue() {
        for (String line : DATA.split("\n")) {
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "category":
                    categories.put(f[1], new String[]{f[1], f[2], f[3]});
                    break;
                case "book":
                    add(f[1], Integer.parseInt(f[2]), f[3], f[4], f[5], f[6], f[7], f[8], f[9], null);
                    break;
                case "issue":
                    add(f[1], 0, f[3], "2", f[4], "0", "", "2099-12-31", f[3], f[2]);
                    break;
                case "article":
                    add(f[1], Integer.parseInt(f[3]), f[4], "2", books.get(f[2]).published, "0", f[5],
                            "2099-12-31", f[6], f[2]);
                    break;
                case "video":
                    videos.add(f);
                    break;
                case "user":
                    User demo = register(f[1], f[2]);
                    demo.books.addAll(books.keySet());
                    break;
            }
        }
    }

    void add(String id, int format, String name, String category, String published, String free,
            String author, String expiry, String description, String parent) {
        Book b = new Book();
        b.id = id;
        b.format = format;
        b.name = name;
        b.category = category;
        b.published = published;
        b.free = free;
        b.author = author;
        b.expiry = expiry;
        b.description = description;
        b.parent = parent;
        b.updated = started;
        books.put(id, b);
    }

    /** The catalogue proper: books, not journal issues or articles. */
    List<Book> catalogue(long since) {
        List<Book> list = new ArrayList<>();
        for (Book b : books.values()) {
            if (b.parent == null && b.updated > since) {
                list.add(b);
            }
        }
        return list;
    }

    List<Book> children(String parent) {
        List<Book> list = new ArrayList<>();
        for (Book b : books.values()) {
            if (parent.equals(b.parent)) {
                list.add(b);
            }
        }
        return list;
    }

    /** A new account owns the free books. Returns null when the name is taken. */
    synchronized User register(String name, String password) {
        if (usersByName.containsKey(name.toLowerCase())) {
            return null;
        }
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.name = name;
        u.password = password;
        for (Book b : books.values()) {
            if ("1".equals(b.free)) {
                u.books.add(b.id);
            }
        }
        usersByName.put(name.toLowerCase(), u);
        usersById.put(u.id, u);
        return u;
    }

    synchronized User user(String id) {
        return id == null ? null : usersById.get(id);
    }

    /** Stores an annotation record of a user; its serverId is given here when it has none. */
    synchronized JsonObject store(String kind, String userId, String bookId, JsonObject record, long now) {
        JsonObject stored = null;
        int serverId = intOf(record.get("serverId"));
        for (JsonObject r : records) {
            if (serverId > 0 && r.get("serverId").getAsInt() == serverId && userId.equals(r.get("_user").getAsString())) {
                stored = r;
            }
        }
        if (stored == null) {
            stored = new JsonObject();
            stored.addProperty("serverId", nextServerId++);
            stored.addProperty("_created", now);
            records.add(stored);
        }
        for (Map.Entry<String, JsonElement> e : record.entrySet()) {
            if (!e.getKey().equals("serverId")) {
                stored.add(e.getKey(), e.getValue());
            }
        }
        stored.addProperty("_kind", kind);
        stored.addProperty("_user", userId);
        stored.addProperty("_deleted", false);
        stored.addProperty("_modified", now);
        if (!stored.has("damsId") && bookId != null) {
            stored.addProperty("damsId", bookId);
        }
        return stored;
    }

    synchronized JsonObject delete(String userId, int serverId, long now) {
        for (JsonObject r : records) {
            if (r.get("serverId").getAsInt() == serverId && userId.equals(r.get("_user").getAsString())) {
                r.addProperty("_deleted", true);
                r.addProperty("_modified", now);
                return r;
            }
        }
        return null;
    }

    /** The records of one kind (of one book, when given) that a user's device has not seen since the given time. */
    synchronized JsonObject changes(String kind, String userId, String bookId, long since) {
        JsonArray inserted = new JsonArray(), updated = new JsonArray(), deleted = new JsonArray();
        for (JsonObject r : records) {
            if (!kind.equals(r.get("_kind").getAsString()) || !userId.equals(r.get("_user").getAsString())
                    || r.get("_modified").getAsLong() <= since
                    || bookId != null && r.has("damsId") && !bookId.equals(r.get("damsId").getAsString())) {
                continue;
            }
            if (r.get("_deleted").getAsBoolean()) {
                JsonObject d = new JsonObject();
                d.add("serverId", r.get("serverId"));
                d.add("damsId", r.get("damsId"));
                deleted.add(d);
            } else if (r.get("_created").getAsLong() > since) {
                inserted.add(visible(r));
            } else {
                updated.add(visible(r));
            }
        }
        JsonObject data = new JsonObject();
        data.add("insertRecord", inserted);
        data.add("updateRecord", updated);
        data.add("deleteRecord", deleted);
        return data;
    }

    /** A stored record without the server's own bookkeeping fields. */
    static JsonObject visible(JsonObject r) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                v.add(e.getKey(), e.getValue());
            }
        }
        return v;
    }

    static int intOf(JsonElement e) {
        try {
            return e == null || e.isJsonNull() ? 0 : Integer.parseInt(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
