/*
 * Stand-in for the phone's SMS content provider (authority "sms"), which Robolectric does not
 * have. It keeps the inbox in an in-memory SQLite table (_id, address, body, date) and answers
 * query with the given projection, selection, arguments and sort order, and insert; nothing else.
 * The start and the tests register it with Robolectric.setupContentProvider(SmsInbox.class, "sms").
 */
package com.cyranex.masrofy;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SmsInbox extends ContentProvider {
    private SQLiteDatabase db;

    @Override public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, date INTEGER)");
        return true;
    }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
        return db.query("inbox", p, s, a, null, null, o);
    }
    @Override public Uri insert(Uri u, ContentValues v) {
        return ContentUris.withAppendedId(u, db.insert("inbox", null, v));
    }
    @Override public String getType(Uri u) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
