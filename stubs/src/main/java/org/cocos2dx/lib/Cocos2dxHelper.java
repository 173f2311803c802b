// Stand-in for the Cocos2d-x helper: the game's writable folder is the app's files folder.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static String getCocos2dxWritablePath() {
        return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
    }
}
