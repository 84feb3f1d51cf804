// Stand-in for the host's settings provider: raw rows of content://settings/secure, written through to Settings.Secure.
package com.android.providers.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Settings;

public class SettingsProvider extends ContentProvider {
    private static final String TABLE = "secure";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE secure (name TEXT PRIMARY KEY ON CONFLICT REPLACE, value TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString("name");
        mDb.insert(TABLE, null, values);
        Settings.Secure.putString(getContext().getContentResolver(), name,
                values.getAsString("value"));
        return Uri.withAppendedPath(uri, name);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor c = mDb.query(TABLE, new String[] { "name" }, selection, selectionArgs, null, null,
                null);
        try {
            while (c.moveToNext()) {
                Settings.Secure.putString(getContext().getContentResolver(), c.getString(0), null);
            }
        } finally {
            c.close();
        }
        return mDb.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public void shutdown() {
        mDb.close();
    }
}
