// Stand-in backend (see StubServer): the shelf part: the app's update-version file.
package com.neusoft.neuchild.server;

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
    }
}
