/*
 * Sends form-encoded POST requests to the SDK base URL with the request type appended, and turns
 * each outcome into an Android Message. The codes are what 0 with the UTF-8 body, what 1 with the
 * non-200 status code, and what 2 with the exception text. One lazily created instance owns both
 * executors. The listener path queues work on a single thread and wraps the listener in a
 * main-looper HttpHandler that converts the Message into a RespInfo; the Handler path gives the
 * raw Message to the caller. Both paths read and write the shared ZgSdk.infoBean: a Set-Cookie
 * header on a 200 reply replaces the stored cookie, and later requests send the first part of that
 * cookie. After the message is sent, some requests also post an API log with their start and end
 * times.
 */
package com.talsaren.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.entity.RespInfo;
import com.talsaren.sdk.listener.HttpRespListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Two request paths share one format. post(type, data, listener) runs requests one at a time and
 * reports to the listener posted with each request on the main thread. post(handler, type, data)
 * runs up to 4 at once and reports to the caller's Handler.
 */
public final class HttpHelper {

    /**
     * Set on the first getInstance call and never replaced, so both executors live for the rest of
     * the process.
     */
    private static HttpHelper sInstance;
    private final ExecutorService singleThreadExecutor;
    private final ExecutorService fixedThreadPool;
    public static HttpHelper getInstance(){
        // The outer check avoids taking the lock once the instance exists; the inner check makes
        // sure that when two threads race past the first check, only one of them constructs the
        // instance.
        if(sInstance == null){
            synchronized (HttpHelper.class){
                if(sInstance == null){
                    sInstance = new HttpHelper();
                }
            }
        }
        return sInstance;
    }

    private HttpHelper(){
       // Requests queued here run strictly in submission order, and each one starts only after the
       // previous run() has returned, including its finally block.
       this.singleThreadExecutor = Executors.newSingleThreadExecutor();
       // At most four pooled requests run at the same time; further tasks wait in the pool's
       // queue.
       this.fixedThreadPool = Executors.newFixedThreadPool(4);
    }

    public void post(String postType,String postData, HttpRespListener callBack){
        this.postHelper(postType,postData,callBack);
    }

