package games.my.mrgs.internal.api;

import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;

/**
 * A POST of a JSON body to the service's server.
 */
public final class HttpRequest {
    private final String url;
    private final String body;

    public HttpRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    /**
     * A request to the given path of the server address that the settings give.
     */
    public static HttpRequest post(String path, String body) {
        // The server URL and path are joined as they are, so they must agree on the slash between
        // them. The cast throws ClassCastException if the service instance is not an
        // MRGServiceImpl.
        return new HttpRequest(((MRGServiceImpl) MRGService.getInstance()).getServiceParams().getServerUrl() + path, body);
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }
}
