// Stand-in backend (see StubServer): purchase, reading and study-time records, and sync sessions.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

public class RecordApi {

    /** The reading-time records the server holds, oldest first (a copy). */
    public static JsonArray studyTimes(StubServer s) {
        synchronized (s) {
            return s.list("study_times").deepCopy();
        }
    }

    static void register(final StubServer s) {
        s.route("record/purchase", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = s.find("users", "user_id", p.get("user_id"));
                JsonObject goods = s.find("goods", "id", p.get("book_id"));
                if (user == null || goods == null) {
                    return StubServer.code("1");
                }
                // a priced book is owned only once the billing stand-in recorded its payment
                if (goods.get("price").getAsFloat() > 0 && !BuyApi.paid(s, p.get("user_id"), p.get("book_id"))) {
                    return StubServer.code("2");
                }
                JsonObject record = new JsonObject();
                record.addProperty("user_id", StubServer.intParam(p, "user_id"));
                record.addProperty("book_id", StubServer.intParam(p, "book_id"));
                record.addProperty("price", Float.parseFloat(p.get("price")));
                record.addProperty("type", StubServer.intParam(p, "type"));
                record.addProperty("source", StubServer.intParam(p, "source"));
                s.list("purchases").add(record);
                if (!user.has("books")) {
                    user.add("books", new JsonArray());
                }
                if (!user.getAsJsonArray("books").contains(goods.get("id"))) {
                    user.getAsJsonArray("books").add(goods.get("id"));
                }
                return StubServer.code("0");
            }
        });
        s.route("record/read", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject record = readRecord(s, p.get("user_id"), p.get("book_id"));
                if (record == null) {
                    record = new JsonObject();
                    record.addProperty("user_id", StubServer.intParam(p, "user_id"));
                    record.addProperty("book_id", StubServer.intParam(p, "book_id"));
                    s.list("read_records").add(record);
                }
                record.addProperty("last_page", StubServer.intParam(p, "last_page"));
                record.addProperty("status", StubServer.intParam(p, "status"));
                return StubServer.code("0");
            }
        });
        s.route("record/progress", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject record = readRecord(s, p.get("user_id"), p.get("book_id"));
                JsonObject result = StubServer.code(record == null ? "1" : "0");
                if (record != null) {
                    result.add("last_page", record.get("last_page"));
                }
                return result;
            }
        });
        s.route("record/study_time", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                int userId = StubServer.intParam(p, "user_id");
                for (String item : p.get("records").split(";")) {
                    String[] f = item.split(",");
                    JsonObject record = new JsonObject();
                    record.addProperty("user_id", userId);
                    record.addProperty("book_id", Integer.parseInt(f[0]));
                    record.addProperty("seconds", (Long.parseLong(f[2]) - Long.parseLong(f[1])) / 1000);
                    record.addProperty("publisher_id", Integer.parseInt(f[3]));
                    record.addProperty("series_id", Integer.parseInt(f[4]));
                    s.list("study_times").add(record);
                }
                return StubServer.code("0");
            }
        });
        s.route("sync/start", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                if (s.find("users", "user_id", p.get("user_id")) == null) {
                    return StubServer.code("1");
                }
                JsonObject session = new JsonObject();
                session.addProperty("token", UUID.randomUUID().toString());
                session.addProperty("user_id", StubServer.intParam(p, "user_id"));
                s.list("sync_sessions").add(session);
                JsonObject result = StubServer.code("0");
                result.add("token", session.get("token"));
                return result;
            }
        });
        s.route("sync/stop", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject session = s.find("sync_sessions", "token", p.get("token"));
                if (session == null) {
                    return StubServer.code("1");
                }
                s.list("sync_sessions").remove(session);
                return StubServer.code("0");
            }
        });
    }

    private static JsonObject readRecord(StubServer s, String userId, String bookId) {
        for (JsonElement e : s.list("read_records")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("user_id").getAsString().equals(userId) && r.get("book_id").getAsString().equals(bookId)) {
                return r;
            }
        }
        return null;
    }
}
