/*
 * Bridges the Cocos2d-x game to the ZgSdk account and payment SDK. Game-facing methods turn JSON
 * objects from the game into SDK entities (PurchaseInfo, ReportingLogInfo) and pass them to ZgSdk.
 * Login results and logouts go back to the game as g_HttpMgr script calls, evaluated on the GL
 * thread through runOnGLThread. m_IsLogin mirrors the session: a successful login sets it, and a
 * failed login, logout, account deletion or the SDK's logout listener clears it. The logout
 * listener is registered in the constructor.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.view.View;

import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.entity.PurchaseInfo;
import com.talsaren.sdk.entity.ReportingLogInfo;
import com.talsaren.sdk.entity.UserInfo;
import com.talsaren.sdk.listener.LogoutListener;
import com.talsaren.sdk.listener.UserListener;
import com.talsaren.sdk.utils.LogUtil;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenSDK {
    /**
     * Login state as last reported by SDK callbacks or cleared locally; read by IsUserLogin.
     */
    private boolean m_IsLogin = false;
    private final static String TAG = "MH3 [MHA SDK]";

    public AppActivity mActivity;
    public TalsaRenSDK(AppActivity  activity)
    {
        this.mActivity = activity;

        initSDK();
    }
    private void initSDK()
    {
        // Handles logouts started on the SDK side: the flag is cleared and the game is told to
        // drop its session. The script runs on the GL thread because Cocos2d-x script evaluation
        // belongs there.
        ZgSdk.setAppLogoutListener(mActivity,AppActivity.GetVersion(), new LogoutListener() {

            @Override
            public void callback() {
                Log.d(TAG, "MHA Log out listener" );
                m_IsLogin = false;

                mActivity.runOnGLThread(new Runnable(){
                    @Override
                    public void run(){
                        Cocos2dxJavascriptJavaBridge.evalString("g_HttpMgr.LogOut();");
                    }
                });
            }
        });
    }

    /**
     * Switching account is a logout whose completion callback opens login again.
     */
    public void SwitchAccount()
    {
        logout(null);
    }

    public boolean IsUserLogin()
    {
        return  m_IsLogin;
    }

    public void OnPurchase(int amount)
    {
        Log.d(TAG, "MAH sync purchase amount: " + amount );

        ZgSdk.onPurchase(mActivity, Math.round(amount/100));
    }

    public void ShowPay(JSONObject jsonObj)
    {
        try {
            // getString throws JSONException when a key is missing; the catch then only prints it
            // and no purchase is started.
            Log.d(TAG, " show MHA pay <<<<<< " + jsonObj + " goods name: " + jsonObj.getString("goodsName") );
            PurchaseInfo purchaseInfo = new PurchaseInfo();
            // Spaces are stripped from the goods name: "Gold Pack" becomes "GoldPack".
            purchaseInfo.setGoodsName(jsonObj.getString("goodsName").replace(" ", ""));       //商品名称
            purchaseInfo.setGoodsId(jsonObj.getString("goodsId"));     //商品ID
            purchaseInfo.setCallback("");    //游戏支付回调地址
            purchaseInfo.setPlayerId(jsonObj.getString("roleId"));     //玩家ID
            String roleName = jsonObj.getString("roleName");
            // Only one leading '#' is removed: "#Hero" becomes "Hero" and "##Hero" becomes
            // "#Hero".
            roleName = roleName.startsWith("#") ? roleName.substring(1) : roleName;
            purchaseInfo.setPlayerName(roleName);   //玩家昵称
            double amount = jsonObj.getDouble("price");
            // The price is rounded to the nearest int: 6.5 gives 7 and 6.4 gives 6.
            int nAmount = (int)Math.round(amount);
            purchaseInfo.setAmount(nAmount);     //订单金额

            purchaseInfo.setServerId(jsonObj.getString("serverId"));       //服务器id
            purchaseInfo.setServerName(jsonObj.getString("serverName"));     //服务器名称
            purchaseInfo.setLevel(jsonObj.getString("level"));          //游戏角色等级
            purchaseInfo.setVipLevel(jsonObj.getString("vip"));        // vip等级,没有可为空

            purchaseInfo.setOrderId(jsonObj.getString("cpOrderId"));     //CP订单号
            // cpOrderId is sent both as the order id and as the callback info, replacing the empty
            // callback set earlier.
            purchaseInfo.setCallback(jsonObj.getString("cpOrderId")); //cp回调信息

            Log.d(TAG, " 开始支付 <<<<<< " + purchaseInfo );
            ZgSdk.gamePurchase(mActivity, purchaseInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void OpenPrivay()
    {
        Log.d(TAG, "try to open privacy view <<<<<< " );
        ZgSdk.showPrivacyPrivacypolicy();
    }

    public void OpenUserAgreement()
    {
        Log.d(TAG, "try to open user agreement <<<<<< " );
        ZgSdk.showPrivacyUseragreement();
    }

    public void DeleteAccount()
    {
        Log.d(TAG, "log off by HuaWei Channel <<<<<< " );
        // The flag is cleared before logoff so IsUserLogin reports logged out at once.
        m_IsLogin  = false;
        ZgSdk.logoff(mActivity);
    }

/**
 * 角色信息接口
 * @param jsonObj 角色信息
 */
    public void SyncGameInfo(JSONObject jsonObj)
    {
        try {

            ReportingLogInfo roleInfo = new ReportingLogInfo();

            // Every key is required; one missing or mistyped key throws, and the report is
            // skipped.
            roleInfo.setType(jsonObj.getInt("type"));
            roleInfo.setPlayerId(jsonObj.getString("roleId"));
            roleInfo.setPlayerName(jsonObj.getString("roleName"));
            roleInfo.setPlayerTime(jsonObj.getLong("playerTime"));
            roleInfo.setServerId(jsonObj.getString("serverId"));
            roleInfo.setServerName(jsonObj.getString("serverName"));
            roleInfo.setLevel(jsonObj.getString("roleLevel"));
            roleInfo.setVipLevel(jsonObj.getString("vipLevel"));
            roleInfo.setPower(jsonObj.getInt("rolePower"));

            // Payment totals and online times are always sent as 0.
            roleInfo.setFirstAmount(0);//首充元
            roleInfo.setTotalAmount(0);//充值总额元
            roleInfo.setOnlineSecond(0);//当前在线时长(单位 秒)
            roleInfo.setRoleOnlieTime(0);//角色创建到现在在线时长(单位 秒
            Log.d(TAG, "sync game info: " + roleInfo);
            ZgSdk.gameLog(mActivity, roleInfo);
        }catch ( JSONException e)
        {
            e.printStackTrace();
        }
    }



    public void    login(View view)
    {
        //获取登陆用的用户的信息
        //如果userListener的callback回调方法的状态是0，即登录成功
        ZgSdk.gameLogin(mActivity, new UserListener(){
            @Override
            public void callback(final UserInfo userInfo) {

                // Status 0 is success; the values are copied into finals so the GL-thread Runnable
                // can capture them.
                if (userInfo.getStatus() == 0) {
                    m_IsLogin = true;
                    final String userName=userInfo.getUname();
                    final int uid=userInfo.getUid();
                    final int gameId = userInfo.getGid();//游戏ID
                    final String token=userInfo.getToken();
                    LogUtil.i("登录成功, userName:" + userName + ", gameId:" + gameId + ",uid:"+uid);
                    mActivity.runOnGLThread(new Runnable(){
                               @Override
                              public void run(){
                                   // Token and user name are escaped as JavaScript string literals
                                   // by JSONObject.quote. uid and gameId are ints wrapped in plain
                                   // quotes, so uid 42 becomes "42".
                                   Cocos2dxJavascriptJavaBridge.evalString("g_HttpMgr.LoginMHA("+JSONObject.quote(token)+",\""+uid+"\","+JSONObject.quote(userName)+",\""+gameId+"\");");
                              }
                              });
                } else {
                    LogUtil.i("登录失败");
                    m_IsLogin = false;
                    mActivity.runOnGLThread(new Runnable(){
                        @Override
                        public void run(){
                            Cocos2dxJavascriptJavaBridge.evalString("g_HttpMgr.LoginMHAFailed();");
                        }
                    });
                }
            }
        });

    }

    public void logout(View view) {

        // The game is told to log out at once, before the SDK logout finishes.
        m_IsLogin = false;
                mActivity.runOnGLThread(new Runnable(){
                    @Override
                    public void run(){
                        Cocos2dxJavascriptJavaBridge.evalString("g_HttpMgr.LogOut();");
                    }
                });

                // Once the SDK logout finishes, login is called again so the player goes back to
                // the login page.
                ZgSdk.gameLogout(mActivity, new LogoutListener() {
                    @Override
                    public void callback() {

                        //去登陆页
                        login(null);
                    }
                });

    }
}
