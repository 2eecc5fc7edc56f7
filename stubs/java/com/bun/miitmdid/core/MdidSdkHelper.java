/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid), the device's id service, which can't be had
 * here. The device id is made once and kept in the app's preferences; like the real service,
 * InitSdk answers 1008614 (the answer comes later) and hands the supplier to the listener from the
 * main looper.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public final class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        final SharedPreferences preferences = context.getSharedPreferences("msa_device_id", Context.MODE_PRIVATE);
        final IdSupplier supplier = () -> {
            String oaid = preferences.getString("oaid", null);
            if (oaid == null) {
                oaid = UUID.randomUUID().toString();
                preferences.edit().putString("oaid", oaid).apply();
            }
            return oaid;
        };
        // OnSupport always gets true here; the MSA SDK reports false on devices that have no id
        // service.
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(true, supplier));
        return 1008614;
    }
}
