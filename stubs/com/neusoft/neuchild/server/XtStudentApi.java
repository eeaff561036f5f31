// Xuetang student-side endpoints of the server stand-in: quitting a class, profile updates (name, birthday,
// gender, student number) and a student's messages. The class's student list, the duty monitor and marking
// a message read are XtTeacherApi's routes (one route per path: the server answers a path with the first
// handler registered for it). Data: xt_students, xt_classes, xt_teachers, xt_messages of data.json.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

class XtStudentApi {

    static void register(final StubServer s) {
        s.route("xt/student_class", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/student_class");
                JsonObject st = s.find("xt_students", "student_id", p.get("student_id"));
                if (st == null || !st.get("class_id").getAsString().equals(p.get("class_id"))) {
                    return StubServer.code("4");
                }
                JsonObject c = s.find("xt_classes", "class_id", p.get("class_id"));
                if (c != null && c.has("monitor_id") && c.get("monitor_id").getAsString().equals(p.get("student_id"))) {
                    c.remove("monitor_id");
                }
                st.addProperty("class_id", "0");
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
        s.route("xt/student_messages", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/student_messages");
                JsonArray news = new JsonArray();
                for (JsonElement e : s.list("xt_messages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (m.get("student_id").getAsString().equals(p.get("student_id"))
                            && m.get("class_id").getAsString().equals(p.get("class_id"))) {
                        // 作业消息是否完成：这个学生交了这次作业
                        boolean finished = false;
                        for (JsonElement sub : s.list("xt_homework_submissions")) {
                            finished |= sub.getAsJsonObject().get("homework_id").getAsString().equals(m.get("homework_id").getAsString())
                                    && sub.getAsJsonObject().get("student_id").getAsString().equals(p.get("student_id"));
                        }
                        JsonObject item = m.deepCopy();
                        item.addProperty("has_finished", finished ? "1" : "0");
                        news.add(item);
                    }
                }
                JsonObject out = StubServer.code("0");
                out.add("news", news);
                return out;
            }
        });
    }
}
