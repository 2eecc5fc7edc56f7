/*
 * Connects a Cocos2d-x game activity to native Android services through public static entry
 * points. Each entry point either calls the single live instance in m_Instance directly, posts a
 * Message to one of two main-looper handlers, or moves work onto the UI thread. The handlers map
 * message codes to sign-in, account, pay and policy calls on the TalsaRenSDK wrapper, and to local
 * notification alarms recorded in the funm_push preferences. onCreate must run first: it sets
 * m_Instance, configures ThinkingAnalyticsSDK, starts DNS lookup threads and creates the SDK
 * wrappers after ZgActivity.onCreate. Lifecycle callbacks are forwarded to ZgActivity, and the
 * script side is called back with evalString on the GL thread.
 */
package org.cocos2dx.javascript;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.talsaren.sdk.ZgActivity;
import com.talsaren.sdk.ZgSdk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity implements ActivityCompat.OnRequestPermissionsResultCallback, ComponentCallbacks2 {
    /**
     * Both handlers are bound to the main looper in the static block when the class loads, so any
     * thread may post to them and the work runs in posting order on the main thread.
     */
    private static Handler InventoryHandler;
    private static Handler message_handler;

    static final String SKU_GAS = "400_diamond"; //商品ID
    static final int RC_REQUEST = 10001; //请求码

    private static final int RC_SIGN_IN = 9876;
    private static final int RC_BIND = 9877;
    private static final int RC_RESIGN_IN = 9878;

    /**
     * Set in onCreate only when this activity is the task root and was not brought to the front;
     * every static method dereferences it, so it must be set before any of them is called.
     */
    public static AppActivity m_Instance = null;
    private Date mActivityCreateDate;

    /**
     * Message codes shared by the static entry points and the InventoryHandler switch. Bind,
     * Signin, SwitchAccount and OpenPrivacyOrAgreement pass their int argument straight through as
     * msg.what, so callers must use these values; any other code matches no case and is dropped.
     */
    public class MessageType {
        public static final int SignInTalsaRen = 0;
        public static final int SwitchAccount = 1;
        public static final int BindGoogle = 2;
        public static final int SignOutTalsaRen = 4;
        public static final int Inventory = 5;
        public static final int Consume = 6;
        public static final int DelMsg = 7;
        public static final int ReSigninGoogle = 8;

        public static final int Pay = 12;
        public static final int QueryProductList = 14;
        public static final int OpenPrivacyPolicy = 15;
        public static final int OpenUserAgreement = 16;
    }

    private static final String TAG = "MH3[AppActivity]";
    private int sn = 0;
    private String mCurrentPlayerId;

    public static int noticeCount = 0;
    /**
     * Hostnames resolved at startup, one thread each; with this empty default onCreate starts no
     * lookup thread and tracks a count of 0.
     */
    public String[] hosts = {};

    //talsaren sdk
    private TalsaRenSDK m_TalsaRenSDK = null;
    /**
     * Shows ads with the role and server ids cached in playId and serverId.
     */
    private ZgAdsSDK m_ZgAdsSDK = null;

    //register data
    private String distinctId = "";
    private String accountId = "";
    /**
     * serverId and playId start empty and are filled by onSyncPlayerInfo from the serverId and
     * roleId keys; the ad calls pass them as they are, so ads shown before a sync get empty
     * strings.
     */
    private String serverId = "";
    private String playId = "";

    //firebase logs
    List<String> firebaseeLogList = new ArrayList<>();
    List<String> firebaseeRspLogList = new ArrayList<>();

    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    static {
        InventoryHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Each case unpacks what its static sender put in the Bundle and calls the
                // matching instance method on the main thread; every case reads m_Instance, which
                // onCreate must already have set.
                switch(msg.what)
                {
                    case MessageType.SwitchAccount:
                    {
                        m_Instance.handleSwitchAccount();
                        break;
                    }
                    case MessageType.Inventory:
                    {
                        //获取礼品信息
                        break;
                    }
                    case MessageType.Consume:
                    {
                        //消费物品
                        Bundle bundle = msg.getData();
                        String sku_id = bundle.getString("sku_id");
                        String token = bundle.getString("token");
                        String currency = bundle.getString("currency");
                        int price = bundle.getInt("price");
                        break;
                    }
                    case MessageType.DelMsg:
                    {
                        AppActivity.delMessage();
                        break;
                    }
                    // The handler reads only the "json" key, which MHAPay and Pay set.
                    case MessageType.Pay:
                    {
                        Bundle bundle = msg.getData();
                        String json = bundle.getString("json");
                        m_Instance.handlePay(json);
                        break;
                    }
                    case MessageType.QueryProductList:
                    {
                        Bundle bundle = msg.getData();
                        String listSku = bundle.getString("listSku");
                        m_Instance.queryProductList(listSku);
                        break;
                    }
                    case MessageType.SignInTalsaRen:
                    {
                        m_Instance.handleSignin();
                        break;
                    }
                    // BindGoogle takes the same path as SignInTalsaRen.
                    case MessageType.BindGoogle:
                    {
                        m_Instance.handleSignin();
                        break;
                    }
                    case MessageType.ReSigninGoogle:
                    {
                        m_Instance.handleReSignin();
                        break;
                    }
                    case MessageType.OpenPrivacyPolicy:
                    {
                        m_Instance.handleOpenPrivacy();
                        break;
                    }
                    case MessageType.OpenUserAgreement:
                    {
                        m_Instance.handleOpenUserAgreement();
                        break;
                    }
                }
            }
        };

        // Receives reminders from push_messages, whose timestamp is a delay in seconds; the delay
        // is turned into an absolute epoch second before pushMessage converts it to milliseconds.
        message_handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                String tips = bundle.getString("tips");
                int time = bundle.getInt("timestamp");
                // Example: a delay of 3600 with the clock at 1,000,000 s gives 1,003,600 s, which
                // pushMessage schedules at 1,003,600,000 ms.
                long time_stamp = System.currentTimeMillis()/1000 + time;
                pushMessage(tips, time_stamp);
            }
        };
    }

    /**
     * msg.what is the raw type, so the message goes to whichever InventoryHandler case matches it,
     * not only BindGoogle.
     */
    public static void Bind(int type) {
        Message msg = Message.obtain();
        msg.what = type;
        InventoryHandler.sendMessage(msg);
    }

    public static void QueryInventory() {
        Message msg = Message.obtain();
        msg.what = MessageType.Inventory;
        InventoryHandler.sendMessage(msg);
    }

    //商品列表
    public static void QueryProductList(String listSku) {
        // listSku is passed on unparsed to queryProductList on the main thread.
        Message msg = Message.obtain();
        msg.what = MessageType.QueryProductList;
        Bundle bundle = new Bundle();
        bundle.putString("listSku", listSku);
        msg.setData(bundle);
        InventoryHandler.sendMessage(msg);
    }

    /**
     * Runs on the calling thread, unlike the handler-based entries, and only stores the id in
     * accountId.
     */
    public static void SetCustomerUserId(String account) {
        m_Instance.setCustomerUserId(account);
    }

    public static void Consume(String sku_id, String token, String currency, int price) {
        Message msg = Message.obtain();
        msg.what = MessageType.Consume;
        Bundle bundle = new Bundle();
        bundle.putString("sku_id", sku_id);
        bundle.putString("token", token);
        bundle.putString("currency", currency);
        bundle.putInt("price", price);
        msg.setData(bundle);
        InventoryHandler.sendMessage(msg);
    }

    public static void del_messages() {
        Message msg = Message.obtain();
        msg.what = MessageType.DelMsg;
        InventoryHandler.sendMessage(msg);
    }

    /**
     * Wraps the order id and SKU in the JSON object that handlePay expects. JSONObject.quote
     * escapes and quotes each value, so orderId A1 and sku gem give
     * {"cpOrderId":"A1","goodsId":"gem"}.
     */
    public static void Pay(String orderId, String sku) {
        System.out.println("psy:" + sku);
        Message msg = Message.obtain();
        msg.what = MessageType.Pay;
        Bundle bundle = new Bundle();
        bundle.putString("order", orderId);
        bundle.putString("sku", sku);
        bundle.putString("json", "{\"cpOrderId\":" + JSONObject.quote(orderId) + ",\"goodsId\":" + JSONObject.quote(sku) + "}");
        msg.setData(bundle);
        InventoryHandler.sendMessage(msg);
    }

    /**
     * tps is a delay in seconds from now, not an absolute time; the main-looper handler adds it to
     * the current clock.
     */
    public static void push_messages(String content, int tps) {
        Bundle bundle = new Bundle();
        bundle.putString("tips", content);
        bundle.putInt("timestamp", tps);
        // message_handler does not read msg.what, so the 1 only tags the message.
        Message msg = message_handler.obtainMessage(1);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Passes a caller-built pay JSON through unchanged; it must parse as a JSON object, or
     * handlePay prints the exception and starts no payment.
     */
    public static void MHAPay(final String jsonStr) {
        Log.d(TAG, "客户端调起支付: " + jsonStr);
        System.out.println("psy:" + jsonStr);
        Message msg = Message.obtain();
        msg.what = MessageType.Pay;
        Bundle bundle = new Bundle();
        bundle.putString("json", jsonStr);
        msg.setData(bundle);
        InventoryHandler.sendMessage(msg);
    }

    //定时推送通知
    public static void pushMessage(String tips, long time) {
        // time is in epoch seconds; only future times are scheduled, and past or current ones are
        // dropped without any stored record.
        long time_stamp = time *1000;
        long time_last = System.currentTimeMillis();
        if (time_stamp > time_last) {
            // Goes on from the stored count, which outlives the process, so no earlier alarm's
            // request code is reused.
            SharedPreferences sp = m_Instance.getSharedPreferences("funm_push", Context.MODE_PRIVATE);
            noticeCount = sp.getInt("noticeCount", 0);
            Intent mIntent = new Intent(m_Instance, PushReceiver.class);

            mIntent.putExtra("noticeId", noticeCount);
            mIntent.putExtra("noticeStr", tips);

            // The request code noticeCount keeps each alarm distinct, since FLAG_UPDATE_CURRENT
            // would overwrite the extras of a PendingIntent that has the same code; recent Android
            // versions require the mutability flag.
            PendingIntent mAlarmSender = PendingIntent.getBroadcast(m_Instance, noticeCount, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) m_Instance.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; set() lets the system
            // defer delivery.
            am.set(AlarmManager.RTC_WAKEUP, time_stamp, mAlarmSender);

            SharedPreferences.Editor ed = sp.edit();

            // Slot N keeps the time and text so delMessage can rebuild the same PendingIntent
            // later; the count is stored as N+1 for the next call.
            ed.putLong("timestamp_" + noticeCount, time_stamp);
            ed.putString("noticeStr_" + noticeCount, tips);
            ed.putInt("noticeCount", noticeCount+1);
            Log.v("and_log","put noticeCount: " + noticeCount);
            // commit writes synchronously before noticeCount is bumped in memory, so the stored
            // count and the static count stay equal.
            ed.commit();
            noticeCount++;
        }
    }
    //删除通知
    public static void delMessage() {
        // Walks every slot from 0 up to the stored count. Cancelling leaves the stored slots and
        // the count as they were, so later calls visit slots that have already fired or been
        // cancelled.
        SharedPreferences sp = m_Instance.getSharedPreferences("funm_push", Context.MODE_PRIVATE);
        int n = sp.getInt("noticeCount", 0);
        for (int i = 0; i < n; i++) {
            long time_stamp = sp.getLong("timestamp_" + i, 0);
            String notice = sp.getString("noticeStr_" + i, "");
            // Slots with no stored time or text are skipped. The request code i and the same
            // receiver class identify the alarm to cancel; extras play no part in the match.
            if (time_stamp != 0 && !notice.equals("")) {
                Intent mIntent = new Intent(m_Instance, PushReceiver.class);

                mIntent.putExtra("noticeId", i);
                mIntent.putExtra("noticeStr", notice);
                PendingIntent mAlarmSender = PendingIntent.getBroadcast(m_Instance, i, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager am = (AlarmManager) m_Instance.getSystemService(Context.ALARM_SERVICE);
                am.cancel(mAlarmSender);
            }
        }
    }

    /**
     * Uses the same dispatch as Bind: type must be a MessageType code.
     */
    public static void Signin(int type) {
        Log.d(TAG, "MHA Sign In " + type);
        Message msg = Message.obtain();
        msg.what = type;
        InventoryHandler.sendMessage(msg);
    }

    /**
     * Runs on the calling thread and forwards the amount directly to the SDK wrapper.
     */
    public static void SyncPurchase(int amount) {
        //真玩sdk，上报购买金额
        Log.d(TAG, "on sync purchase");
        m_Instance.onPurchase(amount);
    }

    public static void syncPlayerInfo(String jsonStr) {
        //同步玩家信息
        Log.d(TAG, "on sync player info: " + jsonStr);
        m_Instance.onSyncPlayerInfo(jsonStr);
    }
    public static void SwitchAccount(int type) {
        Message msg = Message.obtain();
        msg.what = type;
        InventoryHandler.sendMessage(msg);
    }

    public static boolean IsSupportDelete()
    {
        //注销账号
        Log.d(TAG, "Is Support Delete Account");
        return ZgSdk.isSupport("logoff");
    }

    /**
     * Deletion runs on the UI thread through runOnUiThread, whatever thread the caller is on;
     * m_TalsaRenSDK must already exist.
     */
    public static void DeleteAccount() {
        Log.d(TAG, "DeleteAccount");
        m_Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_Instance.m_TalsaRenSDK.DeleteAccount();
            }
        });
    }

    /**
     * kind must be OpenPrivacyPolicy or OpenUserAgreement to reach a handler.
     */
    public static void OpenPrivacyOrAgreement(int  kind){
        Message msg = Message.obtain();
        msg.what = kind;
        InventoryHandler.sendMessage(msg);
    }

    public static boolean IsAdLoaded()
    {
        //判断广告加载是否成功
        return ZgSdk.isWithAD();
    }

    /**
     * Identical to PlayAd except that the third showAd argument is true here and false there.
     */
    public static void LoginPlayAd() {
        Log.d(TAG, "LoginPlayAd");
        m_Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_Instance.m_ZgAdsSDK.showAd(m_Instance.playId, m_Instance.serverId, true);
            }
        });
    }

    public static void LoadAd() {
        Log.d(TAG, "LoadAd");
    }

    public static void PlayAd() {
        Log.d(TAG, "PlayAd");
        m_Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_Instance.m_ZgAdsSDK.showAd(m_Instance.playId, m_Instance.serverId, false);
            }
        });
    }

    public static String GetChannelId()
    {
        //渠道信息
        int id = ZgSdk.getChannelId(m_Instance);
        Log.d(TAG, "get channel id: " + id);
        return String.valueOf(id);
    }

    public static String GetAppsFlyerUID()
    {
        return "";
    }

    public static boolean IsUserLogin()
    {
        Log.d(TAG, "Is User Login: " + m_Instance.m_TalsaRenSDK.IsUserLogin());
        return m_Instance.m_TalsaRenSDK.IsUserLogin();
    }

    public static void TapDBsetLevel(int level)
    {
    }

    public static void TapDBsetUser(String userId, int userType, String userName)
    {
    }

    public static void TapDBsetServer(String server)
    {
    }

    public static void TapDBonChargeOnlySuccess(String orderId, String product, int amount, int virtualCurrencyAmount)
    {
    }

    public static void TapDBonChargeFail(String orderId, String reason)
    {
    }

    public static void TapDBonChargeRequest(String orderId, String product, int amount, int virtualCurrencyAmount)
    {
    }

    public static void TapDBonChargeSuccess(String orderId)
    {
    }

    public static void TrackEvent(String eventID, int value, String label)
    {
        m_Instance.trackEvent(eventID, value, label);
    }

    public static void TrackLogin()
    {
        m_Instance.trackLogin();
    }

    //talsaren
    public static void ZgReportEvent(String eventID, String eventName, String eventValue)
    {
        Log.d(TAG, "ZgReport Event key: " + eventID + " name : " + eventName);
        ZgSdk.reportEvent(eventID, eventName);
    }

    public static void SetFirebaseLog(String log, boolean req) {
        m_Instance.setFirebaseLog(log, req);
    }

    public static void SetFirebaseCustomKey(String key, String value) {
        m_Instance.setFirebaseCustomKey(key, value);
    }

    /**
     * Returns the three-letter ISO country of the first preferred locale on API 24 and later, and
     * of the default locale before that; en_US gives "USA". getISO3Country throws when no
     * three-letter code exists, and any exception yields an empty string.
     */
    public static String GetCountry()
    {
        String country;
        try {
            if (getAndroidSDKVersion() >= Build.VERSION_CODES.N) {
                country = LocaleList.getDefault().get(0).getISO3Country();
            } else {
                country = Locale.getDefault().getISO3Country();
            }
        }catch (Exception e){
            Log.e(TAG, "GetCountry failed");
            country = "";
        }

        return country;
    }

    /**
     * Reads the version that SetVersion stored in the MH3 preferences; it is empty until one is
     * saved.
     */
    public static String GetVersion()
    {
        SharedPreferences prefs = m_Instance.getSharedPreferences("MH3", Context.MODE_PRIVATE);

        return prefs.getString("version", "");
    }

    /**
     * commit writes synchronously, so a GetVersion right after this call sees the new value.
     */
    public static void SetVersion(String version)
    {
        SharedPreferences prefs = m_Instance.getSharedPreferences("MH3", Context.MODE_PRIVATE);
        SharedPreferences.Editor ps = prefs.edit();

        ps.putString("version", version);
        ps.commit();
    }

    /**
     * Builds the scriptError event on a new thread from the stored version and the content cut to
     * at most 999 characters; a 1500-character message keeps its first 999.
     */
    public static void TrackEventScriptThread(final String content)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String version = GetVersion();
                Map<String, Object> map = new HashMap<>();
                map.put("version", version);

                int k = content.length();
                k = k > 999 ? 999 : k;

                map.put("value", content.substring(0, k));
                m_Instance.trackEventMap("scriptError", map);
            }
        }).start();
    }

    public static void TrackEventStr(String eventID, String eventStr, String eventContent)
    {
        m_Instance.trackEventStr(eventID, eventStr, eventContent);
    }

    /**
     * Calls the static TrackEventStr on a fresh thread for each event, so events can be reported
     * out of call order.
     */
    public static void TrackEventStrThread(final String eventID, final String eventStr, final String eventContent)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, " TrackEventStrThread: " + eventID + " = " + eventStr);
                m_Instance.TrackEventStr(eventID, eventStr, eventContent);
            }
        }).start();
    }

    /**
     * time is in seconds. It is widened to long before the multiply by 1000, because int
     * arithmetic would overflow: 3,000,000 s is 3,000,000,000 ms, above the int maximum of
     * 2,147,483,647.
     */
    public static void CalibrateTimeTA(final int time)
    {
        m_Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long calibrateTime = time;
                calibrateTime *= 1000;
                m_Instance.calibrateTimeTA(calibrateTime);
            }
        });
    }

    public static void ClearTASuperProperties()
    {
        m_Instance.clearTASuperProperties();
    }

    public static void SetTASuperProperties(String json)
    {
        m_Instance.setTASuperProperties(json);
    }

    /**
     * Empty until onCreate reads the distinct id from the analytics SDK.
     */
    public static String GetTADistinctID()
    {
        return m_Instance.distinctId;
    }

    /**
     * Registration, login, track and the three user-property entry points below all queue their
     * work with runOnUiThread and return before it runs.
     */
    public static void TrackTARegistration(final String id)
    {
        m_Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_Instance.trackTARegistration(id);
            }
        });
    }

    public static void TrackTALogin(final String id)
    {
        m_Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_Instance.trackTALogin(id);
            }
        });

    }

    public static void TrackTA(final String eventID, final String eventString)
    {
        m_Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_Instance.trackTA(eventID, eventString);
            }
        });
    }

    public static void UserSetTA(final String json)
    {
        m_Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_Instance.userSetTA(json);
            }
        });
    }

    public static void UserAddTA(final String json)
    {
        m_Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_Instance.userAddTA(json);
            }
        });
    }

    public static void UserSetOnceTA(final String json)
    {
        m_Instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_Instance.userSetOnceTA(json);
            }
        });
    }

    //package
    public static String GetPackageName()
    {
        return m_Instance.getPackageName();
    }

    public static void GoToGooglePlay()
    {
        m_Instance.gotoGooglePlay();
    }


    /**
     * Returns the manifest versionName, or an empty string if the package lookup fails.
     */
    public static String GetVersionName() {
        String value = "";
        try {
            PackageManager pm = m_Instance.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(m_Instance.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (packageInfo != null) {
                value = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return value;
    }

    /**
     * Reads the legacy int versionCode and returns 0 if the lookup fails.
     */
    public static int GetVersionCode() {
        int value = 0;
        try {
            PackageManager pm = m_Instance.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(m_Instance.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            Log.d(TAG, "package info: " + packageInfo);
            if (packageInfo != null) {
                value = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return value;
    }

    //获取当前WiFi连接的IP地址
    public static String getLocalIpAddress(Context context) {
        // Any failure, such as a null WifiManager, returns a message text instead of an address,
        // so callers cannot assume a dotted form.
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            // getIpAddress holds the address as an int with the first octet in the low byte;
            // int2ip unpacks it.
            return int2ip(info.getIpAddress());

        } catch (Exception ex) {
            return " get IP error!! WIFI or InterNet both gone !\n" + ex.getMessage();
        }
    }

    //读取本进程的 "Max open files" 限制，失败时返回0
    public static int getMaxOpenFiles() {
        // Example line: "Max open files 1024 4096 files". Stripping both labels leaves 1024 and
        // 4096 separated by spaces, and the first non-empty token, 1024 from the soft limit
        // column, is returned.
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/limits", "r");
            String readLine;
            while ((readLine = randomAccessFile.readLine()) != null) {
                if (readLine.contains("Max open files")) {
                    String[] split = readLine.replace("Max open files", "").replace("files", "").trim().split(" ");
                    for (String str : split) {
                        if (!TextUtils.isEmpty(str)) {
                            // The file is closed and set to null before returning, so the finally
                            // block does not close it a second time.
                            randomAccessFile.close();
                            randomAccessFile = null;
                            // A non-numeric token such as unlimited throws NumberFormatException,
                            // which is caught below, giving 0.
                            return Integer.parseInt(str);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException eIO) {
                    eIO.printStackTrace();
                }
            }
        }
        return 0;
    }

    public static int getFdCount() {
        // Counts the entries in this process's fd directory, one per open descriptor; listFiles
        // returns null when the directory cannot be read, and the method then returns 0.
        File[] listFiles = new File("/proc/" + android.os.Process.myPid() + "/fd").listFiles();
        if (listFiles == null) {
            return 0;
        }
        return listFiles.length;
    }

    public static int getAndroidSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Takes the low byte as the first octet: 0x0100A8C0 gives 192.168.0.1. Each & 255 mask removes
     * the sign bits that >> copies in when the top bit is set.
     */
    public static String int2ip(int i) {
        StringBuilder sb = new StringBuilder();
        sb.append(i & 255).append(".");
        sb.append((i >> 8) & 255).append(".");
        sb.append((i >> 16) & 255).append(".");
        sb.append((i >> 24) & 255);
        return sb.toString();
    }

    /**
     * Logs a Base64 SHA-1 digest of each signing certificate; "SHA" is the MessageDigest name for
     * SHA-1.
     */
    private void printKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "KeyHash: " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "KeyHash: " + e.toString());
        }
    }

    public void trackLogin()
    {
    }

    public void trackEvent(String eventId, int value, String label)
    {
    }

    /**
     * Empty json does nothing. Otherwise the app id is looked up from the ta_app_id string
     * resource on every call, and the parsed object goes to setSuperProperties; invalid JSON is
     * printed and dropped.
     */
    public void setTASuperProperties(String json)
    {
        try {
            if (json.isEmpty()) {
                return;
            }

            int id = getResources().getIdentifier("ta_app_id", "string", getPackageName());
            String taAppID = getResources().getString(id);
            JSONObject properties = new JSONObject(json);

            ThinkingAnalyticsSDK taInstance = ThinkingAnalyticsSDK.sharedInstance(this, taAppID);
            taInstance.setSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void calibrateTimeTA(long time)
    {
        ThinkingAnalyticsSDK.calibrateTime(time);
    }

    public void clearTASuperProperties()
    {
        int id = getResources().getIdentifier("ta_app_id", "string", getPackageName());
        String taAppID = getResources().getString(id);

        ThinkingAnalyticsSDK taInstance = ThinkingAnalyticsSDK.sharedInstance(this, taAppID);
        taInstance.clearSuperProperties();

    }

    public void setFirebaseLog(String log, Boolean req) {

    }

    public void setFirebaseCustomKey(String key, String value) {

    }

    public void trackEventStr(String strKey, String strValue, String strType)
    {

    }

    public void trackEventMap(String eventName, Map<String, Object> map)
    {

    }

    public void trackTARegistration(String accountId)
    {

    }

    public void trackTALogin(String accountId)
    {
        int id = getResources().getIdentifier("ta_app_id", "string", getPackageName());
        String taAppID = getResources().getString(id);

        ThinkingAnalyticsSDK taInstance = ThinkingAnalyticsSDK.sharedInstance(this, taAppID);
        taInstance.login(accountId);
    }

    /**
     * An empty eventId sends nothing, and an empty jsonStr sends the event with null properties
     * instead of being parsed.
     */
    public void trackTA(String eventId, String jsonStr)
    {
        try {
            if (eventId.isEmpty()) {
                return;
            }

            int id = getResources().getIdentifier("ta_app_id", "string", getPackageName());
            String taAppID = getResources().getString(id);

            ThinkingAnalyticsSDK taInstance = ThinkingAnalyticsSDK.sharedInstance(this, taAppID);
            JSONObject properties = null;
            if (!jsonStr.isEmpty()) {
                properties = new JSONObject(jsonStr);
            }

            taInstance.track(eventId, properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * userSetTA, userAddTA and userSetOnceTA share one pattern: empty input is ignored, the object
     * is parsed, and the instance is fetched by app id; a JSON error is only printed.
     */
    public void userSetTA(String jsonStr)
    {
        try {
            if (jsonStr.isEmpty()) {
                return;
            }

            Log.d(TAG, "userSetTA: " + jsonStr);

            int id = getResources().getIdentifier("ta_app_id", "string", getPackageName());
            String taAppID = getResources().getString(id);

            ThinkingAnalyticsSDK taInstance = ThinkingAnalyticsSDK.sharedInstance(this, taAppID);
            JSONObject properties = new JSONObject(jsonStr);

            taInstance.user_set(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void userAddTA(String jsonStr)
    {
        try {
            if (jsonStr.isEmpty()) {
                return;
            }

            int id = getResources().getIdentifier("ta_app_id", "string", getPackageName());
            String taAppID = getResources().getString(id);

            ThinkingAnalyticsSDK taInstance = ThinkingAnalyticsSDK.sharedInstance(this, taAppID);
            JSONObject properties = new JSONObject(jsonStr);

            taInstance.user_add(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void userSetOnceTA(String jsonStr)
    {
        try {
            if (jsonStr.isEmpty()) {
                return;
            }

            int id = getResources().getIdentifier("ta_app_id", "string", getPackageName());
            String taAppID = getResources().getString(id);

            ThinkingAnalyticsSDK taInstance = ThinkingAnalyticsSDK.sharedInstance(this, taAppID);
            JSONObject properties = new JSONObject(jsonStr);

            taInstance.user_setOnce(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCustomerUserId(String uid) {
        Log.d(TAG, "setCustomerUserId: " + uid);
        accountId = uid;
    }

    /**
     * Runs on the caller's thread and needs the m_TalsaRenSDK that is created at the end of
     * onCreate.
     */
    public void onPurchase(int amount)
    {
        Log.d(TAG, "on purchase amount: " + amount);
        m_TalsaRenSDK.OnPurchase(amount);
    }

    /**
     * roleId is cached in playId and serverId in serverId for showAd, then the whole object goes
     * to SyncGameInfo. org.json getString throws for a missing key, so input without roleId or
     * serverId lands in the catch and SyncGameInfo is not called.
     */
    public void onSyncPlayerInfo(String jsonStr)
    {
        Log.d(TAG, "on sync player info type: " + jsonStr);
        try {
            if (jsonStr.isEmpty()) {
                return;
            }
            JSONObject json = new JSONObject(jsonStr);
            if (json.getString("roleId") != null) {
                playId = json.getString("roleId");
            }
            if (json.getString("serverId") != null) {
                serverId = json.getString("serverId");
            }
            m_TalsaRenSDK.SyncGameInfo(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void queryProductList(String listProduct)
    {
    }

    public void unusualLoginGoogle() {
        // evalString must run on the thread that owns the script engine, so the call is posted
        // with runOnGLThread.
        m_Instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("g_HttpMgr.CloseWaitLogin();");
            }
        });
    }

    public void ReLoginGoogle(final String id, final String un) {
        m_Instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // arguments are quoted as string literals so they cannot alter the script
                Cocos2dxJavascriptJavaBridge.evalString("g_HttpMgr.ReLoginGoogle(" + JSONObject.quote(id) + "," + JSONObject.quote(un) + ");");
            }
        });
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 surface with no alpha channel, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        trackEventStr("exitgame", "exitgame", "exitgame");
        super.onDestroy();
        // The exit event is tracked before teardown. ZgActivity.onDestroy runs only for the task
        // root, which matches onCreate skipping ZgActivity.onCreate in other instances.
        if (!isTaskRoot()) {
            return;
        }

        ZgActivity.onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZgActivity.onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZgActivity.onPause(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ZgActivity.onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ZgActivity.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ZgActivity.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ZgActivity.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "on key down active");
        // Any key press, not only back, queues a SyncLogOut call to the script on the GL thread;
        // whether the key is consumed is decided by ZgActivity.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("g_HttpMgr.SyncLogOut();");
            }
        });
        return ZgActivity.onKeyDown(this, keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ZgActivity.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackEventStr("foreground", "foreground", "foreground");
        ZgActivity.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        Log.d(TAG, "onActivityResult requestCode " + requestCode + ", responseCode=" + responseCode + ", intent=" + intent);
        // Results for every request code are forwarded to ZgActivity.
        ZgActivity.onActivityResult(this, requestCode, responseCode, intent);
        Log.d(TAG,"onActivityResult(" + requestCode + "," + responseCode + "," + intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An instance that is not the task root leaves here without setting m_Instance or starting
        // any SDK.
        if (!isTaskRoot()) {
            return;
        }
        mActivityCreateDate = new Date();
        printKeyHash();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final Intent intent = getIntent();
        final int intentFlags = intent.getFlags();
        // When the activity is launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT, it finishes before
        // m_Instance or any SDK is set up.
        if ((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        m_Instance = this;

        String ver = GetVersion();
        Log.d("tapdb", ver);

        // getIdentifier returns 0 for an absent resource and getString then throws, so the
        // webclient_id, ta_server_url and ta_app_id strings must exist in the resources.
        String webclient_id = getResources().getString(getResources().getIdentifier("webclient_id", "string", getPackageName()));
        Log.d(TAG, "webclientId: " + webclient_id);

        // Has the analytics SDK calibrate its event clock against an NTP server.
        ThinkingAnalyticsSDK.calibrateTimeWithNtp("time.google.com"); //时间校准

        String ta_url = getResources().getString(getResources().getIdentifier("ta_server_url", "string", getPackageName()));
        String ta_app_id = getResources().getString(getResources().getIdentifier("ta_app_id", "string", getPackageName()));
        Log.d(TAG, "ta_server_url: " + ta_url + " ta_app_id: " + ta_app_id);

        // The analytics instance is configured here with the server URL and NORMAL mode; later
        // code, including the TA methods, fetches it by app id alone.
        TDConfig config = TDConfig.getInstance(this, ta_app_id, ta_url);
        config.setMode(TDConfig.ModeEnum.NORMAL);
        ThinkingAnalyticsSDK mThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(config);
        mThinkingAnalyticsSDK.setNetworkType(ThinkingAnalyticsSDK.ThinkingdataNetworkType.NETWORKTYPE_ALL);

        // distinctId is read once here for GetTADistinctID.
        distinctId = mThinkingAnalyticsSDK.getDistinctId();
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList= new ArrayList<ThinkingAnalyticsSDK.AutoTrackEventType>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        // Enables automatic install, start, end and crash events, then flushes queued data.
        ThinkingAnalyticsSDK.sharedInstance(this, ta_app_id).enableAutoTrack(eventTypeList);

        ThinkingAnalyticsSDK.sharedInstance(this, ta_app_id).flush();

        int count = 0;
        for (String host : hosts) {
            // Each lookup thread is named after its host, and DnsLookupTask reads that name back
            // as the host to resolve.
            new Thread(new DnsLookupTask(this), host).start();
            count++;
        }
        Log.d(TAG, "DNS Lookup for " + count + " hosts");
        // trackEvent receives the number of threads started, not the number of hosts resolved.
        trackEvent("dns_lookup", count, "hosts");

        ZgSdk.setStatusBarTranslucent(getWindow());

        ZgActivity.onCreate(this, savedInstanceState);

        // Both SDK wrappers are built only after ZgActivity.onCreate. Until then m_TalsaRenSDK and
        // m_ZgAdsSDK are null, and static calls that reach them would throw.
        m_TalsaRenSDK = new TalsaRenSDK(this);
        m_ZgAdsSDK = new ZgAdsSDK(this);
        ZgSdk.reportEvent("game.oncrerate", "游戏启动");
    }

    @Override
    protected void onStart() {
        super.onStart();
        ZgActivity.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ZgActivity.onRestart(this);
    }

    @Override
    protected void onStop() {
        trackEventStr("background", "background", "background");
        super.onStop();
        ZgActivity.onStop(this);

    }

    //handle login
    private void handleSignin() {
        Log.d(TAG, "handle sign in");
        m_TalsaRenSDK.login(null);
    }

    private void handleReSignin() {
    }

    private void handleSwitchAccount() {
        Log.d(TAG, "handle swtich account");
        m_TalsaRenSDK.SwitchAccount();
    }

    private void handleOpenPrivacy() {
        Log.d(TAG, "handle privacy policy");
        m_TalsaRenSDK.OpenPrivay();
    }

    private void handleOpenUserAgreement() {
        Log.d(TAG, "handle user agreement");
        m_TalsaRenSDK.OpenUserAgreement();
    }

    /**
     * Parses the pay JSON and hands the object to ShowPay; a parse failure is printed and no pay
     * flow starts.
     */
    private void handlePay(String json) {
        try {
            Log.d(TAG, "pay: " + json);
            JSONObject payData = new JSONObject(json);
            m_TalsaRenSDK.ShowPay(payData);
        }catch(JSONException exception){
            exception.printStackTrace();
        }
    }

    public String parseHostGetIPAddress(String hostName) {
        String IPAddress = null;
        try {
            InetAddress[] addrs = InetAddress.getAllByName(hostName);
            if (addrs != null && addrs.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < addrs.length; i++) {
                    sb.append(addrs[i].getHostAddress());
                    sb.append(",");
                }
                IPAddress = sb.toString();
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }

        return IPAddress;
    }

    /**
     * Uses the same trailing-comma join: {"a","b"} gives "a,b,".
     */
    public String listToString(String[] array) {
        StringBuilder sb = new StringBuilder();
        for(int i=0;i< array.length;i++){
            sb.append(array[i].toString());
            sb.append(",");
        }
        return  sb.toString();
    }

    /**
     * Collects process, heap and system memory figures and divides byte counts by 1024*1024 to get
     * whole MiB, so 1,500,000,000 bytes becomes 1430M. Debug.getPss already reports KiB and is
     * divided by 1024 only. The text is logged unless onlyDumpToString is true and is returned
     * either way.
     */
    public String dumpMemInfo(boolean onlyDumpToString)
    {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);


        Runtime rt = Runtime.getRuntime();
        String tag = "\n";
        String content = "";
        content += "ActivityCrateDate: " + mActivityCreateDate.toString() + tag;
        content += "CurrentDate: " + new Date().toString() + tag;
        content += "MaxOpenFiles: " + Long.toString(getMaxOpenFiles()) + tag;
        content += "FdCount: " + Long.toString(getFdCount()) + tag;
        content += "Runtime.MaxMemory: " + Long.toString(rt.maxMemory() / (1024 * 1024)) + "M" + tag;
        content += "Runtime.TotalMemory: " + Long.toString(rt.totalMemory() / (1024 * 1024)) + "M" + tag;
        content += "Runtime.FreeMemory: " + Long.toString(rt.freeMemory() / (1024 * 1024)) + "M" + tag;
        content += "MemoryClass: " + Long.toString(activityManager.getMemoryClass()) + "M" + tag;
        content += "LargeMemoryClass: " + Long.toString(activityManager.getLargeMemoryClass()) + "M" + tag;
        content += "MemoryInfo.TotalMem: " + Long.toString(memInfo.totalMem / (1024 * 1024)) + "M" + tag;
        content += "MemoryInfo.AvailMem: " + Long.toString(memInfo.availMem / (1024 * 1024)) + "M" + tag;
        content += "MemoryInfo.LowMemory: " + memInfo.lowMemory + "" + tag;
        content += "MemoryInfo.Threshold: " + Long.toString(memInfo.threshold / (1024 * 1024)) + "M" + tag;
        content += "NativeHeapSize: " + Long.toString(Debug.getNativeHeapSize() / (1024 * 1024)) + "M" + tag;
        content += "NativeHeapAllocatedSize: " + Long.toString(Debug.getNativeHeapAllocatedSize() / (1024 * 1024)) + "M" + tag;
        content += "NativeHeapFreeSize: " + Long.toString(Debug.getNativeHeapFreeSize() / (1024 * 1024)) + "M" + tag;
        content += "PSS: " + Long.toString(Debug.getPss() / 1024) + "M" + tag;
        content += "ActiveThread: " + Long.toString(Thread.activeCount()) + "" + tag;
        if(!onlyDumpToString)
        {
            Log.i("DumpMemInfo", tag + content);
        }

        return content;
    }

    /**
     * Tries the market: URI first and then the store web page; each intent starts only if some
     * activity resolves it, so when neither resolves nothing opens.
     */
    public void gotoGooglePlay() {
        String pkg = getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String marketUrl = "market://details?id=" + pkg;
            intent.setData(Uri.parse(marketUrl));
            Log.d(TAG, marketUrl);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Intent scoreIntent = new Intent(Intent.ACTION_VIEW);
                String googleUrl = "https://play.google.com/store/apps/details?id=" + pkg;
                scoreIntent.setData(Uri.parse(googleUrl));
                if (scoreIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(scoreIntent);
                }
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "GoogleMarket Intent not found");
        }
    }
}
