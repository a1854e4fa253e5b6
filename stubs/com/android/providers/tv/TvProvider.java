/*
 * Stand-in for the TV's system content provider (authority android.media.tv), which only a TV
 * has: channels and preview programs in SQLite, channel logos as files. The host registers it.
 * Rows are picked by their URI alone. Channels start not browsable, as on a TV, until the user
 * accepts them.
 */
package com.android.providers.tv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.tv.TvContract;
import android.media.tv.TvContract.Channels;
import android.media.tv.TvContract.PreviewPrograms;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class TvProvider extends ContentProvider {
    private static final String CHANNELS = "channels";
    private static final String PROGRAMS = "preview_programs";

    private static final int MATCH_CHANNELS = 1;
    private static final int MATCH_CHANNEL = 2;
    private static final int MATCH_CHANNEL_LOGO = 3;
    private static final int MATCH_PROGRAMS = 4;
    private static final int MATCH_PROGRAM = 5;

    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        matcher.addURI(TvContract.AUTHORITY, "channel", MATCH_CHANNELS);
        matcher.addURI(TvContract.AUTHORITY, "channel/#", MATCH_CHANNEL);
        matcher.addURI(TvContract.AUTHORITY, "channel/#/logo", MATCH_CHANNEL_LOGO);
        matcher.addURI(TvContract.AUTHORITY, "preview_program", MATCH_PROGRAMS);
        matcher.addURI(TvContract.AUTHORITY, "preview_program/#", MATCH_PROGRAM);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "tv.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The schema has no package-name column, so every caller reads and changes every
                // row; the platform provider records the calling package and limits ordinary apps
                // to their own rows.
                db.execSQL("CREATE TABLE " + CHANNELS + " ("
                        + Channels._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Channels.COLUMN_TYPE + " TEXT, "
                        + Channels.COLUMN_DISPLAY_NAME + " TEXT, "
                        + Channels.COLUMN_APP_LINK_INTENT_URI + " TEXT, "
                        + Channels.COLUMN_INTERNAL_PROVIDER_ID + " TEXT, "
                        + Channels.COLUMN_INTERNAL_PROVIDER_DATA + " BLOB, "
                        + Channels.COLUMN_BROWSABLE + " INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE " + PROGRAMS + " ("
                        + PreviewPrograms._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + PreviewPrograms.COLUMN_CHANNEL_ID + " INTEGER NOT NULL, "
                        + PreviewPrograms.COLUMN_TYPE + " INTEGER, "
                        + PreviewPrograms.COLUMN_TITLE + " TEXT, "
                        + PreviewPrograms.COLUMN_WEIGHT + " INTEGER, "
                        + PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO + " INTEGER, "
                        + PreviewPrograms.COLUMN_POSTER_ART_URI + " TEXT, "
                        + PreviewPrograms.COLUMN_INTENT_URI + " TEXT, "
                        + PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID + " TEXT, "
                        + PreviewPrograms.COLUMN_DURATION_MILLIS + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = target(uri);
        return helper.getReadableDatabase().query(target.table, projection, target.where, target.args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = target(uri);
        // Nothing here, in update or in delete calls notifyChange, so content observers hear of no
        // change, unlike the platform provider, which notifies on each write.
        long id = helper.getWritableDatabase().insertOrThrow(target.table, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = target(uri);
        // Values are written as given, COLUMN_BROWSABLE included; the platform provider throws a
        // SecurityException when an ordinary app sets that column.
        return helper.getWritableDatabase().update(target.table, values, target.where, target.args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (matcher.match(uri) == MATCH_CHANNEL) {
            // A channel's programs go with it.
            db.delete(PROGRAMS, PreviewPrograms.COLUMN_CHANNEL_ID + " = ?", target.args);
        }
        return db.delete(target.table, target.where, target.args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != MATCH_CHANNEL_LOGO) {
            throw new FileNotFoundException(uri.toString());
        }
        long channelId = Long.parseLong(uri.getPathSegments().get(1));
        return ParcelFileDescriptor.open(logoFile(getContext(), channelId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here; the platform provider answers each URI with its channel or preview
        // program MIME type.
        return null;
    }

    /**
     * Where the logo of a channel is kept.
     */
    public static File logoFile(Context context, long channelId) {
        File dir = new File(context.getFilesDir(), "channel_logos");
        dir.mkdirs();
        return new File(dir, channelId + ".png");
    }

    private static Target target(Uri uri) {
        switch (matcher.match(uri)) {
            case MATCH_CHANNELS:
                return new Target(CHANNELS, null, null);
            case MATCH_CHANNEL:
                return new Target(CHANNELS, Channels._ID + " = ?", uri.getLastPathSegment());
            case MATCH_PROGRAMS:
                String channel = uri.getQueryParameter("channel");
                return channel == null ? new Target(PROGRAMS, null, null)
                        : new Target(PROGRAMS, PreviewPrograms.COLUMN_CHANNEL_ID + " = ?", channel);
            case MATCH_PROGRAM:
                return new Target(PROGRAMS, PreviewPrograms._ID + " = ?", uri.getLastPathSegment());
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static final class Target {
        final String table;
        final String where;
        final String[] args;

        Target(String table, String where, String arg) {
            this.table = table;
            this.where = where;
            this.args = arg == null ? null : new String[] {arg};
        }
    }
}
