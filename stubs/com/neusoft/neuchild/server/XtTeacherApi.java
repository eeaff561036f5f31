// Xuetang teacher-side endpoints of the server stand-in: a teacher's classes with student counts, a
// class's students, removing students, the duty monitor and duty time, the registration switch,
// dissolving a class, renaming a class, handing a class to another teacher by phone number, renaming the
// teacher, the teacher's messages (read when opened), the assigned homework with per-class progress, who
// submitted it, and deleting it; a student's homework in the class with its state, one homework with the
// student's answer. Data: the xt_* lists of data.json.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class XtTeacherApi {

    static void register(final StubServer s) {
        s.route("xt/classes", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/classes");
                JsonArray classes = new JsonArray();
                for (JsonElement e : s.list("xt_classes")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("teacher_id").getAsString().equals(p.get("teacher_id"))) {
                        JsonObject item = new JsonObject();
                        for (String key : new String[]{"class_id", "sch_id", "grade", "class", "repeat", "class_code", "create_date"}) {
                            item.addProperty(key, c.has(key) ? c.get(key).getAsString() : "");
                        }
                        item.addProperty("students_num", students(s, c.get("class_id").getAsString()).size());
                        classes.add(item);
                    }
                }
                JsonObject out = StubServer.code("0");
                out.add("class", classes);
                return out;
            }
        });
        s.route("xt/student_list", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/student_list");
                JsonObject c = s.find("xt_classes", "class_id", p.get("class_id"));
                if (c == null) {
                    return StubServer.code("4");
                }
                JsonObject group = new JsonObject();
                JsonObject teacher = s.find("xt_teachers", "teacher_id", c.get("teacher_id").getAsString());
                JsonObject t = new JsonObject();
                t.addProperty("teacher_id", c.get("teacher_id").getAsString());
                t.addProperty("t_name", teacher == null ? "" : teacher.get("name").getAsString());
                t.addProperty("t_ico", "");
                group.addProperty("teacher", t.toString());
                group.addProperty("class_id", c.get("class_id").getAsString());
                group.addProperty("c_class", c.get("class").getAsString());
                group.addProperty("c_grade", c.get("grade").getAsString());
                JsonArray list = new JsonArray();
                for (JsonObject st : students(s, c.get("class_id").getAsString())) {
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
                    item.addProperty("is_monitor", st.get("student_id").getAsString().equals(
                            c.has("monitor_id") ? c.get("monitor_id").getAsString() : "") ? "1" : "0");
                    list.add(item);
                }
                group.add("student", list);
                JsonArray groups = new JsonArray();
                groups.add(group);
                JsonObject out = StubServer.code("0");
                out.add("student_list", groups);
                return out;
            }
        });
        // 老师把学生移出班级：student_id 为 id|id...
        s.route("xt/class_student", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/class_student");
                JsonObject c = s.find("xt_classes", "class_id", p.get("class_id"));
                if (c == null || p.get("student_id") == null || p.get("student_id").isEmpty()) {
                    return StubServer.code("4");
                }
                for (String id : p.get("student_id").split("\\|")) {
                    JsonObject st = s.find("xt_students", "student_id", id);
                    if (st != null && st.get("class_id").getAsString().equals(p.get("class_id"))) {
                        st.addProperty("class_id", "0");
                        if (c.has("monitor_id") && c.get("monitor_id").getAsString().equals(id)) {
                            c.remove("monitor_id");
                        }
                    }
                }
                return StubServer.code("0");
            }
        });
        // 值日小监督人：老师指定（有 teacher_id）或学生自荐
        s.route("xt/remove_member", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/remove_member");
                JsonObject c = s.find("xt_classes", "class_id", p.get("class_id"));
                JsonObject st = s.find("xt_students", "student_id", p.get("student_id"));
                if (c == null || st == null || !st.get("class_id").getAsString().equals(p.get("class_id"))) {
                    return StubServer.code("4");
                }
                if (p.get("teacher_id") != null && !c.get("teacher_id").getAsString().equals(p.get("teacher_id"))) {
                    return StubServer.code("3");
                }
                c.addProperty("monitor_id", p.get("student_id"));
                return StubServer.code("0");
            }
        });
        // 值日时间：0 关闭，7 早上7点，11 晚上11点
        s.route("xt/class_end_time", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/class_end_time");
                JsonObject c = s.find("xt_classes", "class_id", p.get("class_id"));
                String time = p.get("end_time");
                if (c == null || !("0".equals(time) || "7".equals(time) || "11".equals(time))) {
                    return StubServer.code("4");
                }
                c.addProperty("duty_time", "0".equals(time) ? "" : "2016-01-01 " + ("7".equals(time) ? "07" : "23") + ":00:00");
                return StubServer.code("0");
            }
        });
        s.route("xt/class_detail", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/class_detail");
                JsonObject c = s.find("xt_classes", "class_id", p.get("class_id"));
                if (c == null) {
                    return StubServer.code("4");
                }
                JsonObject out = StubServer.code("0");
                out.addProperty("timestamp", c.has("duty_time") ? c.get("duty_time").getAsString() : "");
                return out;
            }
        });
        // 注销班级：班级的学生退出班级
        s.route("xt/teacher_class", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/teacher_class");
                JsonObject c = s.find("xt_classes", "class_id", p.get("class_id"));
                if (c == null || !c.get("teacher_id").getAsString().equals(p.get("teacher_id"))) {
                    return StubServer.code("4");
                }
                for (JsonObject st : students(s, p.get("class_id"))) {
                    st.addProperty("class_id", "0");
                }
                s.list("xt_classes").remove(c);
                return StubServer.code("0");
            }
        });
        // 修改班级的年级和班号（老师自己的班级）
        s.route("xt/teacher_class_grade", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/teacher_class_grade");
                JsonObject c = s.find("xt_classes", "class_id", p.get("class_id"));
                if (c == null || !c.get("teacher_id").getAsString().equals(p.get("teacher_id"))) {
                    return StubServer.code("4");
                }
                if (!String.valueOf(p.get("grade")).matches("[1-9]\\d*") || !String.valueOf(p.get("class")).matches("[1-9]\\d*")) {
                    return StubServer.code("2");
                }
                c.addProperty("grade", p.get("grade"));
                c.addProperty("class", p.get("class"));
                return StubServer.code("0");
            }
        });
        // 老师布置的作业：一次布置给几个班（同一 batch），每班一条；homework_id_str 为各班作业 id，以 | 分隔
        s.route("xt/homework", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                if (!params.get("_path").matches("/xt/homework(/.*)?")) {
                    return StubServer.code("4");
                }
                Map<String, String> p = XuetangApi.path(params, "xt/homework");
                java.util.List<String> batches = new java.util.ArrayList<String>();
                for (JsonElement e : s.list("xt_homeworks")) {
                    JsonObject h = e.getAsJsonObject();
                    if (h.get("teacher_id").getAsString().equals(p.get("teacher_id")) && !batches.contains(h.get("batch").getAsString())) {
                        batches.add(0, h.get("batch").getAsString());
                    }
                }
                int page = Math.max(1, p.get("page") == null ? 1 : Integer.parseInt(p.get("page")));
                JsonArray progress = new JsonArray();
                for (int i = (page - 1) * 15; i < batches.size() && i < page * 15; i++) {
                    JsonObject item = null;
                    JsonArray classArr = new JsonArray();
                    StringBuilder ids = new StringBuilder();
                    StringBuilder classIds = new StringBuilder();
                    for (JsonElement e : s.list("xt_homeworks")) {
                        JsonObject h = e.getAsJsonObject();
                        if (!h.get("batch").getAsString().equals(batches.get(i))) {
                            continue;
                        }
                        if (item == null) {
                            item = new JsonObject();
                            item.addProperty("h_title", h.get("h_title").getAsString());
                            item.addProperty("h_text", h.get("h_text").getAsString());
                        }
                        ids.append(ids.length() > 0 ? "|" : "").append(h.get("id").getAsString());
                        classIds.append(classIds.length() > 0 ? "," : "").append(h.get("class_id").getAsString());
                        JsonObject c = classOf(s, h);
                        c.addProperty("total", students(s, h.get("class_id").getAsString()).size());
                        c.addProperty("finish_total", submitted(s, h, true).size());
                        classArr.add(c);
                    }
                    item.addProperty("homework_id_str", ids.toString());
                    item.addProperty("class_id_arr", classIds.toString());
                    item.add("class_arr", classArr);
                    progress.add(item);
                }
                JsonObject out = StubServer.code("0");
                out.add("progress", progress);
                return out;
            }
        });
        // 作业提交情况：各班已交、未交的学生
        s.route("xt/homework_status", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/homework_status");
                JsonArray info = new JsonArray();
                for (String id : String.valueOf(p.get("homework_id_str")).split("\\|")) {
                    JsonObject h = s.find("xt_homeworks", "id", id);
                    if (h == null) {
                        continue;
                    }
                    JsonObject item = classOf(s, h);
                    item.addProperty("id", h.get("id").getAsString());
                    item.addProperty("h_title", h.get("h_title").getAsString());
                    item.addProperty("h_text", h.get("h_text").getAsString());
                    item.addProperty("create_time", h.get("create_time").getAsString());
                    item.add("pic", new JsonArray());
                    item.add("submit", names(submitted(s, h, true)));
                    item.add("unsubmit", names(submitted(s, h, false)));
                    info.add(item);
                }
                if (info.size() == 0) {
                    return StubServer.code("4");
                }
                JsonObject out = StubServer.code("0");
                out.add("submit_info", info);
                return out;
            }
        });
        // 一个学生在班里的作业：已交的 finished_homework_id 为作业 id，未交为 0
        s.route("xt/student_homework", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/student_homework");
                JsonObject st = s.find("xt_students", "student_id", p.get("student_id"));
                if (st == null || !st.get("class_id").getAsString().equals(p.get("class_id"))) {
                    return StubServer.code("4");
                }
                JsonArray news = new JsonArray();
                for (JsonElement e : s.list("xt_homeworks")) {
                    JsonObject h = e.getAsJsonObject();
                    if (h.get("class_id").getAsString().equals(p.get("class_id"))) {
                        JsonObject item = new JsonObject();
                        item.addProperty("homework_id", h.get("id").getAsString());
                        item.addProperty("title", h.get("h_title").getAsString());
                        item.addProperty("text", h.get("h_text").getAsString());
                        item.addProperty("create_time", h.get("create_time").getAsString());
                        item.addProperty("finished_homework_id", submitted(s, h, true).contains(st) ? h.get("id").getAsString() : "0");
                        news.add(item);
                    }
                }
                JsonObject out = StubServer.code("0");
                out.add("news", news);
                return out;
            }
        });
        // 一个学生的一次作业：作业内容和他交的答案（未交时没有 submit_homework）
        s.route("xt/homework_detail", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/homework_detail");
                JsonObject h = s.find("xt_homeworks", "id", p.get("homework_id"));
                if (h == null || !h.get("class_id").getAsString().equals(p.get("class_id"))) {
                    return StubServer.code("4");
                }
                JsonObject info = new JsonObject();
                info.add("homework", h.deepCopy());
                info.getAsJsonObject("homework").add("pic", new JsonArray());
                for (JsonElement e : s.list("xt_homework_submissions")) {
                    JsonObject sub = e.getAsJsonObject();
                    if (sub.get("homework_id").getAsString().equals(p.get("homework_id"))
                            && sub.get("student_id").getAsString().equals(p.get("student_id"))) {
                        JsonObject answer = new JsonObject();
                        answer.addProperty("text", sub.has("text") ? sub.get("text").getAsString() : "");
                        answer.add("pic", new JsonArray());
                        info.add("submit_homework", answer);
                    }
                }
                JsonObject out = StubServer.code("0");
                out.add("homework_info", info);
                return out;
            }
        });
        s.route("xt/delete_homework", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                String ids = params.get("homework_id_str");
                boolean removed = false;
                for (String id : String.valueOf(ids).split("\\|")) {
                    JsonObject h = s.find("xt_homeworks", "id", id);
                    if (h != null) {
                        s.list("xt_homeworks").remove(h);
                        removed = true;
                    }
                }
                return StubServer.code(removed ? "0" : "4");
            }
        });
        // 布置作业：老师（is_teacher 1）布置给自己的各班（同一 batch），值日班长（2，student_id）布置给本班；
        // 每班一条作业，班里每个学生一条待完成的作业消息
        s.route("xt/assign_homework", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject body = com.google.gson.JsonParser.parseString(params.get("_body")).getAsJsonObject();
                String teacherId = body.get("teacher_id").getAsString();
                String title = body.get("h_title").getAsString().trim();
                if (title.isEmpty()) {
                    return StubServer.code("2");
                }
                boolean byMonitor = "2".equals(body.get("is_teacher").getAsString());
                String monitorId = body.has("student_id") ? body.get("student_id").getAsString() : "";
                java.util.List<JsonObject> classes = new java.util.ArrayList<JsonObject>();
                for (JsonElement e : s.list("xt_classes")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("teacher_id").getAsString().equals(teacherId)
                            && (!byMonitor || monitorId.equals(c.has("monitor_id") ? c.get("monitor_id").getAsString() : ""))) {
                        classes.add(c);
                    }
                }
                if (classes.isEmpty()) {
                    return StubServer.code("4");
                }
                int id = AccountApi.nextId(s.list("xt_homeworks"), "id") - 1;
                int batch = AccountApi.nextId(s.list("xt_homeworks"), "batch");
                int newsId = AccountApi.nextId(s.list("xt_messages"), "id") - 1;
                String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
                for (JsonObject c : classes) {
                    JsonObject h = new JsonObject();
                    h.addProperty("id", String.valueOf(++id));
                    h.addProperty("batch", String.valueOf(batch));
                    h.addProperty("teacher_id", teacherId);
                    h.addProperty("class_id", c.get("class_id").getAsString());
                    h.addProperty("h_title", title);
                    h.addProperty("h_text", body.get("h_text").getAsString());
                    h.addProperty("create_time", now);
                    s.list("xt_homeworks").add(h);
                    for (JsonObject st : students(s, c.get("class_id").getAsString())) {
                        JsonObject m = new JsonObject();
                        m.addProperty("id", String.valueOf(++newsId));
                        m.addProperty("student_id", st.get("student_id").getAsString());
                        m.addProperty("class_id", c.get("class_id").getAsString());
                        m.addProperty("teacher_id", teacherId);
                        m.addProperty("homework_id", h.get("id").getAsString());
                        m.addProperty("title", title);
                        m.addProperty("content", h.get("h_text").getAsString());
                        m.addProperty("type", "1");
                        m.addProperty("add_time", now.substring(0, 16));
                        m.addProperty("is_read", "1");
                        m.addProperty("has_finished", "0");
                        s.list("xt_messages").add(m);
                    }
                }
                return StubServer.code("0");
            }
        });
        s.route("xt/regist_status", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject c = s.find("xt_classes", "class_id", params.get("class_id"));
                if (c == null) {
                    return StubServer.code("4");
                }
                JsonObject out = StubServer.code("0");
                out.addProperty("regist_status", c.has("regist_closed") ? c.get("regist_closed").getAsInt() : 0);
                return out;
            }
        });
        // status 1 关闭注册，0 开放注册
        s.route("xt/toggle_regist", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject c = s.find("xt_classes", "class_id", params.get("class_id"));
                if (c == null) {
                    return StubServer.code("4");
                }
                c.addProperty("regist_closed", StubServer.intParam(params, "status") == 1 ? 1 : 0);
                return StubServer.code("0");
            }
        });
        s.route("xt/transfer_class", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                JsonObject c = s.find("xt_classes", "class_id", params.get("class_id"));
                if (c == null || !c.get("teacher_id").getAsString().equals(params.get("teacher_id"))) {
                    return error("4", "班级不存在");
                }
                JsonObject target = s.find("xt_teachers", "tel", params.get("tel"));
                JsonObject user = s.find("users", "mobile", params.get("tel"));
                if (target == null && user != null) {
                    // 在应用里注册的老师：他的用户绑定了这个手机号
                    target = s.find("xt_teachers", "user_id", user.get("user_id").getAsString());
                }
                if (target == null) {
                    return error("5", "该手机号没有注册老师");
                }
                if (target.get("teacher_id").getAsString().equals(params.get("teacher_id"))) {
                    return error("6", "不能转让给自己");
                }
                c.addProperty("teacher_id", target.get("teacher_id").getAsString());
                return StubServer.code("0");
            }
        });
        s.route("xt/update_teacher_name", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/update_teacher_name");
                JsonObject teacher = s.find("xt_teachers", "teacher_id", p.get("teacher_id"));
                if (teacher == null || p.get("name") == null || p.get("name").trim().isEmpty()) {
                    return StubServer.code("4");
                }
                teacher.addProperty("name", p.get("name").trim());
                return StubServer.code("0");
            }
        });
        s.route("xt/teacher_messages", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/teacher_messages");
                JsonArray news = new JsonArray();
                for (JsonElement e : s.list("xt_teacher_news")) {
                    if (e.getAsJsonObject().get("teacher_id").getAsString().equals(p.get("teacher_id"))) {
                        news.add(e.getAsJsonObject().deepCopy());
                    }
                }
                JsonObject out = StubServer.code("0");
                out.add("news", news);
                return out;
            }
        });
        // 打开消息：标为已读（is_read 为 1 表示新消息）；有 student_id 时为学生的消息
        s.route("xt/news_detail", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/news_detail");
                String owner = p.get("student_id") != null ? "student_id" : "teacher_id";
                JsonObject news = s.find("student_id".equals(owner) ? "xt_messages" : "xt_teacher_news", "id", p.get("news_id"));
                if (news == null || (p.get(owner) != null && !news.get(owner).getAsString().equals(p.get(owner)))) {
                    return StubServer.code("4");
                }
                news.addProperty("is_read", "0");
                return StubServer.code("0");
            }
        });
    }

    private static JsonObject classOf(StubServer s, JsonObject homework) {
        JsonObject c = s.find("xt_classes", "class_id", homework.get("class_id").getAsString());
        JsonObject item = new JsonObject();
        item.addProperty("class_id", homework.get("class_id").getAsString());
        item.addProperty("c_grade", c == null ? "" : c.get("grade").getAsString());
        item.addProperty("c_class", c == null ? "" : c.get("class").getAsString());
        item.addProperty("c_repeat", c == null ? "" : c.get("repeat").getAsString());
        return item;
    }

    /** 班级现有学生中已交（done）或未交作业的 */
    private static java.util.List<JsonObject> submitted(StubServer s, JsonObject homework, boolean done) {
        java.util.List<JsonObject> list = new java.util.ArrayList<JsonObject>();
        for (JsonObject st : students(s, homework.get("class_id").getAsString())) {
            boolean found = false;
            for (JsonElement e : s.list("xt_homework_submissions")) {
                JsonObject sub = e.getAsJsonObject();
                found |= sub.get("homework_id").getAsString().equals(homework.get("id").getAsString())
                        && sub.get("student_id").getAsString().equals(st.get("student_id").getAsString());
            }
            if (found == done) {
                list.add(st);
            }
        }
        return list;
    }

    private static JsonArray names(java.util.List<JsonObject> students) {
        JsonArray list = new JsonArray();
        for (JsonObject st : students) {
            JsonObject item = new JsonObject();
            item.addProperty("student_id", st.get("student_id").getAsString());
            item.addProperty("s_name", st.get("name").getAsString());
            item.addProperty("s_nickname", "");
            list.add(item);
        }
        return list;
    }

    private static java.util.List<JsonObject> students(StubServer s, String classId) {
        java.util.List<JsonObject> list = new java.util.ArrayList<JsonObject>();
        for (JsonElement e : s.list("xt_students")) {
            if (e.getAsJsonObject().get("class_id").getAsString().equals(classId)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject error(String code, String message) {
        JsonObject out = StubServer.code(code);
        out.addProperty("error", message);
        return out;
    }
}
