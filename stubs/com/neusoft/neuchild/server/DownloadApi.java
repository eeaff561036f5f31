// Stand-in for the NeuChild backend: binding a phone number to an
// account (asked before more downloads). The book files themselves are served from files/ by StubServer.
package com.neusoft.neuchild.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class DownloadApi {

    static void register(final StubServer s) {
        s.route("user/bind_phone", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = s.find("users", "user_id", p.get("user_id"));
                String mobile = p.get("mobile");
                JsonObject other = s.find("users", "mobile", mobile);
                JsonObject result;
                if (user == null) {
                    result = StubServer.code("1");
                    result.addProperty("result", "用户不存在");
                } else if (mobile == null || !mobile.matches("1\\d{10}")) {
                    result = StubServer.code("2");
                    result.addProperty("result", "手机号格式错误");
                } else if (other != null && other != user) {
                    result = StubServer.code("3");
                    result.addProperty("result", "手机号已被绑定");
                } else {
                    user.addProperty("mobile", mobile);
                    user.addProperty("bind_phone", 1);
                    result = AccountApi.withUser(StubServer.code("0"), user);
                }
                return result;
            }
        });
    }
}
