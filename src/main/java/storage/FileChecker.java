/*
 * Locates, tests and empties files in the app's external files folder.
 */
package storage;

import android.content.Context;

import java.io.File;

/**
 * File helpers of the download screens. The base folder holds the Packages/ and Updates/ folders.
 */
public final class FileChecker {

    public static String getBasePath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes everything inside the folder; the folder itself stays.
     */
    public static void clearFolder(String path) {
        File[] files = new File(path).listFiles();
        // listFiles gives null for a missing or unreadable folder; nothing is deleted then.
        if (files == null) return;
        for (File file : files) {
            // Subfolders are emptied first, since File.delete can't remove a folder that still has
            // entries.
            if (file.isDirectory()) clearFolder(file.getPath());
            file.delete();
        }
    }
}
