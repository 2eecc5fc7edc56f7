/*
 * Follows the same reflective flow as the 1_0_10 provider, but looks up the listener and supplier
 * interfaces under com.bun.supplier rather than com.bun.miitmdid. init confirms that those classes
 * and MdidSdkHelper exist and calls JLibrary.InitEntry. getImeiOaid passes InitSdk a dynamic proxy
 * for the listener, fails at once on four specific return codes, and otherwise relies on the proxy
 * handler to deliver the OAID. A reflection failure in either getDeviceIds or the handler clears
 * isValid for the rest of this instance's life.
 */
package com.talsaren.sdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.talsaren.sdk.utils.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public final class ImeiOaidProviderHelperImpl1_0_13 implements IImeiOaidProvider{

    HashMap<String, String> mDatas;
    /**
     * Set only by init and cleared by any reflection failure; nothing in this class sets it true
     * again.
     */
    boolean isValid = false;

    public ImeiOaidProviderHelperImpl1_0_13(Context context) {
        mDatas = new HashMap<>();
        init(context);
    }

    @Override
    public void getImeiOaid(final Context context, final IImeiOaidCallback iImeiOaidCallback) {
        // Guards every call, so after a failed init or an earlier reflection error the SDK is not
        // touched.
        if (!isValid) {
            iImeiOaidCallback.onfaild(this.getClass().getName() + " :接口不可用，获取失败");
            return;
        }
        final int deviceIds = getDeviceIds(context, iImeiOaidCallback);
        LogUtil.i("call ImeiOaidProviderHelperImpl1_0_13.getImeiOaid method, 返回的状态码为："+deviceIds);
        // A 0 from a reflection failure matches none of these, and that failure was already
        // reported, so the callback is not told twice.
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
            Class.forName("com.bun.supplier.IIdentifierListener");
            Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
            Class.forName("com.bun.supplier.IdSupplier");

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
            // The interface passed to getMethod must be the same Class used for the proxy, or
            // InitSdk would not be found with this signature.
            Class<?> mdiListener = Class.forName("com.bun.supplier.IIdentifierListener");

            //调用初始化核心库
            Method initSdk = mdidhelper.getMethod("InitSdk", Context.class, boolean.class,mdiListener);

            IIdentifierListenerHandler handler = new IIdentifierListenerHandler(oaidCallback);
            //动态创建接口实例
            Object iCall = Proxy.newProxyInstance(ImeiOaidProviderHelperImpl1_0_13.class.getClassLoader(), new Class[]{mdiListener},handler);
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
                Class<?> mIdSupplier= Class.forName("com.bun.supplier.IdSupplier");
                Method getOAID =  mIdSupplier.getMethod("getOAID");

                if (args[1] == null) {
                    if (mCallback != null) {
                        mCallback.onfaild(this.getClass().getName() + " :获取oaid失败，idSupplier为空");
                    }
                    return null;
                }

                String oaidid = (String) getOAID.invoke(args[1]);
                LogUtil.i("call ImeiOaidProviderHelperImpl1_0_13.IIdentifierListenerHandler.invoke method, 1_0_13反射调用的获取结果是..."+args[0]+" oaid:"+oaidid);
                // When the supplier yields an empty OAID, the placeholder is left in the map for
                // later readers of mDatas, while the callback gets only a failure message.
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
