// Stand-in backend (see StubServer): buying a book. The payment service is a billing stand-in: an order
// is paid only when a test's own call pay(...) recorded the payment (list "payments"); otherwise the
// purchase answers unpaid. A paid purchase adds the goods to the user's books (book/detail then
// reports pay_status 1).
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class BuyApi {

    /** The billing stand-in: records that the user paid for the goods. Only tests call this. */
    public static void pay(StubServer s, int userId, int goodsId) {
        synchronized (s) {
            JsonObject payment = new JsonObject();
            payment.addProperty("user_id", userId);
            payment.addProperty("goods_id", goodsId);
            s.list("payments").add(payment);
        }
    }

    static boolean paid(StubServer s, String userId, String goodsId) {
        for (JsonElement e : s.list("payments")) {
            JsonObject payment = e.getAsJsonObject();
            if (payment.get("user_id").getAsString().equals(userId)
                    && payment.get("goods_id").getAsString().equals(goodsId)) {
                return true;
            }
        }
        return false;
    }

    static void register(final StubServer s) {
        s.route("goods/buy", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                JsonObject user = s.find("users", "user_id", p.get("user_id"));
                JsonObject goods = s.find("goods", "id", p.get("goods_id"));
                if (user == null || goods == null) {
                    JsonObject result = StubServer.code("1");
                    result.addProperty("error", "no such user or goods");
                    return result;
                }
                synchronized (s) {
                    if (!paid(s, p.get("user_id"), p.get("goods_id"))) {
                        JsonObject result = StubServer.code("2");
                        result.addProperty("error", "unpaid");
                        return result;
                    }
                    if (!user.has("books")) {
                        user.add("books", new JsonArray());
                    }
                    if (!user.getAsJsonArray("books").contains(goods.get("id"))) {
                        user.getAsJsonArray("books").add(goods.get("id"));
                    }
                }
                JsonObject result = StubServer.code("0");
                result.addProperty("pay_status", 1);
                return result;
            }
        });
    }
}
