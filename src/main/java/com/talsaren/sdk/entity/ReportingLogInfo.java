/*
 * Holds one player-activity report, chosen by the int type, with player, server and progress
 * fields plus amount and online-time counters that only some types fill in. String fields start
 * empty and numbers start at zero, so an unset field is still sent as a blank or 0 value. toString
 * writes every field as an "&key=value" query-string fragment.
 */
package com.talsaren.sdk.entity;

public final class ReportingLogInfo {

    /**
     * Defaults to 0 when setType is never called, and toString then sends type=0.
     */
    private int type;//操作类型
    private String playerId = "";  //玩家的游戏内id
    private String playerName = "";//玩家角色名
    /**
     * A long, unlike the int counters below; it stays 0 unless setPlayerTime is called.
     */
    private long playerTime = 0L; //玩家角色创建时间

    private String serverId = "";//服务器id
    private String serverName = "";//服务器名
    private String level = ""; //等级
    private String vipLevel = "";//vip等级
    private int power = 0;//战力

    //个别类型有的额外字段
    private int firstAmount;
    private int totalAmount; //累计充值金额
    private int onlineSecond;// 登陆时间
    private int roleOnlieTime;//  已创建角色玩耍时间

    public int getRoleOnlieTime() {
        return roleOnlieTime;
    }

    public void setRoleOnlieTime(int roleOnlieTime) {
        this.roleOnlieTime = roleOnlieTime;
    }

    public int getOnlineSecond() {
        return onlineSecond;
    }

    public void setOnlineSecond(int data) {
        onlineSecond = data;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setFirstAmount(int firstAmount) {
        this.firstAmount = firstAmount;
    }

    public int getFirstAmount() {
        return firstAmount;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public long getPlayerTime() {
        return playerTime;
    }

    public void setPlayerTime(long playerTime) {
        this.playerTime = playerTime;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    @Override
    public String toString() {
        // Writes all thirteen fields in a fixed order starting with type. For example, type 3 with
        // only playerId "p1" set gives "&type=3&playerId=p1&playerName=&playerTime=0&level=&...".
        // A null passed to a string setter would appear as the text null.
        return "&type=" + type +
                "&playerId=" + playerId +
                "&playerName=" + playerName +
                "&playerTime=" + playerTime +
                "&level=" + level +
                "&vipLevel=" + vipLevel +
                "&serverId=" + serverId +
                "&serverName=" + serverName +
                "&power=" + power +
                "&firstAmount=" + firstAmount +
                "&totalAmount=" + totalAmount +
                "&onlineSecond=" + onlineSecond + "&roleOnlieTime=" + roleOnlieTime;
    }
}
