// Xuetang student-side endpoints of the server stand-in: a class's student list with its teacher, quitting a
// class, profile updates (name, birthday, gender, student number), setting the duty monitor, a student's
// messages and marking one read. Data: xt_students, xt_classes, xt_teachers, xt_messages of data.json.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

class XtStudentApi {

    static void register(final StubServer s) {
        s.route("xt/student_list", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/student_list");
                JsonObject c = s.find("xt_classes", "class_id", p.get("class_id"));
                if (c == null) {
                    return StubServer.code("4");
                }
                JsonObject item = new JsonObject();
                JsonObject teacher = s.find("xt_teachers", "teacher_id", c.get("teacher_id").getAsString());
                JsonObject t = new JsonObject();
                t.addProperty("t_name", teacher == null ? "" : teacher.get("name").getAsString());
                t.addProperty("teacher_id", c.get("teacher_id").getAsString());
                t.addProperty("t_ico", "");
                JsonObject school = s.find("xt_schools", "sch_id", c.get("sch_id").getAsString());
                t.addProperty("sch_name", school == null ? "" : school.get("sch_name").getAsString());
                item.addProperty("teacher", t.toString());
                item.addProperty("class_id", c.get("class_id").getAsString());
                item.addProperty("c_class", c.get("class").getAsString());
                item.addProperty("c_grade", c.get("grade").getAsString());
                JsonArray students = new JsonArray();
                for (JsonElement e : s.list("xt_students")) {
                    JsonObject st = e.getAsJsonObject();
                    if (st.get("class_id").getAsString().equals(p.get("class_id"))) {
                        students.add(studentItem(st, c));
                    }
                }
                item.add("student", students);
                JsonArray list = new JsonArray();
                list.add(item);
                JsonObject out = StubServer.code("0");
                out.add("student_list", list);
                return out;
            }
        });
        s.route("xt/student_class", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/student_class");
                JsonObject st = s.find("xt_students", "student_id", p.get("student_id"));
                if (st == null || !st.get("class_id").getAsString().equals(p.get("class_id"))) {
                    return StubServer.code("4");
                }
                st.addProperty("class_id", "0");
                st.addProperty("is_monitor", "0");
                return StubServer.code("0");
            }
        });
        s.route("xt/update_student", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/update_student");
                JsonObject st = s.find("xt_students", "student_id", p.get("student_id"));
                if (st == null) {
                    return StubServer.code("4");
                }
                if (p.containsKey("name")) {
                    if (p.get("name").trim().isEmpty()) {
                        return StubServer.code("2");
                    }
                    st.addProperty("name", p.get("name"));
                } else if (p.containsKey("birthday")) {
                    if (!p.get("birthday").matches("\\d{4}-\\d{1,2}")) {
                        return StubServer.code("2");
                    }
                    st.addProperty("birthday", p.get("birthday"));
                } else if (p.containsKey("gender")) {
                    st.addProperty("gender", p.get("gender"));
                } else {
                    return StubServer.code("2");
                }
                return StubServer.code("0");
            }
        });
        s.route("xt/change_student_num", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject body = JsonParser.parseString(params.get("_body")).getAsJsonObject();
                JsonObject st = s.find("xt_students", "student_id", body.get("student_id").getAsString());
                String number = body.get("s_number").getAsString();
                if (st == null || !number.matches("\\d{1,2}") || Integer.parseInt(number) == 0) {
                    return StubServer.code("2");
                }
                st.addProperty("s_number", String.format("%02d", Integer.parseInt(number)));
                return StubServer.code("0");
            }
        });
        s.route("xt/remove_member", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                // 值日班长：班级中只有一个
                Map<String, String> p = XuetangApi.path(params, "xt/remove_member");
                JsonObject st = s.find("xt_students", "student_id", p.get("student_id"));
                if (st == null || !st.get("class_id").getAsString().equals(p.get("class_id"))) {
                    return StubServer.code("4");
                }
                for (JsonElement e : s.list("xt_students")) {
                    JsonObject other = e.getAsJsonObject();
                    if (other.get("class_id").getAsString().equals(p.get("class_id"))) {
                        other.addProperty("is_monitor", "0");
                    }
                }
                st.addProperty("is_monitor", "1");
                return StubServer.code("0");
            }
        });
        s.route("xt/student_messages", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/student_messages");
                JsonArray news = new JsonArray();
                for (JsonElement e : s.list("xt_messages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (m.get("student_id").getAsString().equals(p.get("student_id"))
                            && m.get("class_id").getAsString().equals(p.get("class_id"))) {
                        news.add(m.deepCopy());
                    }
                }
                JsonObject out = StubServer.code("0");
                out.add("news", news);
                return out;
            }
        });
        s.route("xt/news_detail", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/news_detail");
                JsonObject m = s.find("xt_messages", "id", p.get("news_id"));
                if (m == null || (p.get("student_id") != null && !m.get("student_id").getAsString().equals(p.get("student_id")))) {
                    return StubServer.code("4");
                }
                m.addProperty("is_read", "1");
                return StubServer.code("0");
            }
        });
    }

    private static JsonObject studentItem(JsonObject st, JsonObject c) {
        JsonObject item = new JsonObject();
        item.addProperty("student_id", st.get("student_id").getAsString());
        item.addProperty("s_name", st.get("name").getAsString());
        item.addProperty("s_ico", "");
        item.addProperty("s_number", st.has("s_number") ? st.get("s_number").getAsString() : "");
        item.addProperty("s_nickname", "");
        item.addProperty("class_id", c.get("class_id").getAsString());
        item.addProperty("c_class", c.get("class").getAsString());
        item.addProperty("c_grade", c.get("grade").getAsString());
        item.addProperty("s_user_id", st.get("user_id").getAsString());
        item.addProperty("s_gender", st.has("gender") ? st.get("gender").getAsString() : "0");
        item.addProperty("s_add_time", "");
        item.addProperty("s_birthday", st.get("birthday").getAsString());
        item.addProperty("is_monitor", st.has("is_monitor") ? st.get("is_monitor").getAsString() : "0");
        return item;
    }
}
