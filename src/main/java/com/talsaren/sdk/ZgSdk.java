/*
 * Holds the SDK's process-wide state in static fields and turns the game's calls into channel
 * calls and SDK server requests. initSdk must run first: it fills infoBean with device data, a
 * session ID and the post data that every HttpHelper request carries, and it sets isInit so
 * checkInit won't run it again. gameLogin and gamePurchase each take two steps, with the channel
 * acting and then the SDK server answering. Only a login that passes both steps replaces the
 * shared userInfo, which purchases and reward video orders later read. Most other methods pass
 * straight through to ZgChannel.
 */
package com.talsaren.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talsaren.sdk.entity.Event;
import com.talsaren.sdk.entity.InfoBean;
import com.talsaren.sdk.entity.LoginInfo;
import com.talsaren.sdk.entity.PurchaseInfo;
import com.talsaren.sdk.entity.ReportingLogInfo;
import com.talsaren.sdk.entity.RespInfo;
import com.talsaren.sdk.entity.RewardVideoOrder;
import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.sdk.listener.CallBackListener;
import com.talsaren.sdk.listener.HttpRespListener;
import com.talsaren.sdk.listener.Listener;
import com.talsaren.sdk.listener.LoginListener;
import com.talsaren.sdk.listener.LogoutListener;
import com.talsaren.sdk.listener.UserListener;
import com.talsaren.sdk.utils.DeviceUtils;
import com.talsaren.sdk.utils.EventReportUtils;
import com.talsaren.sdk.utils.HttpHelper;
import com.talsaren.sdk.utils.LogUtil;
import com.talsaren.sdk.utils.PrivacyClickableSpan;
import com.talsaren.sdk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 入口: the state that ZgApplication and the splash flow fill in, and the calls the game makes.
 * Channel work goes through ZgChannel; the SDK server is reached through HttpHelper.
 */
public final class ZgSdk {

    /**
     * initSdk copies these three ids into infoBean's post data, so a change made after that call
     * doesn't reach requests.
     */
    public static int topGameId;
    public static int gameId;
    public static int channelId;
    public static String channelName;
    public static String channelFullName;
    public static String channelAdFullName;
    public static String mainActivity;
    public static String oaidVer;
    /**
     * Read once, by initSdk; an id that arrives later isn't in the post data until initSdk runs
     * again.
     */
    public static String oaid = "";
    public static boolean isDebug;
    public static boolean isPrivacy = true;
    /**
     * initSdk stores false under this same key in sharedPreferences.
     */
    public static boolean isFrist = true;
    public static boolean sdkPhonePermission = true;
    public static String privacyUseragreement = "https://sdk.example/user_agreement.html";
    public static String privacyPrivacypolicy = "https://sdk.example/privacy_policy.html";
    public static String showPrivacyList;
    public static String thirdSdkList = "";
    public static String withAD = "no";
    public static String[] addPermissionList = {};
    /**
     * Must be set before initSdk, which writes to it.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * Needed by checkFragmentsFromTag; onDestory sets it back to null.
     */
    public static FragmentManager fragmentManager;
    public static LogoutListener appLogoutListener;
    public static InfoBean infoBean = new InfoBean();
    /**
     * Starts signed out with uid 0 and is replaced only when gameLogin passes both the channel and
     * the server.
     */
    public static UserInfo userInfo = new UserInfo();

    /**
     * Set by initSdk and not cleared in this class, so one initSdk per process is enough for
     * checkInit to skip.
     */
    private static boolean isInit = false;

    /**
     * Gives the manifest meta-data, or an empty Bundle when there is none or the package can't be
     * found, so callers never get null.
     */
    public static Bundle getApplicationMataData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    public static boolean isWithAD() {
        // Exact, case-sensitive match: "YES" or null both give false.
        return "yes".equals(withAD);
    }

    public static int getChannelId(Context context) {
        // Bundle.getInt gives 0 when the key is missing or is stored as another type, for example
        // a string.
        return getApplicationMataData(context).getInt("channelId");
    }

