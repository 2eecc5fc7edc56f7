/*
 * Writes info and error lines under the tag "zgsdk" only while ZgSdk.isDebug is true; otherwise
 * each call does nothing.
 */
package com.talsaren.sdk.utils;

import android.util.Log;

import com.talsaren.sdk.ZgSdk;

public final class LogUtil {
    public static void i(String msg){
        if(!ZgSdk.isDebug) return;
        Log.i("zgsdk",msg);
    }
    public static void e(String msg){
        if(!ZgSdk.isDebug) return;
        Log.e("zgsdk",msg);
    }
}
