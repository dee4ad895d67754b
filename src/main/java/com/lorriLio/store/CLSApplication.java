/*
 * At application start, routes uncaught exceptions from threads without their own handler to
 * CrashLogHandler.
 */
package com.lorriLio.store;

import android.app.Application;

public class CLSApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();

        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler());
    }

}
