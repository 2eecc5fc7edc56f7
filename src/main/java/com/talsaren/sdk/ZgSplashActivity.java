/*
 * Runs the game's startup sequence. It first checks that the required SDK values are present, then
 * waits 500 ms and shows a privacy dialog on a first run when privacy is enabled. Next it gathers
 * the runtime permissions to ask for and requests them no more often than a configured interval,
 * and finally, on API levels above P, tries to obtain an oaid before calling the stored Callback.
 * The host must call onCreate and must forward its Activity's onRequestPermissionsResult here,
 * because a permission request finishes only through that path. splashCallback and permissionList
 * are static and shared by all of these steps.
 */
package com.talsaren.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.talsaren.sdk.fragment.PrivacyViewDailogFragment;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.listener.FcmListener;
import com.talsaren.sdk.oaid.ImeiOaidProviderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动流程：校验参数、隐私协议授权、权限申请
 */
public final class ZgSplashActivity {
    /**
     * Set in onCreate only after the parameter check passes; every path that reaches
     * onSplashFinishCallback calls it.
     */
    private static Callback splashCallback;
    /**
     * Accumulates between init and onRequestPermissionsResult; entries are removed as results
     * arrive.
     */
    private static final List<String> permissionList = new ArrayList<>();

    public interface Callback {
        void onFinish();
    }

