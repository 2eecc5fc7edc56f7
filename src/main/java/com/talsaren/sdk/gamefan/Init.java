/*
 * Connects the game's generic SDK entry points to YYReleaseSDK: it forwards application and
 * activity lifecycle events, and maps login, logout, payment, role reports and quitting onto the
 * matching SDK calls. Three pieces of static state link the methods. The callback object is
 * created in activityCreate and passed to later SDK calls. The role data in gameInfo is filled by
 * gameLog and read by payment, logout and exit. The appId is filled by onLoginSucc and read by
 * getPurchaseExtInfo. So activityCreate must run before login or payment, and gameLog should run
 * before payment if role data is to be sent.
 */
package com.talsaren.sdk.gamefan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.yaoyue.release.YYReleaseSDK;
import com.yaoyue.release.inter.OnKeyPress;
import com.yaoyue.release.model.GameInfo;
import com.yaoyue.release.model.GamePayInfo;
import com.yaoyue.release.model.UserInfoModel;
import com.yaoyue.release.util.SDKUtils;
import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.entity.PurchaseInfo;
import com.talsaren.sdk.entity.ReportingLogInfo;
import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.sdk.listener.LoginListener;
import com.talsaren.sdk.listener.LogoutListener;
import com.talsaren.sdk.utils.LogUtil;

import org.json.JSONObject;

public class Init {

    //定义回调
    private static CallBack callBack;

    public static UserInfoModel userInfo;

    //上报游戏信息需要的参数
    private static GameInfo gameInfo;

    /**
     * Fetched only by onLoginSucc and parsed as a long by getPurchaseExtInfo; it stays unset until
     * onLoginSucc has run.
     */
    private static String appId;

    public static boolean init_suc = false;
    public static boolean loging_suc = false;

    /**
     * Each gameLogin call replaces this listener, so only the most recent one is kept.
     */
    public static LoginListener loginCallbackListener;
    /**
     * Each gameLogout call replaces this listener in the same way.
     */
    public static LogoutListener logoutCallbackListener;

    public static void appCreate(Context application) {
        LogUtil.i("call Init.appCreate method");
        // The argument must itself be the Application instance; any other Context makes this cast
        // throw ClassCastException.
        YYReleaseSDK.getInstance().onAppCreate((Application) application);
    }

    public static void attachBaseContext(Context attachBaseContext) {
        LogUtil.i("call Init.attachBaseContext method");
        // The same object is passed as both the base context and the Application, so the caller
        // must pass the Application itself.
        YYReleaseSDK.getInstance().onAppAttachBaseContext(attachBaseContext, (Application) attachBaseContext);
    }

    public static void activityCreate(Activity activity) {
        LogUtil.i("call Init.activityCreate method");
        YYReleaseSDK.getInstance().showSplash(activity);
        // The callback must exist before sdkInit below, which reports through it. Until this
        // method runs, the callback field is null, and every other method passes that null to the
        // SDK.
        callBack = new CallBack();

        YYReleaseSDK.getInstance().onCreate(activity);
        YYReleaseSDK.getInstance().sdkInit(activity, callBack);
    }

    public static void onDestroy(Activity activity) {
        LogUtil.i("call Init.onDestroy method");
        YYReleaseSDK.getInstance().onSdkDestory(activity);
    }

    public static void onPause(Activity activity) {
        LogUtil.i("call Init.onPause method");
        YYReleaseSDK.getInstance().onSdkPause(activity);
    }

    public static void onStart(Activity activity) {
        LogUtil.i("call Init.onStart method");
        YYReleaseSDK.getInstance().onSdkStart(activity);
    }

    public static void onRestart(Activity activity) {
        LogUtil.i("call Init.onRestart method");
        YYReleaseSDK.getInstance().onRestart(activity);
    }

    public static void onResume(Activity activity) {
        LogUtil.i("call Init.onResume method");
        YYReleaseSDK.getInstance().onSdkResume(activity);
    }

    public static void onStop(Activity activity) {
        LogUtil.i("call Init.onStop method");
        YYReleaseSDK.getInstance().onSdkStop(activity);
    }


    public static boolean onKeyDown(final Activity activity, int keyCode, KeyEvent event) {
        LogUtil.i("call Init.onKeyDown method");
        // The back key is consumed and replaced by the SDK quit prompt, so the activity's default
        // back handling never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quitTip(activity);
            return true;
        }
        // Any other key returns false, so the caller's normal key handling continues.
        return false;
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        LogUtil.i("call Init.onWindowFocusChanged method");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.i("call Init.onActivityResult method");
        YYReleaseSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    public static void onNewIntent(Activity activity, Intent intent) {
        LogUtil.i("call Init.onNewIntent method");
        YYReleaseSDK.getInstance().onNewIntent(intent);
    }

    public static void gamePurchase(final Activity activity, final PurchaseInfo bean) {
        LogUtil.i("call Init.gamePurchase method");
        try {
            LogUtil.i(bean.toString());

            // The ext field must be a JSON object string with a pay_sign entry; otherwise the
            // JSONException goes to the catch below and no payment is started.
            String cpSign = new JSONObject(bean.getExt()).getString("pay_sign");
            // doPay gets both: gameInfo for the role and payInfo for the order.
            GamePayInfo payInfo = new GamePayInfo();


            payInfo.setExtInfo(bean.getCallback());
            // The amount is scaled by 100 before it is turned into text, so an amount of 6 yields
            // the value 600.
            payInfo.setMoney(String.valueOf((bean.getAmount() * 100)));
            payInfo.setNotifyUrl("https://cpsdk.example/checkpay/gamefan");
            payInfo.setCpOrderId(bean.getOrderId());
            // Each order is sent as a single unit of the given goods id and name.
            payInfo.setProductCount(1);
            payInfo.setProductId(bean.getGoodsId());
            payInfo.setProductName(bean.getGoodsName());
            payInfo.setSign(cpSign);

            LogUtil.i(payInfo.toString());
            // gameInfo stays null until gameLog has run at least once.
            YYReleaseSDK.getInstance().doPay(activity, gameInfo, payInfo, callBack);
        } catch (Exception e) {
            // Any failure is only logged; the caller gets no result and no callback.
            LogUtil.e(e.getMessage());
        }
    }


