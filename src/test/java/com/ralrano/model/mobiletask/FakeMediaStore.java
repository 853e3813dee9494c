package com.ralrano.model.mobiletask;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** The device's media index for the pickers under test: images and videos in SQLite, as MediaStore answers. */
public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;
    private volatile String holdBucket;
    private final CountDownLatch gate = new CountDownLatch(1);
    private final List<Thread> waiting = new CopyOnWriteArrayList<>();

    /** Registers the index under the "media" authority and returns it. */
    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String t : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT,"
                    + " mime_type TEXT, _size INTEGER, description TEXT, orientation INTEGER DEFAULT 0,"
                    + " duration INTEGER, date_added INTEGER, date_modified INTEGER)");
        }
        return true;
    }

    /** Indexes a file as the media scanner would; its folder name is the bucket. */
    public void add(File file, String mime, long durationMs) {
        ContentValues v = new ContentValues();
        v.put("_data", file.getAbsolutePath());
        v.put("bucket_display_name", file.getParentFile().getName());
        v.put("mime_type", mime);
        v.put("_size", file.length());
        v.put("duration", durationMs);
        v.put("date_added", file.lastModified() / 1000);
        v.put("date_modified", file.lastModified() / 1000);
        db.insert(mime.startsWith("video") ? "video" : "images", null, v);
    }

    /** Indexes an image whose file path the index leaves empty, as newer platform versions do. */
    public void addWithoutPath(String bucket) {
        ContentValues v = new ContentValues();
        v.put("bucket_display_name", bucket);
        v.put("mime_type", "image/jpeg");
        v.put("date_added", 0);
        v.put("date_modified", 0);
        db.insert("images", null, v);
    }

    /** Makes the listing queries (those asking for the size) of the bucket wait until {@link #release()}. */
    public void hold(String bucket) {
        holdBucket = bucket;
    }

    /** How many queries are waiting. */
    public int held() {
        return waiting.size();
    }

    /** Lets the waiting queries go on and waits for their threads to end. */
    public void release() throws InterruptedException {
        gate.countDown();
        for (Thread t : waiting) t.join(10_000);
    }

    private static String table(Uri uri) {
        return uri.getPath().contains("/video/") ? "video" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (gate.getCount() > 0 && args != null && Arrays.asList(args).contains(holdBucket)
                && Arrays.asList(projection).contains(MediaStore.MediaColumns.SIZE)) {
            waiting.add(Thread.currentThread());
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // As the platform's provider does, the selection goes inside "WHERE (...)".
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table(uri));
        return qb.query(db, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
