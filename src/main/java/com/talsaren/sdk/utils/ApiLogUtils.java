/*
 * Sends JSON log records about API calls to a fixed reporting endpoint over HTTP POST. postApiLog
 * builds the record on the caller's thread from the given fields plus ids read from ZgSdk. It then
 * sends the record on a four-thread pool held by the single instance. The server's reply or an
 * error code goes to an optional CallBackListener on a pool thread. reportLogToServer wraps device
 * details and a message into the params field and goes through the same path, and getNowTime
 * supplies the timestamps.
 */
package com.talsaren.sdk.utils;

import android.os.Build;

import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.listener.CallBackListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 接口日志上报
 */
public final class ApiLogUtils {

    /**
     * volatile lets the double-checked getInstance below see a fully built instance without taking
     * the lock after the first call.
     */
    private static volatile ApiLogUtils apiLogUtils = null;

    /**
     * 获取单例
     */
    public static ApiLogUtils getInstance() {
        // 双重校验 -> 单例
        if (apiLogUtils == null) {
            synchronized (ApiLogUtils.class) {
                if (apiLogUtils == null) {
                    apiLogUtils = new ApiLogUtils();
                }
            }
        }
        return apiLogUtils;
    }

    private ExecutorService fixedThreadPool;

    {
        // The instance initializer runs once per ApiLogUtils, and getInstance creates only one, so
        // all reports share these four threads and queue when all are busy.
        fixedThreadPool = Executors.newFixedThreadPool(4);
    }

    private ApiLogUtils() {

    }

    public void postApiLog(final String api,
                           String params,
                           String resp,
                           String startTime,
                           String endTime,
                           String status,
                           final CallBackListener<String> callBackListener) {
        // Read outside the try, so a null ZgSdk.userInfo throws to the caller instead of reaching
        // the -2 callback.
        int uid = ZgSdk.userInfo.getUid();
        final JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("tgid", ZgSdk.topGameId);
            jsonData.put("gid", ZgSdk.gameId);
            jsonData.put("aid", 0);
            jsonData.put("uid", uid);
            jsonData.put("openId", "");
            jsonData.put("unionId", "");
            jsonData.put("sdkVer", "1.0.0");
            jsonData.put("did", ZgSdk.infoBean.getAndroidId());
            jsonData.put("path", api);
            jsonData.put("param", params);
            jsonData.put("resp", resp);
            jsonData.put("status", status);
            jsonData.put("startAt", startTime);
            jsonData.put("endAt", endTime);
            jsonData.put("reportTime", getNowTime());

            // Only the send runs on the pool; the JSON is fixed here, so later changes to ZgSdk
            // fields do not affect a queued report.
            if (fixedThreadPool != null) {
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection httpURLConnection = null;
                        try {
                            // getBytes uses the platform default charset, which is UTF-8 on
                            // Android, matching the utf-8 used to read the reply.
                            byte[] data = jsonData.toString().getBytes();
                            //使用HttpURLConnection对象建立连接
                            URL url = new URL("https://adsdk.ad-vendor.example/tianji/report/type/api_report_log");
                            httpURLConnection = (HttpURLConnection) url.openConnection();
                            //设置相关的参数
                            httpURLConnection.setConnectTimeout(5000);
                            httpURLConnection.setReadTimeout(5000);
                            httpURLConnection.setUseCaches(false);
                            httpURLConnection.setDoOutput(true);
                            httpURLConnection.setDoInput(true);
                            httpURLConnection.setRequestMethod("POST");
                            httpURLConnection.setRequestProperty("Content-Type", "application/json");
                            httpURLConnection.setRequestProperty("User-Agent", ZgSdk.infoBean.getAgent());
                            httpURLConnection.addRequestProperty("Connection", "Keep-Alive");//维持长连接
                            httpURLConnection.connect();

                            //写入POST请求的消息实体
                            OutputStream outputStream = httpURLConnection.getOutputStream();

                            outputStream.write(data);
                            outputStream.flush();
                            outputStream.close();

                            // Only 200 counts as success; any other status, e.g. 500, reaches
                            // onFaild as the string "500" with the server's message.
                            int responseCode = httpURLConnection.getResponseCode();
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                //从connection中读取到输入流
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte[] buff = new byte[1024];
                                int length = 0;
                                InputStream inputStream = httpURLConnection.getInputStream();
                                while ((length = inputStream.read(buff, 0, buff.length)) != -1) {
                                    baos.write(buff, 0, length);
                                }
                                inputStream.close();
                                String content = baos.toString("utf-8");
                                if (callBackListener != null) {
                                    callBackListener.onSuccess(content);
                                }
                            } else if (callBackListener != null) {
                                callBackListener.onFaild(
                                        String.valueOf(httpURLConnection.getResponseCode()),
                                        httpURLConnection.getResponseMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callBackListener != null) {
                                // -1 marks a failure while connecting, writing or reading; -2
                                // below marks a failure while building the record, before anything
                                // is queued.
                                callBackListener.onFaild("-1", e.getMessage());
                            }
                        } finally {
                            if (httpURLConnection != null) {
                                httpURLConnection.disconnect();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callBackListener != null) {
                callBackListener.onFaild("-2", e.getMessage());
            }
        }
    }


    public static void reportLogToServer(String type, String msg, final CallBackListener<String> callBackListener) {
        try {
            // The device fields become one JSON string stored as the param value, so the server
            // receives them nested as text, not as an object.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("androidId", ZgSdk.infoBean.getAndroidId());
            jsonObject.put("androidVersion", Build.VERSION.RELEASE);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("carrier", Build.MANUFACTURER);
            jsonObject.put("msg", msg);
            String data = jsonObject.toString();
            // Start and end time come from two separate getNowTime calls, so they can differ by a
            // second if the clock ticks between them; the response is empty and the status is
            // fixed at 200.
            ApiLogUtils.getInstance().postApiLog(type,
                    data,
                    "",
                    ApiLogUtils.getInstance().getNowTime(),
                    ApiLogUtils.getInstance().getNowTime(),
                    "200",
                    callBackListener
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns local time with its UTC offset, pattern yyyy-MM-dd'T'HH:mm:ssXXX, ending in an
     * offset such as +08:00, or an empty string if formatting throws.
     */
    public String getNowTime() {
        String nowTime = "";
        try {
            nowTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowTime;
    }
}
