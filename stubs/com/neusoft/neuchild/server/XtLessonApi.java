// Xuetang lesson endpoints of the server stand-in: a student's lessons (units and their lessons, .ygb files
// under files/lessons/) by category and school year. Data: xt_lessons of data.json.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class XtLessonApi {

    static void register(final StubServer s) {
        s.route("xt/lessons", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> params) {
                Map<String, String> p = XuetangApi.path(params, "xt/lessons");
                JsonObject st = s.find("xt_students", "student_id", p.get("student_id"));
                if (st == null || "0".equals(st.get("class_id").getAsString())) {
                    return StubServer.code("4");
                }
                String base = "http://127.0.0.1:" + s.getPort() + "/files/";
                JsonArray units = new JsonArray();
                for (JsonElement e : s.list("xt_lessons")) {
                    JsonObject u = e.getAsJsonObject();
                    if (!u.get("category").getAsString().equals(p.get("category"))
                            || !u.get("schoolyear").getAsString().equals(p.get("schoolyear"))) {
                        continue;
                    }
                    JsonObject unit = files(u, base);
                    unit.addProperty("type", "_isLesson");
                    JsonArray lessons = new JsonArray();
                    for (JsonElement l : u.getAsJsonArray("lessons")) {
                        JsonObject lesson = files(l.getAsJsonObject(), base);
                        lesson.addProperty("series_id", u.get("series_id").getAsString());
                        lesson.addProperty("series_name", u.get("series_name").getAsString());
                        lessons.add(lesson);
                    }
                    unit.remove("lessons");
                    unit.add("lessons", lessons);
                    units.add(unit);
                }
                JsonObject out = StubServer.code("0");
                out.add("unit", units);
                return out;
            }
        });
    }

    /** The item with its file as URL, size and thumb (files_dir, files_size, thumb_url). */
    private static JsonObject files(JsonObject item, String base) {
        JsonObject copy = item.deepCopy();
        if (copy.has("file")) {
            copy.addProperty("files_dir", base + copy.get("file").getAsString());
            copy.addProperty("files_size", "1");
            copy.remove("file");
        }
        copy.addProperty("thumb_url", "");
        return copy;
    }
}
