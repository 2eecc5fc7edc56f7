/*
 * Small working replacement for the ThinkingAnalytics SDK (cn.thinkingdata.android), which can't be
 * had here. One instance per app id; each track and user_* call makes a record (type, event name,
 * time shifted by calibrateTime, distinct and account id, properties; an event's properties have
 * the super properties merged under them, a user's do not) and sends the queue as JSON to
 * "<server url>/sync" off the main thread. Records that fail to send stay queued for the next
 * flush. Auto-tracking records ta_app_install on an install's first start, ta_app_start,
 * ta_app_end when the last activity started since stops, and ta_app_crash on an uncaught
 * exception before the handler that was there before gets it.
 */
package cn.thinkingdata.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new HashMap<>();
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    private static volatile long timeOffset;

    public enum ThinkingdataNetworkType {
        NETWORKTYPE_ALL
    }

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_CRASH
    }

    private final TDConfig config;
    private final String distinctId;
    /**
     * Queued records live only in memory, so they are lost if the process ends before a send
     * succeeds; the ThinkingAnalytics SDK keeps unsent records in a local database.
     */
    private final List<JSONObject> queue = new ArrayList<>();
    private JSONObject superProperties = new JSONObject();
    private String accountId;
    private boolean endTracked;
    private Thread.UncaughtExceptionHandler crashTracker;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        SharedPreferences preferences = preferences();
        String id = preferences.getString("distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("distinct_id", id).apply();
        }
        distinctId = id;
    }

    /**
     * One instance per app id and application.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK instance = INSTANCES.get(config.appId);
        if (instance == null || instance.config.context != config.context) {
            instance = new ThinkingAnalyticsSDK(config);
            INSTANCES.put(config.appId, instance);
        }
        return instance;
    }

    /**
     * The instance made for appId by sharedInstance(TDConfig), or null before that.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        return INSTANCES.get(appId);
    }

    /**
     * No time server is reachable here, so local time is kept.
     */
    public static void calibrateTimeWithNtp(String ntpServer) {
        Log.i(TAG, "calibrateTimeWithNtp " + ntpServer + ": no time server reachable, local time kept");
    }

    public static void calibrateTime(long timestamp) {
        timeOffset = timestamp - System.currentTimeMillis();
    }

    /**
     * Records go out on any network.
     */
    public void setNetworkType(ThinkingdataNetworkType type) {
    }

    public String getDistinctId() {
        return distinctId;
    }

    public synchronized void login(String accountId) {
        this.accountId = accountId;
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        try {
            merge(properties, superProperties);
        } catch (JSONException e) {
            Log.e(TAG, "setSuperProperties", e);
        }
    }

    public synchronized void clearSuperProperties() {
        superProperties = new JSONObject();
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        SharedPreferences preferences = preferences();
        if (eventTypes.contains(AutoTrackEventType.APP_INSTALL) && !preferences.getBoolean("installed", false)) {
            preferences.edit().putBoolean("installed", true).apply();
            track("ta_app_install", null);
        }
        if (eventTypes.contains(AutoTrackEventType.APP_START)) {
            // ta_app_start is made only when enableAutoTrack runs; the ThinkingAnalytics SDK also
            // records it whenever the app comes back from the background.
            track("ta_app_start", null);
        }
        if (eventTypes.contains(AutoTrackEventType.APP_END) && !endTracked) {
            endTracked = true;
            ((Application) config.context).registerActivityLifecycleCallbacks(new EndTracker());
        }
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (eventTypes.contains(AutoTrackEventType.APP_CRASH) && previous != crashTracker) {
            crashTracker = (thread, throwable) -> {
                try {
                    track("ta_app_crash", new JSONObject().put("#app_crashed_reason", Log.getStackTraceString(throwable)));
                } catch (JSONException e) {
                    Log.e(TAG, "ta_app_crash", e);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            };
            Thread.setDefaultUncaughtExceptionHandler(crashTracker);
        }
    }

    /**
     * Records ta_app_end when the last of the activities started since it was registered stops.
     */
    private final class EndTracker implements Application.ActivityLifecycleCallbacks {
        private final Set<Activity> started = new HashSet<>();

        @Override
        public void onActivityStarted(Activity activity) {
            started.add(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (started.remove(activity) && started.isEmpty()) {
                // ta_app_end carries no properties here, while the ThinkingAnalytics SDK adds the
                // session's #duration.
                track("ta_app_end", null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Super properties go under the given ones: a key in both keeps the given value.
     */
    public synchronized void track(String eventName, JSONObject properties) {
        try {
            JSONObject merged = merge(superProperties, new JSONObject());
            enqueue("track", eventName, merge(properties, merged));
        } catch (JSONException e) {
            Log.e(TAG, "track " + eventName, e);
        }
    }

    public void user_set(JSONObject properties) {
        enqueue("user_set", null, properties);
    }

    public void user_add(JSONObject properties) {
        enqueue("user_add", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        enqueue("user_setOnce", null, properties);
    }

    /**
     * Sends what is still queued, off the calling thread.
     */
    public void flush() {
        SENDER.execute(this::send);
    }

    private SharedPreferences preferences() {
        return config.context.getSharedPreferences("td_" + config.appId, Context.MODE_PRIVATE);
    }

    private static JSONObject merge(JSONObject from, JSONObject into) throws JSONException {
        if (from != null) {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                into.put(key, from.get(key));
            }
        }
        return into;
    }

    private synchronized void enqueue(String type, String eventName, JSONObject properties) {
        try {
            JSONObject record = new JSONObject();
            record.put("#type", type);
            if (eventName != null) {
                record.put("#event_name", eventName);
            }
            record.put("#time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                    .format(new Date(System.currentTimeMillis() + timeOffset)));
            record.put("#distinct_id", distinctId);
            if (accountId != null) {
                record.put("#account_id", accountId);
            }
            record.put("properties", properties == null ? new JSONObject() : properties);
            queue.add(record);
        } catch (JSONException e) {
            Log.e(TAG, "record " + type, e);
            return;
        }
        // Every record starts a send at once here, while the ThinkingAnalytics SDK in NORMAL mode
        // gathers records and sends them on its flush interval or batch size.
        flush();
    }

    private void send() {
        List<JSONObject> batch;
        synchronized (this) {
            if (queue.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        try {
            JSONObject body = new JSONObject();
            body.put("#app_id", config.appId);
            body.put("data", new JSONArray(batch));
            HttpURLConnection connection = (HttpURLConnection) new URL(config.serverUrl + "/sync").openConnection();
            connection.setConnectTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            connection.disconnect();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("status " + status);
            }
            Log.i(TAG, "sent " + batch.size() + " records");
        } catch (Exception e) {
            Log.e(TAG, "send failed, " + batch.size() + " records kept: " + e);
            synchronized (this) {
                queue.addAll(0, batch);
            }
        }
    }
}
