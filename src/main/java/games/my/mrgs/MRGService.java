/*
 * Keeps one MRGServiceImpl for the process, created by the first call to service(). That first
 * call records the credentials, reads the settings, starts the implementation and reports each
 * step to the integration check.
 */
package games.my.mrgs;

import android.app.Activity;
import android.content.Context;

import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.optional.Consumer;

/**
 * The service's entry: service() starts it once with the settings of assets/MRGService.xml.
 */
public abstract class MRGService {
    private static MRGServiceImpl instance;

    public static synchronized MRGService service(Context context, String appId, String secret, MRGSServerData.MRGSServerDataDelegate delegate) {
        final MRGSIntegrationCheck check = MRGSIntegrationCheck.getInstance();
        // Later calls don't re-read the settings or credentials. They report the repeat, attach
        // the new context and return the existing instance.
        if (instance != null) {
            MRGSLog.error("MRGService#service called more than once");
            check.initializationMethodCalledMoreThanOnce();
            instance.attach(context);
            return instance;
        }
        check.mrgsStartedInitialization();
        MRGSApplication.getInstance().setCredentials(appId, secret);
        check.setApplicationId(context.getPackageName());
        instance = new MRGServiceImpl(context, MRGServiceParams.fromAssets(context), delegate);
        instance.start();
        check.mrgsInitialized();
        return instance;
    }

    /**
     * Null until service() ran.
     */
    public static MRGService getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Null before service() has run.
        return instance == null ? null : instance.getApplicationContext();
    }

    public abstract Activity getCurrentActivity();

    public abstract void checkIntegration(Consumer<MRGSIntegrationCheckResult> callback);
}
