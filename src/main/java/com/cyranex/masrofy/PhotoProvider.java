/*
 * Serves files from the app's private receipts folder through content URIs, so another app, such
 * as the camera launched by MainActivity, can read or write them. uriFor and openFile share one
 * layout: the URI path is just the file name, and openFile maps it back into dir(). Only openFile
 * does real work; the query and change methods return null or 0.
 */
package com.cyranex.masrofy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class PhotoProvider extends ContentProvider {
    public static final String AUTH = "com.cyranex.masrofy.photos";

    public static Uri uriFor(File f){
        return Uri.parse("content://" + AUTH + "/" + f.getName());
    }
    /**
     * Creates the folder on first use, so callers can place files in it without checking.
     */
    public static File dir(Context ctx){
        File d = new File(ctx.getFilesDir(), "receipts");
        if(!d.exists()) d.mkdirs();
        return d;
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        // keep only the file name so the path cannot leave the receipts folder
        File f = new File(dir(getContext()), new File(uri.getLastPathSegment()).getName());
        // "r" maps to read-only, "rw" or "rwt" to read-write, and any other mode such as "w" to
        // write-only. MODE_CREATE is always added so the camera can write a file that does not
        // exist yet, and a mode with "t" such as "wt" or "rwt" also empties an existing file.
        int m = "r".equals(mode) ? ParcelFileDescriptor.MODE_READ_ONLY
            : ("rw".equals(mode) || "rwt".equals(mode))
                ? ParcelFileDescriptor.MODE_READ_WRITE
                : ParcelFileDescriptor.MODE_WRITE_ONLY;
        if(mode.contains("t")) m |= ParcelFileDescriptor.MODE_TRUNCATE;
        return ParcelFileDescriptor.open(f, m | ParcelFileDescriptor.MODE_CREATE);
    }
    @Override public boolean onCreate(){ return true; }
    /**
     * Every URI reports JPEG, whatever the file holds.
     */
    @Override public String getType(Uri u){ return "image/jpeg"; }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o){ return null; }
    @Override public Uri insert(Uri u, ContentValues v){ return null; }
    @Override public int delete(Uri u, String s, String[] a){ return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a){ return 0; }
}
