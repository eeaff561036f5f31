// Stand-in backend (see StubServer): the shelf part: the app's update-version file.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

class ShelfApi {

    static void register(final StubServer s) {
        // 版本文件：由data.json的app_update生成，安装包地址指向本服务器的files/
        s.route("downloads/android/apkversion_neuchild.xml", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject update = s.data.getAsJsonObject("app_update");
                String base = "http://127.0.0.1:" + s.getPort() + "/files/";
                return new JsonPrimitive("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>"
                        + "<version>" + update.get("version").getAsString() + "</version>"
                        + "<minversion>" + update.get("minversion").getAsString() + "</minversion>"
                        + "<overview>" + update.get("overview").getAsString() + "</overview>"
                        + "<url>" + base + update.get("apk").getAsString() + "</url>"
                        + "</update>");
            }
        });

        // VIP状态：用户的vip_state（0未开通 1有效 2过期）和剩余天数
        s.route("vip/status", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = s.find("users", "user_id", p.get("user_id"));
                if (user == null) {
                    return StubServer.code("1");
                }
                JsonObject result = StubServer.code("0");
                result.addProperty("vip_state", user.has("vip_state") ? user.get("vip_state").getAsInt() : 0);
                result.addProperty("vip_days", user.has("vip_days") ? user.get("vip_days").getAsInt() : 0);
                return result;
            }
        });
        // 收藏列表：用户favorites中的读物，带出版社名、评分和标签
        s.route("favorite/list", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = s.find("users", "user_id", p.get("user_id"));
                if (user == null) {
                    return StubServer.code("1");
                }
                JsonArray books = new JsonArray();
                for (JsonElement id : favorites(user)) {
                    JsonObject goods = s.find("goods", "id", id.getAsString());
                    if (goods != null) {
                        books.add(toFavorite(s, goods));
                    }
                }
                JsonObject result = StubServer.code("0");
                result.add("books", books);
                return result;
            }
        });
        // 收藏或取消收藏（favorite=1/0）
        s.route("favorite/set", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = s.find("users", "user_id", p.get("user_id"));
                int bookId = StubServer.intParam(p, "book_id");
                if (user == null || s.find("goods", "id", String.valueOf(bookId)) == null) {
                    return StubServer.code("1");
                }
                JsonArray list = favorites(user);
                JsonArray kept = new JsonArray();
                for (JsonElement id : list) {
                    if (id.getAsInt() != bookId) {
                        kept.add(id);
                    }
                }
                if ("1".equals(p.get("favorite"))) {
                    kept.add(bookId);
                }
                user.add("favorites", kept);
                return StubServer.code("0");
            }
        });
        // 公告：用户有affiche时返回，否则code 1
        s.route("user/affiche", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = s.find("users", "user_id", p.get("user_id"));
                if (user == null || !user.has("affiche")) {
                    return StubServer.code("1");
                }
                JsonObject result = StubServer.code("0");
                result.add("affiche", user.get("affiche"));
                return result;
            }
        });
        // 发现页（主页“更多”）：书城活动（ads）和推荐栏目，登录用户带问候
        s.route("store/web/discovery/", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                StringBuilder html = new StringBuilder("<html><body><h1>发现</h1>");
                JsonObject user = s.find("users", "user_id", p.get("user"));
                if (user != null) {
                    html.append("<p>").append(user.get("name").getAsString()).append("，你好</p>");
                }
                html.append("<ul>");
                for (JsonElement ad : s.list("ads")) {
                    html.append("<li>").append(ad.getAsJsonObject().get("description").getAsString()).append("</li>");
                }
                for (JsonElement r : s.list("recommends")) {
                    html.append("<li>").append(r.getAsJsonObject().get("title").getAsString()).append("</li>");
                }
                return new JsonPrimitive(html.append("</ul></body></html>").toString());
            }
        });
    }

    private static JsonArray favorites(JsonObject user) {
        if (!user.has("favorites")) {
            user.add("favorites", new JsonArray());
        }
        return user.getAsJsonArray("favorites");
    }

    /** 收藏页的读物：image_path、出版社名、评分、评价数（评论条数）、标签文字 */
    private static JsonObject toFavorite(StubServer s, JsonObject goods) {
        JsonObject g = s.withUrls(goods);
        JsonObject book = new JsonObject();
        book.add("id", g.get("id"));
        book.add("name", g.get("name"));
        book.add("image_path", g.get("img_original"));
        book.addProperty("price", g.get("price").getAsString());
        if (g.has("original_price")) {
            book.add("original_price", g.get("original_price"));
        }
        book.addProperty("free_tag", g.has("free_tag") ? g.get("free_tag").getAsString() : "");
        book.addProperty("score_average", g.has("score") ? g.get("score").getAsString() : "0");
        int raters = 0;
        for (JsonElement c : s.list("comments")) {
            if (c.getAsJsonObject().get("goods_id").getAsInt() == g.get("id").getAsInt()) {
                raters++;
            }
        }
        book.addProperty("raters", raters);
        JsonObject publisher = g.has("publisher_id") ? s.find("publishers", "id", g.get("publisher_id").getAsString()) : null;
        book.addProperty("publisher", publisher == null ? "" : publisher.get("name").getAsString());
        JsonArray tags = new JsonArray();
        if (g.has("tags")) {
            for (JsonElement id : g.getAsJsonArray("tags")) {
                JsonObject tag = s.find("tags", "id", id.getAsString());
                if (tag != null) {
                    JsonObject t = new JsonObject();
                    t.add("id", tag.get("id"));
                    t.add("text", tag.get("name"));
                    tags.add(t);
                }
            }
        }
        book.add("book_tags", tags);
        return book;
    }
}
