/*
 * Receiver that turns the system close-dialogs broadcast into calls on one OnHomeListener: reason
 * "homekey" calls onHomeKeyClicked, "recentapps" calls onRecentAppKeyClicked, and any other
 * reason, another action or no listener does nothing. filterHome is the filter matching that
 * broadcast.
 */
package com.quavivik.ocs.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells the Home and recent-apps keys apart from the system's close-dialogs broadcast, which the
 * system sends with reason "homekey" or "recentapps" when they are pressed.
 */
public class HomeReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    /**
     * One filter shared by every registration; it matches only ACTION_CLOSE_SYSTEM_DIALOGS.
     */
    public static IntentFilter filterHome = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    public interface OnHomeListener {
        void onHomeKeyClicked();

        void onRecentAppKeyClicked();
    }

    private OnHomeListener mHomeListener;

    public void setHomeListener(OnHomeListener listener) {
        mHomeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, broadcasts are dropped rather than kept for later.
        if (mHomeListener == null || !Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        // reason may be null; the constant-first equals calls then just return false.
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
            mHomeListener.onHomeKeyClicked();
        } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
            mHomeListener.onRecentAppKeyClicked();
        }
    }
}
