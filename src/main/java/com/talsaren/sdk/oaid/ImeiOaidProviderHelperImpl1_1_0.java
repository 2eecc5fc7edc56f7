/*
 * Looks up the device OAID through a MdidSdkHelper library that is reached only by reflection, so
 * the app still loads when that library is absent. init probes for the library's classes and sets
 * isValid, and getImeiOaid, which needs isValid, calls getDeviceIds with a PEM certificate read
 * from the app's assets. getDeviceIds runs InitCert once, then InitSdk with a dynamic proxy
 * standing in for the listener interface, and the proxy's handler reads the OAID from the supplier
 * the library hands back and reports it through the caller's callback. When InitSdk returns
 * 1008616 the certificate is downloaded on a background thread and the lookup is retried once
 * through a Handler.
 */
package com.talsaren.sdk.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.talsaren.sdk.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 获取IMEI、OAID帮助类
 * 通过反射调用 1.1.0 版本的 MdidSdkHelper，结果经 IIdentifierListener 回调返回
 */
public final class ImeiOaidProviderHelperImpl1_1_0 implements IImeiOaidProvider{

    /**
     * Result map passed to onSucceed; init clears it and the proxy handler writes the "oaid" key,
     * so every success from this instance hands out the same map object.
     */
    HashMap<String,String> mDatas = new HashMap<>();

    /**
     * Set by init when all five library classes load; cleared when any reflective call throws,
     * after which getImeiOaid fails at once until init runs again.
     */
    boolean isValid = false;

    /**
     * Latches true after the first successful InitCert, so later calls skip InitCert; the retry
     * with the server's certificate clears it to apply that certificate.
     */
    private boolean isCertInit = false;

    /**
     * Download base; the package name plus ".cert.pem" is appended, the same name used for the
     * asset file.
     */
    private final String PEM_BASE_URL = "https://sdk-host.example/sdk/oaid_cert/";

    public ImeiOaidProviderHelperImpl1_1_0(Context context){
       init(context);
    }

    /**
     * 接口初始化
     */
    @Override
    public boolean init(Context context){
        // Class.forName throws if any one of the five classes is missing, so a single absent class
        // marks the whole provider unavailable; catching Throwable also covers linkage errors, not
        // just ClassNotFoundException.
        try {
            mDatas.clear();
            Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
            Class.forName("com.bun.miitmdid.pojo.IdSupplierImpl");
            Class.forName("com.bun.miitmdid.core.InfoCode");
            isValid = true;
            LogUtil.i("call ImeiOaidProviderHelperImpl1_1_0.getImeiOaid method, 当前版本可用");
        } catch (Throwable e) {
            LogUtil.i("call ImeiOaidProviderHelperImpl1_1_0.getImeiOaid method, 当前版本不可用:"+e.toString());
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void getImeiOaid(Context context,IImeiOaidCallback callback) {

        // Without this check the reflective calls below would throw and be reported as a different
        // failure, and isValid would be cleared again.
        if (!isValid){
            callback.onfaild(getClass().getName() + " :接口不可用，获取失败");
            return;
        }

        // errCode is only InitSdk's synchronous status; the OAID itself arrives through the proxy
        // listener, so this code decides only whether to retry or fail. If getDeviceIds threw, it
        // has already called onfaild and returns 0, which falls into the empty branch below.
        int errCode = getDeviceIds(context, callback, loadPemFromAssetFile(context, context.getPackageName() + ".cert.pem"));
        LogUtil.i("call ImeiOaidProviderHelperImpl1_1_0.getImeiOaid method, 返回的状态码为："+errCode);
        // The retry passes the server copy to InitCert again.
        if (errCode == 1008616) {
            // cert文件没有init或者证书校验不通过，从服务器加载证书后重试
            final String url = PEM_BASE_URL + context.getPackageName() + ".cert.pem";
            // The no-argument Handler binds to the calling thread's Looper, so handleMessage and
            // the retry run on that thread rather than on the download thread; the calling thread
            // must therefore have a Looper.
            loadPemFromServerFile(url, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String response = (String) msg.obj;
                    LogUtil.i("cert not init or check not pass, load pem from server file:" + url + ", response:" + response);
                    // Clearing the latch makes getDeviceIds run InitCert with the downloaded text,
                    // which is empty or partial if the download failed.
                    isCertInit = false;
                    int retryCode = getDeviceIds(context, callback, response);
                    // no further retry: a failing code is reported as the first call's are
                    if (retryCode == 1008616 || retryCode == 1008615 || retryCode == 1008613 || retryCode == 1008612 || retryCode == 1008611) {
                        callback.onfaild(getClass().getName() + "获取oaid失败;返回code报错" + retryCode);
                    }
                }
            });
        } else if (errCode != 1008615 && errCode != 1008613  && errCode != 1008612 && errCode != 1008611) {
            // 其他状态码：结果由回调返回
        }
        else {
            // Reached only for 1008615, 1008613, 1008612 and 1008611; these end the request with
            // no retry.
            callback.onfaild(getClass().getName() + "获取oaid失败;返回code报错"+errCode);
        }
    }