    public static void initScale(Activity activity) {
        // Reads the metrics at call time; a later rotation or resize isn't picked up until this is
        // called again.
        infoBean.setMetrics(activity.getResources().getDisplayMetrics());
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
     */
    public static void initOri(Activity activity) {
        infoBean.setOri(activity.getResources().getConfiguration().orientation);
    }

    /**
     * 全透明沉浸式状态栏: the content is laid out behind a transparent status bar.
     */
    public static void setStatusBarTranslucent(Window window) {
        // FLAG_TRANSLUCENT_STATUS must be off and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS on, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_STABLE keeps the insets the layout sees fixed while system bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * True when no fragment stands under tag, so the dialog may be added.
     */
    public static boolean checkFragmentsFromTag(String tag) {
        // fragmentManager must be set first; after onDestory this throws NullPointerException.
        return fragmentManager.findFragmentByTag(tag) == null;
    }

    /**
     * Device info, a new session and the post data that HttpHelper puts before every request;
     * the next start shows no privacy dialog.
     */
    public static void initSdk(Activity activity, CallBackListener<String> listener) {
        // Device data comes first, because the post data below reads the Android ID from infoBean.
        DeviceUtils.getInstance().init(activity, infoBean);
        // Each call starts a new session, so a second initSdk replaces the ID the first listener
        // was given.
        infoBean.setSessionID(UUID.randomUUID().toString());
        // Example: topGameId 1, gameId 1001 and channelId 3 give
        // "tgid=1&gid=1001&cid=3&device_id=...&oaid=...", with both ids URL-encoded.
        infoBean.setPostData("tgid=" + topGameId + "&gid=" + gameId + "&cid=" + channelId
                + "&device_id=" + encode(infoBean.getAndroidId()) + "&oaid=" + encode(oaid));
        sharedPreferences.edit().putBoolean("isFrist", false).apply();
        // Set before the listener runs, so a checkInit made from inside the callback already sees
        // the SDK as started.
        isInit = true;
        LogUtil.i("call ZgSdk.initSdk method end, " + infoBean);
        listener.onSuccess(infoBean.getSessionID());
    }

    /**
     * Runs initSdk when the main activity starts without the splash having run it.
     */
    public static void checkInit(Activity activity) {
        // Skipped once initSdk has run, which keeps the splash's session ID.
        if (!isInit) {
            initSdk(activity, new CallBackListener<String>());
        }
    }

    /**
     * The channel logs in, then the SDK server checks that login. The listener gets status 0 with
     * the server's user, or a non-zero status.
     */
    public static void gameLogin(final Activity activity, final UserListener userListener) {
        ZgChannel.gameLogin(activity, new LoginListener() {
            @Override
            public void callback(LoginInfo loginInfo) {
                // A failed channel login still answers the listener, with a signed-out UserInfo
                // (status -1), and sends no server request.
                if (loginInfo.getStatus() != 0) {
                    userListener.callback(new UserInfo());
                    return;
                }
                // Each channel field goes as "&key=value" with the value URL-encoded, and the
                // leading '&' joins this onto the post data that HttpHelper puts first. Example:
                // data {"pid":"a b"} gives "&pid=a+b".
                StringBuilder data = new StringBuilder();
                for (Iterator<String> keys = loginInfo.getData().keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.append('&').append(key).append('=').append(encode(loginInfo.getData().optString(key)));
                }
                HttpHelper.getInstance().post("login", data.toString(), new HttpRespListener() {
                    @Override
                    public void callback(RespInfo respInfo) {
                        UserInfo user = new UserInfo();
                        try {
                            // The body is parsed before the code is checked, so a body that isn't
                            // a JSON object lands in the catch whatever the code. On both failure
                            // paths user keeps status -1.
                            JSONObject json = new JSONObject(respInfo.getReturnData());
                            // The transport code and the server's own "code" must both be 0; a
                            // missing "code" reads as -1.
                            if (respInfo.getCode() == 0 && json.optInt("code", -1) == 0) {
                                JSONObject userJson = json.getJSONObject("data");
                                user.setUid(userJson.getInt("uid"));
                                user.setUname(userJson.getString("uname"));
                                user.setToken(userJson.getString("token"));
                                user.setGid(userJson.getInt("gid"));
                                user.setStatus(0);
                                // Reached only after every field parsed, so a partly bad answer
                                // leaves the earlier user in place.
                                userInfo = user;
                                // The channel hears of the login only after the server has
                                // accepted it.
                                ZgChannel.onLoginSucc(activity);
                            }
                        } catch (JSONException e) {
                            LogUtil.e("call ZgSdk.gameLogin method, no user in answer: " + respInfo.getMsg() + e.getMessage());
                        }
                        // Reached on each path above, so the listener is answered once per server
                        // answer.
                        userListener.callback(user);
                    }
                });
            }
        });
    }

    public static void gameLogout(Activity activity, LogoutListener logoutListener) {
        ZgChannel.gameLogout(activity, logoutListener);
    }

    public static void setAppLogoutListener(Activity activity, String gameVersion, LogoutListener logoutListener) {
        infoBean.setGameVersion(gameVersion);
        ZgChannel.setAppLogoutListener(activity, logoutListener);
    }

    public static void onPurchase(Activity activity, int amount) {
        ZgChannel.onPurchase(activity, amount);
    }

    public static void gameLog(Activity activity, ReportingLogInfo logInfo) {
        ZgChannel.gameLog(activity, logInfo);
    }

    public static void logoff(Activity activity) {
        ZgChannel.logoff(activity);
    }

    public static boolean isSupport(String method) {
        return ZgChannel.isSupport(method);
    }

    /**
     * The SDK server signs the order with the channel's order info; the channel pays with ext
     * holding that info and its "pay_sign".
     */
    public static void gamePurchase(final Activity activity, final PurchaseInfo purchaseInfo) {
        // A channel that needs no extra order data may give null; an empty object then takes its
        // place so that ext can still carry pay_sign.
        JSONObject extInfo = ZgChannel.getPurchaseExtInfo(purchaseInfo);
        final JSONObject ext = extInfo == null ? new JSONObject() : extInfo;
        // purchaseInfo's own text comes first, and uid is 0 when nobody has signed in. Example:
        // ext {"a":1} goes as ext_info=%7B%22a%22%3A1%7D.
        String data = purchaseInfo.toString() + "&uid=" + userInfo.getUid() + "&ext_info=" + encode(ext.toString());
        HttpHelper.getInstance().post("paySign", data, new HttpRespListener() {
            @Override
            public void callback(RespInfo respInfo) {
                try {
                    if (respInfo.getCode() == 0) {
                        JSONObject json = new JSONObject(respInfo.getReturnData());
                        if (json.optInt("code", -1) == 0) {
                            // pay_sign is added to the same ext that was sent for signing, so the
                            // channel gets exactly the signed info plus the signature.
                            ext.put("pay_sign", json.getJSONObject("data").getString("pay_sign"));
                            purchaseInfo.setExt(ext.toString());
                            ZgChannel.gamePurchase(activity, purchaseInfo);
                            return;
                        }
                    }
                    // On any failure only this line is written: the game gets no callback and the
                    // channel is not asked to pay.
                    LogUtil.e("call ZgSdk.gamePurchase method, sign failed: " + respInfo.getMsg() + respInfo.getReturnData());
                } catch (JSONException e) {
                    LogUtil.e("call ZgSdk.gamePurchase method, bad sign answer: " + e.getMessage());
                }
            }
        });
    }

    public static void createRewardVideoOrder(RewardVideoOrder order, Listener<ZgRewardVideoOrder.OrderContext> listener) {
        // A new ZgRewardVideoOrder per call, given userInfo as it is now, so an order made before
        // sign-in carries the signed-out user.
        new ZgRewardVideoOrder().createOrder(topGameId, gameId, userInfo, order, listener);
    }

    public static void checkRewardVideoOrder(RewardVideoOrder order) {
        new ZgRewardVideoOrder().checkoutOrder(order.getBillno());
    }

    public static void reportEvent(String eventKey, String eventName) {
        // Fields not set here keep Event's defaults: empty role and server, a value of 0, and the
        // time of this call.
        Event event = new Event();
        event.setEventKey(eventKey);
        event.setEventName(eventName);
        EventReportUtils.getInstance().sendEvent(event);
    }

    public static void showPrivacyUseragreement() {
        new PrivacyClickableSpan("《用户协议》").onClick(null);
    }

    public static void showPrivacyPrivacypolicy() {
        new PrivacyClickableSpan("《隐私政策》").onClick(null);
    }

    /**
     * 扫码支付: type "wx" for WeChat, "ali" for Alipay.
     */
    public static void showQrCode(Context context, String url, String type) {
        // The size is 200 dp in pixels; the loops read the matrix only within size by size, one
        // cell per bitmap pixel.
        int size = Utils.dip2px(200);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException | IllegalArgumentException e) {
            LogUtil.e("call ZgSdk.showQrCode method, " + e.getMessage());
            return;
        }
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        new AlertDialog.Builder(context)
                .setTitle("ali".equals(type) ? "请使用支付宝扫码支付" : "请使用微信扫码支付")
                .setView(imageView)
                .setNegativeButton("关闭", null)
                .show();
    }

    /**
     * Drops what holds on to the destroyed main activity.
     */
    public static void onDestory() {
        fragmentManager = null;
        appLogoutListener = null;
    }

    /**
     * A null value goes as "null", as plain concatenation gives it.
     */
    static String encode(String value) {
        try {
            // Example: "a b&c" becomes "a+b%26c". Java guarantees UTF-8, so the catch exists only
            // because the exception is checked.
            return URLEncoder.encode(String.valueOf(value), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
