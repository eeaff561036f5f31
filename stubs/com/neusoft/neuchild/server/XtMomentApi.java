// Xuetang class moments (班级圈) endpoints of the server stand-in: a user's class feed paged by offset,
// limit and timestamp, one moment, favourites, the count and list of new comments and likes on my moments,
// picture upload and publishing (text and pictures stored, the new id returned), comment, like,
// favourite and removal. Moments are the xt_moments list of data.json; users are xt_teachers (identity 1)
// and xt_students (identity 2), a user sees the moments of their classes. Timestamps are event numbers.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class XtMomentApi {

    static void register(final StubServer s) {
        // 班级圈、单条动态、某人发表的动态
        s.route("xt/moment_album", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject p = body(params);
                String userType = type(p.get("identity").getAsInt());
                String userId = p.get("user_id").getAsString();
                List<JsonObject> found = new ArrayList<JsonObject>();
                if (p.has("community_id")) {
                    JsonObject m = s.find("xt_moments", "informations_id", p.get("community_id").getAsString());
                    if (m != null && visible(s, m, userType, userId)) {
                        found.add(m);
                    }
                    return album(s, userType, userId, found, 0, 1, seq(s));
                }
                String releaseType = p.has("release_id") ? type(p.get("release_identity").getAsInt()) : null;
                for (JsonElement e : s.list("xt_moments")) {
                    JsonObject m = e.getAsJsonObject();
                    if (!visible(s, m, userType, userId)) {
                        continue;
                    }
                    if (releaseType != null && !(m.get("user_type").getAsString().equals(releaseType)
                            && m.get("user_id").getAsString().equals(p.get("release_id").getAsString()))) {
                        continue;
                    }
                    found.add(m);
                }
                return page(s, userType, userId, found, p);
            }
        });
        // 收藏的动态
        s.route("xt/moment_album_list", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject p = body(params);
                String userType = type(p.get("identity").getAsInt());
                String userId = p.get("user_id").getAsString();
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonElement e : s.list("xt_moment_collections")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("user_type").getAsString().equals(userType) && c.get("user_id").getAsString().equals(userId)) {
                        JsonObject m = s.find("xt_moments", "informations_id", c.get("informations_id").getAsString());
                        if (m != null && !"_delete".equals(m.get("status").getAsString())) {
                            found.add(m);
                        }
                    }
                }
                return page(s, userType, userId, found, p);
            }
        });
        // 新消息数
        s.route("xt/moment_news", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject p = body(params);
                List<JsonObject> news = news(s, type(p.get("identity").getAsInt()), p.get("user_id").getAsString(),
                        p.has("timestamp") ? p.get("timestamp").getAsString() : "");
                JsonObject out = StubServer.code("0");
                JsonObject message = new JsonObject();
                message.addProperty("message_num", news.size());
                message.addProperty("timestamp", String.valueOf(seq(s)));
                out.add("new_message", message);
                return out;
            }
        });
        // 新消息列表（表单）
        s.route("xt/moment_new_message", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                List<JsonObject> news = news(s, type(StubServer.intParam(params, "identity")), params.get("user_id"),
                        params.get("timestamp"));
                JsonObject out = StubServer.code("0");
                out.addProperty("timestamp", String.valueOf(seq(s)));
                JsonArray list = new JsonArray();
                for (int i = news.size() - 1; i >= 0; i--) {
                    list.add(news.get(i));
                }
                out.add("news_info", list);
                return out;
            }
        });
        // 评论（type r：评论动态）；remove 删除自己的评论
        s.route("xt/submit_comment", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject p = body(params);
                if ("c".equals(p.get("type").getAsString())) {
                    return XtCompositionApi.comment(s, p);
                }
                JsonObject m = moment(s, p.get("target_id").getAsString());
                JsonArray comments = m.getAsJsonArray("comments");
                String userType = type(p.get("identity").getAsInt());
                String userId = p.get("observer_user_id").getAsString();
                if (p.has("remove")) {
                    for (int i = 0; i < comments.size(); i++) {
                        JsonObject c = comments.get(i).getAsJsonObject();
                        if (c.get("comment_id").getAsString().equals(p.get("comment_id").getAsString())
                                && c.get("user_type").getAsString().equals(userType) && c.get("user_id").getAsString().equals(userId)) {
                            comments.remove(i);
                            return StubServer.code("0");
                        }
                    }
                    return error("没有这条评论");
                }
                String content = p.has("content") ? p.get("content").getAsString().trim() : "";
                if (content.isEmpty()) {
                    return error("评论内容不能为空");
                }
                int id = 0;
                for (JsonElement e : s.list("xt_moments")) {
                    for (JsonElement c : e.getAsJsonObject().getAsJsonArray("comments")) {
                        id = Math.max(id, c.getAsJsonObject().get("comment_id").getAsInt());
                    }
                }
                JsonObject c = new JsonObject();
                c.addProperty("comment_id", String.valueOf(id + 1));
                c.addProperty("user_type", userType);
                c.addProperty("user_id", userId);
                c.addProperty("content", content);
                c.addProperty("time", now());
                c.addProperty("seq", nextSeq(s));
                comments.add(c);
                return StubServer.code("0");
            }
        });
        // 赞、取消赞（remove 1）
        s.route("xt/like", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject p = body(params);
                if ("c".equals(p.get("type").getAsString())) {
                    return XtCompositionApi.like(s, p);
                }
                JsonObject m = moment(s, p.get("target_id").getAsString());
                JsonArray praises = m.getAsJsonArray("praises");
                String userType = type(p.get("identity").getAsInt());
                String userId = p.get("user_id").getAsString();
                int index = indexOf(praises, userType, userId);
                if (p.has("remove") && "1".equals(p.get("remove").getAsString())) {
                    if (index >= 0) {
                        praises.remove(index);
                    }
                } else if (index < 0) {
                    JsonObject like = new JsonObject();
                    like.addProperty("user_type", userType);
                    like.addProperty("user_id", userId);
                    like.addProperty("seq", nextSeq(s));
                    praises.add(like);
                }
                return StubServer.code("0");
            }
        });
        // 收藏、取消收藏（remove 1）
        s.route("xt/collection", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject p = body(params);
                JsonObject m = moment(s, p.get("info_id").getAsString());
                String userType = type(p.get("identity").getAsInt());
                String userId = p.get("user_id").getAsString();
                JsonArray collections = s.list("xt_moment_collections");
                for (int i = 0; i < collections.size(); i++) {
                    JsonObject c = collections.get(i).getAsJsonObject();
                    if (c.get("informations_id").getAsString().equals(m.get("informations_id").getAsString())
                            && c.get("user_type").getAsString().equals(userType) && c.get("user_id").getAsString().equals(userId)) {
                        collections.remove(i);
                        break;
                    }
                }
                if (p.get("remove").getAsInt() != 1) {
                    JsonObject c = new JsonObject();
                    c.addProperty("informations_id", m.get("informations_id").getAsString());
                    c.addProperty("user_type", userType);
                    c.addProperty("user_id", userId);
                    c.addProperty("seq", nextSeq(s));
                    collections.add(c);
                }
                return StubServer.code("0");
            }
        });
        // 删除动态：只有发表者可以删除
        s.route("xt/remove_info", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject p = body(params);
                JsonObject m = moment(s, p.get("info_id").getAsString());
                if (!m.get("user_type").getAsString().equals(type(p.get("identity").getAsInt()))
                        || !m.get("user_id").getAsString().equals(p.get("user_id").getAsString())) {
                    return error("只能删除自己的动态");
                }
                m.addProperty("status", p.get("remove").getAsInt() == 1 ? "_delete" : "_normal");
                return StubServer.code("0");
            }
        });
        // 上传图片（表单：data 为 base64），返回图片地址
        s.route("xt/upload_picture", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                String data = params.get("data");
                if (data == null || data.isEmpty()) {
                    return error("没有图片");
                }
                JsonArray pictures = s.list("xt_moment_pictures");
                String id = String.valueOf(pictures.size() + 1);
                JsonObject picture = new JsonObject();
                picture.addProperty("picture_id", id);
                picture.addProperty("name", params.get("name"));
                picture.addProperty("size", java.util.Base64.getDecoder().decode(data).length);
                picture.addProperty("data", data);
                pictures.add(picture);
                JsonObject out = StubServer.code("0");
                out.addProperty("url", "http://127.0.0.1:" + s.getPort() + "/xt/moment_picture?picture_id=" + id);
                return out;
            }
        });
        // 已上传的图片：返回图片本身
        s.route("xt/moment_picture", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject picture = s.find("xt_moment_pictures", "picture_id", params.get("picture_id"));
                if (picture == null) {
                    return error("没有这张图片");
                }
                JsonObject out = new JsonObject();
                out.add("_image", picture.get("data"));
                return out;
            }
        });
        // 发表动态（表单）：正文或图片至少一项，发到发表者的班级
        s.route("xt/publish_moment", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                String userType = type(StubServer.intParam(params, "identity"));
                String userId = params.get("user_id");
                String content = params.get("content") == null ? "" : params.get("content").trim();
                String pictures = params.get("pictures") == null ? "" : params.get("pictures");
                if (content.isEmpty() && pictures.isEmpty()) {
                    return error("动态内容不能为空");
                }
                Set<String> classes = classes(s, userType, userId);
                if (classes.isEmpty()) {
                    return error("还没有加入班级");
                }
                JsonObject m = new JsonObject();
                m.addProperty("informations_id", String.valueOf(s.list("xt_moments").size() + 1));
                JsonArray classIds = new JsonArray();
                for (String c : classes) {
                    classIds.add(c);
                }
                m.add("class_ids", classIds);
                m.addProperty("user_type", userType);
                m.addProperty("user_id", userId);
                m.addProperty("content", content);
                JsonArray pics = new JsonArray();
                for (String url : pictures.split("\\|")) {
                    if (!url.isEmpty()) {
                        pics.add(url);
                    }
                }
                m.add("pictures", pics);
                m.addProperty("time", now());
                m.addProperty("seq", nextSeq(s));
                m.addProperty("status", "_normal");
                m.add("praises", new JsonArray());
                m.add("comments", new JsonArray());
                s.list("xt_moments").add(m);
                JsonObject out = StubServer.code("0");
                out.addProperty("informations_id", m.get("informations_id").getAsInt());
                return out;
            }
        });
    }

    private static JsonObject body(Map<String, String> params) {
        return JsonParser.parseString(params.get(StubServer.JSON_BODY)).getAsJsonObject();
    }

    private static JsonObject error(String msg) {
        JsonObject out = StubServer.code("1");
        out.addProperty("error", msg);
        return out;
    }

    private static String type(int identity) {
        return identity == 1 ? "_t" : "_s";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static long seq(StubServer s) {
        return s.data.has("xt_moment_seq") ? s.data.get("xt_moment_seq").getAsLong() : 0;
    }

    private static long nextSeq(StubServer s) {
        long next = seq(s) + 1;
        s.data.addProperty("xt_moment_seq", next);
        return next;
    }

    private static JsonObject moment(StubServer s, String id) {
        JsonObject m = s.find("xt_moments", "informations_id", id);
        if (m == null) {
            throw new IllegalArgumentException("no moment " + id);
        }
        return m;
    }

    private static int indexOf(JsonArray items, String userType, String userId) {
        for (int i = 0; i < items.size(); i++) {
            JsonObject o = items.get(i).getAsJsonObject();
            if (o.get("user_type").getAsString().equals(userType) && o.get("user_id").getAsString().equals(userId)) {
                return i;
            }
        }
        return -1;
    }

    /** 用户所在的班级：老师带的班级，学生所在的班级 */
    private static Set<String> classes(StubServer s, String userType, String userId) {
        Set<String> classes = new HashSet<String>();
        if ("_t".equals(userType)) {
            for (JsonElement e : s.list("xt_classes")) {
                if (e.getAsJsonObject().get("teacher_id").getAsString().equals(userId)) {
                    classes.add(e.getAsJsonObject().get("class_id").getAsString());
                }
            }
        } else {
            JsonObject student = s.find("xt_students", "student_id", userId);
            if (student != null) {
                classes.add(student.get("class_id").getAsString());
            }
        }
        return classes;
    }

    private static boolean visible(StubServer s, JsonObject m, String userType, String userId) {
        if ("_delete".equals(m.get("status").getAsString())) {
            return false;
        }
        Set<String> classes = classes(s, userType, userId);
        for (JsonElement c : m.getAsJsonArray("class_ids")) {
            if (classes.contains(c.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** 按时间倒序分页；翻页时只取 timestamp 之前的动态，新发表的不打乱页码 */
    private static JsonObject page(StubServer s, String userType, String userId, List<JsonObject> found, JsonObject p) {
        String ts = p.has("timestamp") ? p.get("timestamp").getAsString() : "";
        long timestamp = ts.isEmpty() ? seq(s) : Long.parseLong(ts);
        List<JsonObject> sorted = new ArrayList<JsonObject>();
        for (JsonObject m : found) {
            if (m.get("seq").getAsLong() <= timestamp) {
                sorted.add(m);
            }
        }
        java.util.Collections.sort(sorted, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("seq").getAsLong(), a.get("seq").getAsLong());
            }
        });
        return album(s, userType, userId, sorted, p.get("offset").getAsInt(), p.get("limit").getAsInt(), timestamp);
    }

    private static JsonObject album(StubServer s, String userType, String userId, List<JsonObject> moments,
                                    int offset, int limit, long timestamp) {
        JsonObject result = new JsonObject();
        result.addProperty("timestamp", String.valueOf(timestamp));
        result.add("personal_info", user(s, userType, userId, ""));
        JsonArray informations = new JsonArray();
        for (int i = offset; i < moments.size() && i < offset + limit; i++) {
            informations.add(info(s, moments.get(i), userType, userId));
        }
        result.add("informations", informations);
        JsonObject out = StubServer.code("0");
        out.add("result", result);
        return out;
    }

    /** 用户信息，字段加前缀 prefix（info_、praise_ ...） */
    private static JsonObject user(StubServer s, String userType, String userId, String prefix) {
        JsonObject u = new JsonObject();
        u.addProperty(prefix.isEmpty() ? "type" : prefix + "type", userType);
        u.addProperty(prefix.isEmpty() ? "id" : prefix + "id", userId);
        JsonObject found = "_t".equals(userType) ? s.find("xt_teachers", "teacher_id", userId)
                : s.find("xt_students", "student_id", userId);
        u.addProperty(prefix + "nick_name", found == null ? "" : found.get("name").getAsString());
        u.addProperty(prefix + "gender", found != null && found.has("gender") ? found.get("gender").getAsString() : "0");
        u.addProperty(prefix + "ico", "");
        if (prefix.isEmpty() && found != null && found.has("class_id")) {
            JsonObject cls = s.find("xt_classes", "class_id", found.get("class_id").getAsString());
            u.addProperty("class", cls == null ? "" : cls.get("class").getAsString());
            u.addProperty("grade", cls == null ? "" : cls.get("grade").getAsString());
        }
        return u;
    }

    private static JsonObject info(StubServer s, JsonObject m, String userType, String userId) {
        String authorType = m.get("user_type").getAsString();
        JsonObject info = user(s, authorType, m.get("user_id").getAsString(), "info_");
        info.addProperty("informations_id", m.get("informations_id").getAsString());
        info.addProperty("informations_type", "0");
        info.addProperty("info_time", m.get("time").getAsString());
        info.addProperty("info_status", m.get("status").getAsString());
        info.addProperty("info_content", m.get("content").getAsString());
        info.add("info_pictures", m.get("pictures").deepCopy());
        boolean collected = false;
        for (JsonElement e : s.list("xt_moment_collections")) {
            JsonObject c = e.getAsJsonObject();
            collected |= c.get("informations_id").getAsString().equals(m.get("informations_id").getAsString())
                    && c.get("user_type").getAsString().equals(userType) && c.get("user_id").getAsString().equals(userId);
        }
        info.addProperty("collection_status", collected ? "1" : "0");
        JsonArray praises = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("praises")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject u = user(s, p.get("user_type").getAsString(), p.get("user_id").getAsString(), "praise_");
            u.addProperty("praise_user_id", p.get("user_id").getAsString());
            u.addProperty("praise_user_type", p.get("user_type").getAsString());
            praises.add(u);
        }
        info.add("info_praise_info", praises);
        JsonArray comments = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject u = user(s, c.get("user_type").getAsString(), c.get("user_id").getAsString(), "comment_");
            u.addProperty("comment_user_id", c.get("user_id").getAsString());
            u.addProperty("comment_user_type", c.get("user_type").getAsString());
            u.addProperty("comment_id", c.get("comment_id").getAsString());
            u.addProperty("comment_content", c.get("content").getAsString());
            u.addProperty("comment_time", c.get("time").getAsString());
            comments.add(u);
        }
        info.add("info_comment_info", comments);
        return info;
    }

    /** 别人在我的动态上的评论和赞，发生在 timestamp 之后，按发生顺序 */
    private static List<JsonObject> news(StubServer s, String userType, String userId, String timestamp) {
        long since = timestamp == null || timestamp.isEmpty() ? 0 : Long.parseLong(timestamp);
        List<JsonObject> events = new ArrayList<JsonObject>();
        for (JsonElement e : s.list("xt_moments")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.get("user_type").getAsString().equals(userType) || !m.get("user_id").getAsString().equals(userId)
                    || "_delete".equals(m.get("status").getAsString())) {
                continue;
            }
            for (String kind : new String[]{"comments", "praises"}) {
                for (JsonElement x : m.getAsJsonArray(kind)) {
                    JsonObject o = x.getAsJsonObject();
                    boolean self = o.get("user_type").getAsString().equals(userType) && o.get("user_id").getAsString().equals(userId);
                    if (self || o.get("seq").getAsLong() <= since) {
                        continue;
                    }
                    JsonObject operator = user(s, o.get("user_type").getAsString(), o.get("user_id").getAsString(), "");
                    JsonObject n = new JsonObject();
                    n.addProperty("seq", o.get("seq").getAsLong());
                    n.addProperty("moment_id", m.get("informations_id").getAsInt());
                    n.addProperty("operator_user_type", "_t".equals(o.get("user_type").getAsString()) ? "TEACHER" : "STUDENT");
                    n.addProperty("operator_user_gender", operator.get("gender").getAsString());
                    n.addProperty("avatar", "");
                    n.addProperty("user_name", operator.get("nick_name").getAsString());
                    n.addProperty("time", o.has("time") ? o.get("time").getAsString() : m.get("time").getAsString());
                    n.addProperty("type", "comments".equals(kind) ? 0 : 1);
                    n.addProperty("comment", o.has("content") ? o.get("content").getAsString() : "");
                    events.add(n);
                }
            }
        }
        java.util.Collections.sort(events, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.get("seq").getAsLong(), b.get("seq").getAsLong());
            }
        });
        return events;
    }
}
