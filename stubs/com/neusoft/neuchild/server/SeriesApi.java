// Stand-in backend (see StubServer): series detail, the series with the goods whose series_id is it.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

class SeriesApi {

    static void register(final StubServer s) {
        s.route("series/detail", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject found = s.find("series", "id", p.get("series_id"));
                if (found == null) {
                    JsonObject result = StubServer.code("1");
                    result.addProperty("error", "no such series");
                    return result;
                }
                JsonObject series = found.deepCopy();
                JsonArray books = new JsonArray();
                for (JsonElement e : s.list("goods")) {
                    JsonObject goods = e.getAsJsonObject();
                    if (goods.has("series_id") && goods.get("series_id").getAsInt() == series.get("id").getAsInt()) {
                        JsonObject book = s.withUrls(goods);
                        book.addProperty("price", String.format(Locale.US, "%.2f", goods.get("price").getAsDouble()));
                        books.add(book);
                    }
                }
                series.add("books", books);
                JsonObject result = StubServer.code("0");
                result.add("series", series);
                return result;
            }
        });
    }
}
