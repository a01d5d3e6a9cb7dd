// Stand-in for the in-house library (nl.wemamobile): the {"error", "data"} envelope of every backend answer.
package nl.wemamobile.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

// Java, so that `data` is a platform type: callers both compare it to null and dereference it directly.
public class DefaultModel {
    public String error;
    public Data data;

    /** The raw "data" value; getItems parses its "items" (or the whole value when there is none). */
    @JsonAdapter(Data.Adapter.class)
    public static class Data {
        private final JsonElement raw;

        public Data(JsonElement raw) {
            this.raw = raw;
        }

        public <T> T getItems(Class<T> cls) {
            JsonElement items = raw;
            if (raw.isJsonObject() && raw.getAsJsonObject().has("items")) {
                items = raw.getAsJsonObject().get("items");
            }
            return new Gson().fromJson(items, cls);
        }

        public static class Adapter implements JsonDeserializer<Data>, JsonSerializer<Data> {
            @Override
            public Data deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                return new Data(json);
            }

            @Override
            public JsonElement serialize(Data src, Type typeOfSrc, JsonSerializationContext context) {
                return src.raw;
            }
        }
    }
}
