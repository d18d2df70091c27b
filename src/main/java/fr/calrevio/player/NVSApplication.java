/*
 * At process start, initialises the analytics holder, then creates the reminder notification
 * channel before any activity runs.
 */
package fr.calrevio.player;

import android.app.Application;

import analytics.AnalyticsHolder;

import fr.calrevio.reminder.ReminderWorker;

public final class NVSApplication extends Application {
    @Override public void onCreate() {
        super.onCreate();
        AnalyticsHolder.init(this);
        ReminderWorker.createNotificationChannel(this);
    }
}
