// Stand-in for the MRGS showcase: announces the content its source delivers, shows it and reports when it closes.
package games.my.mrgs.showcase;

import java.util.ArrayList;
import java.util.List;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSThreadUtil;

public final class MRGSShowcase {
    public interface OnNewContentListener {
        void onNewContent(int totalContentSize);
    }

    public interface OnShowListener {
        void onShowFinished();
    }

    private static final MRGSShowcase instance = new MRGSShowcase();

    private OnNewContentListener newContentListener;
    private OnShowListener showListener;
    private List<String> content = new ArrayList<>();

    private MRGSShowcase() {
    }

    public static MRGSShowcase getInstance() {
        return instance;
    }

    public void setNewContentListener(OnNewContentListener listener) {
        newContentListener = listener;
    }

    public void setShowListener(OnShowListener listener) {
        showListener = listener;
    }

    /** The showcase's content source delivers its current items; their count is announced. */
    public void contentReceived(final List<String> items) {
        MRGSThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                content = new ArrayList<>(items);
                if (newContentListener != null) {
                    newContentListener.onNewContent(content.size());
                }
            }
        });
    }

    /**
     * Nothing is shown on screen here: the content is only logged, and the close is reported right
     * away.
     */
    public void showContent() {
        MRGSThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MRGSLog.d("MRGSShowcase: shown " + content);
                if (showListener != null) {
                    showListener.onShowFinished();
                }
            }
        });
    }
}
