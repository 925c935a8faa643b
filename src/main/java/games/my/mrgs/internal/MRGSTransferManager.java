/*
 * Posts a request map as JSON to the path named by its "action" entry, then hands the outcome to
 * the delegates registered under that action. The network work runs on TransferManager's
 * background thread. Both the success and the failure paths move to the main thread before telling
 * delegates. The delegate list is read at that moment, so a delegate registered after sending but
 * before the answer still hears it. The integration check is updated along the way.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.api.Call;
import games.my.mrgs.internal.api.Callback;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.io.IOException;

/**
 * Sends the service's requests to the server path their "action" names; the answer goes, on the
 * main thread, to the delegates registered under that action with MRGServiceImpl.
 */
public final class MRGSTransferManager {

    public interface MRGSTransferManagerDelegate {
        void uploadFinished(String body, MRGSMap request);

        void uploadFailed(MRGSMap request, String failReason, MRGSMap data);
    }

    private MRGSTransferManager() {
    }

    public static void addToSendingBuffer(final MRGSMap request) {
        // A missing action becomes the text null, which is used both for the post and as the
        // delegate key.
        final String action = String.valueOf(request.get("action"));
        TransferManager.requestAsync(HttpRequest.post(action, MRGSJson.stringWithMap(request)), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getMessage may be null; String.valueOf turns it into the text null instead of
                // failing.
                uploadFailed(action, request, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, final HttpResponse response) {
                final MRGSIntegrationCheck check = MRGSIntegrationCheck.getInstance();
                check.atLeastOneNetworkRequestCompleted();
                // A response that arrives but isn't successful still counts as a completed request
                // for the integration check. It then takes the failure path with its code and
                // message as the reason, for example "503 Service Unavailable".
                if (!response.isSuccessful()) {
                    uploadFailed(action, request, response.code() + " " + response.message());
                    return;
                }
                check.networkRequestCompletedSuccessfully();
                MRGSThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (MRGSTransferManagerDelegate delegate : service().getTransferManagerDelegates(action)) {
                            delegate.uploadFinished(response.body(), request);
                        }
                    }
                });
            }
        });
    }

    /**
     * Records the reason with the integration check on the calling thread, then tells the
     * delegates on the main thread.
     */
    private static void uploadFailed(final String action, final MRGSMap request, final String failReason) {
        MRGSIntegrationCheck.getInstance().setNetworkRequestFailReason(failReason);
        MRGSThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (MRGSTransferManagerDelegate delegate : service().getTransferManagerDelegates(action)) {
                    // The request map is passed both as the request and as the data argument.
                    delegate.uploadFailed(request, failReason, request);
                }
            }
        });
    }

    private static MRGServiceImpl service() {
        return (MRGServiceImpl) MRGService.getInstance();
    }
}
