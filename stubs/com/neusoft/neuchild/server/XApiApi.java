// Stand-in backend (see StubServer): the learning-record store (an xAPI LRS, an outside service).
// It takes the statements the app posts as JSON, checks that each names an actor, a verb and an
// object, and keeps them in the list "xapi_statements" so they can be read back.
package com.neusoft.neuchild.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public class XApiApi {

    /** The statements the store holds, oldest first (a copy). */
    public static JsonArray statements(StubServer s) {
        synchronized (s) {
            return s.list("xapi_statements").deepCopy();
        }
    }

    static void register(final StubServer s) {
        s.route("ResourceSearch/xapi/resource/thirdparty/statements", new StubServer.Handler() {
            @Override
            public JsonElement handle(Map<String, String> p) {
                String body = p.get(StubServer.JSON_BODY);
                if (body == null) {
                    throw new IllegalArgumentException("statement must be sent as JSON");
                }
                JsonObject statement = JsonParser.parseString(body).getAsJsonObject();
                for (String field : new String[]{"statementId", "actor", "verb", "object"}) {
                    if (!statement.has(field)) {
                        throw new IllegalArgumentException("missing " + field);
                    }
                }
                if (!statement.getAsJsonObject("verb").has("id")
                        || !statement.getAsJsonObject("object").has("id")) {
                    throw new IllegalArgumentException("missing verb or object id");
                }
                s.list("xapi_statements").add(statement);
                JsonObject actor = statement.getAsJsonObject("actor");
                JsonObject result = StubServer.code("0");
                result.add("object_type", actor.get("objectType"));
                result.add("name", actor.get("name"));
                return result;
            }
        });
    }
}
