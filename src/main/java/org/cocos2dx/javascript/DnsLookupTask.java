/*
 * Runs on a startup lookup thread: it resolves the host through parseHostGetIPAddress, logs the
 * comma-joined addresses and reports them as a dns_lookup event.
 */
package org.cocos2dx.javascript;

import android.util.Log;

class DnsLookupTask implements Runnable {
    private final AppActivity activity;

    DnsLookupTask(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // the thread name carries the host to resolve
        String hostname = Thread.currentThread().getName();
        String ip = activity.parseHostGetIPAddress(hostname);
        Log.d("MH3[AppActivity]", "DNS Lookup: " + hostname + " => " + ip);
        activity.trackEventStr("dns_lookup", ip, hostname);
    }
}
