/*
 * The login result that ZgSdk.gameLogin fills field by field from the server's "data" object and
 * keeps as ZgSdk.userInfo.
 */
package com.talsaren.sdk.entity;

/**
 * The signed-in user as the SDK server answered the login. status 0 means signed in; a new
 * UserInfo starts signed out with uid 0.
 */
public final class UserInfo {

    /**
     * gameLogin sets this to 0 last, after every other field has parsed.
     */
    private int status = -1;//登录状态 0成功
    /**
     * Sent as uid with purchases; 0 here means no signed-in user.
     */
    private int uid;//用户id
    private String uname = "";//用户名
    private String token = "";//登录令牌
    private int gid;//游戏id

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }
}
