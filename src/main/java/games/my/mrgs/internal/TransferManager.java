/*
 * Makes blocking HTTP POSTs on one shared worker thread and reports the result to a callback on
 * that thread. requestAsync only queues the work and returns a Call at once. execute opens the
 * connection, writes the body as UTF-8 JSON, reads the whole answer and always disconnects.
 * Because there is a single thread, a slow request delays every request queued after it.
 */
package games.my.mrgs.internal;

import games.my.mrgs.internal.api.Call;
import games.my.mrgs.internal.api.Callback;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests to the server on one background thread, in the order they come; the callback
 * runs on that thread.
 */
public final class TransferManager {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TransferManager() {
    }

    public static Call requestAsync(final HttpRequest request, final Callback callback) {
        final Call call = new Call(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    // Only an IOException becomes onFailure. A runtime exception from execute ends
                    // this task without calling the callback.
                    response = execute(request);
                } catch (IOException e) {
                    callback.onFailure(call, e);
                    return;
                }
                callback.onResponse(call, response);
            }
        });
        return call;
    }

    private static HttpResponse execute(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            // Each limit is 10000 ms. Going past one throws SocketTimeoutException, which is an
            // IOException, so it reaches onFailure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // HttpURLConnection's getInputStream throws for codes 400 and up, so the error stream
            // is read instead. That stream can be null, which leaves the body empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = "";
            if (in != null) {
                try (InputStream stream = in) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    // read returns -1 at the end of the stream. The loop also stops on 0, which
                    // read returns only for a zero-length buffer.
                    while ((n = stream.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                    body = bytes.toString("UTF-8");
                }
            }
            return new HttpResponse(code, connection.getResponseMessage(), body);
        } finally {
            connection.disconnect();
        }
    }
}
