/*
 * Any URI reads and writes one events table, unlike the platform calendar provider, which routes
 * each URI.
 */
package com.android.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract.Events;

/**
 * Stand-in for the host's calendar provider (authority com.android.calendar), which Robolectric
 * lacks. It keeps events in an in-memory SQLite table and answers insert and query on
 * CalendarContract.Events.CONTENT_URI. Tests and the example register it with
 * Robolectric.setupContentProvider; the app never does.
 */
public class CalendarProviderStandIn extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE events (" + Events._ID + " INTEGER PRIMARY KEY, "
                        + Events.TITLE + " TEXT, " + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query("events", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert("events", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Deletes and updates here change nothing and return 0, whereas the platform provider applies
     * them.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
