// Stand-in for the MRGS advertising module's advert: loads on the main thread, shows, reports to its delegates.
package games.my.mrgs.advertising;

import android.os.Handler;
import android.os.Looper;

import games.my.mrgs.MRGSLog;

public class MRGSAdvert {
    public interface LoadDelegate {
        void onAdvertisingLoaded();

        void onAdvertisingLoadingError();
    }

    public interface ShowDelegate {
        void onAdvertisingFinished(boolean isReward);
    }

    private final boolean onlyVideo;
    private LoadDelegate loadDelegate;
    private ShowDelegate showDelegate;
    private volatile boolean loaded;

    MRGSAdvert(boolean onlyVideo) {
        this.onlyVideo = onlyVideo;
    }

    public void setLoadDelegate(LoadDelegate delegate) {
        loadDelegate = delegate;
    }

    public void setShowDelegate(ShowDelegate delegate) {
        showDelegate = delegate;
    }

    public void loadContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                MRGSLog.d("MRGSAdvert: loaded " + (onlyVideo ? "video content" : "content"));
                if (loadDelegate != null) {
                    loadDelegate.onAdvertisingLoaded();
                }
            }
        });
    }

    public boolean canShowContent() {
        return loaded;
    }

    public void showContent() {
        if (!loaded) {
            MRGSLog.error("MRGSAdvert: no content loaded to show");
            return;
        }
        MRGSLog.d("MRGSAdvert: shown " + (onlyVideo ? "video content" : "content") + " to the end");
        if (showDelegate != null) {
            showDelegate.onAdvertisingFinished(true);
        }
    }
}
