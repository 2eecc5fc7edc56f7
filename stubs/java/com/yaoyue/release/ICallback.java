/*
 * Stand-in for the gamefan channel SDK (com.yaoyue.release), a sign-in and billing service that
 * can't be had here: the answers YYReleaseSDK gives to the game.
 */
package com.yaoyue.release;

import com.yaoyue.release.model.UserInfoModel;

public interface ICallback {
    void initSuccess();

    void loginSuccess(UserInfoModel userInfoModel);

    void logoutSuccess();

    void paySuccess(String orderId);

    void setGameInfoSuccess(String loginTime);

    void exitSuccess();

    void createRoleSuccess();

    /**
     * type: 1 init, 2 login, 3 pay, 4 create role, 5 role update.
     */
    void onError(int type, String msg);
}
