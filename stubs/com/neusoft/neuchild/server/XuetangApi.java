// Xuetang (class part) endpoints of the server stand-in: users' teacher/student data, cities, schools
// searched by city and name, a school's classes, class creation (a class code is made), a student's
// sign-up into a class and joining a class. Requests are path-style (/key/value/...) or JSON bodies,
// as xuetang.response.RemoteApi sends them; the data are the xt_* lists of data.json.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

class XuetangApi {

    static void register(final StubServer s) {
        s.route("xt/user_data", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) throws Exception {
                Map<String, String> p = path(params, "xt/user_data");
                JsonObject out = StubServer.code("0");
                boolean teacher = "t".equals(p.get("type"));
                JsonObject found = teacher ? s.find("xt_teachers", "user_id", p.get("user_id"))
                        : student(s, p.get("user_id"), p.get("student_id"));
                out.addProperty("registrationstatus", found == null ? 0 : 1);
                if (found != null && teacher) {
                    JsonObject info = new JsonObject();
                    info.addProperty("teacher_id", found.get("teacher_id").getAsString());
                    info.addProperty("name", found.get("name").getAsString());
                    info.addProperty("sch_id", found.get("sch_id").getAsString());
                    info.addProperty("course", "");
                    info.addProperty("ico", "");
                    info.addProperty("identity", "1");
                    info.addProperty("news", "0");
                    out.addProperty("teacher_info", info.toString());
                } else if (found != null) {
                    JsonObject info = new JsonObject();
                    info.addProperty("student_id", found.get("student_id").getAsString());
                    info.addProperty("name", found.get("name").getAsString());
                    info.addProperty("birthday", found.get("birthday").getAsString());
                    info.addProperty("class_id", found.get("class_id").getAsString());
                    info.addProperty("gender", found.has("gender") ? found.get("gender").getAsString() : "0");
                    info.addProperty("s_number", found.has("s_number") ? found.get("s_number").getAsString() : "");
                    JsonObject cls = s.find("xt_classes", "class_id", found.get("class_id").getAsString());
                    info.addProperty("class", cls == null ? "" : cls.get("class").getAsString());
                    info.addProperty("grade", cls == null ? "" : cls.get("grade").getAsString());
                    out.addProperty("student_info", info.toString());
                }
                return out;
            }
        });
        s.route("xt/cities", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject out = StubServer.code("0");
                out.add("cities", s.list("xt_cities").deepCopy());
                return out;
            }
        });
        s.route("xt/schools", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject body = JsonParser.parseString(params.get("_body")).getAsJsonObject();
                String city = body.get("city").getAsString();
                String key = body.has("search_key") ? body.get("search_key").getAsString() : null;
                int offset = body.has("offset") ? body.get("offset").getAsInt() : 0;
                int limit = body.has("limit") ? body.get("limit").getAsInt() : 20;
                JsonArray schools = new JsonArray();
                int index = 0;
                for (JsonElement e : s.list("xt_schools")) {
                    JsonObject school = e.getAsJsonObject();
                    String name = school.get("sch_name").getAsString();
                    if (!school.get("city").getAsString().equals(city) || (key != null && !name.contains(key))) {
                        continue;
                    }
                    if (index++ >= offset && schools.size() < limit) {
                        JsonObject item = new JsonObject();
                        item.addProperty("sch_id", school.get("sch_id").getAsString());
                        item.addProperty("sch_name", name);
                        schools.add(item);
                    }
                }
                JsonObject out = StubServer.code("0");
                out.add("school", schools);
                return out;
            }
        });
        s.route("xt/school_classes", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = path(params, "xt/school_classes");
                JsonArray classes = new JsonArray();
                for (JsonElement e : s.list("xt_classes")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("sch_id").getAsString().equals(p.get("sch_id"))
                            && (p.get("grade") == null || c.get("grade").getAsString().equals(p.get("grade")))) {
                        classes.add(classItem(s, c));
                    }
                }
                JsonObject out = StubServer.code("0");
                out.add("class", classes);
                return out;
            }
        });
        s.route("xt/class_teacher", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = path(params, "xt/class_teacher");
                JsonObject teacher = p.get("teacher_id") != null ? s.find("xt_teachers", "teacher_id", p.get("teacher_id"))
                        : s.find("xt_teachers", "user_id", p.get("user_id"));
                if (teacher == null) {
                    if (p.get("name") == null || p.get("name").trim().isEmpty()) {
                        return StubServer.code("2");
                    }
                    teacher = new JsonObject();
                    teacher.addProperty("teacher_id", String.valueOf(AccountApi.nextId(s.list("xt_teachers"), "teacher_id")));
                    teacher.addProperty("user_id", p.get("user_id"));
                    teacher.addProperty("name", p.get("name"));
                    s.list("xt_teachers").add(teacher);
                }
                teacher.addProperty("sch_id", p.get("sch_id"));
                int repeat = 0;
                for (JsonElement e : s.list("xt_classes")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("sch_id").getAsString().equals(p.get("sch_id")) && c.get("grade").getAsString().equals(p.get("grade"))
                            && c.get("class").getAsString().equals(p.get("class"))) {
                        repeat++;
                    }
                }
                int id = AccountApi.nextId(s.list("xt_classes"), "class_id");
                JsonObject c = new JsonObject();
                c.addProperty("class_id", String.valueOf(id));
                c.addProperty("sch_id", p.get("sch_id"));
                c.addProperty("grade", p.get("grade"));
                c.addProperty("class", p.get("class"));
                c.addProperty("repeat", String.valueOf(repeat));
                c.addProperty("teacher_id", teacher.get("teacher_id").getAsString());
                c.addProperty("class_code", String.valueOf(100000 + id));
                s.list("xt_classes").add(c);
                JsonObject result = new JsonObject();
                result.addProperty("class_code", c.get("class_code").getAsString());
                JsonObject out = StubServer.code("0");
                out.add("result", result);
                return out;
            }
        });
        s.route("xt/class_by_code", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = path(params, "xt/class_by_code");
                JsonObject c = s.find("xt_classes", "class_code", p.get("class_code"));
                if (c == null) {
                    return StubServer.code("4");
                }
                JsonObject info = new JsonObject();
                info.addProperty("class_id", c.get("class_id").getAsString());
                info.addProperty("c_class", c.get("class").getAsString());
                info.addProperty("c_grade", c.get("grade").getAsString());
                JsonObject school = s.find("xt_schools", "sch_id", c.get("sch_id").getAsString());
                info.addProperty("sch_name", school == null ? "" : school.get("sch_name").getAsString());
                JsonObject out = StubServer.code("0");
                out.add("class_info", info);
                return out;
            }
        });
        s.route("xt/student_info", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = path(params, "xt/student_info");
                if (p.get("name") == null || p.get("name").trim().isEmpty()) {
                    return StubServer.code("2");
                }
                if (p.get("class_id") != null && s.find("xt_classes", "class_id", p.get("class_id")) == null) {
                    return StubServer.code("4");
                }
                if (closed(s.find("xt_classes", "class_id", p.get("class_id")))) {
                    return StubServer.code("3");
                }
                JsonObject student = new JsonObject();
                student.addProperty("student_id", String.valueOf(AccountApi.nextId(s.list("xt_students"), "student_id")));
                student.addProperty("user_id", p.get("user_id"));
                student.addProperty("name", p.get("name"));
                student.addProperty("birthday", p.get("birthday"));
                student.addProperty("class_id", p.get("class_id") == null ? "0" : p.get("class_id"));
                s.list("xt_students").add(student);
                JsonObject out = StubServer.code("0");
                out.addProperty("student_id", student.get("student_id").getAsString());
                return out;
            }
        });
        s.route("xt/student_in_class", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = path(params, "xt/student_in_class");
                JsonObject student = s.find("xt_students", "student_id", p.get("student_id"));
                if (student == null || s.find("xt_classes", "class_id", p.get("class_id")) == null) {
                    return StubServer.code("4");
                }
                if (closed(s.find("xt_classes", "class_id", p.get("class_id")))) {
                    return StubServer.code("3");
                }
                student.addProperty("class_id", p.get("class_id"));
                return StubServer.code("0");
            }
        });
    }

    /** A user's student: the given one, else the user's last. */
    private static JsonObject student(StubServer s, String userId, String studentId) {
        JsonObject found = null;
        for (JsonElement e : s.list("xt_students")) {
            JsonObject st = e.getAsJsonObject();
            if (st.get("user_id").getAsString().equals(userId)
                    && (studentId == null || st.get("student_id").getAsString().equals(studentId))) {
                found = st;
            }
        }
        return found;
    }

    /** 班级关闭了学生注册（regist_closed 为 1） */
    private static boolean closed(JsonObject c) {
        return c != null && c.has("regist_closed") && c.get("regist_closed").getAsInt() == 1;
    }

    private static JsonObject classItem(StubServer s, JsonObject c) {
        JsonObject item = new JsonObject();
        item.addProperty("class_id", c.get("class_id").getAsInt());
        item.addProperty("class", c.get("class").getAsInt());
        item.addProperty("grade", c.get("grade").getAsInt());
        item.addProperty("repeat", c.get("repeat").getAsInt());
        int count = 0;
        for (JsonElement e : s.list("xt_students")) {
            if (e.getAsJsonObject().get("class_id").getAsString().equals(c.get("class_id").getAsString())) {
                count++;
            }
        }
        item.addProperty("students_num", count);
        JsonObject teacher = s.find("xt_teachers", "teacher_id", c.get("teacher_id").getAsString());
        item.addProperty("t_name", teacher == null ? "" : teacher.get("name").getAsString());
        return item;
    }

    /** The /key/value pairs after the route's path, decoded. */
    static Map<String, String> path(Map<String, String> params, String route) throws RuntimeException {
        Map<String, String> p = new HashMap<String, String>();
        String raw = params.get("_path");
        int at = raw.indexOf(route);
        String[] parts = raw.substring(at + route.length()).split("/");
        for (int i = 1; i + 1 < parts.length; i += 2) {
            try {
                p.put(parts[i], URLDecoder.decode(parts[i + 1], "UTF-8"));
            } catch (Exception e) {
                p.put(parts[i], parts[i + 1]);
            }
        }
        return p;
    }
}
