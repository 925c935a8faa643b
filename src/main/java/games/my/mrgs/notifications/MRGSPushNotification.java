package games.my.mrgs.notifications;

import games.my.mrgs.MRGSLog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local push: what it says, when it fires, and the custom layout it is shown with (if any).
 * It is stored as its JSON (getJson) until it fires or is removed.
 */
public class MRGSPushNotification {
    private final int id;
    private String title;
    private final String message;
    private final long fireTime;
    private String largeIcon;
    private final String params;
    /**
     * The constructor does not set these: addLocalPush sets the channel, and the setters set the
     * custom layout.
     */
    private String channelId;
    private int customViewResId;
    /**
     * LinkedHashMap keeps the order of setting, which buildNotification applies. Setting the same
     * view id again replaces its value.
     */
    private final Map<Integer, Integer> customImages = new LinkedHashMap<Integer, Integer>();
    private final Map<Integer, String> customTexts = new LinkedHashMap<Integer, String>();

    /**
     * What the native side calls. fireTime is a Unix time in seconds; a null title, message, large
     * icon or params is taken as "" (empty title and icon are replaced by MRGServiceCpp.addLocalPush).
     */
    public MRGSPushNotification(int id, String title, String message, long fireTime, String largeIcon, String params) {
        this.id = id;
        this.title = title == null ? "" : title;
        this.message = message == null ? "" : message;
        // The value is not checked, so 0 or a past time is kept as it is.
        this.fireTime = fireTime;
        this.largeIcon = largeIcon == null ? "" : largeIcon;
        this.params = params == null ? "" : params;
    }

    int getId() {
        return id;
    }

    long getFireTime() {
        return fireTime;
    }

    String getParams() {
        return params;
    }

    String getChannelId() {
        return channelId;
    }

    void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    int getCustomViewResId() {
        return customViewResId;
    }

    Map<Integer, Integer> getCustomImages() {
        return customImages;
    }

    Map<Integer, String> getCustomTexts() {
        return customTexts;
    }

    public String getTitle() {
        return title;
    }

    /** A null title means "no title of its own": the notification then shows the app's name. */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    /** The name of a drawable of the app. */
    public void setLargeIcon(String largeIcon) {
        this.largeIcon = largeIcon;
    }

    /** A layout of the app shown instead of the standard content; 0 for none. */
    public void setCustomViewResId(int customViewResId) {
        this.customViewResId = customViewResId;
    }

    public void setCustomImage(int viewId, int resId) {
        customImages.put(viewId, resId);
    }

    public void setCustomTextString(int viewId, String text) {
        customTexts.put(viewId, text);
    }

    public String getJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", title);
            json.put("message", message);
            json.put("fireTime", fireTime);
            json.put("largeIcon", largeIcon);
            json.put("params", params);
            json.put("channelId", channelId);
            json.put("customViewResId", customViewResId);
            JSONObject images = new JSONObject();
            for (Map.Entry<Integer, Integer> image : customImages.entrySet()) {
                // JSON keys must be strings: view id 5 is written as the key "5" and read back
                // with Integer.valueOf.
                images.put(String.valueOf(image.getKey()), image.getValue());
            }
            json.put("customImages", images);
            JSONObject texts = new JSONObject();
            for (Map.Entry<Integer, String> text : customTexts.entrySet()) {
                texts.put(String.valueOf(text.getKey()), text.getValue());
            }
            json.put("customTexts", texts);
        } catch (JSONException e) {
            // If a put fails, the text holds only the keys written before it.
            MRGSLog.error("MRGSPushNotification couldn't write push " + id, e);
        }
        return json.toString();
    }

    /** Reads what getJson wrote; null when the text is not such a push. Null values are left out by getJson. */
    static MRGSPushNotification fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // The title is passed as null so the constructor's "" default cannot hide a missing
            // title; it is set from the JSON next.
            MRGSPushNotification push = new MRGSPushNotification(json.getInt("id"), null,
                    json.optString("message"), json.optLong("fireTime"), json.optString("largeIcon"),
                    json.optString("params"));
            push.title = json.has("title") ? json.getString("title") : null;
            // This overrides the optString value, so a large icon stored without a value comes
            // back null, not "".
            push.largeIcon = json.has("largeIcon") ? json.getString("largeIcon") : null;
            push.channelId = json.has("channelId") ? json.getString("channelId") : null;
            // A missing value reads as 0, which means no custom layout.
            push.customViewResId = json.optInt("customViewResId");
            JSONObject images = json.optJSONObject("customImages");
            if (images != null) {
                for (Iterator<String> keys = images.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    push.customImages.put(Integer.valueOf(key), images.getInt(key));
                }
            }
            JSONObject texts = json.optJSONObject("customTexts");
            if (texts != null) {
                for (Iterator<String> keys = texts.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    push.customTexts.put(Integer.valueOf(key), texts.getString(key));
                }
            }
            return push;
        } catch (JSONException e) {
            MRGSLog.error("MRGSPushNotification couldn't read push " + text, e);
            return null;
        }
    }
}
