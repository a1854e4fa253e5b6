/*
 * Stand-in for the tvprovider support library, which no registry here serves: a preview program
 * row of the TV provider, with the members the app calls. Unset numbers read as -1.
 */
package android.support.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract.PreviewPrograms;
import android.net.Uri;

/**
 * Holds one preview-program row of the TV provider as a map of column values, filled by Builder or
 * read from a cursor; build and toContentValues hand out copies of the map, the int getters narrow
 * the stored long, and URI columns are stored as strings and parsed back on reading, giving null
 * when absent.
 */
public final class PreviewProgram {
    private final ContentValues values;

    private PreviewProgram(ContentValues values) {
        this.values = values;
    }

    public static PreviewProgram fromCursor(Cursor cursor) {
        return new PreviewProgram(CursorValues.read(cursor));
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public long getId() {
        return getLong(PreviewPrograms._ID);
    }

    public long getChannelId() {
        return getLong(PreviewPrograms.COLUMN_CHANNEL_ID);
    }

    public int getType() {
        return (int) getLong(PreviewPrograms.COLUMN_TYPE);
    }

    public String getTitle() {
        return values.getAsString(PreviewPrograms.COLUMN_TITLE);
    }

    public int getWeight() {
        return (int) getLong(PreviewPrograms.COLUMN_WEIGHT);
    }

    public int getPosterArtAspectRatio() {
        return (int) getLong(PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO);
    }

    public int getDurationMillis() {
        return (int) getLong(PreviewPrograms.COLUMN_DURATION_MILLIS);
    }

    public Uri getPosterArtUri() {
        return getUri(PreviewPrograms.COLUMN_POSTER_ART_URI);
    }

    public Uri getIntentUri() {
        return getUri(PreviewPrograms.COLUMN_INTENT_URI);
    }

    public String getInternalProviderId() {
        return values.getAsString(PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID);
    }

    private long getLong(String column) {
        Long value = values.getAsLong(column);
        return value == null ? -1 : value;
    }

    private Uri getUri(String column) {
        String value = values.getAsString(column);
        return value == null ? null : Uri.parse(value);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setChannelId(long channelId) {
            values.put(PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setType(int type) {
            values.put(PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public Builder setTitle(String title) {
            values.put(PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        public Builder setWeight(int weight) {
            values.put(PreviewPrograms.COLUMN_WEIGHT, weight);
            return this;
        }

        public Builder setPosterArtAspectRatio(int ratio) {
            values.put(PreviewPrograms.COLUMN_POSTER_ART_ASPECT_RATIO, ratio);
            return this;
        }

        public Builder setPosterArtUri(Uri uri) {
            values.put(PreviewPrograms.COLUMN_POSTER_ART_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setIntentUri(Uri uri) {
            values.put(PreviewPrograms.COLUMN_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setInternalProviderId(String internalProviderId) {
            values.put(PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
            return this;
        }

        public Builder setDurationMillis(int durationMillis) {
            values.put(PreviewPrograms.COLUMN_DURATION_MILLIS, durationMillis);
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(values));
        }
    }
}