    private void postHelper(final String postType,final String postData,final HttpRespListener callBack){
        // Each request gets its own handler, holding the listener it was posted with.
        final HttpHandler handler = new HttpHandler(callBack);
        final ApiLogUtils apiLogUtils = ApiLogUtils.getInstance();
        // The start time is taken on the caller's thread when the request is queued, so the logged
        // duration includes any time spent waiting in the executor queue.
        final String requestStartTime = apiLogUtils.getNowTime();//请求开始时间
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                // Built on the worker thread when the task runs, so a change to infoBean made
                // after queuing but before running is picked up; the type is appended with no
                // separator.
                String urlStr = ZgSdk.infoBean.getSdkUrl()+postType;
                String data = "";
                // Stays "200" when an exception is thrown before getResponseCode returns, so the
                // API log then records 200 together with the exception text.
                String statusCode = "200";//源请求状态码
                // The shared prefix and postData are joined with no separator or encoding, so
                // postData goes on the wire exactly as given.
                String requestData = ZgSdk.infoBean.getPostData()+postData;//请求数据
                String responseData = "";
                try{
                    // String.getBytes() uses the platform default charset, which is UTF-8 on
                    // Android.
                    byte[] d = requestData.getBytes();
                    URL url = new URL(urlStr);
                    connection = (HttpURLConnection)url.openConnection();
                    // Connecting and each read wait 5 s at most.
                    connection.setConnectTimeout(5000);// 设置超时的时间
                    connection.setReadTimeout(5000);
                    connection.setUseCaches(false);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    connection.setRequestProperty("User-Agent", ZgSdk.infoBean.getAgent());
                    connection.addRequestProperty("Connection", "Keep-Alive");
                    if(ZgSdk.infoBean != null && !ZgSdk.infoBean.getCookieStr().equals("")){
                        // Only the text before the first ";" is sent; for a stored value "sid=abc;
                        // Path=/", the header is "sid=abc".
                        connection.setRequestProperty("Cookie", ZgSdk.infoBean.getCookieStr().split(";")[0]);
                    }
                    // The body is written after connecting; closing the stream ends it, and
                    // getResponseCode then waits for the reply within the 5 s read timeout.
                    connection.connect();
                    OutputStream outStream = connection.getOutputStream();
                    outStream.write(d);
                    outStream.flush();
                    outStream.close();
                    statusCode  = String.valueOf(connection.getResponseCode());
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] data2 = new byte[1024];
                        int len = 0;
                        inputStream = connection.getInputStream();
                        // Reads in 1 KB chunks until read returns -1, so a body of any length is
                        // held in memory before decoding.
                        while ((len = inputStream.read(data2, 0,data2.length)) != -1) {
                            baos.write(data2, 0, len);
                        }
                        inputStream.close();
                        // The cookie is only updated on a 200 reply; if the server sends several
                        // Set-Cookie headers, getHeaderField returns only the last one.
                        String cookieVal = connection.getHeaderField("Set-Cookie");
                        if(cookieVal != null){
                            ZgSdk.infoBean.setCookieStr(cookieVal);
                        }
                        // The body is decoded as UTF-8 whatever charset the response declares.
                        data = baos.toString("utf-8");
                        responseData = data;
                        msg.what = 0;
                        msg.obj = data;
                        LogUtil.i("【cpsdk request url:"+urlStr+"\n request:"+requestData+"\n response:"+responseData+"】");
                    }else{
                        // For any non-200 code, for example 500, the body is not read and msg.obj
                        // is the text "500".
                        msg.what = 1;
                        msg.obj = statusCode;
                        responseData = statusCode;
                        LogUtil.e("【cpsdk request url:"+urlStr+"\n request:"+requestData+"\n response error code:"+statusCode+",error msg:"+connection.getResponseMessage()+"】");
                    }
                }catch(MalformedURLException e){
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    responseData = e.getMessage();
                    LogUtil.e("【cpsdk request url:"+urlStr+", exception:"+e.getMessage()+"】");
                    e.printStackTrace();
                }catch(IOException | RuntimeException e){
                    msg.what = 2;
                    // String.valueOf turns a missing exception message into the text "null", so
                    // msg.obj is not null on this path.
                    msg.obj = String.valueOf(e.getMessage());
                    responseData = e.getMessage();
                    LogUtil.e("【cpsdk request url:"+urlStr+", exception:"+e.getMessage()+"】");
                    e.printStackTrace();
                }finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Runs on every success, HTTP error and exception path, so the handler
                    // always gets one message. It is sent before the log post so logging does not
                    // delay the callback.
                    handler.sendMessage(msg);
                    // Logging runs only for two particular channel values or the "crash" request
                    // type; calling equals on the constant keeps a null channelName from throwing.
                    if("huawei".equals(ZgSdk.channelName) || "yyb".equals(ZgSdk.channelName) || "crash".equals(postType)){
                        String requestEndTime = apiLogUtils.getNowTime();//请求结束时间
                        apiLogUtils.postApiLog(urlStr,requestData,responseData,requestStartTime,requestEndTime,statusCode+"",null);
                    }
                }
            }
        });
    }

    /**
     * Same wire format and message codes as the listener variant, but the result goes only to the
     * given handler.
     */
    public void post(Handler handler,String postType,String postData){
        this.postHelper(postType,postData,handler);
    }

    /**
     * Sends the same request and builds the same Message as the listener variant, but runs it on
     * the four-thread pool.
     */
    private void postHelper(final String postType,final String postData,final Handler handler){
        final ApiLogUtils apiLogUtils = ApiLogUtils.getInstance();
        final String requestStartTime = apiLogUtils.getNowTime();
        // Because up to four requests run at once, their messages can reach the handler in a
        // different order from the one in which they were posted.
        this.fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                String urlStr = ZgSdk.infoBean.getSdkUrl()+postType;
                String data = "";
                String statusCode = "200";//源请求状态码
                String requestData = ZgSdk.infoBean.getPostData()+postData;//请求数据
                String responseData = "";
                try{
                    byte[] d = requestData.getBytes();
                    URL url = new URL(urlStr);
                    connection = (HttpURLConnection)url.openConnection();
                    connection.setConnectTimeout(5000);// 设置超时的时间
                    connection.setReadTimeout(5000);
                    connection.setUseCaches(false);
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                    connection.setRequestProperty("User-Agent", ZgSdk.infoBean.getAgent());
                    connection.addRequestProperty("Connection", "Keep-Alive");
                    if(ZgSdk.infoBean != null && !ZgSdk.infoBean.getCookieStr().equals("")){
                        connection.setRequestProperty("Cookie", ZgSdk.infoBean.getCookieStr().split(";")[0]);
                    }
                    connection.connect();
                    OutputStream outStream = connection.getOutputStream();
                    outStream.write(d);
                    outStream.flush();
                    outStream.close();
                    statusCode  = String.valueOf(connection.getResponseCode());
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] data2 = new byte[1024];
                        int len = 0;
                        inputStream = connection.getInputStream();
                        while ((len = inputStream.read(data2, 0,data2.length)) != -1) {
                            baos.write(data2, 0, len);
                        }
                        inputStream.close();
                        String cookieVal = connection.getHeaderField("Set-Cookie");
                        if(cookieVal != null){
                            ZgSdk.infoBean.setCookieStr(cookieVal);
                        }
                        data = baos.toString("utf-8");
                        responseData = data;
                        msg.what = 0;
                        msg.obj = data;
                        LogUtil.i("【cpsdk request url:"+urlStr+"\n request:"+requestData+"\n response:"+responseData+"】");
                    }else{
                        msg.what = 1;
                        msg.obj = statusCode;
                        responseData = statusCode;
                        LogUtil.e("【cpsdk request url:"+urlStr+"\n request:"+requestData+"\n response error code:"+statusCode+",error msg:"+connection.getResponseMessage()+"】");
                    }
                }catch(MalformedURLException e){
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    responseData = e.getMessage();
                    LogUtil.e("【cpsdk request url:"+urlStr+", exception:"+e.getMessage()+"】");
                    e.printStackTrace();
                }catch(IOException | RuntimeException e){
                    msg.what = 2;
                    msg.obj = String.valueOf(e.getMessage());
                    responseData = e.getMessage();
                    LogUtil.e("【cpsdk request url:"+urlStr+", exception:"+e.getMessage()+"】");
                    e.printStackTrace();
                }finally {
                    // The caller's handler receives the raw what/obj pair on the thread of its own
                    // Looper; no RespInfo is built on this path.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // This is the handler passed in.
                    handler.sendMessage(msg);
                    // This variant posts the API log for the same two channels or for any request
                    // type containing "rewardAd", instead of "crash".
                    if("huawei".equals(ZgSdk.channelName) || "yyb".equals(ZgSdk.channelName) || postType.contains("rewardAd")){
                        String requestEndTime = apiLogUtils.getNowTime();//请求结束时间
                        apiLogUtils.postApiLog(urlStr,requestData,responseData,requestStartTime,requestEndTime,statusCode+"",null);
                    }
                }
            }
        });
    }

    /**
     * Bound to the main looper, so handleMessage and the listener callback run on the main thread
     * whichever worker sent the message.
     */
    private static class HttpHandler extends Handler{
        private final HttpRespListener listener;

        HttpHandler(HttpRespListener listener){
            super(Looper.getMainLooper());
            this.listener = listener;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RespInfo resp = new RespInfo();
            String text = msg.obj.toString();
            // Maps codes 0, 1 and 2 onto RespInfo. Only a success sets return data; failures
            // append the detail to a fixed prefix, so what 1 with obj "404" gives the error prefix
            // followed by "404".
            switch (msg.what) {
                case 0:{
                    resp.setCode(0);
                    resp.setMsg("请求成功");
                    resp.setReturnData(text);
                    break;
                }

                case 1:{
                    resp.setCode(1);
                    resp.setMsg("网络状态出错!" + text);
                    break;
                }
                case 2:{
                    resp.setCode(2);
                    resp.setMsg("请求失败!" + text);
                    break;
                }
            }
            // The listener is the one posted with this handler's request.
            if (listener != null) {
                listener.callback(resp);
            }
        }
    }

}
