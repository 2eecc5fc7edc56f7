/*
 * Carries a channel's login result from ZgChannel to ZgSdk.gameLogin.
 */
package com.talsaren.sdk.entity;

import org.json.JSONObject;

/**
 * A channel's login result: status 0 means the channel signed the user in, and data holds what
 * the SDK server needs to check that login.
 */
public final class LoginInfo {

    /**
     * Starts at -1, so a LoginInfo that nobody filled counts as failed.
     */
    private int status = -1;//渠道登录状态 0成功
    /**
     * Each key becomes one form field of the SDK login request.
     */
    private JSONObject data = new JSONObject();//渠道登录数据

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
