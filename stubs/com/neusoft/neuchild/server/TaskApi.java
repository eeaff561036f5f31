// Stand-in backend (see StubServer): the daily sign-in lottery and the task centre. Signing in records the
// day (and 5 points) once a day and reports the streak, the latest missed day and the retroactive cards;
// the draw is random over sign_awards, one per user and day; a retroactive card fills a missed day; the
// prize records list what the user won; mission rules per page; newbie tasks with each one's state per user
// (1 to do, 2 finished, 3 bonus claimed), a task type marked finished, a finished task's bonus claimed once;
// daily tasks complete when the user signed in / drew today.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class TaskApi {
    private static final int PRIZE_EVERY_DAYS = 7;
    private static final int SIGN_CREDITS = 5;
    private static final int MAX_GAP_DAYS = 30;
    private static final Random random = new Random();

    static void register(final StubServer s) {
        // 种子数据里的 days_ago 换成日期
        for (JsonElement e : s.list("sign_records")) {
            JsonObject record = e.getAsJsonObject();
            if (record.has("days_ago")) {
                JsonArray days = new JsonArray();
                for (JsonElement ago : record.getAsJsonArray("days_ago")) {
                    days.add(LocalDate.now().minusDays(ago.getAsInt()).toString());
                }
                record.remove("days_ago");
                record.add("days", days);
            }
        }
        s.route("sign/in", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = user(s, p);
                JsonObject record = record(s, user);
                String today = LocalDate.now().toString();
                boolean newlySigned = !signedDays(record).contains(today);
                if (newlySigned) {
                    record.getAsJsonArray("days").add(today);
                    addPoints(user, SIGN_CREDITS);
                }
                JsonObject award = state(record);
                award.add("rules", s.data.get("sign_rules"));
                award.addProperty("is_signed", 1);
                award.addProperty("lottery", today.equals(str(record, "lottery_date")) ? "1" : "0");
                JsonArray awards = new JsonArray();
                for (JsonElement a : s.list("sign_awards")) {
                    JsonObject item = a.getAsJsonObject().deepCopy();
                    item.addProperty("award_img_url", "");
                    awards.add(item);
                }
                award.add("award", awards);
                // 当天首次签到才有积分提示；下一个奖品每次都答
                JsonObject toast = new JsonObject();
                if (newlySigned) {
                    toast.addProperty("toast", SIGN_CREDITS + "积分");
                }
                toast.addProperty("next_prize", "神秘礼包");
                award.add("toast", toast);
                return award;
            }
        });
        s.route("sign/lottery", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = user(s, p);
                JsonObject record = record(s, user);
                String today = LocalDate.now().toString();
                if (today.equals(str(record, "lottery_date"))) {
                    throw new IllegalStateException("今天已经抽过奖了");
                }
                JsonArray prizes = s.list("sign_awards");
                JsonObject prize = prizes.get(random.nextInt(prizes.size())).getAsJsonObject();
                record.addProperty("lottery_date", today);
                String type = prize.get("award_type").getAsString();
                int credits = 0;
                if (type.equals("_retroactive")) {
                    record.addProperty("retroactive_card", record.get("retroactive_card").getAsInt() + 1);
                } else if (type.equals("_variable")) {
                    credits = prize.get("credits").getAsInt();
                    addPoints(user, credits);
                }
                JsonObject won = new JsonObject();
                won.add("user_id", user.get("user_id"));
                won.add("award_name", prize.get("award_name"));
                won.add("award_type", prize.get("award_type"));
                won.addProperty("pick_date", today);
                s.list("award_records").add(won);
                JsonObject result = new JsonObject();
                result.add("award_id", prize.get("award_id"));
                result.addProperty("credits", credits);
                return result;
            }
        });
        s.route("sign/retroactive", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = user(s, p);
                JsonObject record = record(s, user);
                LocalDate date = LocalDate.parse(p.get("date").trim());
                if (!date.isBefore(LocalDate.now()) || signedDays(record).contains(date.toString())) {
                    throw new IllegalArgumentException("这一天不需要补签");
                }
                int cards = record.get("retroactive_card").getAsInt();
                if (cards <= 0) {
                    throw new IllegalStateException("没有补签卡");
                }
                record.addProperty("retroactive_card", cards - 1);
                record.getAsJsonArray("days").add(date.toString());
                JsonObject state = state(record);
                JsonObject result = new JsonObject();
                result.addProperty("last_continuity_num", state.get("last_continuity_num").getAsInt());
                result.addProperty("continuity_num", state.get("continuity_num").getAsInt());
                result.add("miss_date", state.get("miss_date"));
                result.add("miss_days", state.get("miss_days"));
                result.addProperty("cardNum", cards - 1);
                result.add("next_prize_days", state.get("next_prize_days"));
                result.addProperty("next_prize", "神秘礼包");
                return result;
            }
        });
        s.route("sign/award_record", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = user(s, p);
                JsonArray records = new JsonArray();
                JsonArray all = s.list("award_records");
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject r = all.get(i).getAsJsonObject();
                    if (r.get("user_id").equals(user.get("user_id"))) {
                        records.add(r);
                    }
                }
                JsonObject result = new JsonObject();
                result.add("record", records);
                return result;
            }
        });
        s.route("sign/rules", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject rules = s.data.getAsJsonObject("mission_rules");
                String page = p.get("page");
                if (page == null || !rules.has(page)) {
                    throw new IllegalArgumentException("unknown rule page " + page);
                }
                JsonObject result = new JsonObject();
                result.add("rules", rules.get(page));
                return result;
            }
        });
        s.route("task/newbie", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                int userId = StubServer.intParam(p, "user_id");
                JsonArray tasks = new JsonArray();
                for (JsonElement e : s.list("tasks")) {
                    JsonObject task = e.getAsJsonObject();
                    if (task.get("kind").getAsString().equals("newbie")) {
                        JsonObject item = task.deepCopy();
                        item.addProperty("state", stateOf(s, userId, task.get("task_id").getAsString()));
                        tasks.add(item);
                    }
                }
                JsonObject result = new JsonObject();
                result.add("task", tasks);
                return result;
            }
        });
        s.route("task/daily", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = user(s, p);
                JsonObject record = record(s, user);
                String today = LocalDate.now().toString();
                JsonArray tasks = new JsonArray();
                for (JsonElement e : s.list("tasks")) {
                    JsonObject task = e.getAsJsonObject();
                    if (task.get("kind").getAsString().equals("daily")) {
                        String check = task.get("check").getAsString();
                        boolean done = check.equals("sign") ? signedDays(record).contains(today)
                                : check.equals("lottery") && today.equals(str(record, "lottery_date"));
                        JsonObject item = task.deepCopy();
                        item.addProperty("is_complete", done ? 1 : 0);
                        tasks.add(item);
                    }
                }
                JsonObject result = new JsonObject();
                result.add("tasklist", tasks);
                return result;
            }
        });
        s.route("task/state", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                int userId = user(s, p).get("user_id").getAsInt();
                String type = p.get("task_type");
                for (JsonElement e : s.list("tasks")) {
                    JsonObject task = e.getAsJsonObject();
                    String taskId = task.get("task_id").getAsString();
                    if (task.has("task_type") && task.get("task_type").getAsString().equals(type)
                            && stateOf(s, userId, taskId).equals("1")) {
                        setState(s, userId, taskId, "2");
                    }
                }
                return StubServer.code("0");
            }
        });
        s.route("task/bonus", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = user(s, p);
                int userId = user.get("user_id").getAsInt();
                String taskId = p.get("task_id");
                JsonObject task = s.find("tasks", "task_id", taskId);
                if (task == null) {
                    throw new IllegalArgumentException("no task " + taskId);
                }
                String state = stateOf(s, userId, taskId);
                if (state.equals("1")) {
                    throw new IllegalStateException("任务还没有完成");
                } else if (state.equals("3")) {
                    throw new IllegalStateException("奖励已经领取过了");
                }
                setState(s, userId, taskId, "3");
                int bonus = Integer.parseInt(task.get("bonus").getAsString());
                if (task.get("award_type").getAsString().equals("_vip")) {
                    user.addProperty("vip_days", (user.has("vip_days") ? user.get("vip_days").getAsInt() : 0) + bonus);
                } else {
                    addPoints(user, bonus);
                }
                JsonObject result = StubServer.code("0");
                result.add("points", user.get("points"));
                return result;
            }
        });
    }

    private static JsonObject user(StubServer s, Map<String, String> p) {
        JsonObject user = s.find("users", "user_id", String.valueOf(StubServer.intParam(p, "user_id")));
        if (user == null) {
            throw new IllegalArgumentException("请先登录");
        }
        return user;
    }

    private static JsonObject record(StubServer s, JsonObject user) {
        JsonObject record = s.find("sign_records", "user_id", user.get("user_id").getAsString());
        if (record == null) {
            record = new JsonObject();
            record.add("user_id", user.get("user_id"));
            record.add("days", new JsonArray());
            record.addProperty("retroactive_card", 0);
            s.list("sign_records").add(record);
        }
        return record;
    }

    private static Set<String> signedDays(JsonObject record) {
        Set<String> days = new HashSet<String>();
        for (JsonElement d : record.getAsJsonArray("days")) {
            days.add(d.getAsString());
        }
        return days;
    }

    /** 连续签到天数、最近的漏签日（紧挨着本次连续签到之前）和它那段漏签的天数、再之前连续签到的天数 */
    private static JsonObject state(JsonObject record) {
        Set<String> days = signedDays(record);
        LocalDate day = LocalDate.now();
        if (!days.contains(day.toString())) {
            day = day.minusDays(1);
        }
        int continuity = 0;
        while (days.contains(day.toString())) {
            continuity++;
            day = day.minusDays(1);
        }
        LocalDate missDate = day;
        int missDays = 0;
        while (!days.contains(day.toString()) && missDays < MAX_GAP_DAYS) {
            missDays++;
            day = day.minusDays(1);
        }
        int lastContinuity = 0;
        while (days.contains(day.toString())) {
            lastContinuity++;
            day = day.minusDays(1);
        }
        JsonObject state = new JsonObject();
        state.addProperty("continuity_num", String.valueOf(continuity));
        if (lastContinuity > 0) {
            state.addProperty("miss_date", missDate.toString());
            state.addProperty("miss_days", missDays);
        } else {
            state.addProperty("miss_date", "");
            state.addProperty("miss_days", 0);
        }
        state.addProperty("last_continuity_num", lastContinuity);
        state.addProperty("retroactive_card", record.get("retroactive_card").getAsString());
        state.addProperty("next_prize_days", String.valueOf(PRIZE_EVERY_DAYS - continuity % PRIZE_EVERY_DAYS));
        return state;
    }

    private static String stateOf(StubServer s, int userId, String taskId) {
        for (JsonElement e : s.list("task_states")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("user_id").getAsInt() == userId && o.get("task_id").getAsString().equals(taskId)) {
                return o.get("state").getAsString();
            }
        }
        return "1";
    }

    private static void setState(StubServer s, int userId, String taskId, String state) {
        for (JsonElement e : s.list("task_states")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("user_id").getAsInt() == userId && o.get("task_id").getAsString().equals(taskId)) {
                o.addProperty("state", state);
                return;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("user_id", userId);
        o.addProperty("task_id", taskId);
        o.addProperty("state", state);
        s.list("task_states").add(o);
    }

    private static void addPoints(JsonObject user, int points) {
        user.addProperty("points", (user.has("points") ? user.get("points").getAsInt() : 0) + points);
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsString() : "";
    }
}
