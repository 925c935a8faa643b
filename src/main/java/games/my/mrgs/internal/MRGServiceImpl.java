/*
 * Holds the running service's state. Construction attaches to the application's activity
 * lifecycle: it tracks which activity is resumed and reports starts and stops to the integration
 * check. start sends a "start" request and passes the server data and promo banners from its
 * answer to the server-data delegate. The per-action delegate map is the routing table
 * MRGSTransferManager reads. Its three accessors are synchronized on this instance, so registering
 * from any thread and reading on the main thread don't interleave.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSIntegrationCheckResult;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSServerData;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The started service: tracks the resumed activity, routes the server's answers to the delegates
 * registered per action and asks the server for its start-up data.
 */
public final class MRGServiceImpl extends MRGService {
    private final MRGServiceParams serviceParams;
    private final MRGSServerData.MRGSServerDataDelegate serverDataDelegate;
    private final MRGSModulesManager modulesManager = new MRGSModulesManager();
    /**
     * Keyed by action name. A list is made on the first registration for a key and stays in the
     * map even after it has been emptied.
     */
    private final Map<String, List<MRGSTransferManager.MRGSTransferManagerDelegate>> delegates = new HashMap<>();
    private Application application;
    /**
     * Set by lifecycle callbacks, which run on the main thread. It is null between a pause and the
     * next resume, so callers must allow for null.
     */
    private Activity currentActivity;

    public MRGServiceImpl(Context context, MRGServiceParams serviceParams, MRGSServerData.MRGSServerDataDelegate serverDataDelegate) {
        this.serviceParams = serviceParams;
        this.serverDataDelegate = serverDataDelegate;
        attach(context);
    }

    /**
     * Follows the activities of the context's application; the callbacks are registered once per
     * application.
     */
    public void attach(Context context) {
        // Comparing with the stored application turns a second attach from any context of the same
        // app into a no-op, so the callbacks aren't registered twice. A different application
        // replaces the stored one and gets its own callbacks; the earlier registration stays in
        // place.
        final Application app = (Application) context.getApplicationContext();
        if (app == application) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                MRGSIntegrationCheck.getInstance().onStartCalled();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only clears when the paused activity is the tracked one. If activity A is paused
                // after B has resumed, B stays current.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                MRGSIntegrationCheck.getInstance().onStopCalled();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void start() {
        MRGSDevice.getInstance().loadAdvertisingId(application);
        // The delegate is registered before the request is sent, so an answer can't arrive while
        // no one is listening.
        registerTransferManagerDelegate("start", new MRGSTransferManager.MRGSTransferManagerDelegate() {
            @Override
            public void uploadFinished(String body, MRGSMap request) {
                // Unregisters itself on the first answer, success or failure. If start runs twice
                // before any answer, both delegates hear the first answer and unregister, and the
                // second answer finds no delegate.
                unregisterTransferManagerDelegate("start", this);
                final MRGSMap response = MRGSJson.mapWithString(body);
                // A null map, which is what a body that can't be read as a map gives here, ends
                // the handling with nothing passed on.
                if (response == null) {
                    return;
                }
                // instanceof also rejects a missing key, so either part may be absent while the
                // other is still delivered.
                if (response.get("serverData") instanceof MRGSMap) {
                    serverDataDelegate.loadServerDataDidFinished((MRGSMap) response.get("serverData"));
                }
                if (response.get("promoBanners") instanceof MRGSMap) {
                    serverDataDelegate.loadPromoBannersDidFinished((MRGSMap) response.get("promoBanners"));
                }
            }

            @Override
            public void uploadFailed(MRGSMap request, String failReason, MRGSMap data) {
                unregisterTransferManagerDelegate("start", this);
                MRGSLog.error("MRGService start-up request failed: " + failReason);
            }
        });
        final MRGSMap request = new MRGSMap();
        request.put("action", "start");
        request.put("appId", MRGSApplication.getInstance().getAppId());
        request.put("platform", serviceParams.getPlatform().platformName);
        request.put("userId", MRGSUsers.getInstance().getCurrentUserId());
        MRGSTransferManager.addToSendingBuffer(request);
    }

    public Context getApplicationContext() {
        return application;
    }

    public MRGServiceParams getServiceParams() {
        return serviceParams;
    }

    @Override
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void checkIntegration(Consumer<MRGSIntegrationCheckResult> callback) {
        MRGSIntegrationCheck.getInstance().checkIntegration(serviceParams, modulesManager, callback);
    }

    public synchronized void registerTransferManagerDelegate(String key, MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        List<MRGSTransferManager.MRGSTransferManagerDelegate> list = delegates.get(key);
        if (list == null) {
            list = new ArrayList<>();
            delegates.put(key, list);
        }
        list.add(delegate);
    }

    public synchronized void unregisterTransferManagerDelegate(String key, MRGSTransferManager.MRGSTransferManagerDelegate delegate) {
        List<MRGSTransferManager.MRGSTransferManagerDelegate> list = delegates.get(key);
        if (list != null) {
            // Removes the first equal entry. An unknown key or an unregistered delegate is
            // ignored.
            list.remove(delegate);
        }
    }

    /**
     * A copy, so that a delegate may unregister itself while it is told.
     */
    synchronized List<MRGSTransferManager.MRGSTransferManagerDelegate> getTransferManagerDelegates(String key) {
        List<MRGSTransferManager.MRGSTransferManagerDelegate> list = delegates.get(key);
        // An unknown action gives an empty list, so callers can loop over it without a null check.
        return list == null ? new ArrayList<MRGSTransferManager.MRGSTransferManagerDelegate>() : new ArrayList<>(list);
    }
}
