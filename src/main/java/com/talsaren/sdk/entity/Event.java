/*
 * Plain data for one reported event: ZgSdk.reportEvent sets the key and name, EventReportUtils
 * sends it, and every other field keeps its default.
 */
package com.talsaren.sdk.entity;

import java.util.Date;

/**
 * 上报事件
 */
public final class Event {

    private String roleID = "";//角色id
    private String serverID = "";//区服id
    private String eventKey = "";//事件key
    private String eventName = "";//事件名称
    /**
     * This class has no setter for it, so it stays 0.
     */
    private int eventValueInt;//事件数值
    private String eventValueStr = "";//事件文本
    /**
     * Taken when the Event is built, not when it is sent.
     */
    private Date eventTime = new Date();//事件时间

    public String getRoleID() {
        return roleID;
    }

    public String getServerID() {
        return serverID;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public int getEventValueInt() {
        return eventValueInt;
    }

    public String getEventValueStr() {
        return eventValueStr;
    }

    public Date getEventTime() {
        return eventTime;
    }
}
