/*
 * Publishes the app's ad-free status to other apps as a one-row cursor with a single is_ad_free
 * column. The value is 1 when ConfigManager reports ad-free and 0 otherwise. Inserts, deletes and
 * updates all throw.
 */
package com.lorriLio.store;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class StatusProvider extends ContentProvider {
    public ConfigManager configManager;

    static {
        Uri.parse("content://com.pixl.store.provider/status");
    }

    @Override
    public boolean onCreate() {
        // Fetched once when the provider starts; query asks it again on every call.
        configManager = ConfigManager.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri, projection, selection and sort arguments are ignored, so every query gets the
        // same single row.
        MatrixCursor cursor = new MatrixCursor(new String[]{"is_ad_free"});
        cursor.addRow(new Object[]{configManager.isAdFree() ? 1 : 0});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd.com.pixl.store.adfreestatus";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }
}
