// Stand-in backend (see StubServer): the store tabs' rank lists. rank/index lists the ranks; rank/items
// (path style /rank_id/<id>/type/<t>/limit/<n>/offset/<n>/user_id/<id>) lists the goods ordered by the
// rank's measure (sales, score or pubdate, highest first), a page at a time.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
