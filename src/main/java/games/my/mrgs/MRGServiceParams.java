/*
 * Reads the service's settings from an XML asset. Each value is the trimmed text of the first
 * element with that tag anywhere in the document, and a missing element gives an empty string.
 * Read and parse failures both become IllegalStateException, so a bad file stops start-up rather
 * than falling back to defaults.
 */
package games.my.mrgs;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The service's settings, read from assets/MRGService.xml.
 */
public final class MRGServiceParams {
    private final String appId;
    private final String secret;
    private final boolean debug;
    private final boolean testDevice;
    private final MRGSPlatform platform;
    private final String serverUrl;

    private MRGServiceParams(Document settings) {
        appId = text(settings, "appId");
        secret = text(settings, "secret");
        // Only the text true, in any letter case, enables a flag; a missing element gives empty
        // text and so false.
        debug = Boolean.parseBoolean(text(settings, "debug"));
        testDevice = Boolean.parseBoolean(text(settings, "testDevice"));
        // The text must exactly match a constant's declared name, such as ANDROID. Empty or other
        // text makes valueOf throw IllegalArgumentException, which fromXml wraps as an invalid
        // file.
        platform = MRGSPlatform.valueOf(text(settings, "platform"));
        serverUrl = text(settings, "serverUrl");
    }

    public static MRGServiceParams fromAssets(Context context) {
        // try-with-resources closes the stream whether parsing succeeds or not.
        try (InputStream in = context.getAssets().open("MRGService.xml")) {
            return fromXml(in);
        } catch (IOException e) {
            throw new IllegalStateException("MRGService.xml couldn't be read", e);
        }
    }

    public static MRGServiceParams fromXml(InputStream in) {
        try {
            return new MRGServiceParams(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
        } catch (Exception e) {
            throw new IllegalStateException("MRGService.xml is invalid", e);
        }
    }

    private static String text(Document settings, String name) {
        Node node = settings.getElementsByTagName(name).item(0);
        return node == null ? "" : node.getTextContent().trim();
    }

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    public boolean isDebuggable() {
        return debug;
    }

    public boolean isTestDevice() {
        return testDevice;
    }

    public MRGSPlatform getPlatform() {
        return platform;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public String toString() {
        // The secret is left out of this text.
        return "MRGServiceParams{appId=" + appId + ", debug=" + debug + ", testDevice=" + testDevice
                + ", platform=" + platform.platformName + ", serverUrl=" + serverUrl + "}";
    }
}
