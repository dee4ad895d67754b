package com.lorriLio.store;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * On an uncaught exception, writes its trace and one level of cause to
 * Downloads/PixL/Logs/Log.txt, then kills the process.
 */
public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException(Thread paramThread, Throwable paramThrowable) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Exception: ");
        stringBuilder.append(paramThrowable.toString());
        stringBuilder.append("\n\n");

        StackTraceElement[] arrayOfStackTraceElement = paramThrowable.getStackTrace();
        int j = arrayOfStackTraceElement.length;
        for (int i = 0; i < j; i++) {
            stringBuilder.append(arrayOfStackTraceElement[i].toString());
            stringBuilder.append("\n");
        }
        // Only the direct cause is written. Deeper causes and suppressed exceptions are left out.
        Throwable throwable = paramThrowable.getCause();
        if (throwable != null) {
            stringBuilder.append("\nCaused by: ");
            stringBuilder.append(throwable.toString());
            stringBuilder.append("\n\n");
            arrayOfStackTraceElement = throwable.getStackTrace();
            j = arrayOfStackTraceElement.length;
            for (int i = 0; i < j; i++) {
                stringBuilder.append(arrayOfStackTraceElement[i].toString());
                stringBuilder.append("\n");
            }
        }
        String errorReport = stringBuilder.toString();

        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File logDir = new File(downloadsDir, "PixL/Logs");

        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        File logFile = new File(logDir ,"Log.txt");

        // Deleting first means the file only ever holds the latest crash.
        if (logFile.exists()) {
            logFile.delete();
        }

        try (FileWriter writer = new FileWriter(logFile)) {
            writer.write(errorReport);
            Log.d("CustomExceptionHandler", "Log file written successfully: " + logFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e("CustomExceptionHandler", "Failed to write log file", e);
        }

        // Ends the process once the report is written. exit(1) is reached only if killProcess
        // returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}
