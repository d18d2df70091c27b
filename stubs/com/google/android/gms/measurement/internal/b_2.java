// Stand-in for the measurement library's internal monitor (its loggers by level), which the served
// jars carry only under an obfuscated name; the app's database helpers log through it.
package com.google.android.gms.measurement.internal;

import android.util.Log;

public class b_2 {
    private static final String TAG = "Monitor";

    /** Warnings */
    public final Logger i = new Logger(Log.WARN);
    /** Errors */
    public final Logger f = new Logger(Log.ERROR);

    public static class Logger {
        private final int level;

        public Logger(int level) {
            this.level = level;
        }

        public void a(String message) {
            Log.println(level, TAG, message);
        }

        public void b(String message, Object arg) {
            Log.println(level, TAG, message + ": " + arg);
        }

        public void c(String message, Object arg1, Object arg2) {
            Log.println(level, TAG, message + ": " + arg1 + ", " + arg2);
        }
    }
}
