/*
 * Wraps the HttpRequest that a Callback reports an outcome for.
 */
package games.my.mrgs.internal.api;

public final class Call {
    private final HttpRequest request;

    public Call(HttpRequest request) {
        this.request = request;
    }

    public HttpRequest request() {
        return request;
    }
}
