// Stand-in backend (see StubServer): JD accounts. jd/login checks a JD account of data.json (the JD page
// stand-in, files/jd/, posts to it) and answers its pin Base64-encoded in "data"; jd/bind stores the pin on
// a user and refuses a pin bound to another user unless forced; jd/transfer signs in as the user bound to
// the pin, creating one on the first JD sign-in.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

class JdApi {

    static void register(final StubServer s) {
        s.route("jd/login", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject account = s.find("jd_accounts", "name", p.get("name"));
                if (account == null) {
                    return error(StubServer.code("1"), "京东账号不存在");
                }
                if (!account.get("password").getAsString().equals(p.get("password"))) {
                    return error(StubServer.code("2"), "密码错误");
                }
                JsonObject data = new JsonObject();
                data.add("pin", account.get("pin"));
                JsonObject result = StubServer.code("0");
                result.addProperty("data", Base64.getEncoder().encodeToString(
                        data.toString().getBytes(StandardCharsets.UTF_8)));
                return result;
            }
        });
        s.route("jd/bind", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = s.find("users", "user_id", p.get("user_id"));
                String pin = p.get("pin");
                JsonObject bound = s.find("users", "jd_pin", pin);
                if (user == null) {
                    return status("1", "用户不存在");
                }
                if (s.find("jd_accounts", "pin", pin) == null) {
                    return status("2", "京东账号不存在");
                }
                if (bound != null && bound != user) {
                    if (!"1".equals(p.get("force"))) {
                        return status("3", "该京东账号已绑定其他用户");
                    }
                    bound.remove("jd_pin");
                }
                user.addProperty("jd_pin", pin);
                return status("0", null);
            }
        });
        s.route("jd/transfer", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                String pin = p.get("pin");
                if (s.find("jd_accounts", "pin", pin) == null) {
                    return status("2", "京东账号不存在");
                }
                JsonObject user = s.find("users", "jd_pin", pin);
                if (user == null) {
                    user = new JsonObject();
                    user.addProperty("user_id", AccountApi.nextId(s.list("users"), "user_id"));
                    user.addProperty("name", pin);
                    user.addProperty("password", "");
                    user.addProperty("jd_pin", pin);
                    user.addProperty("level", 1);
                    user.addProperty("points", 0);
                    user.add("books", new JsonArray());
                    s.list("users").add(user);
                }
                return AccountApi.withUser(status("0", null), user);
            }
        });
    }

    private static JsonObject error(JsonObject result, String error) {
        result.addProperty("error", error);
        return result;
    }

    private static JsonObject status(String statuscode, String error) {
        JsonObject result = new JsonObject();
        result.addProperty("statuscode", statuscode);
        if (error != null) {
            result.addProperty("error", error);
        }
        return result;
    }
}
