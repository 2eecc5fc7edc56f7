/*
 * Stand-in for the gamefan channel SDK (com.yaoyue.release): the channel app id comes from the
 * manifest meta-data "yyAppId".
 */
package com.yaoyue.release.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class SDKUtils {

    public static String getAppId(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object appId = metaData == null ? null : metaData.get("yyAppId");
            return appId == null ? null : String.valueOf(appId);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
