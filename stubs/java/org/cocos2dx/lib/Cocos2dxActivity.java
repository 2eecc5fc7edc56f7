/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), which is not served here. No
 * engine runs: the activity only shows the game's surface view, and runOnGLThread runs the work on
 * the UI thread, as there is no GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cocos2d-x makes a frame layout holding this view the content; here the view itself is.
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
