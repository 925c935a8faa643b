/*
 * Id and title are fixed at construction; description and lights can be set later and start as
 * null and false.
 */
package games.my.mrgs.notifications;

/**
 * An Android notification channel to create through MRGSNotificationCenter.createNotificationChannel.
 */
public class MRGSNotificationChannel {
    private final String id;
    private final String title;
    private String description;
    private boolean lights;

    public MRGSNotificationChannel(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * The getters are package-private, so only the notifications package, such as the center
     * building the Android channel, reads them back.
     */
    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    boolean isLightsEnabled() {
        return lights;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void enableLights(boolean lights) {
        this.lights = lights;
    }
}
