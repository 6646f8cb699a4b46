/*
 * Robolectric tests for the LocationDbHelper database wrapper. Schema records the lifecycle
 * callbacks that initDb invokes: it creates table t on first open and adds a column on a version
 * bump. values() builds content values, and rows() flattens a cursor into "id:name:n" strings. One
 * test runs writes, reads, transactions and migration across two helper instances on the same
 * file. The other checks that calls before initDb return -1 or null, and that missing tables raise
 * TableNotExistException.
 */
package com.amap.location.database.helper;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import com.amap.location.support.AmapContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.db.TableNotExistException;
import com.amap.location.support.db.annotation.Column;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationDbHelperTest {
    /** A batch row: @Column fields, bound by index, and a constant without one. */
    static class Row {
        static final int KIND = 1;
        /**
         * The indexes give the binding order; a null name is stored as NULL and rows() prints it
         * as "null".
         */
        @Column(index = 1, name = "name") String name;
        @Column(index = 2, name = "n") int n;

        Row(String name, int n) {
            this.name = name;
            this.n = n;
        }
    }

    /** Creates table t through the helper; an upgrade adds column extra. */
    static class Schema implements OnInitDbListener {
        final LocationDbHelper db;
        /**
         * Records the callbacks in order, so a test can assert that a new file gets only onCreate
         * and a reopened one gets only the upgrade.
         */
        final List<String> calls = new ArrayList<>();

        Schema(LocationDbHelper db) {
            this.db = db;
        }

        public void onCreate() {
            calls.add("create");
            // The integer primary key makes id the row id, which is why the inserts below get ids
            // 1, 2, 3 and so on.
            db.createTable("create table t (id integer primary key, name text, n integer)");
        }

        public void onUpgrade(int from, int to) {
            calls.add("upgrade " + from + "->" + to);
            db.execSQL("alter table t add column extra text");
        }

        public void onDowngrade(int from, int to) {
            calls.add("downgrade");
        }
    }

    @Before
    public void setUp() {
        AmapContext.setContext(RuntimeEnvironment.getApplication());
    }

    private static AmapContentValues values(Object... kv) {
        AmapContentValues v = new AmapContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            // Pairs alternate arguments as column and value: ("name", "a", "n", 1) gives name=a
            // and n=1.
            v.mValues.put((String) kv[i], kv[i + 1]);
        }
        return v;
    }

    private static List<String> rows(IAmapCursor c) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            // Looks the columns up by name, so the cursor has to include id, name and n.
            out.add(c.getLong(c.getColumnIndex("id")) + ":" + c.getString(c.getColumnIndex("name")) + ":"
                    + c.getInt(c.getColumnIndex("n")));
        }
        c.close();
        return out;
    }

    @Test
    public void createsWritesReadsAndMigrates() throws Exception {
        LocationDbHelper db = new LocationDbHelper("loc.db", 1);
        Schema schema = new Schema(db);
        db.initDb(schema);
        assertEquals(List.of("create"), schema.calls);

        assertEquals(1, db.insert("t", values("name", "a", "n", 1)));
        // CONFLICT_REPLACE with id 1 replaces row a instead of adding a row, so the returned row
        // id is 1 again.
        assertEquals(1, db.insertWithOnConflict("t", null, values("id", 1, "name", "a2", "n", 2), SQLiteDatabase.CONFLICT_REPLACE));
        assertEquals(2, db.insert("t", values("name", "b", "n", 5)));
        // update returns the number of rows it changed, here only b.
        assertEquals(1, db.update("t", values("n", 6), "name = ?", new String[] {"b"}));
        db.execSQL("insert into t (name, n) values (?, ?)", new Object[] {"c", 7});
        // The batch insert of Row objects takes ids 4 and 5; its return value is not checked.
        db.insert("t", Arrays.asList(new Row("x", 8), new Row(null, 9)));
        assertEquals(List.of("1:a2:2", "2:b:6", "3:c:7", "4:x:8", "5:null:9"),
                rows(db.query("t", null, null, null, "id", null)));
        assertEquals(List.of("3:c:7"), rows(db.rawQuery("t", "select * from t where n = ?", new String[] {"7"})));
        // Removes the rows with n 8 and 9, leaving 3 rows.
        assertEquals(2, db.delete("t", "n > ?", new String[] {"7"}));
        assertEquals(3, db.getTotalCount("t"));

        // endTransaction without setTransactionSuccessful discards this insert; only the second
        // transaction's row is kept, raising the count from 3 to 4.
        db.beginTransaction();
        db.insert("t", values("name", "rolled back"));
        db.endTransaction();
        db.beginTransaction();
        db.insert("t", values("name", "kept"));
        db.setTransactionSuccessful();
        db.endTransaction();
        assertEquals(4, db.getTotalCount("t"));
        db.execSQL("delete from t");
        assertEquals(0, db.getTotalCount("t"));
        db.close();

        // Opening the same file at version 2 makes initDb call only onUpgrade(1, 2), which adds
        // the extra column read back below.
        LocationDbHelper db2 = new LocationDbHelper("loc.db", 2);
        Schema schema2 = new Schema(db2);
        db2.initDb(schema2);
        assertEquals(List.of("upgrade 1->2"), schema2.calls);
        db2.insert("t", values("name", "d", "extra", "e"));
        IAmapCursor c = db2.query("t", new String[] {"extra"}, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("e", c.getString(0));
        c.close();
        db2.dropTable("t");
        // Once the table is dropped, the count raises TableNotExistException with the table name
        // as its message, instead of returning -1.
        try {
            db2.getTotalCount("t");
            fail();
        } catch (TableNotExistException e) {
            assertEquals("t", e.getMessage());
        }
        db2.close();
    }

    @Test
    public void missingTableThrowsAndUnopenedHelperReturnsMinusOneOrNull() throws Exception {
        // Without initDb, each call returns -1 or null rather than touching a database, and the
        // list insert only has to not throw.
        LocationDbHelper db = new LocationDbHelper("other.db", 1);
        assertEquals(-1, db.getTotalCount("t"));
        assertEquals(-1, db.insert("t", values("name", "a")));
        assertEquals(-1, db.insertWithOnConflict("t", null, values("name", "a"), SQLiteDatabase.CONFLICT_NONE));
        assertEquals(-1, db.update("t", values("name", "a"), null, null));
        assertEquals(-1, db.delete("t", null, null));
        assertNull(db.query("t", null, null, null, null, null));
        assertNull(db.rawQuery("t", "select * from t", null));
        db.insert("t", Arrays.asList(new Row("x", 1)));

        // After initDb, query and update on unknown tables both raise TableNotExistException
        // carrying the table name.
        db.initDb(new Schema(db));
        for (String table : new String[] {"missing", "gone"}) {
            try {
                if (table.equals("missing")) {
                    db.query(table, null, null, null, null, null);
                } else {
                    db.update(table, values("name", "a"), null, null);
                }
                fail(table);
            } catch (TableNotExistException e) {
                assertEquals(table, e.getMessage());
            }
        }
        db.close();
    }
}
