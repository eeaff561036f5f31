// Stand-in backend (see StubServer): the store tabs' rank lists. rank/index lists the ranks; rank/items
// (path style /rank_id/<id>/type/<t>/limit/<n>/offset/<n>/user_id/<id>) lists the goods ordered by the
// rank's measure (sales, score or pubdate, highest first), a page at a time. program/list lists the programs
// (past once their end date is gone) with the user's sunlight; store/free pages the limited-free goods (still in
// their free period) and the free goods (price 0); store/new_books pages the goods newest first. tag/getNewTags
// gives the category page: the search tag groups (the hot row is the theme group), the partner row, the series to
// listen to, the series avatars and the search keyword (the best-selling book). store/vip_books gives the user's VIP
// status (valid until the deadline, then expired; none without a membership) and the VIP goods of each VIP category.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StoreTabsApi {

    static void register(final StubServer s) {
        s.route("rank/index", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonArray ranks = new JsonArray();
                for (JsonElement e : s.list("ranks")) {
                    JsonObject rank = e.getAsJsonObject().deepCopy();
                    rank.remove("measure");
                    ranks.add(rank);
                }
                JsonObject result = StubServer.code("0");
                result.add("rank_list", ranks);
                return result;
            }
        });
        s.route("rank/items", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                Map<String, String> args = pathArgs(p.get("_path"), "/rank/items");
                JsonObject rank = s.find("ranks", "uniqueid", args.get("rank_id"));
                if (rank == null) {
                    JsonObject error = StubServer.code("1");
                    error.addProperty("error", "no such rank");
                    return error;
                }
                final String measure = rank.get("measure").getAsString();
                List<JsonObject> goods = new ArrayList<JsonObject>();
                for (JsonElement e : s.list("goods")) {
                    // 只有带该榜单指标的读物上榜
                    if (e.getAsJsonObject().has(measure)) {
                        goods.add(e.getAsJsonObject());
                    }
                }
                Collections.sort(goods, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        if ("pubdate".equals(measure)) {
                            return b.get(measure).getAsString().compareTo(a.get(measure).getAsString());
                        }
                        return Double.compare(b.get(measure).getAsDouble(), a.get(measure).getAsDouble());
                    }
                });
                int offset = Integer.parseInt(args.get("offset"));
                int limit = Integer.parseInt(args.get("limit"));
                JsonArray items = new JsonArray();
                for (int i = offset; i < goods.size() && i < offset + limit; i++) {
                    items.add(rankItem(s, goods.get(i)));
                }
                JsonObject result = StubServer.code("0");
                result.add("items", items);
                return result;
            }
        });
        s.route("program/list", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                String files = "http://127.0.0.1:" + s.getPort() + "/files/";
                JsonArray programs = new JsonArray();
                for (JsonElement e : s.list("programs")) {
                    JsonObject program = e.getAsJsonObject().deepCopy();
                    String end = program.remove("end_date").getAsString();
                    program.addProperty("type", end.compareTo(today) < 0 ? "_past" : "_current");
                    for (String field : new String[]{"thumb_url", "bg_url"}) {
                        program.addProperty(field, files + program.get(field).getAsString());
                    }
                    programs.add(program);
                }
                JsonObject result = StubServer.code("0");
                result.add("result", programs);
                JsonObject user = p.get("user_id") == null ? null : s.find("users", "user_id", p.get("user_id"));
                result.addProperty("user_sunlight", user != null && user.has("points") ? user.get("points").getAsInt() : 0);
                return result;
            }
        });
        s.route("store/free", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                List<JsonObject> limits = new ArrayList<JsonObject>();
                for (JsonElement e : s.list("limited_free")) {
                    JsonObject limited = e.getAsJsonObject();
                    JsonObject goods = s.find("goods", "id", limited.get("goods_id").getAsString());
                    if (goods != null && limited.get("until").getAsString().compareTo(today) >= 0) {
                        limits.add(goods);
                    }
                }
                List<JsonObject> frees = new ArrayList<JsonObject>();
                for (JsonElement e : s.list("goods")) {
                    if (e.getAsJsonObject().get("price").getAsDouble() == 0) {
                        frees.add(e.getAsJsonObject());
                    }
                }
                JsonObject result = StubServer.code("0");
                result.add("limits", page(s, limits, StubServer.intParam(p, "offset_lim"), StubServer.intParam(p, "limit_lim")));
                result.add("frees", page(s, frees, StubServer.intParam(p, "offset_fre"), StubServer.intParam(p, "limit_fre")));
                return result;
            }
        });
        s.route("store/new_books", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                List<JsonObject> goods = new ArrayList<JsonObject>();
                for (JsonElement e : s.list("goods")) {
                    goods.add(e.getAsJsonObject());
                }
                Collections.sort(goods, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        int byDate = b.get("pubdate").getAsString().compareTo(a.get("pubdate").getAsString());
                        return byDate != 0 ? byDate : a.get("id").getAsInt() - b.get("id").getAsInt();
                    }
                });
                JsonObject result = StubServer.code("0");
                result.add("goods", page(s, goods, StubServer.intParam(p, "offset"), StubServer.intParam(p, "size")));
                return result;
            }
        });
        s.route("tag/getNewTags", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                String files = "http://127.0.0.1:" + s.getPort() + "/files/";
                JsonArray groups = new JsonArray();
                for (JsonElement e : s.list("category_groups")) {
                    JsonObject group = e.getAsJsonObject().deepCopy();
                    if (group.has("group_ico")) {
                        group.addProperty("group_ico", files + group.get("group_ico").getAsString());
                    }
                    JsonArray tags = new JsonArray();
                    if (group.has("series")) {
                        // 听书组：每个系列一个标签
                        for (JsonElement id : group.remove("series").getAsJsonArray()) {
                            JsonObject series = s.find("series", "id", id.getAsString());
                            JsonObject tag = new JsonObject();
                            tag.addProperty("tag_id", "s" + id.getAsString());
                            tag.add("tag_name", series.get("name"));
                            tag.addProperty("series_id", id.getAsString());
                            tags.add(tag);
                        }
                    } else if (group.has("search_group")) {
                        // 搜索的标签组（search/group_goods 按 "组id|标签id" 找读物）；热门标签组的id为2
                        JsonObject searchGroup = s.find("search_groups", "group_id", group.remove("search_group").getAsString());
                        boolean hot = group.has("hot") && group.remove("hot").getAsBoolean();
                        group.addProperty("group_name", hot ? "热门标签" : searchGroup.get("name").getAsString());
                        group.addProperty("group_id", searchGroup.get("group_id").getAsString());
                        for (JsonElement t : searchGroup.getAsJsonArray("tags")) {
                            JsonObject item = new JsonObject();
                            item.addProperty("tag_id", t.getAsJsonObject().get("tag_id").getAsString());
                            item.add("tag_name", t.getAsJsonObject().get("tag_name"));
                            tags.add(item);
                        }
                    }
                    group.add("tags", tags);
                    groups.add(group);
                }
                JsonArray avatars = new JsonArray();
                for (JsonElement e : s.list("role_avatars")) {
                    JsonObject avatar = e.getAsJsonObject();
                    JsonObject series = s.find("series", "id", avatar.get("series_id").getAsString());
                    JsonObject item = new JsonObject();
                    item.addProperty("series_ico", files + avatar.get("ico").getAsString());
                    item.addProperty("series_id", avatar.get("series_id").getAsString());
                    item.add("tag_name", series.get("name"));
                    avatars.add(item);
                }
                JsonObject best = null;
                for (JsonElement e : s.list("goods")) {
                    if (e.getAsJsonObject().has("sales")
                            && (best == null || e.getAsJsonObject().get("sales").getAsInt() > best.get("sales").getAsInt())) {
                        best = e.getAsJsonObject();
                    }
                }
                JsonObject result = StubServer.code("0");
                result.add("keywords", best.get("name"));
                result.addProperty("comment", "大家都在搜：" + best.get("name").getAsString());
                result.add("groups", groups);
                result.add("seriesico", avatars);
                return result;
            }
        });
        s.route("store/vip_books", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                JsonObject result = StubServer.code("0");
                JsonObject member = p.get("user_id") == null ? null : s.find("vip_members", "user_id", p.get("user_id"));
                if (member == null) {
                    result.addProperty("vip_status", 0);
                } else {
                    String deadline = member.get("deadline").getAsString();
                    result.addProperty("vip_status", deadline.compareTo(today) >= 0 ? 1 : 2);
                    result.addProperty("vip_deadline", deadline);
                }
                String files = "http://127.0.0.1:" + s.getPort() + "/files/";
                JsonArray items = new JsonArray();
                for (JsonElement c : s.list("vip_categories")) {
                    JsonArray books = new JsonArray();
                    for (JsonElement e : s.list("goods")) {
                        JsonObject goods = e.getAsJsonObject();
                        if (goods.has("vip") && goods.get("vip").getAsInt() == 1 && goods.has("cat_id")
                                && goods.get("cat_id").getAsString().equals(c.getAsJsonObject().get("id").getAsString())) {
                            JsonObject book = new JsonObject();
                            book.add("id", goods.get("id"));
                            book.add("name", goods.get("name"));
                            if (goods.has("img_original")) {
                                book.addProperty("image_path", files + goods.get("img_original").getAsString());
                            }
                            book.addProperty("book_vip_state", 1);
                            books.add(book);
                        }
                    }
                    if (books.size() > 0) {
                        JsonObject item = new JsonObject();
                        item.add("name", c.getAsJsonObject().get("name"));
                        item.add("books", books);
                        items.add(item);
                    }
                }
                result.add("items", items);
                return result;
            }
        });
    }

    /** One page of goods, with the file URLs. */
    private static JsonArray page(StubServer s, List<JsonObject> goods, int offset, int size) {
        JsonArray page = new JsonArray();
        for (int i = offset; i < goods.size() && i < offset + size; i++) {
            page.add(s.withUrls(goods.get(i)));
        }
        return page;
    }

    /** A goods item as a rank row. */
    private static JsonObject rankItem(StubServer s, JsonObject goods) {
        JsonObject g = s.withUrls(goods);
        JsonObject item = new JsonObject();
        item.addProperty("uniqueid", g.get("id").getAsString());
        item.add("name", g.get("name"));
        item.add("image", g.get("img_original"));
        item.add("description", g.get("desc"));
        item.add("brief", g.get("desc"));
        JsonObject publisher = s.find("publishers", "id", g.get("publisher_id").getAsString());
        if (publisher != null) {
            item.add("publisher", publisher.get("name"));
        }
        if (g.has("ages")) {
            String[] ages = g.get("ages").getAsString().replace("岁", "").split("-");
            item.addProperty("ageFrom", Integer.parseInt(ages[0].trim()));
            item.addProperty("ageTo", Integer.parseInt(ages[ages.length - 1].trim()));
        }
        item.addProperty("vip", g.has("vip") ? g.get("vip").getAsInt() : 0);
        if (g.has("free_tag")) {
            item.add("freeTag", g.get("free_tag"));
        }
        return item;
    }

    /** The key/value pairs after the prefix of a path like /rank/items/rank_id/1/type/2. */
    private static Map<String, String> pathArgs(String path, String prefix) {
        Map<String, String> args = new HashMap<String, String>();
        String[] parts = path.substring(prefix.length()).split("/");
        for (int i = 1; i + 1 < parts.length; i += 2) {
            args.put(parts[i], parts[i + 1]);
        }
        return args;
    }
}
