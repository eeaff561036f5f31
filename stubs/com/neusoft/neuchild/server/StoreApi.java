// Stand-in backend (see StubServer): the store's ads of the position asked, recommendation lists (each cut to
// the limit sent and to the age sent or the user's age), content tags, publishers with logos, paged packages,
// and paged book lists of a tag (with age filter), a publisher, a package or a recommendation list.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Locale;
import java.util.Map;

class StoreApi {

    static void register(final StubServer s) {
        s.route("store/ads", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonArray ads = new JsonArray();
                for (JsonElement e : s.list("ads")) {
                    // 该广告位（position）的广告
                    if (!e.getAsJsonObject().get("position").getAsString().equals(p.get("position"))) {
                        continue;
                    }
                    JsonObject ad = e.getAsJsonObject().deepCopy();
                    ad.addProperty("img", filesUrl(s) + ad.get("img").getAsString());
                    ads.add(ad);
                }
                return result("ads", ads);
            }
        });
        s.route("store/recommends", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                int limit = StubServer.intParam(p, "limit");
                int age = 0;
                // 年龄不详（99）时按用户资料
                if (p.get("age") != null && !"99".equals(p.get("age").trim())) {
                    age = Integer.parseInt(p.get("age").trim());
                } else if (p.get("user_id") != null) {
                    JsonObject user = s.find("users", "user_id", p.get("user_id"));
                    if (user != null && user.has("age")) {
                        age = user.get("age").getAsInt();
                    }
                }
                JsonArray recommends = new JsonArray();
                for (JsonElement e : s.list("recommends")) {
                    JsonObject r = e.getAsJsonObject();
                    JsonArray books = new JsonArray();
                    for (JsonElement id : r.getAsJsonArray("goods")) {
                        JsonObject goods = s.find("goods", "id", id.getAsString());
                        if (books.size() < limit && goods != null && suits(goods, age)) {
                            books.add(book(s, goods));
                        }
                    }
                    if (books.size() > 0) {
                        JsonObject item = new JsonObject();
                        item.add("id", r.get("id"));
                        item.add("title", r.get("title"));
                        item.add("books", books);
                        recommends.add(item);
                    }
                }
                return result("recommends", recommends);
            }
        });
        s.route("store/tags", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                return result("tags", s.list("tags"));
            }
        });
        s.route("store/publishers", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonArray publishers = new JsonArray();
                for (JsonElement e : s.list("publishers")) {
                    JsonObject publisher = e.getAsJsonObject().deepCopy();
                    if (publisher.has("logo")) {
                        publisher.addProperty("logo", filesUrl(s) + publisher.get("logo").getAsString());
                    }
                    publishers.add(publisher);
                }
                return result("publishers", publishers);
            }
        });
        s.route("store/packages", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonArray all = s.list("packages");
                int offset = StubServer.intParam(p, "offset");
                int size = StubServer.intParam(p, "size");
                JsonArray packages = new JsonArray();
                for (int i = offset; i < all.size() && i < offset + size; i++) {
                    JsonObject item = all.get(i).getAsJsonObject().deepCopy();
                    item.addProperty("book_count", item.getAsJsonArray("goods").size());
                    item.remove("goods");
                    item.addProperty("img", filesUrl(s) + item.get("img").getAsString());
                    packages.add(item);
                }
                return result("packages", packages);
            }
        });
        s.route("store/books", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                String type = p.get("type");
                String id = p.get("id");
                int age = p.get("age") == null ? 0 : Integer.parseInt(p.get("age").trim());
                int offset = StubServer.intParam(p, "offset");
                int size = StubServer.intParam(p, "size");
                JsonArray matched = new JsonArray();
                if ("package".equals(type) || "recommend".equals(type)) {
                    JsonObject owner = s.find("package".equals(type) ? "packages" : "recommends", "id", id);
                    if (owner == null) {
                        throw new IllegalArgumentException("no such " + type);
                    }
                    for (JsonElement goodsId : owner.getAsJsonArray("goods")) {
                        JsonObject goods = s.find("goods", "id", goodsId.getAsString());
                        if (goods != null) {
                            matched.add(goods);
                        }
                    }
                } else {
                    for (JsonElement e : s.list("goods")) {
                        JsonObject goods = e.getAsJsonObject();
                        boolean match;
                        if ("tag".equals(type)) {
                            // -1 为全部内容
                            match = ("-1".equals(id) || goods.has("tags")
                                    && goods.getAsJsonArray("tags").contains(new JsonPrimitive(Integer.parseInt(id))))
                                    && suits(goods, age);
                        } else if ("publisher".equals(type)) {
                            match = goods.get("publisher_id").getAsString().equals(id);
                        } else {
                            throw new IllegalArgumentException("unknown type " + type);
                        }
                        if (match) {
                            matched.add(goods);
                        }
                    }
                }
                JsonArray books = new JsonArray();
                for (int i = offset; i < matched.size() && i < offset + size; i++) {
                    books.add(book(s, matched.get(i).getAsJsonObject()));
                }
                return result("books", books);
            }
        });
    }

    /**
     * Whether a book suits a child of the age ("0~age"): its lowest age ("3-6岁") is not above it; 0 = all.
     */
    static boolean suits(JsonObject goods, int age) {
        if (age <= 0 || !goods.has("ages")) {
            return true;
        }
        String ages = goods.get("ages").getAsString();
        int from = Integer.parseInt(ages.replaceAll("^(\\d+).*$", "$1"));
        return from <= age;
    }

    /** A goods item as a store book: file URLs and the client's price format ("0.00"). */
    private static JsonObject book(StubServer s, JsonObject goods) {
        JsonObject book = s.withUrls(goods);
        book.addProperty("price", String.format(Locale.US, "%.2f", goods.get("price").getAsDouble()));
        return book;
    }

    private static JsonObject result(String name, JsonArray list) {
        JsonObject result = StubServer.code("0");
        result.add(name, list);
        return result;
    }

    private static String filesUrl(StubServer s) {
        return "http://127.0.0.1:" + s.getPort() + "/files/";
    }
}
