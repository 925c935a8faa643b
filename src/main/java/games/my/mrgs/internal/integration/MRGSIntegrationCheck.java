/*
 * Collects state about SDK startup, lifecycle calls, networking and user authorization, along with
 * one DiagnosticInfo object per class, and turns it into a text integration report with a pass or
 * fail status. Other code sets flags through the setter methods as events happen, and no method
 * resets them. checkIntegration works only in debug mode. Once the server's integration request
 * has succeeded, it builds the report from stored state. Before that, it registers a
 * transfer-manager delegate under "checkIntegration", queues the request, and builds the report
 * when the upload finishes or fails. getCheckIntegrationResult joins the status lines, the
 * recommendations and status, the service params and the module settings.
 */
package games.my.mrgs.internal.integration;

import android.util.Log;
import android.util.Pair;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSIntegrationCheckResult;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSModulesManager;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only the diagnostics map and the problems list have guarded access; the flags and strings are
 * plain fields written and read without locking.
 */
public final class MRGSIntegrationCheck {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile MRGSIntegrationCheck instance;

    /**
     * Keyed by diagnostic class, holding one lazily created instance each; iteration order is not
     * defined, so report sections from diagnostics appear in no fixed order.
     */
    private final Map<Class<?>, DiagnosticInfo> diagnostics = new ConcurrentHashMap<>();
    /**
     * Compared in getRecommendations with the application id the server returns.
     */
    private String applicationId = "";
    private boolean mrgsStartedInitialization;
    private boolean mrgsInitialized;
    private boolean initializationMethodCalledMoreThanOnce;
    private boolean onStartCalled;
    private boolean onStopCalled;
    private boolean userAuthorizationSuccessful;
    private boolean networkRequestCompletedSuccessfully;
    private boolean atLeastOneNetworkRequestCompleted;
    /**
     * Empty or null means no failure; a non-empty reason overrides the success flag in both the
     * status lines and the recommendations.
     */
    private String networkRequestFailReason = "";
    /**
     * Set only when the integration request succeeds; while false, every checkIntegration call
     * sends a new request.
     */
    private boolean integrationCheckNetworkRequestCompleted;
    /**
     * Stays null until a successful reply contains a "response" map.
     */
    private CheckIntegrationResult integrationResult;
    /**
     * Guarded by this: written in the synchronized addProblems and read inside synchronized (this)
     * in getRecommendations.
     */
    private final List<String> initialisationProblems = new ArrayList<>();
    /**
     * Starts true and is cleared only by setSomeSdkWasNotInitialized; the problems list is printed
     * only after it is cleared.
     */
    private boolean allExternalSdkInitialized = true;


    /**
     * Returns the single stored instance for cls, creating it with its declared constructor, which
     * may be private. cls must extend DiagnosticInfo, otherwise the cast while creating it fails.
     */
    public static <T> T getDiagnosticInfo(Class<T> cls) {
        final MRGSIntegrationCheck store = MRGSIntegrationCheck.getInstance();
        // This first lookup runs without the lock on a concurrent map; the second lookup under the
        // lock keeps two callers from both creating and storing an instance.
        DiagnosticInfo info = store.diagnostics.get(cls);
        if (info == null) {
            synchronized (MRGSIntegrationCheck.class) {
                info = store.diagnostics.get(cls);
                if (info == null) {
                    info = (DiagnosticInfo) MRGSReflection.createDeclaredInstance(cls.getName()).getOriginalInstance();
                    store.diagnostics.put(cls, info);
                }
            }
        }
        //noinspection unchecked
        return (T) info;
    }


