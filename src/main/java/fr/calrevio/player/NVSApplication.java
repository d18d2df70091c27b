package fr.calrevio.player;

import analytics.AnalyticsHolder;

import fr.calrevio.reminder.ReminderWorker;

import z0.b_2;

public final class NVSApplication extends b_2 {
    @Override public void onCreate() {
        super.onCreate();
        AnalyticsHolder.init(this);
        ReminderWorker.createNotificationChannel(this);
    }
}
