/*
 * Part of the tvprovider stand-in: reads the current row of a cursor into ContentValues.
 */
package android.support.media.tv;

import android.content.ContentValues;
import android.database.Cursor;

final class CursorValues {

    /**
     * Copies every column, nulls too, whereas the library's fromCursor methods read only the
     * columns they know and skip nulls.
     */
    static ContentValues read(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(column, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(column, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values.put(column, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(column, cursor.getBlob(i));
                    break;
                default:
                    values.putNull(column);
            }
        }
        return values;
    }
}
