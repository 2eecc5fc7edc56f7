/*
 * Gets the OAID through reflection on an identifier SDK, like the 1_0_10 and 1_0_13 providers.
 * Here init only checks that the classes exist, and a ten-second timeout guards the asynchronous
 * listener. getImeiOaid calls InitSdk with a proxy listener, and listed return codes fail
 * immediately. Otherwise it registers an observer on the OaidObservable singleton and posts a
 * delayed failure runnable. The proxy handler notifies with 1 on entry and then with 0 or -1, and
 * the observer cancels a RUNNING timeout; runnableStatus is shared by getImeiOaid, the runnable
 * and the observer.
 */
package com.talsaren.sdk.oaid;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class ImeiOaidProviderHelperImpl1_0_23 implements IImeiOaidProvider {
    HashMap<String, String> mDatas;
    boolean isValid = false;
    /**
     * Goes from NOT_STARTED to RUNNING when the timeout is posted, back to NOT_STARTED when a
     * notification cancels it, and to STOPPED when it fires; only NOT_STARTED lets a new timeout
     * be posted.
     */
    RunnableStatus runnableStatus = RunnableStatus.NOT_STARTED;

    public ImeiOaidProviderHelperImpl1_0_23(Context context) {
        mDatas = new HashMap<>();
        init(context);
    }


    @Override
    public boolean init(Context context) {
        try {
            // Unlike the older providers, no init entry point is invoked here, so validity depends
            // only on the three class lookups.
            mDatas.clear();
            // 检查接口文件是否存在
            Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
            isValid = true;
            LogUtil.i("call ImeiOaidProviderHelperImpl1_0_23.init method, 当前版本可用");
        } catch (Throwable e) {
            LogUtil.e("call ImeiOaidProviderHelperImpl1_0_23.init method, 当前版本不可用");
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void getImeiOaid(Context context, IImeiOaidCallback callback) {
        if (!isValid) {
            callback.onfaild(this.getClass().getName() + " :接口不可用，获取失败");
            return;
        }
        final int deviceIds = getDeviceIds(context, callback);
        LogUtil.i("call ImeiOaidProviderHelperImpl1_0_23.getImeiOaid method, 返回的状态码为："+deviceIds);
        // These codes fail at once; any other code waits for the listener, guarded by a timeout,
        // unless getDeviceIds has already reported a reflection failure.
        if(deviceIds == 1008612 || deviceIds == 1008613 || deviceIds == 1008611 || deviceIds == 1008615 || deviceIds == 1008616){
            callback.onfaild(getClass().getName()+"获取oaid失败;返回code报错"+deviceIds);
        }else if (isValid) {
            // The no-argument Handler binds to the calling thread's Looper, so getImeiOaid must
            // run on a thread that has one, and the timeout runs on that thread.
            Handler handler = new Handler();
            Runnable runnable = () -> {
                runnableStatus = RunnableStatus.STOPPED;
                LogUtil.i("获取oaid失败;返回code报错"+deviceIds);
                callback.onfaild(getClass().getName()+"获取oaid失败;返回code报错"+deviceIds);
                // Example: a timeout after code 1008610 or 1008614 fails the callback but reports
                // no cp.oaid.fail event, while a timeout after any other code, such as 0, reports
                // one.
                if (deviceIds != 1008610 && deviceIds != 1008614) {
                    ZgSdk.reportEvent("cp.oaid.fail","获取oaid失败;返回code："+deviceIds);
                }
            };
            // Any status, including the entry notification 1, cancels a running timeout, so once
            // the handler is entered the outcome comes only from its own callback calls.
            OaidObservable.getInstance().setOaidObserver(status -> {
                switch (status) {
                    case 1: {
                        LogUtil.i("获取OAID监听器触发了");
                        break;
                    }
                    case 0: {
                        LogUtil.i("获取OAID成功");
                        break;
                    }
                    case -1: {
                        LogUtil.i("获取OAID失败");
                        break;
                    }
                }
                if (runnableStatus == RunnableStatus.RUNNING) {
                    LogUtil.i("获取OAID倒计时停止了");
                    handler.removeCallbacks(runnable);
                    runnableStatus = RunnableStatus.NOT_STARTED;
                }
            });
            // A status other than NOT_STARTED, such as STOPPED after an earlier timeout on this
            // instance, skips posting a new timeout.
            if (runnableStatus == RunnableStatus.NOT_STARTED) {
                LogUtil.i("获取OAID倒计时启动了");
                runnableStatus = RunnableStatus.RUNNING;
                handler.postDelayed(runnable, 1000 * 10L);
            }
        }
    }

    private int getDeviceIds(Context context, IImeiOaidCallback callback) {
        IIdentifierListenerHandler iIdentifierListenerHandler = new IIdentifierListenerHandler(callback);
        try {
            Class<?> mdid= Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> mdiListener= Class.forName("com.bun.miitmdid.interfaces.IIdentifierListener");

            Method initSdk =  mdid.getMethod("InitSdk", Context.class, boolean.class,mdiListener);

            //实例化
            Object listener = Proxy.newProxyInstance(ImeiOaidProviderHelperImpl1_0_23.class.getClassLoader(), new Class[]{mdiListener}, iIdentifierListenerHandler);

            return (int) initSdk.invoke(null, context, true,listener);


        } catch (Throwable e) {
            LogUtil.e("获取oaid失败;反射调用getDeviceIds报错"+e.getMessage());
            isValid = false;
            callback.onfaild(this.getClass().getName() + "获取oaid失败;反射调用getDeviceIds报错");
        }
         // Reached only after the catch has cleared isValid and called onfaild; 0 matches no
         // failure code, and the cleared isValid keeps getImeiOaid from starting a timeout.
         return 0;
    }

    class IIdentifierListenerHandler implements InvocationHandler {

        private final IImeiOaidCallback mCallback;
        public IIdentifierListenerHandler(IImeiOaidCallback callback) {
            mCallback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                // Sent before any reflection, so even a failed supplier lookup stops the pending
                // timeout.
                OaidObservable.getInstance().notifyObserver(1);
                Class<?> mIdSupplier= Class.forName("com.bun.miitmdid.interfaces.IdSupplier");
                Method getOAID =  mIdSupplier.getMethod("getOAID");
                // args[1] is taken as the supplier; when mCallback is null, no -1 is sent,
                // although status 1 already was.
                if (args[1] == null) {
                    if (mCallback != null) {
                        OaidObservable.getInstance().notifyObserver(-1);
                        mCallback.onfaild(getClass().getName() + " :获取oaid失败，idSupplier为空");
                    }
                    return null;
                }

                String oaidid = (String) getOAID.invoke(args[1]);
                LogUtil.i("call ImeiOaidProviderHelperImpl1_0_23.IIdentifierListenerHandler.invoke method, 反射调用的获取结果是..."+args[0]+" oaid: "+oaidid);

                mDatas.put("oaid", "0000000000000");//这里是说明oaid此时有调用，但是还没有取到值

                if (!TextUtils.isEmpty(oaidid)) {
                    mDatas.put("oaid", oaidid);
                    OaidObservable.getInstance().notifyObserver(0);
                    mCallback.onSucceed(getClass().getName() + " :获取oaid成功", mDatas);
                } else {
                    OaidObservable.getInstance().notifyObserver(-1);
                    mCallback.onfaild(getClass().getName() + " :获取oaid失败，oaid为空");
                }


            } catch (Throwable e) {
                // Clearing isValid makes any later getImeiOaid on this instance fail immediately
                // without calling the SDK.
                isValid = false;
                OaidObservable.getInstance().notifyObserver(-1);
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
     * Tracks only the lifecycle of the timeout runnable, not the SDK call itself.
     */
    public enum RunnableStatus {
        /**
         * 未开始
         */
        NOT_STARTED,
        /**
         * 运行中
         */
        RUNNING,
        /**
         * 已经结束
         */
        STOPPED,
    }
}
