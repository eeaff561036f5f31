/*
 * Builds the Gson instance used to decode network JSON. It maps lower_case_with_underscores JSON
 * keys onto camelCase Java fields and loosens two value types: strings accept null and booleans,
 * and integers accept an empty string. GsonRequest gets its parser from createGson.
 */
package com.neusoft.neuchild.net;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

class GsonCreator {

    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // A Java field bookName, for example, is matched to the JSON key book_name.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.registerTypeAdapter(String.class, new StringAdapter());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerAdapter());
        // The adapter is registered for both boxed Integer and primitive int, so fields of either
        // type go through it.
        gsonBuilder.registerTypeAdapter(Integer.TYPE, new IntegerAdapter());
        return gsonBuilder.create();
    }

    /**
     * null 读作空串，布尔值读作其字符串形式
     */
    public static class StringAdapter extends TypeAdapter<String> {

        @Override
        public String read(JsonReader reader) throws IOException {
            // A JSON null yields an empty string rather than null, so a key present with null
            // leaves the field as "".
            String value = "";
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else if (reader.peek() == JsonToken.BOOLEAN) {
                // A boolean token is read as its text, "true" or "false", instead of failing on a
                // string field.
                value = Boolean.valueOf(reader.nextBoolean()).toString();
            } else {
                value = reader.nextString();
            }
            return value;
        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            if (value == null) {
                writer.nullValue();
            } else {
                writer.value(value);
            }
        }

    }

    /**
     * 空串读作 -1
     */
    private static class IntegerAdapter implements JsonDeserializer<Integer> {

        @Override
        public Integer deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            try {
                // An empty string gives -1, for example "" becomes -1 and "12" becomes 12. If
                // getAsString throws on an element, the exception is swallowed and the integer
                // parse below decides.
                if (json.getAsString().equals("")) {
                    return -1;
                }
            } catch (Exception ignore) {
            }
            try {
                return json.getAsInt();
            } catch (NumberFormatException e) {
                // Text such as "abc" fails the integer parse. It is rethrown as
                // JsonSyntaxException so that GsonRequest reports it as a ParseError.
                throw new JsonSyntaxException(e);
            }
        }

    }

}
