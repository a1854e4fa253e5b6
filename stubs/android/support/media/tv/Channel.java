/*
 * Stand-in for the tvprovider support library, which no registry here serves: a channel row of
 * the TV provider, with the members the app calls.
 */
package android.support.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;

import java.nio.charset.StandardCharsets;

/**
 * Holds one TV-provider channel row as column values: a Builder collects the columns, fromCursor
 * reads a row, and build and toContentValues hand out copies, so later edits never reach earlier
 * results.
 */
public final class Channel {
    private final ContentValues values;

    private Channel(ContentValues values) {
        this.values = values;
    }

    public static Channel fromCursor(Cursor cursor) {
        return new Channel(CursorValues.read(cursor));
    }

    public long getId() {
        Long id = values.getAsLong(TvContract.Channels._ID);
        return id == null ? -1 : id;
    }

    public boolean isBrowsable() {
        Integer browsable = values.getAsInteger(TvContract.Channels.COLUMN_BROWSABLE);
        return browsable != null && browsable == 1;
    }

    public ContentValues toContentValues() {
        return new ContentValues(values);
    }

    public static final class Builder {
        private final ContentValues values = new ContentValues();

        public Builder setType(String type) {
            values.put(TvContract.Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri uri) {
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, uri == null ? null : uri.toString());
            return this;
        }

        public Builder setInternalProviderId(String internalProviderId) {
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, internalProviderId);
            return this;
        }

        public Builder setInternalProviderData(String internalProviderData) {
            values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_DATA,
                    internalProviderData.getBytes(StandardCharsets.UTF_8));
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(values));
        }
    }
}
