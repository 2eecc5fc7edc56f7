/*
 * Holds the SDK's runtime configuration and device details in one mutable bean, which the privacy
 * dialog reads through ZgSdk.infoBean for the screen orientation. The constructor gives every
 * string field a non-null default and leaves only the display metrics unset until setMetrics runs.
 * setSdkUrl(Context) replaces the default endpoint with the "baseUrl" value from the
 * zg_config.json asset, which getJson reads. getEventID and getPreEventID share the preEventID
 * field, so each new event ID becomes the one that later reads return.
 */
package com.talsaren.sdk.entity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import org.json.JSONObject;

public final class InfoBean {

    /**
     * SDK参数
     **/
    private String sdkUrl;
    private String postData;
    private String reportUrl;
    /**
     * Starts as ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED; the privacy dialog treats any value
     * other than Configuration.ORIENTATION_LANDSCAPE as the non-landscape layout.
     */
    private int ori;
    private DisplayMetrics metrics;
    private String imeiId;
    private String agent;
    private String androidId;
    private String appVersionName;
    private int appVersionCode;
    private String osSystem;
    private String model;
    private String manufacturer;
    private String network;
    private String gameVersion;//游戏版本
    private String sessionID;//session
    private String preEventID;//上次事件ID

    public String getCookieStr() {
        return cookieStr;
    }

    public void setCookieStr(String cookieStr) {
        this.cookieStr = cookieStr;
    }

    private String cookieStr;
    private int phoneType;

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * These defaults stop the string getters from returning null before any setter runs: phoneType
     * starts at -1, appVersionCode at 1 and gameVersion at "default", while metrics is left null.
     */
    public InfoBean() {
        sdkUrl = "https://sdk.example/";
        reportUrl = "https://report.example/";
        postData = "";
        ori = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        imeiId = "";
        agent = "";
        androidId = "";
        cookieStr = "";
        phoneType = -1;
        appVersionCode = 1;
        appVersionName = "";
        osSystem = "";
        model = "";
        manufacturer = "";
        network = "";
        gameVersion = "default";
        sessionID = "";
        preEventID = "";
    }

    public String getSdkUrl() {
        return sdkUrl;
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String data) {
        postData = data;
    }

    public int getOri() {
        return ori;
    }

    public void setOri(int data) {
        ori = data;
    }

    public DisplayMetrics getMetrics() {
        return metrics;
    }

    public void setMetrics(DisplayMetrics data) {
        metrics = data;
    }

    public String getImeiId() {
        return imeiId;
    }

    public void setImeiId(String data) {
        imeiId = data;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String data) {
        agent = data;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String data) {
        androidId = data;
    }

    /**
     * Any failure leaves sdkUrl unchanged. A missing or unreadable asset makes getJson return an
     * empty string, the JSONObject constructor rejects it, and the catch here swallows that
     * exception. An absent key makes optString return an empty string, and the isEmpty check skips
     * it.
     */
    public void setSdkUrl(Context mContext) {
        try {
            JSONObject jsonObject = new JSONObject(getJson(mContext));
            String baseUrl = jsonObject.optString("baseUrl");
            if (!TextUtils.isEmpty(baseUrl)) {
                sdkUrl = baseUrl;
            }
        } catch (Exception e) {
        }
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String url) {
        reportUrl = url;
    }

    /**
     * Joins the asset's lines with their line breaks dropped, which JSON parsing tolerates. On an
     * IOException it prints the stack trace and returns whatever was read so far, which may be an
     * empty string.
     */
    private String getJson(Context mContext) {

        StringBuilder sb = new StringBuilder();
        AssetManager assetManager = mContext.getAssets();
        try (InputStream inputStream = assetManager.open("zg_config.json")) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * Makes a fresh random UUID on every call and stores it in preEventID before returning it, so
     * two calls give two different IDs and the second replaces the first.
     */
    public String getEventID(){
        UUID uuid = UUID.randomUUID();
        preEventID = uuid.toString();
        return preEventID;
    } // 事件 ID

    /**
     * Returns the ID from the latest getEventID call, or the constructor's empty string if no ID
     * has been made yet.
     */
    public String getPreEventID(){
        return preEventID;
    } //上次事件ID


    @Override
    public String toString() {
        // Debug text covering most fields; gameVersion, sessionID and preEventID are not included.
        return "InfoBean{" +
                "sdkUrl='" + sdkUrl + '\'' +
                ", postData='" + postData + '\'' +
                ", ori=" + ori +
                ", metrics=" + metrics +
                ", imeiId='" + imeiId + '\'' +
                ", agent='" + agent + '\'' +
                ", androidId='" + androidId + '\'' +
                ", appVersionName='" + appVersionName + '\'' +
                ", appVersionCode=" + appVersionCode + '\'' +
                ", osSystem='" + osSystem + '\'' +
                ", model='" + model + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", network='" + network + '\'' +
                ", cookieStr='" + cookieStr + '\'' +
                ", phoneType=" + phoneType +
                '}';
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getOsSystem() {
        return osSystem;
    }

    public void setOsSystem(String osSystem) {
        this.osSystem = osSystem;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

}
