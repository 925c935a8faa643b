/*
 * A single instance answers questions about the device. It reads language and country from the
 * default locale, reachability from the connectivity service, and loads the advertising id on a
 * background thread. It also requests the country of the device's address from the server. The
 * geo-ip callback always runs on the UI thread through MRGSThreadUtil, and exactly one of its two
 * arguments is non-null.
 */
package games.my.mrgs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.api.Call;
import games.my.mrgs.internal.api.Callback;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.HttpResponse;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import java.io.IOException;
import java.util.Locale;

/**
 * What the service knows of the device.
 */
public final class MRGSDevice {
    /**
     * These are the values getReachability returns.
     */
    public static final int NOT_REACHABLE = 0;
    public static final int REACHABLE_VIA_WIFI = 1;
    public static final int REACHABLE_VIA_WWAN = 2;

    private static final MRGSDevice instance = new MRGSDevice();

    /**
     * Written by the loader thread and read from any thread; volatile, so readers see the id once
     * it is set.
     */
    private volatile String advertisingId;

    private MRGSDevice() {
    }

    public static MRGSDevice getInstance() {
        return instance;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public int getReachability() {
        // Needs MRGService started, since getAppContext is null before service() has run.
        ConnectivityManager manager = (ConnectivityManager) MRGService.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as not reachable.
        if (info == null || !info.isConnected()) {
            return NOT_REACHABLE;
        }
        // Any connected type other than Wi-Fi is reported as WWAN.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? REACHABLE_VIA_WIFI : REACHABLE_VIA_WWAN;
    }

    /**
     * Null until the advertising-id service has answered.
     */
    public String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * The advertising-id service must not be asked on the main thread.
     */
    public void loadAdvertisingId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    MRGSLog.error("MRGSDevice couldn't get the advertising id", e);
                }
            }
        }).start();
    }

    /**
     * Asks the server for the country of the device's address; the callback runs on the main thread.
     */
    public void getGeoIpInfo(final BiConsumer<MRGSGeoIpInfo, MRGSError> callback) {
        TransferManager.requestAsync(HttpRequest.post("geoip", "{}"), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, new MRGSError(1, "GeoIp request failed: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, HttpResponse response) {
                // An unsuccessful response is handled the same as an answer without a country.
                final MRGSMap answer = response.isSuccessful() ? MRGSJson.mapWithString(response.body()) : null;
                if (answer == null || answer.get("country") == null) {
                    // Uses the HTTP code as the error code, whereas transport failures above use
                    // 1.
                    fail(callback, new MRGSError(response.code(), "GeoIp request failed: " + response.message()));
                    return;
                }
                // The country is read with toString, so a non-string value still arrives as text.
                final MRGSGeoIpInfo info = new MRGSGeoIpInfo(answer.get("country").toString());
                MRGSThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.accept(info, null);
                    }
                });
            }
        });
    }

    private static void fail(final BiConsumer<MRGSGeoIpInfo, MRGSError> callback, final MRGSError error) {
        MRGSThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.accept(null, error);
            }
        });
    }
}
