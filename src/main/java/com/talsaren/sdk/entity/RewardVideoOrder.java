/*
 * Bundles the request parameters for a rewarded-video callback: player and server IDs, the game's
 * own order number, the notify address, platform identifiers and the int scene. No field has an
 * initializer, so the strings start null and scene starts at 0 until set.
 */
package com.talsaren.sdk.entity;

/**
 * 激励视频回调请求参数
 */
public class RewardVideoOrder {

    //游戏玩家ID
    private String playerId;
    //游戏流水号
    private String cpOrderId;
    //回调地址
    private String notifyUrl;
    //游戏玩家服务ID
    private String serverId;
    //平台订单号
    private String uid;
    //组装的订单号
    private String tgid;
    //组装的订单号
    private String billno;
    //激励视频场景
    private int scene;

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTgid() {
        return tgid;
    }

    public void setTgid(String tgid) {
        this.tgid = tgid;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    @Override
    public String toString() {
        // Debug text, not a request encoding. String fields are quoted and null ones print as
        // null, and billno is listed right after cpOrderId instead of in field order.
        return "RewardVideoOrder{" +
                "playerId='" + playerId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", billno='" + billno + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", serverId='" + serverId + '\'' +
                ", uid='" + uid + '\'' +
                ", tgid='" + tgid + '\'' +
                ", scene=" + scene +
                '}';
    }
}
