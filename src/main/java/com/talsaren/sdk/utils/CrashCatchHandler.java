/*
 * Reports uncaught exceptions. After init installs it as the default handler, each crash collects
 * package and Build details into mInfoMap and joins them with the stack trace into one text. It
 * posts that text URL-encoded through HttpHelper, waits, and then hands the crash to the handler
 * that was in place before. getInstance keeps one instance, so one map and one earlier handler
 * serve the whole process.
 */
package com.talsaren.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 收集全局异常的 Handler
 */
public final class CrashCatchHandler implements Thread.UncaughtExceptionHandler {

    private static CrashCatchHandler INSTANCE = null;

    private Context mContext;
    /**
     * The process-wide handler that was there before this one, the system's on a device, which
     * ends the process after a crash.
     */
    private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * LinkedHashMap keeps insertion order, so the log lists package details before the Build
     * fields; entries persist between crashes and are overwritten by key.
     */
    private final Map<String, String> mInfoMap = new LinkedHashMap<>();

    private CrashCatchHandler() {
    }

    /**
     * mDefaultHandler is captured when the first instance is built, so calling init again does not
     * make this handler chain to itself.
     */
    public static CrashCatchHandler getInstance() {
        if (INSTANCE == null) {
            synchronized (CrashCatchHandler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CrashCatchHandler();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // Takes over as the process-wide default handler, handing each crash on to the one before.
        // mContext must be set before any crash, because collectDeviceInfo uses it.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        collectDeviceInfo(mContext);
        String crashLog = getCrashLog(throwable);
        postService(crashLog);
        // The report goes out on HttpHelper's thread, so it gets time to leave before the earlier
        // handler ends the process.
        SystemClock.sleep(3000);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * 收集设备信息
     *
     * @param context 上下文
     */
    private void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Package data is read once per crash; only NameNotFoundException is caught, and it is
            // recorded under one error key.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String packName = pi.applicationInfo.packageName;
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                mInfoMap.put("包名", packName);
                mInfoMap.put("版本名", versionName);
                mInfoMap.put("版本号", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            mInfoMap.put("收集设备信息出错", e.toString());
        }

        // Every static field of Build is copied by name via reflection, e.g. MODEL or BRAND; a
        // field whose value is null throws on toString, is caught and overwrites the single error
        // key, so only the last such error stays.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                mInfoMap.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                mInfoMap.put("收集设备信息出错", e.toString());
            }
        }
    }

    /**
     * 产生 crash日志
     *
     * @param throwable 异常
     * @return crash日志
     */
    private String getCrashLog(Throwable throwable) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : mInfoMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Each entry becomes a line of key, full-width colon and value; the stack trace
            // follows after all entries.
            builder.append(key).append("：").append(value).append("\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        if (cause != null) {
            cause.printStackTrace(printWriter);
        }
        printWriter.close();
        String errorInfo = writer.toString();
        builder.append(errorInfo);

        return builder.toString();
    }

    private void postService(String crashLogInfo) {
        if (crashLogInfo != null) {
            try {
                // URL-encoding in UTF-8 lets the newlines and colons of the log travel inside the
                // form-style crashInfo parameter; no listener is passed, so the result is not
                // observed here.
                crashLogInfo = URLEncoder.encode(crashLogInfo, "utf-8");

                HttpHelper.getInstance().post("crash", "&crashInfo=" + crashLogInfo, null);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