    public static void onCreate(final Activity activity, final Context context, Callback callback) {
        // On failure a blocking exit dialog is already showing and the callback is never stored.
        if (!ZgSplashActivity.checkSdkParams(activity)) {
            return;
        }
        splashCallback = callback;
        ZgSdk.fragmentManager = activity.getFragmentManager();
        ZgSdk.initScale(activity);
        ZgSdk.initOri(activity);
        activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Handler() uses the calling thread's looper, so onCreate must run on a thread that has
        // one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag defaults to true when no preference is stored; the privacy dialog is
                // shown only when both it and isPrivacy are true.
                ZgSdk.isFrist = ZgSdk.sharedPreferences.getBoolean("isFrist", true);
                if (activity != null && !activity.isFinishing()) {
                    if (ZgSdk.isFrist && ZgSdk.isPrivacy) {
                        PrivacyViewDailogFragment privacyViewDailogFragment = new PrivacyViewDailogFragment();
                        boolean checkFragmentsFromTag = ZgSdk.checkFragmentsFromTag("zgsdk_privacy_fragment");
                        // The fragment is added only when checkFragmentsFromTag returns true for
                        // this tag; otherwise this run ends without reaching init.
                        if (checkFragmentsFromTag) {
                            privacyViewDailogFragment.setCallback(new FcmListener() {
                                @Override
                                public void callback(int code) {
                                    // Code 1 continues startup; any other code asks for
                                    // confirmation, where exiting kills the process and the other
                                    // button only dismisses the alert.
                                    if (code == 1) {
                                        ZgSplashActivity.init(activity, context);
                                    } else {
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setTitle("温馨提示");
                                        builder.setMessage("不授权同意《用户协议》和《隐私政策》将无法进行游戏！是否确认取消授权并退出游戏？");
                                        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        });
                                        builder.setNegativeButton("我再看看", new DialogInterface.OnClickListener() {
                                            @Override public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        });
                                        AlertDialog exitGameAlertDialog = builder.create();
                                        // Not cancelable, so the user must choose one of the two
                                        // buttons.
                                        exitGameAlertDialog.setCancelable(false);
                                        exitGameAlertDialog.show();
                                    }
                                }
                            });
                            // The list is passed to the fragment only when it is non-null and
                            // non-empty.
                            if (ZgSdk.showPrivacyList != null && !"".equals(ZgSdk.showPrivacyList)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("showList", ZgSdk.showPrivacyList);
                                privacyViewDailogFragment.setArguments(bundle);
                            }
                            // commitAllowingStateLoss keeps the commit from throwing if the
                            // activity's state has already been saved.
                            ZgSdk.fragmentManager.beginTransaction()
                                    .add(privacyViewDailogFragment, "zgsdk_privacy_fragment")
                                    .commitAllowingStateLoss();
                        }
                    } else {
                        ZgSplashActivity.init(activity, context);
                    }
                }
            }
        }, 500);
    }

    private static void init(final Activity activity, final Context context) {
        // Below API 23 (M) there are no runtime permissions, so startup finishes at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onSplashFinishCallback(activity);
            return;
        }
        // READ_PHONE_STATE is collected only up to API 28 (P), and only when not already granted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P&&activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        String requestPermissionStrs = ZgSdk.getApplicationMataData(context).getString("requestPermissions", "");
        if (!TextUtils.isEmpty(requestPermissionStrs)) {
            // The metadata value is split on '@', so "a@b" gives two permissions; duplicates and
            // already granted ones are skipped.
            String[] permissionArray = requestPermissionStrs.split("@");
            if (permissionArray.length > 0) {
                for (String permission : permissionArray) {
                    if (!permissionList.contains(permission) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permission);
                    }
                }
            }
        }
        // Extra permissions from ZgSdk.addPermissionList are merged with the same duplicate and
        // granted checks.
        if (ZgSdk.addPermissionList.length > 0) {
            for (String permission : ZgSdk.addPermissionList) {
                if (!permissionList.contains(permission) && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
        }
        if (permissionList.size() > 0) {
            Log.i("zgsdk", "permissionList1:" + permissionList.toString());
            if (permissionList.contains(Manifest.permission.READ_PHONE_STATE)) {
                // READ_PHONE_STATE is dropped when topGameId is 3 or more, and also for the
                // channel ids and names listed below.
                if (ZgSdk.topGameId >= 3) {
                    permissionList.remove(Manifest.permission.READ_PHONE_STATE);
                }
            }
            String channelName = ZgSdk.channelName;
            if (ZgSdk.channelId == 18 || ZgSdk.channelId == 75 || ZgSdk.channelId == 9 || "huawei".equals(channelName)) {
                if (permissionList.contains(Manifest.permission.READ_PHONE_STATE)) {
                    permissionList.remove(Manifest.permission.READ_PHONE_STATE);
                }
            }
            if ("xiaomi".equals(channelName) || "bytedance".equals(channelName) || "vivo".equals(channelName)) {
                // READ_EXTERNAL_STORAGE is removed only when WRITE_EXTERNAL_STORAGE was present in
                // the list.
                if (permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionList.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    permissionList.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
            Log.i("zgsdk", "permissionList2:" + permissionList.toString());
            String[] permissions = permissionList.toArray(new String[]{});
            long currentTimeMillis = System.currentTimeMillis();
            long reqPermissionTimeInt = ZgSdk.sharedPreferences.getLong("request_permission_time", 0);
            int permissionIntervalInt = ZgSdk.getApplicationMataData(context).getInt("requestPermissionIntervalHour", 0);
            boolean enableRequestPermission = ZgSdk.getApplicationMataData(context).getBoolean("isRequestPermission", true);
            long diffTime = currentTimeMillis - reqPermissionTimeInt;
            // Hours are converted to milliseconds; for example, 24 gives 86,400,000. With the
            // default of 0 hours and no stored time, any positive clock passes the check.
            long requestPermissionInterval = permissionIntervalInt * 60L * 60 * 1000;
            // A request is made only when the interval has passed, requests are enabled, and
            // something is left to ask for; otherwise startup finishes without asking.
            if (diffTime > requestPermissionInterval) {
                if (enableRequestPermission) {
                    if (permissions.length > 0) {
                        // Request code 235 is the one onRequestPermissionsResult matches; the
                        // early return leaves finishing to that result, and the stored time
                        // restarts the interval.
                        activity.requestPermissions(permissions, 235);
                        ZgSdk.sharedPreferences.edit().putLong("request_permission_time", currentTimeMillis).apply();
                        return;
                    }
                }
            }
            onSplashFinishCallback(activity);
        } else {
            onSplashFinishCallback(activity);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results with any other request code are ignored and do not finish startup.
        if (requestCode == 235) {
            for (int i = 0; i < permissions.length; i++) {
                //处理授权信息
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    // A denial clears sdkPhonePermission, and so does a true rationale result,
                    // which means the permission was refused earlier without "don't ask again".
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        ZgSdk.sdkPhonePermission = false;
                    }
                    //大于安卓6.0也可用以下代码进行判断，shouldShowRequestPermissionRationale说明：如果应用之前请求过此权限但用户拒绝了请求，此方法将返回 true。在请求时选中了“不再询问”之后，调用就会返回 false
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean showRequestPermission = activity.shouldShowRequestPermissionRationale(permissions[i]);
                        if (showRequestPermission) {
                            ZgSdk.sdkPhonePermission = false;
                        }
                    }
                }
                // Each reported permission is removed whatever the result, so a later init starts
                // from what is still missing.
                permissionList.remove(permissions[i]);
            }
            // Startup continues whether or not anything was granted.
            onSplashFinishCallback(activity);
        }
    }

    //校验必要参数
    private static boolean checkSdkParams(Activity activity) {
        // Checks run in a fixed order and stop at the first missing value, showing a dialog that
        // names the manifest entry to set.
        if (ZgSdk.sharedPreferences == null) {
            showAlertDialog(activity, "对照对接文档， 请正确设置application节点!");
            return false;
        }
        if (ZgSdk.topGameId == 0) {
            showAlertDialog(activity, "对照对接文档， 请在AndroidManifest中设置<meta-data android:name=\"topGameId\" android:value=\"请填写发行方提供的topGameId\"/>");
            return false;
        }
        if (ZgSdk.gameId == 0) {
            showAlertDialog(activity, "对照对接文档， 请在AndroidManifest中设置<meta-data android:name=\"gameId\" android:value=\"请填写发行方提供的gameId\"/>");
            return false;
        }
        if (ZgSdk.channelId == 0) {
            showAlertDialog(activity, "对照对接文档， 请在AndroidManifest中设置<meta-data android:name=\"channelId\" android:value=\"请填写发行方提供的channelId\"/>");
            return false;
        }
        if (TextUtils.isEmpty(ZgSdk.channelName)) {
            showAlertDialog(activity, "对照对接文档， 请在AndroidManifest中设置<meta-data android:name=\"channelName\" android:value=\"请填写发行方提供的channelName\"/>");
            return false;
        }
        if (TextUtils.isEmpty(ZgSdk.mainActivity)) {
            showAlertDialog(activity, "对照对接文档， 请在AndroidManifest中设置<meta-data android:name=\"mainActivity\" android:value=\"请填写游戏主Activity\" />");
            return false;
        }

        return true;
    }

    public static void showAlertDialog(Activity activity, String contMsg) {
        // The dialog is not cancelable and its only button ends the process with System.exit(0).
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("温馨提示");
        builder.setMessage(contMsg);
        builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 退出游戏进程
                System.exit(0);
            }
        });
        AlertDialog contractAlertDialog = builder.create();
        contractAlertDialog.setCancelable(false);
        contractAlertDialog.show();
    }

    /**
     * SDK闪屏执行完毕后的回调
     */
    private static void onSplashFinishCallback(final Activity activity) {
        // At API 28 and below the callback fires at once; above that, a stored oaid is loaded
        // first and a new one is fetched only when none is stored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            splashCallback.onFinish();
        } else {
            ZgSdk.oaid = ZgSdk.sharedPreferences.getString("my_oaid_data", "");
            if (TextUtils.isEmpty(ZgSdk.oaid)) {
                ImeiOaidProviderHelper.getOaid(activity, new CallBackListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // Both the success and the failure callbacks post onFinish to the UI
                        // thread, so startup finishes whether or not an oaid was obtained.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                splashCallback.onFinish();
                            }
                        });
                    }

                    @Override
                    public void onFaild(String code, String msg) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                splashCallback.onFinish();
                            }
                        });
                    }
                });
            } else {
                splashCallback.onFinish();
            }
        }
    }

}
