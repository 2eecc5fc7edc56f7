/*
 * Picks an OAID provider from the configured ZgSdk.oaidVer and asks it for the OAID only when it
 * reports itself usable. A successful result is stored both in ZgSdk.oaid and in shared
 * preferences under "my_oaid_data". isOaidValid builds a fresh provider into the static field on
 * every call, so each getOaid call works with a new provider instance. The listener overload
 * reports a failure as code "-1" and reports an empty string as success when no usable provider
 * exists; the other overload ignores failures.
 */
package com.talsaren.sdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.talsaren.sdk.ZgSdk;
import com.talsaren.sdk.listener.CallBackListener;

import java.util.HashMap;

public final class ImeiOaidProviderHelper {
    /**
     * Reassigned by isOaidValid before each use; getOaid reads it only after isOaidValid returned
     * true, so it is non-null there.
     */
    private static IImeiOaidProvider iImeiOaidProvider;

    public static void getOaid(Context context, CallBackListener<String> listener) {
        if (isOaidValid(context)){
            iImeiOaidProvider.getImeiOaid(context, new IImeiOaidCallback() {
                @Override
                public void onfaild(String reason) {
                    listener.onFaild("-1", reason);
                }

                @Override
                public void onSucceed(String reason, HashMap<String, String> mDatas) {
                    ZgSdk.oaid = mDatas.get("oaid");
                    ZgSdk.sharedPreferences.edit().putString("my_oaid_data", ZgSdk.oaid).apply();
                    listener.onSuccess(reason);

                }
            });
        }else {
            // An unset or unmatched version counts as success with an empty payload, so the caller
            // proceeds without an OAID.
            listener.onSuccess("");
        }

    }

    public static void getOaid(Context context) {
        if (isOaidValid(context)){
            iImeiOaidProvider.getImeiOaid(context, new IImeiOaidCallback() {
                @Override
                public void onfaild(String reason) {
                }

                @Override
                public void onSucceed(String reason, HashMap<String, String> mDatas) {
                    ZgSdk.oaid = mDatas.get("oaid");
                    ZgSdk.sharedPreferences.edit().putString("my_oaid_data", ZgSdk.oaid).apply();
                }

            });
        }
    }

    private static boolean isOaidValid(Context context){
        if (TextUtils.isEmpty(ZgSdk.oaidVer)){
            return false;
        }

        if (ZgSdk.oaidVer.startsWith("2_")){
            try {
                System.loadLibrary("msaoaidsec");
                iImeiOaidProvider = new ImeiOaidProviderHelperImpl2_5_0(context);
            } catch (Throwable e) {
                // a missing native library is an Error, and a provider that failed to build is
                // not usable
                e.printStackTrace();
                return false;
            }
            return iImeiOaidProvider.isValid();
        }
        if ("1_0_25".equals(ZgSdk.oaidVer)){
            iImeiOaidProvider = new ImeiOaidProviderHelperImpl1_0_23(context);
            return iImeiOaidProvider.isValid();
        }
        return false;
    }
}
