/*
 * Shows a white full-screen splash with a centred drawable, then waits 1.5 seconds. After that it
 * runs the ZgSplashActivity flow, and when that flow finishes it calls ZgSdk.initSdk. Only a
 * successful init opens the main activity named in ZgSdk.mainActivity and closes this screen. On
 * failure or cancel the splash stays up. Permission results go to ZgSplashActivity, and destroying
 * the activity cancels the pending delayed start.
 */
package com.talsaren.sdk.gamefan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.ZgSplashActivity;
import com.talsaren.sdk.listener.CallBackListener;

public class SplashActivity extends Activity {
    /**
     * Created during construction on the main thread, so posted runnables run on the main looper.
     */
    private final Handler mHandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // SDK init starts only after this splash step reports onFinish.
            ZgSplashActivity.onCreate(SplashActivity.this, SplashActivity.this, new ZgSplashActivity.Callback() {
                @Override
                public void onFinish() {
                    ZgSdk.initSdk(SplashActivity.this, new CallBackListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            go();
                        }

                        @Override
                        public void onFaild(String errorCode, String errorMsg) {

                        }

                        @Override
                        public void onCannel() {

                        }
                    });
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the window feature cannot be applied.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ZgSdk.setStatusBarTranslucent(getWindow());
        RelativeLayout rl = new RelativeLayout(this);
        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rl.setBackgroundColor(Color.parseColor("#FFFFFF"));
        ImageView iv_splash = new ImageView(this);
        RelativeLayout.LayoutParams iv_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iv_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv_splash.setLayoutParams(iv_lp);
        // The drawable is looked up by name in this app's package; getIdentifier returns 0 if no
        // drawable has that name.
        int imgResId = getResources().getIdentifier("youxifan_loading_bg", "drawable", getPackageName());
        iv_splash.setImageDrawable(getResources().getDrawable(imgResId));
        rl.addView(iv_splash);
        setContentView(rl);
        // The delay is 1500 ms, so the splash flow starts about 1.5 seconds after creation.
        mHandler.postDelayed(runnable, 1500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        ZgSplashActivity.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void go() {
        try {
            // The main activity is resolved by reflection from a class name string.
            startActivity(new Intent(SplashActivity.this, Class.forName(ZgSdk.mainActivity)));
            // Finishing means the back key cannot return to the splash.
            finish();
        } catch (ClassNotFoundException e) {
            // If the class cannot be found, the user sees a long toast and stays on the splash.
            Toast.makeText(SplashActivity.this, "游戏主Activity配置异常！", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removing all queued work stops the delayed runnable if the activity is destroyed
            // within 1.5 seconds.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
