/*
 * Holds a Cursor together with start and end ints, all fixed at construction.
 */
package app.cursor;

import android.database.Cursor;

public class CursorSpan {

    public final int start;
    public final int end;
    public final Cursor cursor;

    public CursorSpan(int start, int end, Cursor cursor) {
        this.start = start;
        this.end = end;
        this.cursor = cursor;
    }

}
