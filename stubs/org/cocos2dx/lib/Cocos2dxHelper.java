// Stand-in for the cocos2d-x engine's helper: the engine's writable directory is the app's files dir.
package org.cocos2dx.lib;

import games.my.mrgs.MRGService;

public class Cocos2dxHelper {
    public static String getCocos2dxWritablePath() {
        return MRGService.getAppContext().getFilesDir().getAbsolutePath();
    }
}