    public static void showToast(Activity activity, String str) {
        Toast toast = Toast.makeText(activity, str, Toast.LENGTH_SHORT);
        toast.show();
    }


    public static void onLoginSucc(final Activity activity) {
        LogUtil.i("call Init.onLoginSucc method");
        // The value is fetched only while appId is null or empty, so later logins keep the first
        // value found.
        if (TextUtils.isEmpty(appId)) {
            appId = SDKUtils.getAppId(activity);
        }
    }

    public static void gameLogin(final Activity activity, final LoginListener listener) {
        LogUtil.i("call Init.gameLogin method");
        loginCallbackListener = listener;
        // The login result comes back through the shared callback, not through the listener passed
        // in.
        YYReleaseSDK.getInstance().sdkLogin(activity, callBack);
    }

    public static void gameLogout(final Activity activity, final LogoutListener listener) {
        LogUtil.i("call Init.gameLogout method");
        logoutCallbackListener = listener;
        // If gameLog has never run, gameInfo is still null here.
        YYReleaseSDK.getInstance().onSdkLogOut(activity, gameInfo, callBack);
    }

    public static void gameLog(final Activity activity, ReportingLogInfo bean) {
        LogUtil.i("call Init.gameLog method");
        // The first report creates the object; later reports overwrite its fields, so it always
        // holds the latest role.
        if (gameInfo == null) {
            gameInfo = new GameInfo();
        }
        // 玩家ID(角色ID)
        gameInfo.setRoleId(bean.getPlayerId());
        // 玩家等级
        gameInfo.setRoleLevel(bean.getLevel());
        // 角色名称
        gameInfo.setRoleName(bean.getPlayerName());
        // 区服ID
        gameInfo.setZoneId(bean.getServerId());
        // 服务器ID
        gameInfo.setServerId(bean.getServerId());
        // 区服名称
        gameInfo.setZoneName(bean.getServerName());
        // VIP等级
        gameInfo.setVipLevel(bean.getVipLevel());
        // 玩家战力
        gameInfo.setRolePower(String.valueOf(bean.getPower()));
        // Only types 2, 3 and 4 send anything. Any other type just updates the stored role data
        // used later by pay, logout and exit. Zone id and server id above both come from
        // getServerId.
        switch (bean.getType()) {
            case 2:// 进入区服
                YYReleaseSDK.getInstance().setGameInfo(activity, gameInfo, true, callBack);
                break;
            case 3:// 创建角色
                YYReleaseSDK.getInstance().createRole(activity, gameInfo, callBack);
                break;
            case 4:// 角色升级
                // levelUpdate takes no callback, so a level change produces no result through the
                // shared callback.
                YYReleaseSDK.getInstance().levelUpdate(activity, gameInfo);
                break;

        }
    }


    public static JSONObject getPurchaseExtInfo(PurchaseInfo purchaseBean) {
        LogUtil.i("call Init.getPurchaseExtInfo method");

        JSONObject extJson = new JSONObject();

        try {
            UserInfo user = ZgSdk.userInfo;
            // If appId is unset or not numeric, parsing throws. That exception, like any other in
            // this block, stops the remaining puts.
            extJson.put("appId", Long.parseLong(appId));
            // Every "gamefan_" occurrence is removed, so a name such as "gamefan_123" becomes
            // "123".
            extJson.put("uid", user.getUname().replace("gamefan_", ""));
            extJson.put("cpOrderId", "");
            extJson.put("roleId", purchaseBean.getPlayerId());
            extJson.put("zoneId", purchaseBean.getServerId());
            // Uses the same ×100 scaling as gamePurchase, so 6 becomes 600.
            extJson.put("amount", purchaseBean.getAmount() * 100);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        // After a caught exception, the returned object holds only the keys added before the
        // failure.
        return extJson;
    }

    public static void setAppLogoutListener(Activity activity, final LogoutListener listener) {
        LogUtil.i("call Init.setAppLogoutListener method");
        // The listener is stored on ZgSdk rather than in this class; the activity argument is not
        // used.
        ZgSdk.appLogoutListener = listener;
    }

    /**
     * Only logs; nothing is forwarded to the SDK.
     */
    public static void onPurchase(Activity activity, int amount) {
        LogUtil.i("call Init.onPurchase method");
    }

    public static void appLogout(final Activity activity) {
        LogUtil.i("call Init.appLogout method");
        // Reuses the same quit prompt as the back key.
        quitTip(activity);
    }


    private static void quitTip(final Activity activity) {
        LogUtil.i("call Init.quitTip method");
        // exitGame runs only when the SDK calls it back from this back-key prompt.
        YYReleaseSDK.getInstance().onBackKey(activity, new OnKeyPress() {
            @Override
            public void exitGame() {
                // The exit is reported with the current role data before the process is killed,
                // because nothing after killProcess runs.
                YYReleaseSDK.getInstance().onSdkExit(activity, gameInfo, callBack);
                Process.killProcess(Process.myPid());
            }
        });


    }

}
