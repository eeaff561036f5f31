// Stand-in backend (see StubServer): account endpoints. Login checks the password, register refuses a
// taken name, a coupon is redeemed once and gives its goods, the lists are the user's own.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

class AccountApi {

    static void register(final StubServer s) {
        s.route("user/login", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = s.find("users", "name", p.get("name"));
                if (user == null) {
                    return StubServer.code("1");
                }
                if (!user.get("password").getAsString().equals(p.get("password"))) {
                    return StubServer.code("2");
                }
                return withUser(StubServer.code("0"), user);
            }
        });
        s.route("user/register", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                String name = p.get("name");
                if (name == null || name.isEmpty() || p.get("password") == null) {
                    throw new IllegalArgumentException("name and password are required");
                }
                if (s.find("users", "name", name) != null) {
                    return StubServer.code("1");
                }
                JsonObject user = new JsonObject();
                user.addProperty("user_id", nextId(s.list("users"), "user_id"));
                user.addProperty("name", name);
                user.addProperty("password", p.get("password"));
                user.addProperty("level", 1);
                user.addProperty("points", 0);
                user.add("books", new JsonArray());
                s.list("users").add(user);
                return withUser(StubServer.code("0"), user);
            }
        });
        s.route("user/update", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject result = new JsonObject();
                JsonObject user = s.find("users", "user_id", p.get("user_id"));
                JsonObject other = s.find("users", "name", p.get("name"));
                if (user == null) {
                    result.addProperty("result", "用户不存在");
                } else if (other != null && other != user) {
                    result.addProperty("result", "用户名已被使用");
                } else {
                    for (String field : new String[]{"name", "email", "password"}) {
                        if (p.get(field) != null) {
                            user.addProperty(field, p.get(field));
                        }
                    }
                    result.addProperty("result", "successful");
                    withUser(result, user);
                }
                return result;
            }
        });
        s.route("user/password", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject result = new JsonObject();
                JsonObject user = s.find("users", "user_id", p.get("user_id"));
                String password = p.get("password");
                if (user == null) {
                    result.addProperty("result", "用户不存在");
                } else if (!user.get("password").getAsString().equals(p.get("old_password"))) {
                    result.addProperty("result", "旧密码错误");
                } else if (password == null || password.length() < 6 || password.length() > 20) {
                    result.addProperty("result", "密码须为6到20位");
                } else if (!password.equals(p.get("repeat_password"))) {
                    result.addProperty("result", "两次输入的密码不一致");
                } else {
                    user.addProperty("password", password);
                    result.addProperty("result", "密码修改成功");
                }
                return result;
            }
        });
        s.route("user/info", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = s.find("users", "user_id", p.get("user_id"));
                if (user == null) {
                    return StubServer.code("1");
                }
                JsonObject result = withUser(StubServer.code("0"), user);
                JsonObject info = result.getAsJsonObject("user");
                info.add("level", user.get("level"));
                info.add("points", user.get("points"));
                info.addProperty("token", UUID.nameUUIDFromBytes(user.get("name").getAsString().getBytes()).toString());
                return result;
            }
        });
        s.route("user/books", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = s.find("users", "user_id", p.get("user_id"));
                JsonArray books = new JsonArray();
                if (user != null && user.has("books")) {
                    for (JsonElement id : user.getAsJsonArray("books")) {
                        JsonObject goods = s.find("goods", "id", id.getAsString());
                        if (goods != null) {
                            JsonObject book = s.withUrls(goods);
                            JsonObject series = s.find("series", "id", String.valueOf(goods.get("series_id")));
                            if (series != null) {
                                book.add("series", series);
                            }
                            books.add(book);
                        }
                    }
                }
                JsonObject result = StubServer.code(user == null ? "1" : "0");
                result.add("books", books);
                return result;
            }
        });
        s.route("user/coupons", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonArray coupons = new JsonArray();
                for (JsonElement e : s.list("coupons")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.has("user_id") && c.get("user_id").getAsString().equals(p.get("user_id"))) {
                        coupons.add(coupon(c));
                    }
                }
                JsonObject result = StubServer.code("0");
                result.add("coupons", coupons);
                return result;
            }
        });
        s.route("coupon/goods", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject result = new JsonObject();
                JsonObject c = s.find("coupons", "co_id", p.get("code"));
                JsonObject user = s.find("users", "user_id", p.get("user_id"));
                if (c == null) {
                    result.addProperty("error", "优惠券不存在");
                } else if (user == null) {
                    result.addProperty("error", "请先登录");
                } else if (c.has("user_id") && !c.get("user_id").getAsString().equals(p.get("user_id"))) {
                    result.addProperty("error", "优惠券已被使用");
                } else {
                    c.addProperty("user_id", user.get("user_id").getAsInt());
                    c.addProperty("claimed", true);
                    JsonObject goods = s.find("goods", "id", c.get("goods_id").getAsString());
                    if (!user.has("books")) {
                        user.add("books", new JsonArray());
                    }
                    if (!user.getAsJsonArray("books").contains(goods.get("id"))) {
                        user.getAsJsonArray("books").add(goods.get("id"));
                    }
                    result.add("coupon", coupon(c));
                    result.add("goods", s.withUrls(goods));
                }
                return result;
            }
        });
    }

    private static JsonObject coupon(JsonObject c) {
        JsonObject coupon = new JsonObject();
        coupon.add("id", c.get("id"));
        coupon.add("co_id", c.get("co_id"));
        coupon.add("name", c.get("name"));
        coupon.addProperty("claimed", c.has("claimed") && c.get("claimed").getAsBoolean());
        return coupon;
    }

    static JsonObject withUser(JsonObject result, JsonObject user) {
        JsonObject u = new JsonObject();
        u.add("user_id", user.get("user_id"));
        u.add("name", user.get("name"));
        for (String field : new String[] {"email", "mobile", "bind_phone"}) {
            if (user.has(field)) {
                u.add(field, user.get(field));
            }
        }
        result.add("user", u);
        return result;
    }

    static int nextId(JsonArray list, String field) {
        int max = 0;
        for (JsonElement e : list) {
            max = Math.max(max, e.getAsJsonObject().get(field).getAsInt());
        }
        return max + 1;
    }
}
