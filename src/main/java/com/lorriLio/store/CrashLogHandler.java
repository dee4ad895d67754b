/*
 * As an uncaught-exception handler, it writes a plain-text crash report to PixL/Logs/Log.txt under
 * the public Downloads folder and then kills the process. The report holds the exception, its
 * stack frames, and one level of cause with that cause's frames. Each crash replaces the previous
 * file, so only the latest report is kept.
 */
package com.lorriLio.store;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Exception: ");
        stringBuilder.append(throwable.toString());
        stringBuilder.append("\n\n");

        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int count = stackTrace.length;
        for (int i = 0; i < count; i++) {
            stringBuilder.append(stackTrace[i].toString());
            stringBuilder.append("\n");
        }
        // Only the direct cause is added; a cause of that cause is left out of the report.
        Throwable cause = throwable.getCause();
        if (cause != null) {
            stringBuilder.append("\nCaused by: ");
            stringBuilder.append(cause.toString());
            stringBuilder.append("\n\n");
            stackTrace = cause.getStackTrace();
            count = stackTrace.length;
            for (int i = 0; i < count; i++) {
                stringBuilder.append(stackTrace[i].toString());
                stringBuilder.append("\n");
            }
        }
        String errorReport = stringBuilder.toString();

        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File logDir = new File(downloadsDir, "PixL/Logs");

        if (!logDir.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, the FileWriter
            // below throws, and that error is only logged.
            logDir.mkdirs();
        }

        File logFile = new File(logDir ,"Log.txt");

        // Deleting first means the report never appends to an older one, so only the most recent
        // crash remains.
        if (logFile.exists()) {
            logFile.delete();
        }

        try (FileWriter writer = new FileWriter(logFile)) {
            writer.write(errorReport);
            Log.d("CustomExceptionHandler", "Log file written successfully: " + logFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e("CustomExceptionHandler", "Failed to write log file", e);
        }

        // The process ends here whether or not the write succeeded, so this exception never
        // reaches any other handler.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}
