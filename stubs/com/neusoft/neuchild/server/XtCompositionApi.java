// Xuetang composition and recording endpoints of the server stand-in: a student's compositions, one composition
// with its likes (and whether the asking user liked it), its comments, commenting and liking a composition
// (type "c" of xt/submit_comment and xt/like, routed here from XtMomentApi), a student's recordings.
// Data: xt_compositions (with comments and praises), xt_records of data.json; pictures under files/.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

class XtCompositionApi {

    static void register(final StubServer s) {
        s.route("xt/student_compositions", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) throws Exception {
                Map<String, String> p = XuetangApi.path(params, "xt/student_compositions");
                if (s.find("xt_students", "student_id", p.get("student_id")) == null) {
                    return StubServer.code("4");
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : s.list("xt_compositions")) {
                    JsonObject c = e.getAsJsonObject();
                    if (!c.get("student_id").getAsString().equals(p.get("student_id"))) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("id", c.get("id").getAsInt());
                    item.addProperty("title", c.get("title").getAsString());
                    item.addProperty("text", URLEncoder.encode(c.get("text").getAsString(), "UTF-8"));
                    item.addProperty("score", c.get("score").getAsString());
                    item.addProperty("create_time", c.get("create_time").getAsString());
                    item.addProperty("type", c.get("type").getAsString());
                    item.addProperty("praise_num", c.getAsJsonArray("praises").size());
                    JsonArray pictures = new JsonArray();
                    for (JsonElement pic : c.getAsJsonArray("pictures")) {
                        pictures.add(url(s, pic.getAsString()));
                    }
                    item.add("picture_url", pictures);
                    list.add(item);
                }
                JsonObject out = StubServer.code("0");
                out.add("compositions", list);
                return out;
            }
        });
        s.route("xt/composition", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) throws Exception {
                Map<String, String> p = XuetangApi.path(params, "xt/composition");
                JsonObject c = s.find("xt_compositions", "id", p.get("composition_id"));
                if (c == null) {
                    return StubServer.code("4");
                }
                JsonObject info = new JsonObject();
                info.addProperty("id", c.get("id").getAsInt());
                info.addProperty("title", URLEncoder.encode(c.get("title").getAsString(), "UTF-8"));
                info.addProperty("text", URLEncoder.encode(c.get("text").getAsString(), "UTF-8"));
                info.addProperty("score", c.get("score").getAsString());
                JsonArray praises = c.getAsJsonArray("praises");
                info.addProperty("praise_num", praises.size());
                info.addProperty("praise_statue", indexOf(praises, p.get("identity"), p.get("userid")) >= 0 ? 1 : 0);
                JsonArray pictures = new JsonArray();
                for (JsonElement pic : c.getAsJsonArray("pictures")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("url", url(s, pic.getAsString()));
                    pictures.add(o);
                }
                info.add("picture_url", pictures);
                JsonObject out = StubServer.code("0");
                out.add("compositionInfo", info);
                return out;
            }
        });
        s.route("xt/comments", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/comments");
                JsonObject c = "c".equals(p.get("type")) ? s.find("xt_compositions", "id", p.get("target_id")) : null;
                if (c == null) {
                    return StubServer.code("4");
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("comments")) {
                    JsonObject comment = e.getAsJsonObject();
                    JsonObject item = new JsonObject();
                    String identity = comment.get("identity").getAsString();
                    String userId = comment.get("observer_user_id").getAsString();
                    JsonObject user = "1".equals(identity) ? s.find("xt_teachers", "teacher_id", userId)
                            : s.find("xt_students", "student_id", userId);
                    item.addProperty("id", comment.get("id").getAsInt());
                    item.addProperty("identity", Integer.parseInt(identity));
                    item.addProperty("observer_user_id", Integer.parseInt(userId));
                    item.addProperty("name", user == null ? "" : user.get("name").getAsString());
                    item.addProperty("gender", user != null && user.has("gender") ? user.get("gender").getAsInt() : 0);
                    item.addProperty("ico", "");
                    item.addProperty("content", comment.get("content").getAsString());
                    list.add(item);
                }
                JsonObject out = StubServer.code("0");
                out.add("comments", list);
                return out;
            }
        });
        s.route("xt/records", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/records");
                if (s.find("xt_students", "student_id", p.get("student_id")) == null) {
                    return StubServer.code("4");
                }
                JsonArray tapes = new JsonArray();
                for (JsonElement e : s.list("xt_records")) {
                    JsonObject r = e.getAsJsonObject();
                    if (r.get("student_id").getAsString().equals(p.get("student_id"))
                            && (!p.containsKey("lessons_id") || r.get("lesson_id").getAsString().equals(p.get("lessons_id")))) {
                        JsonObject tape = new JsonObject();
                        tape.addProperty("id", r.get("id").getAsString());
                        tape.addProperty("tape_url", url(s, r.get("tape").getAsString()));
                        tape.addProperty("upload_time", r.get("upload_time").getAsString());
                        tape.addProperty("lesson", r.get("lesson").getAsString());
                        tape.addProperty("unit", r.get("unit").getAsString());
                        tapes.add(tape);
                    }
                }
                JsonObject out = StubServer.code("0");
                out.add("tapes", tapes);
                return out;
            }
        });
    }

    /** A comment on a composition (type "c" of xt/submit_comment): stored with the commenter. */
    static JsonObject comment(StubServer s, JsonObject p) {
        JsonObject c = s.find("xt_compositions", "id", p.get("target_id").getAsString());
        if (c == null) {
            return StubServer.code("4");
        }
        String content = p.has("content") ? p.get("content").getAsString().trim() : "";
        if (content.isEmpty()) {
            JsonObject out = StubServer.code("1");
            out.addProperty("error", "评论内容不能为空");
            return out;
        }
        int id = 0;
        for (JsonElement e : s.list("xt_compositions")) {
            for (JsonElement comment : e.getAsJsonObject().getAsJsonArray("comments")) {
                id = Math.max(id, comment.getAsJsonObject().get("id").getAsInt());
            }
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", id + 1);
        comment.addProperty("identity", p.get("identity").getAsString());
        comment.addProperty("observer_user_id", p.get("observer_user_id").getAsString());
        comment.addProperty("content", content);
        comment.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        c.getAsJsonArray("comments").add(comment);
        return StubServer.code("0");
    }

    /** A like of a composition (type "c" of xt/like), or its removal (remove 1). */
    static JsonObject like(StubServer s, JsonObject p) {
        JsonObject c = s.find("xt_compositions", "id", p.get("target_id").getAsString());
        if (c == null) {
            return StubServer.code("4");
        }
        JsonArray praises = c.getAsJsonArray("praises");
        String identity = p.get("identity").getAsString();
        String userId = p.get("user_id").getAsString();
        int index = indexOf(praises, identity, userId);
        if (p.has("remove") && "1".equals(p.get("remove").getAsString())) {
            if (index >= 0) {
                praises.remove(index);
            }
        } else if (index < 0) {
            JsonObject like = new JsonObject();
            like.addProperty("identity", identity);
            like.addProperty("user_id", userId);
            praises.add(like);
        }
        return StubServer.code("0");
    }

    private static int indexOf(JsonArray praises, String identity, String userId) {
        for (int i = 0; i < praises.size(); i++) {
            JsonObject like = praises.get(i).getAsJsonObject();
            if (like.get("identity").getAsString().equals(identity) && like.get("user_id").getAsString().equals(userId)) {
                return i;
            }
        }
        return -1;
    }

    private static String url(StubServer s, String file) {
        return "http://127.0.0.1:" + s.getPort() + "/files/" + file;
    }
}