    /**
     * Returns InitSdk's status code, or 0 when any reflective step throws; in that case isValid is
     * cleared and onfaild is called before returning.
     */
    private int getDeviceIds(Context context ,IImeiOaidCallback callback,String oaidCert) {
        int code = 0;
        try {
            Class mdidSdkHelperClass = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class idListener = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            // A false result from InitCert leaves the latch clear so the next call tries again,
            // but InitSdk still runs on this call.
            if (!isCertInit) {
                Method initcert = mdidSdkHelperClass.getMethod("InitCert", Context.class, String.class);
                isCertInit = (Boolean) initcert.invoke(null, context, oaidCert);
                if(!isCertInit){
                    LogUtil.i("getDeviceIds: cert init failed");
                }
            }
            Method initSdk = mdidSdkHelperClass.getMethod("InitSdk", Context.class, boolean.class, idListener);
            IIdentifierListenerHandler myHandler = new IIdentifierListenerHandler(callback);
            // The library's listener interface cannot be named at compile time, so a proxy
            // implements it and routes every call on it to myHandler.invoke.
            Object instance = Proxy.newProxyInstance(ImeiOaidProviderHelperImpl1_1_0.class.getClassLoader(), new Class[]{idListener}, myHandler);
            // The cast unboxes InitSdk's Integer result; a null return would throw and be handled
            // by the catch below.
            code  = (int) initSdk.invoke(null, context, true, instance);

        } catch (Throwable e) {
            isValid = false;
            callback.onfaild(getClass().getName() + "获取oaid失败;反射调用getDeviceIds报错");
        }
        return code;
    }

    /**
     * 检测当前获取库是否可用
     */
    @Override
    public boolean isValid() {
        return isValid;
    }

    /**
     * Rejoins the asset's lines with '\n', so each line, the last included, ends with a newline
     * and CRLF endings become LF; a missing or unreadable asset gives "" and a log entry instead
     * of an exception.
     */
    public static String loadPemFromAssetFile(Context context, String assetName) {
        String originalResultString;
        try (InputStream in = context.getAssets().open(assetName)) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            originalResultString = builder.toString();
        } catch (IOException e1) {
            originalResultString = "";
            LogUtil.e("loadPemFromAssetFile failed");
        }

        return originalResultString;
    }

    /**
     * Reads the response on a new thread and then posts one Message whose obj holds whatever text
     * was read before any error, so the Handler is called even when the download fails; errors are
     * printed and swallowed.
     */
    private static void loadPemFromServerFile(final String url, final Handler hand) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                BufferedReader bufferedReader = null;
                try {
                    URL mUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
                    InputStream inStream = conn.getInputStream();
                    bufferedReader = new BufferedReader(new InputStreamReader(inStream));
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                        sb.append('\n');
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                Message msg = new Message();
                msg.obj = sb.toString();
                hand.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Inner, non-static class so it can write the outer instance's mDatas and isValid; it handles
     * every method called on the listener proxy without checking which one and takes args[0] to be
     * the IdSupplier.
     */
    class IIdentifierListenerHandler implements InvocationHandler {

        private final IImeiOaidCallback mCallback;

        public IIdentifierListenerHandler(IImeiOaidCallback callback){
            mCallback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {

            try {

                Class idSupplierClass = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");

                // getOAID
                Method oaidMethod = idSupplierClass.getMethod("getOAID");

                // A null supplier is reported as a failure and getOAID is not called.
                if (args[0] == null) {
                    if (null != mCallback) {
                        mCallback.onfaild(getClass().getName() + " :获取oaid失败，idSupplier为空");
                    }
                    return null;
                }

                String oaid = (String) oaidMethod.invoke(args[0]);

                LogUtil.i("call ImeiOaidProviderHelperImpl1_1_0.IIdentifierListenerHandler.invoke method, 反射调用的获取结果是..."+args[0]+" oaid: "+oaid);

                // The key is reset first so a failed lookup leaves no earlier OAID in the shared
                // map; it is replaced only when oaid is non-empty.
                mDatas.put("oaid", "0000000000000");
                if (!TextUtils.isEmpty(oaid)){
                    mDatas.put("oaid",oaid);
                    mCallback.onSucceed(getClass().getName()+" :获取oaid成功",mDatas);
                }else {
                    mCallback.onfaild(getClass().getName()+" :获取oaid失败，oaid为空");
                }
            } catch (Throwable e) {
                // Any reflective error here, such as a missing getOAID method, disables the
                // provider just as a failure in getDeviceIds does.
                isValid = false;
                mCallback.onfaild(getClass().getName()+" 获取oaid失败动态代理函数报错");
            }
            return null;
        }
    }
}
