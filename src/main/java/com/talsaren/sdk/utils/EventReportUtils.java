/*
 * Builds a JSON analytics report from SDK-wide game, user, device and session values plus one
 * event's own fields, then POSTs it over HTTP on a background thread. The single instance comes
 * from a lazily loaded holder class and owns one single-thread executor, so reports are sent one
 * at a time in the order they were submitted. All shared ZgSdk values are read on the caller's
 * thread when sendEvent runs, not later when the request is sent. Failures while building or
 * sending are printed and swallowed, and the caller gets no result.
 */
package com.talsaren.sdk.utils;

import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.entity.Event;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Event report
 *
 */
public final class EventReportUtils {
    /**
     * Single-thread executor, so queued reports run one after another; nothing in this class shuts
     * it down.
     */
    private final ExecutorService threadPool;

    /**
     * The JVM initializes ReportHolder only on first use and does so thread-safely, so the
     * instance is created once, on the first call here.
     */
    public static EventReportUtils getInstance(){
        return ReportHolder.reportUtils;
    }
    private EventReportUtils(){
        threadPool = Executors.newSingleThreadExecutor();
    }

    // 上报数据事件
    public void sendEvent(Event event){
        // Read before the try block, so an exception thrown here reaches the caller instead of
        // being caught below.
        final int uid = ZgSdk.userInfo.getUid();
        final JSONObject json = new JSONObject();
        try{
            json.put("tgid", ZgSdk.topGameId);
            json.put("gid", ZgSdk.gameId);
            json.put("cid", ZgSdk.channelId);
            json.put("uid",uid);
            json.put("device_id",ZgSdk.infoBean.getAndroidId());
            json.put("session_id",ZgSdk.infoBean.getSessionID());
            json.put("pre_event_id",ZgSdk.infoBean.getPreEventID());
            json.put("event_id",ZgSdk.infoBean.getEventID());
            json.put("game_version",ZgSdk.infoBean.getGameVersion());
            json.put("package_version",ZgSdk.infoBean.getAppVersionName());
            // These literal values go out unchanged on every report.
            json.put("channel_version","default");
            json.put("sdk_version","1.0.0");
            json.put("game_package_type",1);
            json.put("os",1);
            json.put("os_version",ZgSdk.infoBean.getOsSystem());
            json.put("manufacturer",ZgSdk.infoBean.getManufacturer());
            json.put("model",ZgSdk.infoBean.getModel());
            json.put("network",ZgSdk.infoBean.getNetwork());

            json.put("role_id",event.getRoleID());
            json.put("server_id",event.getServerID());
            json.put("event_key",event.getEventKey());
            json.put("event_name",event.getEventName());
            json.put("event_val_int",event.getEventValueInt());
            json.put("event_val_str",event.getEventValueStr());
            // toIso8601 returns an empty string if formatting fails, so event_time may be empty.
            json.put("event_time",toIso8601(event.getEventTime()));
            if (null != threadPool) {
                // The lambda captures the finished json object, so the worker sends the values as
                // they stood at submission.
                threadPool.execute(() -> {
                    HttpURLConnection httpUrlConnection = null;
                    try {
                        // Encoded with the platform default charset.
                        byte[] data = json.toString().getBytes();
                        URL url = new URL("https://capi.report-service.example/publish/publish/public/report");
                        httpUrlConnection = (HttpURLConnection) url.openConnection();
                        httpUrlConnection.setConnectTimeout(5000);//设置连接超时时间
                        httpUrlConnection.setReadTimeout(5000);
                        httpUrlConnection.setUseCaches(false);//不使用Cache
                        httpUrlConnection.setDoOutput(true);//需要输出
                        httpUrlConnection.setDoInput(true);
                        httpUrlConnection.setRequestMethod("POST");
                        httpUrlConnection.setRequestProperty("Content-Type", "application/json");
                        httpUrlConnection.setRequestProperty("User-Agent", ZgSdk.infoBean.getAgent());
                        httpUrlConnection.addRequestProperty("Connection", "Keep-Alive");// 维持长连接
                        httpUrlConnection.connect();

                        OutputStream httpOS = httpUrlConnection.getOutputStream();
                        httpOS.write(data);//写入body数据
                        httpOS.flush();
                        httpOS.close();//关闭输出流

                        // Only a 200 response has its body read and logged; any other status logs
                        // just the code and message.
                        if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                            byte[] temp = new byte[1024];
                            int i;
                            InputStream inputStream = httpUrlConnection.getInputStream();
                            // Copies the response in chunks of up to 1024 bytes until read returns
                            // -1, then decodes the bytes as UTF-8.
                            while ((i = inputStream.read(temp, 0, 1024)) != -1) {
                                arrayOutputStream.write(temp, 0, i);
                            }
                            inputStream.close();
                            String rs = arrayOutputStream.toString("utf-8");
                            LogUtil.i("call eventReport.sendEvent method, input params:" + json + "\n rs:" + rs);
                        } else {
                            LogUtil.i("call eventReport.postApiLog method, input params:" + json + " code:" + httpUrlConnection.getResponseCode()+",msg:"+httpUrlConnection.getResponseMessage());
                        }
                    } catch (Exception e) {
                        // An exception here ends this task only: the event is dropped without
                        // retry, and later queued reports still run.
                        e.printStackTrace();
                    } finally {
                        // Runs on success and failure alike, so each request releases its
                        // connection.
                        if (httpUrlConnection != null) {
                            httpUrlConnection.disconnect();//断开连接
                        }
                    }

                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 日期转iso8601标准时间
     * @param date date
     * @return String
     */
    private String toIso8601(Date date) {
        try {
            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
            // XXX writes the offset as +08:00, or Z for UTC, giving for example T14:05:09+08:00
            // after the date.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX",Locale.getDefault());
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            // Also reached when date is null, since format then throws.
            return "";
        }
    }

    /**
     * Holds the single instance so it is built only when getInstance first touches this class.
     */
    private static final class ReportHolder {
        static final EventReportUtils reportUtils = new EventReportUtils();
    }
}
