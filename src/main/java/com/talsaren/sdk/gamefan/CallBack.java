/*
 * Receives the channel SDK's result callbacks and turns them into SDK state and listener calls.
 * Initialisation and login set flags and the user model as static fields on Init. Login and logout
 * are forwarded to listeners that Init holds. Payment, game-info and role results are only logged.
 */
package com.talsaren.sdk.gamefan;

import com.yaoyue.release.ICallback;
import com.yaoyue.release.model.UserInfoModel;
import com.talsaren.sdk.entity.LoginInfo;
import com.talsaren.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CallBack implements ICallback {
    @Override
    public void initSuccess() {
        Init.init_suc = true ;
        LogUtil.i("初始化成功");
    }

    @Override
    public void loginSuccess(UserInfoModel userInfoModel) {
        // The flag and userInfo are set before the listener check, so they are stored even when no
        // login listener is registered.
        Init.loging_suc = true ;
        LogUtil.i("登陆成功,  sessionId = " + userInfoModel.sessionId);
        Init.userInfo = userInfoModel ;
        LoginInfo loginInfo = new LoginInfo();
        // Status 0 marks success; data carries sessionId, platformId (taken from pid) and appId.
        loginInfo.setStatus(0);
        JSONObject data = new JSONObject();
        try {
            data.put("sessionId",userInfoModel.sessionId);
            data.put("platformId",userInfoModel.pid);
            data.put("appId",userInfoModel.appId);
        }catch (JSONException e){
            // A failed put is only logged, so the listener still gets the entries added before it.
            LogUtil.e(e.getMessage());
        }
        loginInfo.setData(data);
        if (Init.loginCallbackListener != null) {
            Init.loginCallbackListener.callback(loginInfo);
        }
    }

    @Override
    public void logoutSuccess() {
        LogUtil.i("登出成功");
        if (Init.logoutCallbackListener != null) {
            Init.logoutCallbackListener.callback();
        }
    }

    @Override
    public void paySuccess(String orderId) {
        LogUtil.i("支付成功 orderId = " + orderId);
    }

    @Override
    public void setGameInfoSuccess(String loginTime) {
        LogUtil.i("调用进入游戏 setGameInfo Success  loginTime =" + loginTime);
    }

    @Override
    public void exitSuccess() {
        // Ends this app's own process at once when the channel confirms exit.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void createRoleSuccess() {
        LogUtil.i("创建角色成功");
    }

    @Override
    public void onError(int type, String msg) {
        // Types 1 to 5 name the failed step (init, login, pay, role create, role update); any
        // other type logs its raw code.
        switch (type){
            case 1 :
                LogUtil.e("初始化失败 "+msg);
                break;
            case 2 :
                LogUtil.e("登陆失败 "+msg);
                break;
            case 3 :
                LogUtil.e("支付失败 "+msg);
                break;
            case 4 :
                LogUtil.e("创建角色失败 "+msg);
                break;
            case 5 :
                LogUtil.e("更新角色信息失败 "+msg);
                break;
            default:
                LogUtil.e("onError type = " + type + "  , message = " + msg);
        }
    }
}