    /**
     * Uses the same class lock as getDiagnosticInfo.
     */
    public static MRGSIntegrationCheck getInstance() {
        if (instance == null) {
            synchronized (MRGSIntegrationCheck.class) {
                if (instance == null) {
                    instance = new MRGSIntegrationCheck();
                }
            }
        }
        return instance;
    }


    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }


    public void mrgsInitialized() {
        this.mrgsInitialized = true;
    }


    public void mrgsStartedInitialization() {
        this.mrgsStartedInitialization = true;
    }


    public void initializationMethodCalledMoreThanOnce() {
        this.initializationMethodCalledMoreThanOnce = true;
    }


    public void onStartCalled() {
        this.onStartCalled = true;
    }


    public void onStopCalled() {
        this.onStopCalled = true;
    }


    public void userAuthorizationSuccessful() {
        this.userAuthorizationSuccessful = true;
    }


    public void networkRequestCompletedSuccessfully() {
        this.networkRequestCompletedSuccessfully = true;
    }


    public void atLeastOneNetworkRequestCompleted() {
        this.atLeastOneNetworkRequestCompleted = true;
    }


    /**
     * A null reason is treated as empty when the report is built.
     */
    public void setNetworkRequestFailReason(String networkRequestFailReason) {
        this.networkRequestFailReason = networkRequestFailReason;
    }


    public void setSomeSdkWasNotInitialized() {
        this.allExternalSdkInitialized = false;
    }


    /**
     * Entries take the form "module: problem", so addProblems("ads", "no key") stores "ads: no
     * key".
     */
    public synchronized void addProblems(String moduleName, String initialisationProblem) {
        initialisationProblems.add(moduleName + ": " + initialisationProblem);
    }

    /**
     * Delivers the result through callback, which may be null; the report is logged either way.
     */
    public void checkIntegration(MRGServiceParams serviceParams, MRGSModulesManager modulesManager, final Consumer<MRGSIntegrationCheckResult> callback) {
        // Without debug mode it returns a DISABLED result, touching no state and sending no
        // request.
        if (!serviceParams.isDebuggable()) {
            final String message = "checkIntegration failed. Please enable debug mode";
            Log.d("MRGService", message);
            if (callback != null) {
                callback.accept(IntegrationCheckResult.newInstance(MRGSIntegrationCheckResult.Status.DISABLED, message));
            }
            return;
        }

        // After one successful integration request, the result comes only from stored state and no
        // further request is sent.
        if (integrationCheckNetworkRequestCompleted) {
            MRGSIntegrationCheckResult result = getCheckIntegrationResult(serviceParams);
            MRGSLog.d(result.getCheckResult());
            if (callback != null) {
                callback.accept(result);
            }
        } else {
            // Before that success, each call registers another delegate and queues another
            // request.
            loadIntegrationData(serviceParams, modulesManager, callback);
        }
    }


    /**
     * The delegate is registered before the request is queued, so it is in place when the reply
     * arrives; each callback unregisters it and then reports.
     */
    private void loadIntegrationData(final MRGServiceParams serviceParams, final MRGSModulesManager modulesManager, final Consumer<MRGSIntegrationCheckResult> callback) {
        MRGSTransferManager.MRGSTransferManagerDelegate transferManagerDelegate = new MRGSTransferManager.MRGSTransferManagerDelegate() {
            @Override
            public void uploadFinished(String identifier, MRGSMap response) {
                // Both flags are set even if the reply cannot be parsed, so later checkIntegration
                // calls stop sending requests.
                networkRequestCompletedSuccessfully = true;
                integrationCheckNetworkRequestCompleted = true;

                ((MRGServiceImpl) MRGService.getInstance()).unregisterTransferManagerDelegate("checkIntegration", this);

                // The identifier argument is parsed as JSON. If parsing yields null, nothing is
                // logged and integrationResult keeps its previous value, which leads to the
                // "request failed" recommendation.
                final MRGSMap serverResponse = MRGSJson.mapWithString(identifier);
                if (serverResponse != null) {
                    final Object responseObject = serverResponse.get("response");
                    if (responseObject instanceof MRGSMap) {
                        integrationResult = CheckIntegrationResult.fromMap((MRGSMap) responseObject);
                        // The parsed server checks are also handed to the modules so they can
                        // react to them.
                        modulesManager.onIntegrationResult(integrationResult);
                    } else {
                        MRGSLog.error("MRGSIntegrationCheck request failed, cause response invalid: " + identifier);
                    }
                }
                MRGSIntegrationCheckResult result = getCheckIntegrationResult(serviceParams);
                MRGSLog.d(result.getCheckResult());
                if (callback != null) {
                    callback.accept(result);
                }
            }

            @Override
            public void uploadFailed(MRGSMap event, String failReason, MRGSMap data) {
                // Only the reason is stored; integrationCheckNetworkRequestCompleted stays false,
                // so the next checkIntegration call sends the request again.
                networkRequestFailReason = failReason;

                ((MRGServiceImpl) MRGService.getInstance()).unregisterTransferManagerDelegate("checkIntegration", this);

                MRGSIntegrationCheckResult result = getCheckIntegrationResult(serviceParams);
                MRGSLog.d(result.getCheckResult());
                if (callback != null) {
                    callback.accept(result);
                }
            }
        };

        ((MRGServiceImpl) MRGService.getInstance()).registerTransferManagerDelegate("checkIntegration", transferManagerDelegate);

        requestIntegrationData(serviceParams, modulesManager);
    }


    private void requestIntegrationData(MRGServiceParams serviceParams, MRGSModulesManager modulesManager) {
        // The request carries the platform name and the external SDK versions under "sdks", and
        // modules may change it before it is queued.
        CheckIntegrationRequest request = CheckIntegrationRequest.createRequest(serviceParams.getPlatform().platformName);
        request.addPostParam("sdks", ExternalSDKVersionsInfo.getInstance().getExternalSdkVersions());
        modulesManager.onInterceptRequest(request);

        // The reply reaches the delegate registered in loadIntegrationData.
        MRGSTransferManager.addToSendingBuffer(request);
    }


    /**
     * The status comes only from getRecommendations; the status section and the settings sections
     * do not affect it.
     */
    private MRGSIntegrationCheckResult getCheckIntegrationResult(MRGServiceParams serviceParams) {
        Pair<MRGSIntegrationCheckResult.Status, String> recommendations = getRecommendations();

        StringBuilder sb = new StringBuilder();
        // The recommendations text already ends with a newline, so the separator line follows it
        // directly.
        sb.append("checkIntegration").append("\n")
                .append("---------------------------------------------------------------------------").append("\n")
                .append("---------------------- [MRGS INTEGRATION CHECK] ---------------------------").append("\n")
                .append("---------------------------------------------------------------------------").append("\n")
                .append("MRGS integration check results: ").append("\n")
                .append(getIntegrationCheck())
                .append("\n\n---------------------------------------------------------------------------").append("\n")
                .append("MRGS integration recommendations:").append("\n")
                .append(recommendations.second)
                .append("---------------------------------------------------------------------------").append("\n")
                .append("\n")
                .append("MRGS settings: ").append("\n")
                .append("\t").append(serviceParams)
                .append("\n")
                .append("\n")
                .append("MRGS external SDK settings: [").append("\n")
                .append("\t").append(getModulesParams())
                .append("\n")
                .append("]").append("\n")
                .append("---------------------------------------------------------------------------").append("\n")
                .append("---------------------- [MRGS INTEGRATION CHECK] ---------------------------").append("\n")
                .append("---------------------------------------------------------------------------").append("\n");
        return IntegrationCheckResult.newInstance(recommendations.first, sb.toString());
    }


    /**
     * Builds the status section as tab-indented "name: value" lines grouped under headings.
     */
    private String getIntegrationCheck() {
        StringBuilder sb = new StringBuilder();
        sb.append("\nMRGService:")
                .append("\n\tversionName: 6.16.1")
                .append("\n\tversionCode: 11404")
                .append("\nBaseSettings:")
                .append("\n\tappID: ").append(MRGSApplication.getInstance().getAppId())
                .append("\n\tappSecret: ").append(MRGSStringUtils.cutCredentials(MRGSApplication.getInstance().getAppSecret()))
                .append("\n\tisTestDevice: ").append(DeviceUtils.isTestDevice());

        // The device ID line is left out when the advertising id is empty.
        if (!MRGSStringUtils.isEmpty(MRGSDevice.getInstance().getAdvertisingId())) {
            sb.append("\n\tdeviceID: ").append(MRGSDevice.getInstance().getAdvertisingId());
        }

        // Prints initializationMethodCalledOnlyOnce as the negation of the stored flag.
        sb.append("\n\tbundleId: ").append(applicationId)
                .append("\nInitialisationProcess:")
                .append("\n\tmrgsStartedInitialization: ").append(mrgsStartedInitialization)
                .append("\n\tmrgsInitialized: ").append(mrgsInitialized)
                .append("\n\tinitializationMethodCalledOnlyOnce: ").append(!initializationMethodCalledMoreThanOnce)
                .append("\n\tonStartCalled: ").append(onStartCalled)
                .append("\n\tonStopCalled: ").append(onStopCalled)
                .append("\n\tadvertisingIdentifierCollected: ").append(DeviceUtils.hasAdvertisingId())
                .append("\n\tallExternalSDKStarted: ").append(allExternalSdkInitialized)
                .append("\nNetwork:");
        boolean isNetworkRequestFailReasonEmpty = networkRequestFailReason == null || networkRequestFailReason.length() <= 0;

        // Prints true only when the success flag is set and no failure reason is stored; a success
        // after an earlier failure with reason "timeout" still prints false.
        sb.append("\n\tnetworkRequestCompletedSuccessfully: ").append(isNetworkRequestFailReasonEmpty && networkRequestCompletedSuccessfully)
                .append("\n\tatLeastOneNetworkRequestCompleted: ").append(atLeastOneNetworkRequestCompleted)
                .append("\n\tintegrationCheckNetworkRequestCompleted: ").append(integrationCheckNetworkRequestCompleted)
                .append("\nUsers:")
                .append("\n\tuserAuthorizationSuccessful: ").append(userAuthorizationSuccessful);
        // The server checks section appears only after a parsed server reply.
        if (integrationResult != null) {
            // Each server check prints the negation of the server's problem flag; the
            // payments-settings line is true only when the invalid-settings string is empty.
            sb.append("\nMRGSServerChecks:")
                    .append("\n\tMRGSAppIdPlatformIsValid: ").append(!integrationResult.isInvalidPlatform())
                    .append("\n\tPaymentsSecretAreUpToDate: ").append(!integrationResult.isEmptyPaymentsSecret())
                    .append("\n\tPaymentsSettingOnWebIsCorrect: ").append(integrationResult.getInvalidPaymentsSettings().length() == 0);
        }

        // Only non-empty results are appended, so diagnostics such as CoreDiagnostic that return
        // "" add nothing here.
        for (final DiagnosticInfo info : diagnostics.values()) {
            String diagnosticResult = info.getIntegrationResult();
            if (MRGSStringUtils.isNotEmpty(diagnosticResult)) {
                sb.append("\n").append(diagnosticResult);
            }
        }

        return sb.toString();
    }


    /**
     * Early initialization failures return FAILED with just that message; otherwise every later
     * check adds its lines in a fixed order.
     */
    private Pair<MRGSIntegrationCheckResult.Status, String> getRecommendations() {
        StringBuilder sb = new StringBuilder();
        if (!mrgsStartedInitialization) {
            sb.append("MRGS was not initialized at all. You should call method MRGService.service() to start MRGS.").append("\n");
            return new Pair<>(MRGSIntegrationCheckResult.Status.FAILED, sb.toString());
        }
        if (!mrgsInitialized) {
            sb.append("MRGS initialization was not finished. Please, look for some exceptions in log.").append("\n");
            return new Pair<>(MRGSIntegrationCheckResult.Status.FAILED, sb.toString());
        }

        // Even advisory lines like this one make the final status FAILED, because any accumulated
        // text counts as failure.
        if (DeviceUtils.isTestDevice()) {
            sb.append("Turn off testDevice setting in MRGService.xml or in mrgs initialization params.").append("\n");
        }

        if (initializationMethodCalledMoreThanOnce) {
            sb.append("Initialization method called more than once - you should call init method only once").append("\n");
        }

        // There are three cases: no request completed at all; some request completed but not the
        // integration request; or the integration request succeeded but a failure reason is stored
        // or the success flag is false.
        if (atLeastOneNetworkRequestCompleted) {
            if (integrationCheckNetworkRequestCompleted) {
                if (!networkRequestCompletedSuccessfully || MRGSStringUtils.isNotEmpty(networkRequestFailReason)) {
                    sb.append("Failed to connect to MRGS server. ");
                    if (MRGSStringUtils.isNotEmpty(networkRequestFailReason)) {
                        sb.append(String.format("Network failure reason: %s. Maybe, did you initialize MRGService with wrong appId or secret?", networkRequestFailReason)).append("\n");
                    } else {
                        sb.append("Unknown reason. Please, contact us.").append("\n");
                    }
                }
            } else {
                sb.append("No response-based network requests was completed to MRGS server. Just now we've added a special response-based request to server. Please, call this method later, to see, if networking is correct.").append("\n");
            }
        } else {
            sb.append("No network requests was completed to MRGS server, please, call this method later, to see, if networking is correct.").append("\n");
        }

        if (!userAuthorizationSuccessful) {
            sb.append("User was not authorized! You MUST to authorize user by calling MRGSUsers#setUserId(<USER_ID>);.").append("\n");
        }

        // Diagnostics are visited in map order, so the order of their recommendations is not
        // fixed.
        for (final DiagnosticInfo info : diagnostics.values()) {
            // Diagnostic text is appended as is, so each diagnostic must end its own lines;
            // CoreDiagnostic ends its line with a newline.
            sb.append(info.getRecommendations());
        }

        // Without a parsed server result, whether because the request failed, has not run or
        // returned an unusable reply, the request-failed advice is added instead.
        if (integrationCheckNetworkRequestCompleted && integrationResult != null) {
            if (integrationResult.isInvalidPlatform()) {
                sb.append("MRGS appId is incorrect. Maybe you took it from IOS application. Please get valid appId from https://mrgs.my.games. Learn more: https://mrgs.my.games/Doc/ru/install/").append("\n");
            }
            if (integrationResult.isEmptyPaymentsSecret()) {
                sb.append("Payments validation key was not added to https://mrgs.my.games. We can't track payments without it. Please add a valid payments validation key in app settings at https://mrgs.my.games. Learn more: https://mrgs.my.games/Doc/ru/payments/environment-setting/#android").append("\n");
            }
            if (MRGSStringUtils.isNotEmpty(integrationResult.getInvalidPaymentsSettings())) {
                sb.append("Payments settings of application at mrgs.my.games are incorrect: ").append(integrationResult.getInvalidPaymentsSettings()).append("\n");
            }
            // A bundle id mismatch is reported only when the server supplies a non-empty id that
            // differs from the id set through setApplicationId.
            if (MRGSStringUtils.isNotEmpty(integrationResult.getApplicationId()) && !integrationResult.getApplicationId().equals(applicationId)) {
                sb.append(String.format("BundleId doesn't match with MRGS console. Client has %s, but MRGS console has %s.", applicationId, integrationResult.getApplicationId())).append("\n");
            }
        } else {
            sb.append("Check integration request failed. Please check initialization params: MRGS APP_ID and MRGS SIGNATURE").append("\n");
        }

        if (!allExternalSdkInitialized) {
            sb.append("Failed to start all external SDKs. Check linking of all external SDKs, which are enabled in MRGS settings.").append("\n");
            // Locks on this, the same lock addProblems uses, so the list is not changed while it
            // is being read.
            synchronized (this) {
                if (!initialisationProblems.isEmpty()) {
                    sb.append("SDKs problems:").append("\n");
                    for (String initialisationProblem : initialisationProblems) {
                        sb.append("\t").append("- ").append(initialisationProblem).append("\n");
                    }
                }
            }
        }

        // The status is fixed before the pass message is appended, so that message never turns
        // PASSED into FAILED.
        MRGSIntegrationCheckResult.Status result = sb.length() == 0 ? MRGSIntegrationCheckResult.Status.PASSED : MRGSIntegrationCheckResult.Status.FAILED;
        if (sb.length() == 0) {
            sb.append("All checks have passed correctly.").append("\n");
        }
        return new Pair<>(result, sb.toString());
    }


    /**
     * Returns "<empty>" only when no diagnostics exist; if some exist but none has settings, it
     * returns an empty string.
     */
    private String getModulesParams() {
        Collection<DiagnosticInfo> infos = diagnostics.values();
        if (infos.isEmpty()) {
            return "<empty>";
        }
        StringBuilder sb = new StringBuilder();
        for (final DiagnosticInfo info : infos) {
            if (!info.hasSettings()) {
                continue;
            }

            // The separator ",\n\t" puts each later entry on its own line with the same tab the
            // caller adds before the first entry.
            if (sb.length() > 0) {
                sb.append(",").append("\n")
                        .append("\t");
            }

            sb.append(info.getSettingsInfo());
        }
        return sb.toString();
    }
}
