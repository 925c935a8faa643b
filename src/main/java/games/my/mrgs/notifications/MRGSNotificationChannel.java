package games.my.mrgs.notifications;

/**
 * An Android notification channel to create through MRGSNotificationCenter.createNotificationChannel.
 */
public class MRGSNotificationChannel {
    private final String id;
    private final String title;
    private String sound;
    private boolean lights;

    public MRGSNotificationChannel(String id, String title) {
        this.id = id;
        this.title = title;
    }

    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    String getSound() {
        return sound;
    }

    boolean isLightsEnabled() {
        return lights;
    }

    /** The name of a sound in the app's res/raw; empty or null for the default sound. */
    public void setSound(String sound) {
        this.sound = sound;
    }

    public void enableLights(boolean lights) {
        this.lights = lights;
    }
}
