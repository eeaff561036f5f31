// Stand-in backend (see StubServer): book detail (with the user's purchase state), preview images,
// and comments (listed newest first; a posted comment is stored and then listed).
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

class BookApi {

    static void register(final StubServer s) {
        s.route("book/detail", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject goods = s.find("goods", "id", p.get("book_id"));
                if (goods == null) {
                    JsonObject result = StubServer.code("1");
                    result.addProperty("error", "no such book");
                    return result;
                }
                JsonObject book = s.withUrls(goods);
                if (book.has("probation_file")) {
                    book.addProperty("probation_file", filesUrl(s) + book.get("probation_file").getAsString());
                }
                // 价格按客户端的格式（"0.00"）返回
                book.addProperty("price", String.format(Locale.US, "%.2f", goods.get("price").getAsDouble()));
                JsonObject publisher = s.find("publishers", "id", String.valueOf(goods.get("publisher_id")));
                if (publisher != null) {
                    book.add("publisher", publisher.get("name"));
                }
                JsonObject series = s.find("series", "id", String.valueOf(goods.get("series_id")));
                if (series != null) {
                    book.add("series", series);
                }
                JsonObject user = p.get("user_id") == null ? null : s.find("users", "user_id", p.get("user_id"));
                boolean bought = user != null && user.has("books") && user.getAsJsonArray("books").contains(goods.get("id"));
                book.addProperty("pay_status", bought ? 1 : 0);
                JsonObject result = StubServer.code("0");
                result.add("book", book);
                return result;
            }
        });
        s.route("book/galleries", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                int bookId = StubServer.intParam(p, "book_id");
                JsonArray galleries = new JsonArray();
                for (JsonElement e : s.list("galleries")) {
                    if (e.getAsJsonObject().get("goods_id").getAsInt() == bookId) {
                        JsonObject gallery = e.getAsJsonObject().deepCopy();
                        gallery.addProperty("url", filesUrl(s) + gallery.get("url").getAsString());
                        galleries.add(gallery);
                    }
                }
                JsonObject result = StubServer.code("0");
                result.add("galleries", galleries);
                return result;
            }
        });
        s.route("comment/list", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                int bookId = StubServer.intParam(p, "book_id");
                JsonArray comments = new JsonArray();
                JsonArray all = s.list("comments");
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject c = all.get(i).getAsJsonObject();
                    if (c.get("goods_id").getAsInt() == bookId) {
                        JsonObject item = c.deepCopy();
                        JsonObject user = s.find("users", "user_id", c.get("user_id").getAsString());
                        item.addProperty("user_name", user == null ? "" : user.get("name").getAsString());
                        comments.add(item);
                    }
                }
                JsonObject result = StubServer.code("0");
                result.add("comments", comments);
                return result;
            }
        });
        s.route("comment/add", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                // 1 无此读物，2 用户未登录，3 内容为空或评分不在1~5
                if (s.find("goods", "id", p.get("book_id")) == null) {
                    return StubServer.code("1");
                }
                if (s.find("users", "user_id", p.get("user_id")) == null) {
                    return StubServer.code("2");
                }
                String content = p.get("content") == null ? "" : p.get("content").trim();
                int rating = StubServer.intParam(p, "rating");
                if (content.isEmpty() || rating < 1 || rating > 5) {
                    return StubServer.code("3");
                }
                JsonArray all = s.list("comments");
                int id = 1;
                for (JsonElement e : all) {
                    id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("id", id);
                comment.addProperty("goods_id", StubServer.intParam(p, "book_id"));
                comment.addProperty("user_id", StubServer.intParam(p, "user_id"));
                comment.addProperty("content", content);
                comment.addProperty("rating", rating);
                comment.addProperty("time", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
                all.add(comment);
                return StubServer.code("0");
            }
        });
    }

    /** Where this server serves stubs/server/files/. */
    private static String filesUrl(StubServer s) {
        return "http://127.0.0.1:" + s.getPort() + "/files/";
    }
}
