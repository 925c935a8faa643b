// Stand-in for MRGS's social features: the game-request callbacks.
package games.my.mrgs.authentication;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSList;

import java.util.List;

public interface MRGSSocial {
    interface GameRequestResultCallback {
        void onSuccess(List<String> requestIds);

        void onError(MRGSError error);
    }

    interface GameRequestCallback {
        void onSuccess(MRGSList requestIds);

        void onError(MRGSError error);
    }

    interface GameRequestDeleteCallback {
        void onSuccess();

        void onError(MRGSError error);
    }
}
