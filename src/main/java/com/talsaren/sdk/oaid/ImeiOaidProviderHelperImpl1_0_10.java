/*
 * Reaches an identifier SDK purely through reflection. init checks that the listener, helper and
 * supplier classes exist, calls JLibrary.InitEntry and sets isValid. getImeiOaid then calls
 * MdidSdkHelper.InitSdk with a dynamic proxy standing in for the listener interface. The returned
 * code can force an immediate failure, while the proxy's handler receives the supplier and
 * delivers the OAID or a failure to the callback. Any reflection failure clears isValid, so later
 * getImeiOaid calls on this instance fail at once.
 */
package com.talsaren.sdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.talsaren.sdk.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public final class ImeiOaidProviderHelperImpl1_0_10 implements IImeiOaidProvider{

    /**
     * Shared by every call on this instance; the handler writes the "oaid" key into it and passes
     * this same map to onSucceed.
     */
    HashMap<String, String> mDatas;
    boolean isValid = false;

    public ImeiOaidProviderHelperImpl1_0_10(Context context) {
        mDatas = new HashMap<>();
        init(context);
    }

    @Override
    public void getImeiOaid(final Context context, final IImeiOaidCallback iImeiOaidCallback) {
        if (!isValid) {
            iImeiOaidCallback.onfaild(this.getClass().getName() + " :接口不可用，获取失败");
            return;
        }
        // If reflection threw, getDeviceIds has already called onfaild and returns 0, which
        // matches none of the codes below.
        final int deviceIds = getDeviceIds(context, iImeiOaidCallback);
        LogUtil.i("call ImeiOaidProviderHelperImpl1_0_10.getImeiOaid method, 返回的状态码为："+deviceIds);
        // Only these four codes produce a failure here; any other code, including 0, leaves the
        // outcome to the proxy handler.
        if(deviceIds == 1008612){
            iImeiOaidCallback.onfaild(this.getClass().getName() + "获取oaid失败;返回code报错" + deviceIds);
        } else if(deviceIds == 1008613){
            iImeiOaidCallback.onfaild(this.getClass().getName() + "获取oaid失败;返回code报错" + deviceIds);
        } else if(deviceIds == 1008611){
            iImeiOaidCallback.onfaild(this.getClass().getName() + "获取oaid失败;返回code报错" + deviceIds);
        }else if(deviceIds == 1008615){
            iImeiOaidCallback.onfaild(this.getClass().getName() + "获取oaid失败;返回code报错" + deviceIds);
        }


    }

    @Override
    public boolean isValid() {
        return isValid;
    }

    @Override
    public boolean init(Context context) {
        try {
            mDatas.clear();
            // 检查接口文件是否存在
            Class.forName("com.bun.miitmdid.core.IIdentifierListener");
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class.forName("com.bun.miitmdid.supplier.IdSupplier");

            // InitEntry runs only after all three class lookups succeed; a failed lookup skips it
            // and falls through to isValid = false.
            Method method = Class.forName("com.bun.miitmdid.core.JLibrary")
                    .getMethod("InitEntry", android.content.Context.class);
            method.invoke(null, context);
            isValid = true;
            LogUtil.i(this.getClass().getName()+" :库初始化成功");
            return true;
        } catch (Throwable e) {
            LogUtil.i(this.getClass().getName()+" :库初始化报错失败");
        }
        isValid = false;
        return false;
    }

    public int getDeviceIds(final Context context, final IImeiOaidCallback oaidCallback) {
        int resultCode = 0;
        try {
            Class<?> mdidhelper = Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class<?> mdiListener = Class.forName("com.bun.miitmdid.core.IIdentifierListener");

            //调用初始化核心库
            Method initSdk = mdidhelper.getMethod("InitSdk", Context.class, boolean.class,mdiListener);



            IIdentifierListenerHandler handler = new IIdentifierListenerHandler(oaidCallback);
            //动态创建接口实例
            Object iCall = Proxy.newProxyInstance(ImeiOaidProviderHelperImpl1_0_10.class.getClassLoader(), new Class[]{mdiListener},handler);
            //反射方法
            resultCode = (int) initSdk.invoke(null, context, true,iCall);


        } catch (Throwable e) {
            isValid = false;
            oaidCallback.onfaild(this.getClass().getName() + "获取oaid失败;反射调用getDeviceIds报错");
        }
        return resultCode;
    }

    class IIdentifierListenerHandler implements InvocationHandler {
        private final IImeiOaidCallback mCallback;

        public IIdentifierListenerHandler(IImeiOaidCallback callback) {
            mCallback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                Class<?> mIdSupplier= Class.forName("com.bun.miitmdid.supplier.IdSupplier");

                Method getOAID =  mIdSupplier.getMethod("getOAID");

                // args[1] is treated as the supplier; a call with fewer arguments throws and is
                // reported by the catch below as a handler failure.
                if (args[1] == null) {
                    if (mCallback != null) {
                        mCallback.onfaild(this.getClass().getName() + " :获取oaid失败，idSupplier为空");
                    }
                    return null;
                }

                String oaidid = (String) getOAID.invoke(args[1]);
                LogUtil.i("call ImeiOaidProviderHelperImpl1_0_10.IIdentifierListenerHandler.invoke method, 1_0_10反射调用的获取结果是..."+args[0]+" :oaid"+oaidid);
                // The placeholder stays in the map when the OAID is empty, but onfaild receives no
                // map, so only a non-empty OAID reaches the caller.
                mDatas.put("oaid", "0000000000000");
                if (!TextUtils.isEmpty(oaidid)) {
                    mDatas.put("oaid", oaidid);
                    mCallback.onSucceed(this.getClass().getName() + " :获取oaid成功", mDatas);
                } else {
                    mCallback.onfaild(this.getClass().getName() + " :获取oaid失败，oaid为空");
                }


            } catch (Throwable e) {
                isValid = false;
                mCallback.onfaild(this.getClass().getName() + " 获取oaid失败动态代理函数报错");
            }
            return null;
        }
    }

}
