/*
 * Every IAmapCursor method is met by the matching method CursorWrapper inherits, so each call goes
 * straight to the wrapped Cursor.
 */
package com.amap.location.database.helper;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.amap.location.support.db.IAmapCursor;

/** An Android Cursor seen as IAmapCursor. */
public class AmapCursorWrapper extends CursorWrapper implements IAmapCursor {
    public AmapCursorWrapper(Cursor cursor) {
        super(cursor);
    }
}
