/*
 * Small working replacement for the ThinkingAnalytics SDK (cn.thinkingdata.android), which can't be
 * had here: the configuration of one analytics project, its app id and the server it reports to.
 */
package cn.thinkingdata.android;

import android.content.Context;

public final class TDConfig {
    public enum ModeEnum {
        NORMAL
    }

    final Context context;
    final String appId;
    final String serverUrl;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }

    /**
     * NORMAL, sending records as they are made, is the only mode here.
     */
    public void setMode(ModeEnum mode) {
    }
}
