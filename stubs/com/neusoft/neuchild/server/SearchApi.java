// Stand-in backend (see StubServer): search. Keyword search over goods names and descriptions (paged), hot
// tags, filter by age range / tags / publisher (all given conditions must hold), the grade and tag-group
// search (groups, and goods that match one tag of every chosen group), and the VIP books of a category (paged).
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Locale;
import java.util.Map;

class SearchApi {

    static void register(final StubServer s) {
        s.route("search/goods", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
                if (keyword.isEmpty()) {
                    throw new IllegalArgumentException("empty keyword");
                }
                JsonArray matched = new JsonArray();
                for (JsonElement e : s.list("goods")) {
                    JsonObject goods = e.getAsJsonObject();
                    if (text(goods, "name").contains(keyword) || text(goods, "desc").contains(keyword)) {
                        matched.add(goods);
                    }
                }
                return page(s, matched, p);
            }
        });
        s.route("search/hot_tags", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject result = StubServer.code("0");
                result.add("tags", s.list("hot_tags"));
                return result;
            }
        });
        s.route("search/filter", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                int from = p.get("ages_from") == null ? 0 : StubServer.intParam(p, "ages_from");
                int to = p.get("ages_to") == null ? 99 : StubServer.intParam(p, "ages_to");
                int publisher = p.get("publisher") == null ? -1 : StubServer.intParam(p, "publisher");
                String tags = p.get("tags") == null ? "" : p.get("tags").trim();
                JsonArray matched = new JsonArray();
                for (JsonElement e : s.list("goods")) {
                    JsonObject goods = e.getAsJsonObject();
                    boolean match = overlaps(goods, from, to)
                            && (publisher == -1 || goods.get("publisher_id").getAsInt() == publisher);
                    for (String tag : tags.isEmpty() ? new String[0] : tags.split(",")) {
                        int id = Integer.parseInt(tag.trim());
                        match &= id == -1 || hasTag(goods, id);
                    }
                    if (match) {
                        matched.add(goods);
                    }
                }
                return page(s, matched, p);
            }
        });
        s.route("search/groups", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject result = StubServer.code("0");
                result.add("groups", s.list("search_groups"));
                return result;
            }
        });
        s.route("search/group_goods", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                // params: "gid|tid,tid gid|tid ..."，组内任一标签，组间都要满足
                String params = p.get("params") == null ? "" : p.get("params").trim();
                JsonArray matched = new JsonArray();
                for (JsonElement e : s.list("goods")) {
                    JsonObject goods = e.getAsJsonObject();
                    boolean match = true;
                    for (String part : params.isEmpty() ? new String[0] : params.split("\\s+")) {
                        String[] groupAndTags = part.split("\\|");
                        JsonObject group = s.find("search_groups", "group_id", groupAndTags[0]);
                        if (group == null) {
                            throw new IllegalArgumentException("no such group " + groupAndTags[0]);
                        }
                        boolean any = false;
                        for (String tag : groupAndTags[1].split(",")) {
                            any |= matchesGroupTag(group, Integer.parseInt(tag.trim()), goods);
                        }
                        match &= any;
                    }
                    if (match) {
                        matched.add(goods);
                    }
                }
                return page(s, matched, p);
            }
        });
        s.route("vip/books", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                String catId = String.valueOf(StubServer.intParam(p, "cat_id"));
                JsonArray matched = new JsonArray();
                for (JsonElement e : s.list("goods")) {
                    JsonObject goods = e.getAsJsonObject();
                    if (goods.has("vip") && goods.get("vip").getAsInt() == 1 && goods.has("cat_id")
                            && goods.get("cat_id").getAsString().equals(catId)) {
                        matched.add(goods);
                    }
                }
                return page(s, matched, p);
            }
        });
    }

    /** Whether the goods match a tag of a search group: grade tags by age, publisher group by publisher, else goods tags. */
    private static boolean matchesGroupTag(JsonObject group, int tagId, JsonObject goods) {
        JsonObject tag = null;
        for (JsonElement t : group.getAsJsonArray("tags")) {
            if (t.getAsJsonObject().get("tag_id").getAsInt() == tagId) {
                tag = t.getAsJsonObject();
            }
        }
        if (tag == null) {
            return false;
        }
        if ("年级".equals(group.get("name").getAsString())) {
            // 无年龄的为"全部"
            return !tag.has("age") || overlaps(goods, tag.get("age").getAsInt(), tag.get("age").getAsInt());
        }
        if ("出版社".equals(group.get("name").getAsString())) {
            return goods.get("publisher_id").getAsInt() == tag.get("publisher_id").getAsInt();
        }
        return hasTag(goods, tagId);
    }

    private static boolean hasTag(JsonObject goods, int id) {
        return goods.has("tags") && goods.getAsJsonArray("tags").contains(new JsonPrimitive(id));
    }

    /** Whether the goods' age range ("3-6岁") meets [from, to]; goods without ages suit all. */
    private static boolean overlaps(JsonObject goods, int from, int to) {
        if (!goods.has("ages")) {
            return true;
        }
        String[] ages = goods.get("ages").getAsString().replace("岁", "").split("-");
        int low = Integer.parseInt(ages[0].trim());
        int high = ages.length > 1 ? Integer.parseInt(ages[1].trim()) : low;
        return low <= to && high >= from;
    }

    private static String text(JsonObject goods, String field) {
        return goods.has(field) ? goods.get(field).getAsString() : "";
    }

    /** The page [offset, offset + size) of the matches as goods items, with the total. */
    private static JsonObject page(StubServer s, JsonArray matched, Map<String, String> p) {
        int offset = StubServer.intParam(p, "offset");
        int size = StubServer.intParam(p, "size");
        JsonArray goods = new JsonArray();
        for (int i = offset; i < matched.size() && i < offset + size; i++) {
            JsonObject item = s.withUrls(matched.get(i).getAsJsonObject());
            item.addProperty("price", String.format(Locale.US, "%.2f", item.get("price").getAsDouble()));
            item.addProperty("type", "goods");
            goods.add(item);
        }
        JsonObject result = StubServer.code("0");
        result.addProperty("total", matched.size());
        result.add("goods", goods);
        return result;
    }
}
