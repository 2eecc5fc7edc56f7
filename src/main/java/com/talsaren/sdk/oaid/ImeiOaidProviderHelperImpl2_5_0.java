/*
 * Fetches the device OAID through the com.bun.miitmdid SDK, reached only by reflection, and
 * reports it to an IImeiOaidCallback. getImeiOaid reads a PEM certificate from the app's assets
 * and passes it to getDeviceIds. getDeviceIds runs InitCert once, then InitSdk with a dynamic
 * proxy as the listener. The proxy's handler pulls the OAID from the supplier it receives and
 * calls back with mDatas. If InitSdk returns 1008616, a certificate is downloaded on a worker
 * thread and handed back through a Handler for one more attempt. isValid, isCertInit and mDatas
 * are shared by every call on the instance.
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

public final class ImeiOaidProviderHelperImpl2_5_0 implements IImeiOaidProvider{

    /**
     * Result map handed to onSucceed; it is the same instance on every call and is cleared only by
     * init.
     */
    HashMap<String, String> mDatas = new HashMap<String, String>();

    /**
     * Set true by init and false by any reflection failure; once false, getImeiOaid fails at once
     * until init runs again.
     */
    boolean isValid = false;
    /**
     * Once InitCert succeeds, later calls skip it, except the retry with the server's certificate,
     * which clears this to apply that certificate. While this is false, every getDeviceIds call
     * retries it.
     */
    private boolean isCertInit = false;

    public ImeiOaidProviderHelperImpl2_5_0(Context context) {
        init(context);
    }

    private static final String CERT_SERVER_ADDRESS = "https://resource.sdk-vendor.example/sdk/msa/";

    @Override
    public boolean init(Context context) {
        // 检测接口是否可用
        try {
            // 清空数据
            mDatas.clear();
            // The catch covers only the clear and the log call; whether the SDK classes exist is
            // found out later, when getDeviceIds reflects on them.
            isValid = true;
            LogUtil.i(getClass().getName() + "当前版本可用");
        } catch (Throwable e) {
            LogUtil.i(getClass().getName() + "当前版本不可用:" + e.toString());
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void getImeiOaid(final Context context, final IImeiOaidCallback callback) {
        if (!isValid) {
            callback.onfaild(getClass().getName() + " :接口不可用，获取失败");
            return ;
        }
        // The asset is named after the package, e.g. com.example.app.cert.pem; a missing asset
        // gives an empty string, which is still passed on.
        String oaidCert = loadPemFromAssetFile(context, context.getPackageName() + ".cert.pem");
        int ret = getDeviceIds(context, callback, oaidCert);
        LogUtil.i(getClass().getName() + " :返回的状态码为：" + ret);
        // A caught reflection error makes getDeviceIds return 0 after it has already called
        // onfaild, so 0 falls through both branches and is not reported twice; 1008616 starts the
        // certificate download instead of failing.
        if (ret == 1008616) {
            // 证书未初始化/证书未校验 或者证书内容出现了异常，需要重新获取证书内容
            String url = CERT_SERVER_ADDRESS + context.getPackageName() + ".cert.pem";
            // The no-argument Handler binds to the calling thread's Looper, so getImeiOaid must
            // run on a thread that has one, such as the main thread; handleMessage, and with it
            // the retry, then runs on that thread.
            Handler getCertHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String cert = (String)msg.obj;
                    LogUtil.i("cert not init or check not pass, load pem from server file:" + url + ", response:" + cert);
                    isCertInit = false;
                    int retryCode = getDeviceIds(context, callback, cert);
                    // no further retry: a failing code is reported as the first call's are
                    if (retryCode == 1008616 || retryCode == 1008615 || retryCode == 1008613 || retryCode == 1008612 || retryCode == 1008611) {
                        callback.onfaild(getClass().getName() + "获取oaid失败;返回code报错" + retryCode);
                    }
                }
            };
            // The download runs on its own thread and always posts a message with whatever text
            // was read, even an empty one after a network error.
            loadPemFromServerFile(url, getCertHandler);
        } else if (ret == 1008615 || ret == 1008613 || ret == 1008612 || ret == 1008611) {
            callback.onfaild(getClass().getName() + "获取oaid失败;返回code报错" + ret);
        }

    }

    /**
     * 反射初始化证书和SDK，结果在IIdentifierListener回调中返回
     *
     * @param context
     * @param callback
     * @param cert 证书内容
     * @return InitSdk返回的状态码
     */
    private int getDeviceIds(Context context, IImeiOaidCallback callback, String cert) {
        LogUtil.i(getClass().getName() + " :开始获取oaid");
        // InitSdk's own status is returned as is; the OAID itself reaches the callback only later,
        // through the proxy.
        int result = 0;
        try {
            Class<?> clazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");

            Class<?> listenerClass = Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");

            if (!isCertInit) {
                // 开始证书初始化
                Method initCert = clazz.getMethod("InitCert", Context.class, String.class);
                // A false result is reported, but InitSdk still runs below, so the callback can
                // receive a failure here and another outcome from the listener.
                isCertInit = (boolean) initCert.invoke(null, context, cert);
                if (!isCertInit) {
                    LogUtil.i("getDeviceIds: cert init failed");
                    callback.onfaild("证书初始化失败!");
                }
            }

            // 静态方法InitSdk(Context, boolean, boolean, boolean, boolean, IIdentifierListener)
            Method initSdk = clazz.getMethod("InitSdk", new Class[]{Context.class, boolean.class, boolean.class,
                    boolean.class, boolean.class,listenerClass});

            IIdentifierListenerHandler iIdentifierListenerHandler = new IIdentifierListenerHandler(callback);
            // 代理模式
            Object newProxyInstance = Proxy.newProxyInstance(ImeiOaidProviderHelperImpl2_5_0.class.getClassLoader(), new Class[]{listenerClass}, iIdentifierListenerHandler);
            // The four booleans are passed as fixed values; the returned int is the code that
            // getImeiOaid and the retry handler inspect.
            result = (int) initSdk.invoke(null, context, true,true,false, false, newProxyInstance);

        } catch (Throwable e) {
            // Marks the provider unusable, so later getImeiOaid calls fail immediately without
            // reflecting again.
            isValid = false;
            callback.onfaild(getClass().getName() + "获取oaid失败;反射调用getDeviceIds报错");
        }
        return result;
    }

    /**
     * 接收IIdentifierListener回调的结果
     *
     */
    class IIdentifierListenerHandler implements InvocationHandler  {

        private final IImeiOaidCallback mCallback;

        public IIdentifierListenerHandler(IImeiOaidCallback callback){
            mCallback = callback;
        }

        /**
         * Runs for every method called on the proxy and takes args[0] as the IdSupplier, calling
         * its getOAID reflectively; as an inner class, it writes the outer instance's mDatas and
         * isValid.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args){

            try {
                // 通过回调传入的IdSupplier获取oaid
                Class<?> idSupplierClass = Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
                Method getOAID = idSupplierClass.getMethod("getOAID");
                if (args[0] == null) {
                    if (mCallback != null) {
                        mCallback.onfaild(getClass().getName() + " :获取oaid失败，idSupplier为空");
                    }
                    return null;
                }

                String oaid = (String)getOAID.invoke(args[0]);

                LogUtil.i(getClass().getName() + "反射调用的获取结果是..." + args[0] +" oaid: "+ oaid);
                // The placeholder is written first so the map always has an oaid key; it is
                // replaced only when the supplier returns a non-empty id.
                mDatas.put("oaid", "0000000000000");

                if(!TextUtils.isEmpty(oaid)) {
                    mDatas.put("oaid",oaid);
                    mCallback.onSucceed(getClass().getName() + " :获取oaid成功", mDatas);
                } else {
                    mCallback.onfaild(getClass().getName() + " :获取oaid失败，oaid为空");
                }

            } catch (Throwable e) {
                isValid = false;
                mCallback.onfaild(getClass().getName() + " 获取oaid失败动态代理函数报错");
            }

            return null;
        }

    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    /**
     * Reads the whole asset as text, ending each line with a newline, and returns an empty string
     * on any IOException, including a missing file.
     */
    public static String loadPemFromAssetFile(Context context, String assetsCertFileName) {
        try (InputStream is = context.getAssets().open(assetsCertFileName)) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder res = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                res.append(line);
                res.append('\n');
            }
            return res.toString();
        } catch (IOException e) {
            LogUtil.e("loadPemFromAssetFile failed");
        }
        return "";
    }

    /**
     * Starts a new thread per call; the response body is collected line by line, each line
     * followed by a newline, and the Handler's thread receives it as msg.obj.
     */
    private static void loadPemFromServerFile(String url, Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer responseMsg = new StringBuffer();
                BufferedReader reader = null;
                try {
                    URL mUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        responseMsg.append(line);
                        responseMsg.append('\n');
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Message message = new Message();
                message.obj = responseMsg.toString();
                handler.sendMessage(message);
            }
        }).start();
    }
}
