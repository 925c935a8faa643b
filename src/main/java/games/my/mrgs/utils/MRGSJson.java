/*
 * Converts between MRGSMap and JSON text, recursing through nested maps and collections on the way
 * out and through JSON objects and arrays on the way in. JSONObject.NULL and Java null stand for
 * each other in both directions, so a null map value comes back as null after a round trip.
 */
package games.my.mrgs.utils;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MRGSJson {
    private MRGSJson() {
    }

    /**
     * Nested maps and lists become JSON objects and arrays.
     */
    public static String stringWithMap(MRGSMap map) {
        // A null map becomes "{}" rather than the text null.
        return map == null ? "{}" : toJson(map).toString();
    }

    /**
     * Returns null when the text is not a JSON object.
     */
    public static MRGSMap mapWithString(String json) {
        // Null returns null without logging; text that is not a JSON object, such as "[1]", is
        // logged and returns null.
        if (json == null) {
            return null;
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            MRGSLog.error("MRGSJson couldn't parse: " + json, e);
            return null;
        }
    }

    private static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // Keys become strings through String.valueOf, so the keys 1 and "1" collide
                    // and the later one in iteration wins.
                    json.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (JSONException e) {
                    // An entry that JSONObject rejects, such as a NaN double, is logged and
                    // skipped while the rest are still written.
                    MRGSLog.error("MRGSJson couldn't write " + entry.getKey(), e);
                }
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        // Other values, such as numbers, strings and booleans, go to org.json as they are.
        return value == null ? JSONObject.NULL : value;
    }

    private static MRGSMap toMap(JSONObject json) throws JSONException {
        MRGSMap map = new MRGSMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(json.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            MRGSList list = new MRGSList();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        // Scalars come back as org.json parsed them, such as an Integer for 5; JSONObject.NULL
        // turns into Java null.
        return value == JSONObject.NULL ? null : value;
    }
}
