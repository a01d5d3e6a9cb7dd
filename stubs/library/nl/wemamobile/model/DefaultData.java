// Stand-in for the in-house library (nl.wemamobile): one backend field {"type", "data", "display_value"} with typed views of its data.
package nl.wemamobile.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class DefaultData {
    private String type;
    private JsonElement data;
    private Object display_value;

    public DefaultData() {
    }

    public DefaultData(String type, Object data) {
        this.type = type;
        this.data = new Gson().toJsonTree(data);
    }

    private boolean isEmpty() {
        return data == null || data.isJsonNull();
    }

    /** The data as text; "" when there is none. */
    public String getString() {
        if (isEmpty()) return "";
        if (data.isJsonPrimitive()) return data.getAsString();
        return data.toString();
    }

    /** The data as a list of strings (media paths); a single string becomes a list of one. */
    public List<String> getStringarray() {
        List<String> list = new ArrayList<>();
        if (isEmpty()) return list;
        if (data.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray()) {
                if (!e.isJsonNull()) list.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
            }
        } else if (!getString().isEmpty()) {
            list.add(getString());
        }
        return list;
    }

    /** Dynamic content: blocks {"type": "text"|"image", "data": "..."} for DynamicContentAdapter. */
    public List<DefaultData> getContent() {
        List<DefaultData> blocks = new ArrayList<>();
        if (isEmpty()) return blocks;
        if (data.isJsonArray()) {
            Gson gson = new Gson();
            for (JsonElement e : data.getAsJsonArray()) {
                if (e.isJsonObject()) blocks.add(gson.fromJson(e, DefaultData.class));
                else if (!e.isJsonNull()) blocks.add(new DefaultData("text", e.getAsString()));
            }
        } else {
            blocks.add(new DefaultData("text", getString()));
        }
        return blocks;
    }

    public boolean getBoolean() {
        if (isEmpty() || !data.isJsonPrimitive()) return false;
        JsonPrimitive p = data.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsInt() != 0;
        return p.getAsString().equals("true") || p.getAsString().equals("1");
    }

    public int getInt() {
        if (isEmpty() || !data.isJsonPrimitive()) return 0;
        try {
            return (int) Double.parseDouble(data.getAsString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The text to show for the field; "" when the backend sent none. */
    public Object getDisplay_value() {
        return display_value != null ? display_value : "";
    }

    public String getType() {
        return type;
    }

    /** The data parsed into cls; null when there is none. */
    public <T> T getData(Class<T> cls) {
        if (isEmpty()) return null;
        return new Gson().fromJson(data, cls);
    }
}
