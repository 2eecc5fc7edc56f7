/*
 * Carries the details of one in-game purchase as plain properties: the goods, the player and
 * server, the order ID and the pass-through and extension fields. None of the fields has an
 * initializer, so unset strings are null and amount is 0. toString turns all twelve fields into a
 * query-string fragment of key=value pairs.
 */
package com.talsaren.sdk.entity;

public final class PurchaseInfo {

    private String goodsName;//商品名称
    private String goodsId;//商品id
    private String level;//玩家等级
    private String vipLevel;//玩家vip等级
    private int amount;//购买数量
    private String playerId;//玩家id
    private String playerName;//玩家名
    private String serverId;//玩家所在服务器id
    private String serverName;//玩家所在服务器名
    private String orderId;//订单ID
    private String callback;//厂商透传字段
    private String ext;//扩展字段

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String data) {
        goodsName = data;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String data) {
        goodsId = data;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int data) {
        amount = data;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String data) {
        playerId = data;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String data) {
        playerName = data;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String data) {
        serverId = data;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String data) {
        callback = data;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // Each pair starts with "&", so the result can be appended after an existing parameter.
        // Values are inserted as they stand, so a null field appears as the text null. For
        // example, amount 2 with only goodsId "g1" set gives
        // "&goodsName=null&goodsId=g1&level=null&vipLevel=null&amount=2&...". Callback is written
        // before orderId, not in field order.
        return "&goodsName=" + goodsName + "&goodsId=" + goodsId +
                "&level=" + level + "&vipLevel=" + vipLevel + "&amount=" + amount +
                "&playerId=" + playerId + "&playerName=" + playerName +
                "&serverId=" + serverId + "&serverName=" + serverName + "&callback=" + callback + "&orderId=" + orderId +
                "&ext=" + ext;
    }
}
