// Stand-in for the host's telephony provider: the carriers table at Telephony.Carriers.CONTENT_URI, in memory.
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CarriersProvider extends ContentProvider {
    private static final String TABLE = "carriers";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY, apn TEXT, class INTEGER,"
                + " carrier_enabled INTEGER, inactivetimer TEXT)");
        // The device's APNs after boot, classes 1 to 4, all enabled.
        String[] apns = { "VZWIMS", "VZWADMIN", "VZWINTERNET", "VZWAPP" };
        for (int i = 0; i < apns.length; i++) {
            ContentValues values = new ContentValues();
            values.put("apn", apns[i]);
            values.put("class", i + 1);
            values.put("carrier_enabled", 1);
            mDb.insert(TABLE, null, values);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(TABLE, selection, selectionArgs);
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
