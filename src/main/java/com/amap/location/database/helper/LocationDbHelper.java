/*
 * Wraps one SQLiteDatabase behind the IDbHelper interface. initDb opens it through the nested
 * SQLiteOpenHelper, whose create, upgrade and downgrade callbacks hand the database to this helper
 * before running the caller's listener, so the listener can already use the helper's methods. The
 * single-statement operations first check that the database is set and open. They route the call
 * through the instrumentation wrapper and return null, -1 or nothing when the check fails or an
 * error is caught. Errors go to handleError, which turns a missing table into
 * TableNotExistException and logs a full database once. Batch inserts map @Column fields to a
 * compiled statement by reflection.
 */
package com.amap.location.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.amap.location.device.AmapAppContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.db.TableNotExistException;
import com.amap.location.support.db.annotation.Column;
import com.amap.location.support.log.ALLog;
import com.openrum.sdk.agent.engine.external.Instrumented;
import com.openrum.sdk.agent.engine.external.SQLiteInstrumentation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

@Instrumented
public class LocationDbHelper implements IDbHelper {
    /**
     * Set by initDb once getWritableDatabase returns, or earlier by the open helper's callbacks.
     * After close it still points at the closed database, so isDatabaseReady reports false.
     */
    private SQLiteDatabase database;
    /**
     * Volatile so that, across threads, only the first SQLiteFullException seen by handleError is
     * logged; nothing resets it.
     */
    private volatile boolean fullDbReported = false;
    private DbOpenHelper openHelper;

    /**
     * Gate for the single-statement operations: true only for a non-null, open database. The null
     * and closed cases log a stack trace that shows which caller hit them, and any exception from
     * isOpen yields false.
     */
    private boolean isDatabaseReady() {
        boolean ready = false;
        try {
            if (this.database == null) {
                ALLog.w("LocationDbHelper", ALLog.getStackTraceString(new Exception("database is null")));
            } else if (this.database.isOpen()) {
                ready = true;
            } else {
                ALLog.w("LocationDbHelper", ALLog.getStackTraceString(new Exception("database not open")));
            }
            return ready;
        } catch (Exception e2) {
            return false;
        }
    }

    /**
     * Only builds the open helper; the database is not opened until initDb.
     */
    public LocationDbHelper(String name, int version) {
        this.openHelper = new DbOpenHelper(this, name, version);
    }

    @Override
    public void initDb(OnInitDbListener onInitDbListener) {
        try {
            // The listener must be set before getWritableDatabase, which may call onCreate,
            // onUpgrade or onDowngrade synchronously, and those callbacks invoke it.
            this.openHelper.setInitListener(onInitDbListener);
            // On failure the field keeps its previous value, so a helper that never opened returns
            // the failure values from every gated operation.
            this.database = this.openHelper.getWritableDatabase();
        } catch (Exception e2) {
            ALLog.w("LocationDbHelper", "数据库打开失败", e2);
        }
    }

    @Override
    public void setTransactionSuccessful() {
        try {
            if (isDatabaseReady()) {
                this.database.setTransactionSuccessful();
            }
        } catch (Exception e2) {
            ALLog.w("LocationDbHelper", e2);
        }
    }

    @Override
    public void beginTransaction() {
        try {
            if (isDatabaseReady()) {
                this.database.beginTransaction();
            }
        } catch (Exception e2) {
            ALLog.w("LocationDbHelper", e2);
        }
    }

    @Override
    public void endTransaction() {
        try {
            if (isDatabaseReady()) {
                this.database.endTransaction();
            }
        } catch (Exception e2) {
            ALLog.w("LocationDbHelper", e2);
        }
    }

    /**
     * Returns null when the database is not ready or the query fails for any reason other than a
     * missing table, which propagates as TableNotExistException.
     */
    @Override
    public IAmapCursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                // The caller owns the returned cursor and must close it. Group-by and having are
                // always null.
                return new AmapCursorWrapper(SQLiteInstrumentation.query(this.database, table, columns, selection, selectionArgs, null, null, orderBy, limit));
            }
            return null;
        } catch (Exception e2) {
            handleError(e2, table);
            return null;
        }
    }

    /**
     * The table argument only names the table in TableNotExistException; the SQL itself decides
     * what is read.
     */
    @Override
    public IAmapCursor rawQuery(String table, String sql, String[] selectionArgs) throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                return new AmapCursorWrapper(SQLiteInstrumentation.rawQuery(this.database, sql, selectionArgs));
            }
            return null;
        } catch (Exception e2) {
            handleError(e2, table);
            return null;
        }
    }

    /**
     * Reads count(*) for the table, e.g. a table of 12 rows gives 12. The result -1 means the
     * database is not ready or the query failed. The finally block closes the cursor on every
     * path, including a thrown TableNotExistException.
     */
    @Override
    public long getTotalCount(String table) throws TableNotExistException {
        Cursor cursor = null;
        try {
            if (!isDatabaseReady()) {
                return -1L;
            }
            cursor = SQLiteInstrumentation.rawQuery(this.database, "select count(*) from " + table, null);
            // count(*) yields exactly one row, so the first row holds the result.
            cursor.moveToFirst();
            return cursor.getLong(0);
        } catch (Exception e2) {
            handleError(e2, table);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1L;
    }

    /**
     * Errors are logged through handleError, and a missing table is swallowed here because this
     * method declares no checked exception, so it returns normally either way.
     */
    @Override
    public void execSQL(String sql) {
        try {
            if (isDatabaseReady()) {
                SQLiteInstrumentation.execSQL(this.database, sql);
            }
        } catch (Exception e2) {
            try {
                handleError(e2, null);
            } catch (TableNotExistException e3) {
            }
        }
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        try {
            if (isDatabaseReady()) {
                SQLiteInstrumentation.execSQL(this.database, sql, bindArgs);
            }
        } catch (Exception e2) {
            try {
                handleError(e2, null);
            } catch (TableNotExistException e3) {
            }
        }
    }

    /**
     * Behaves like execSQL(sql): any failure, including a missing table, is only logged.
     */
    @Override
    public void createTable(String sql) {
        try {
            if (isDatabaseReady()) {
                SQLiteInstrumentation.execSQL(this.database, sql);
            }
        } catch (Exception e2) {
            try {
                handleError(e2, null);
            } catch (Exception e3) {
            }
        }
    }

    /**
     * IF EXISTS makes dropping an absent table a no-op rather than an error.
     */
    @Override
    public void dropTable(String table) {
        try {
            if (isDatabaseReady()) {
                SQLiteInstrumentation.execSQL(this.database, "DROP TABLE IF EXISTS " + table);
            }
        } catch (Exception e2) {
            try {
                handleError(e2, table);
            } catch (Exception e3) {
            }
        }
    }

    /**
     * Returns the number of deleted rows, or -1 when the database is not ready or the delete
     * failed. A missing table is also reported as -1 instead of thrown.
     */
    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            if (isDatabaseReady()) {
                return SQLiteInstrumentation.delete(this.database, table, whereClause, whereArgs);
            }
            return -1;
        } catch (Exception e2) {
            try {
                handleError(e2, table);
                return -1;
            } catch (Exception e3) {
                return -1;
            }
        }
    }

    /**
     * Returns the new row id, or -1 when the database is not ready or the insert failed. The
     * values are converted to platform ContentValues first.
     */
    @Override
    public long insert(String table, AmapContentValues values) throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                return SQLiteInstrumentation.insert(this.database, table, null, toContentValues(values));
            }
            return -1L;
        } catch (Exception e2) {
            handleError(e2, table);
            return -1L;
        }
    }

    /**
     * conflictAlgorithm is passed straight to SQLiteDatabase, so it takes the SQLiteDatabase
     * CONFLICT_ constants. Return values follow insert.
     */
    @Override
    public long insertWithOnConflict(String table, String nullColumnHack, AmapContentValues values, int conflictAlgorithm) throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                return SQLiteInstrumentation.insertWithOnConflict(this.database, table, nullColumnHack, toContentValues(values), conflictAlgorithm);
            }
            return -1L;
        } catch (Exception e2) {
            handleError(e2, table);
            return -1L;
        }
    }

    /**
     * Returns the number of updated rows, or -1 when the database is not ready or the update
     * failed.
     */
    @Override
    public int update(String table, AmapContentValues values, String whereClause, String[] whereArgs) throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                return SQLiteInstrumentation.update(this.database, table, toContentValues(values), whereClause, whereArgs);
            }
            return -1;
        } catch (Exception e2) {
            handleError(e2, table);
            return -1;
        }
    }

    /**
     * Builds a positional insert from the column map, e.g. {1:"lat", 2:"lng"} for table t gives
     * insert into t(lat,lng) values (?,?). The TreeMap iterates by ascending index, so the nth
     * column name lines up with the nth placeholder, which bindRow fills using each field's index.
     */
    private String buildInsertSql(String table, TreeMap<Integer, String> columns) {
        StringBuffer sql = new StringBuffer();
        try {
            StringBuffer placeholders = new StringBuffer();
            sql.append("insert into ");
            sql.append(table);
            sql.append("(");
            for (String column : columns.values()) {
                sql.append(column);
                sql.append(",");
                placeholders.append("?,");
            }
            // Drops the trailing comma after the last column and the last placeholder. With an
            // empty map there is no placeholder comma to drop, so the trimming throws and the
            // returned text stops before the values part.
            sql.deleteCharAt(sql.length() - 1);
            placeholders.deleteCharAt(placeholders.length() - 1);
            sql.append(") values (");
            sql.append(placeholders);
            sql.append(")");
        } catch (Exception e2) {
            ALLog.w("LocationDbHelper", e2);
        }
        return sql.toString();
    }

    private <T> void bindRow(SQLiteStatement statement, T row) {
        int index;
        Object value;
        if (row == null) {
            return;
        }
        try {
            Field[] declaredFields = row.getClass().getDeclaredFields();
            for (Field field : declaredFields) {
                // Only @Column fields are columns; others, such as constants, are not bound.
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                field.setAccessible(true);
                // The annotation index is used directly as the SQLite bind position, which starts
                // at 1, so it must match the column's place in buildInsertSql's ordered list.
                index = column.index();
                value = field.get(row);
                // A null value binds as NULL, which none of the typed binds below takes.
                if (value == null) {
                    statement.bindNull(index);
                    continue;
                }
                // The field's declared type, not the runtime value, chooses the bind. For example,
                // an int field holding 5 maps to code 7 and binds 5 as a long. Types not listed
                // leave the code at -1 and bind nothing.
                String simpleName = field.getType().getSimpleName();
                int typeCode = -1;
                switch (simpleName) {
                    case "String":
                        typeCode = 16;
                        break;
                    case "byte[]":
                        typeCode = 0;
                        break;
                    case "double":
                        typeCode = 13;
                        break;
                    case "Integer":
                        typeCode = 6;
                        break;
                    case "int":
                        typeCode = 7;
                        break;
                    case "Byte":
                        typeCode = 4;
                        break;
                    case "Long":
                        typeCode = 8;
                        break;
                    case "byte":
                        typeCode = 5;
                        break;
                    case "long":
                        typeCode = 9;
                        break;
                    case "boolean":
                        typeCode = 3;
                        break;
                    case "Float":
                        typeCode = 14;
                        break;
                    case "Short":
                        typeCode = 10;
                        break;
                    case "float":
                        typeCode = 15;
                        break;
                    case "short":
                        typeCode = 11;
                        break;
                    case "Boolean":
                        typeCode = 2;
                        break;
                    case "Byte[]":
                        typeCode = 1;
                        break;
                    case "Double":
                        typeCode = 12;
                        break;
                }
                switch (typeCode) {
                    case 0:
                    case 1:
                        statement.bindBlob(index, (byte[]) value);
                        continue;
                    case 2:
                    case 3:
                        // Booleans are stored as 1 or 0, e.g. true binds 1.
                        statement.bindLong(index, ((Boolean) value).booleanValue() ? 1L : 0);
                        continue;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        // Every integral type goes through its decimal text into a long, e.g. a
                        // Short 12 becomes 12L.
                        statement.bindLong(index, Long.parseLong(value.toString()));
                        continue;
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        // Float and double values go through their text into a double, e.g. 1.5f
                        // becomes 1.5.
                        statement.bindDouble(index, Double.parseDouble(value.toString()));
                        continue;
                    case 16:
                        statement.bindString(index, (String) value);
                        continue;
                    default:
                        continue;
                }
            }
            // Runs once per row, so a batch of n rows issues n inserts with the same statement.
            statement.executeInsert();
        } catch (Exception e2) {
            ALLog.w("LocationDbHelper", e2);
        }
    }

    /**
     * Inserts a list of annotated objects with one compiled statement inside one transaction. The
     * column layout comes from the first element's class, so every element is expected to share
     * it. A null or empty list does nothing.
     */
    @Override
    public <T> void insert(String table, List<T> rows) throws TableNotExistException {
        if (rows != null && rows.size() != 0) {
            try {
                try {
                    String sql = buildInsertSql(table, getColumnMap(rows.get(0).getClass()));
                    this.database.beginTransaction();
                    SQLiteStatement statement = this.database.compileStatement(sql);
                    for (T row : rows) {
                        bindRow(statement, row);
                    }
                    statement.close();
                    // Marked successful only after every row was bound and executed, with failed
                    // rows already skipped in bindRow; endTransaction then commits.
                    this.database.setTransactionSuccessful();
                    if (this.database != null) {
                        try {
                            this.database.endTransaction();
                        } catch (Exception e2) {
                            ALLog.w("LocationDbHelper", e2);
                        }
                    }
                } catch (Exception e3) {
                    // If handleError throws TableNotExistException, the endTransaction below is
                    // skipped and the outer catch ends the transaction before rethrowing. Because
                    // the transaction was not marked successful, ending it rolls back.
                    handleError(e3, table);
                    if (this.database != null) {
                        try {
                            this.database.endTransaction();
                        } catch (Exception e4) {
                            ALLog.w("LocationDbHelper", e4);
                        }
                    }
                }
            } catch (Throwable th) {
                // Reached when handleError rethrows. It ends the open transaction as a rollback,
                // so the connection is not left inside a transaction.
                if (this.database != null) {
                    try {
                        this.database.endTransaction();
                    } catch (Exception e5) {
                        ALLog.w("LocationDbHelper", e5);
                    }
                }
                throw th;
            }
        }
    }

    private TreeMap<Integer, String> getColumnMap(Class cls) {
        TreeMap<Integer, String> treeMap = new TreeMap<>();
        try {
            boolean hasColumn = false;
            for (Field field : cls.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    treeMap.put(Integer.valueOf(column.index()), column.name());
                    hasColumn = true;
                }
            }
            if (!hasColumn) {
                ALLog.w("LocationDbHelper", "批量插入数据需要使用Column注解");
            }
            return treeMap;
        } catch (Exception e2) {
            ALLog.w("LocationDbHelper", e2);
            return treeMap;
        }
    }

    /**
     * Closes the open helper and with it the database. Later gated calls find the database closed
     * and return their failure values.
     */
    @Override
    public void close() {
        try {
            if (this.openHelper != null) {
                this.openHelper.close();
            }
        } catch (Exception e2) {
            ALLog.w("LocationDbHelper", e2);
        }
    }

    /**
     * Called by the open helper's callbacks so the listener's SQL runs on the database being
     * created or migrated.
     */
    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Adapts the SQLiteOpenHelper lifecycle to OnInitDbListener. Each callback stores the database
     * on the owner before notifying the listener, and exceptions from the listener are logged, not
     * rethrown.
     */
    public static class DbOpenHelper extends SQLiteOpenHelper {
        private OnInitDbListener initListener;
        public LocationDbHelper owner;

        public DbOpenHelper(LocationDbHelper locationDbHelper, String name, int version) {
            // A null cursor factory selects the platform's default cursors.
            super(AmapAppContext.getContext(), name, null, version);
            this.owner = locationDbHelper;
        }

        public void setInitListener(OnInitDbListener onInitDbListener) {
            this.initListener = onInitDbListener;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                this.owner.setDatabase(db);
                this.initListener.onUpgrade(oldVersion, newVersion);
            } catch (Exception e2) {
                ALLog.w("LocationDbHelper", ALLog.getStackTraceString(e2));
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                this.owner.setDatabase(db);
                this.initListener.onDowngrade(oldVersion, newVersion);
            } catch (Exception e2) {
                ALLog.w("LocationDbHelper", ALLog.getStackTraceString(e2));
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                this.owner.setDatabase(db);
                this.initListener.onCreate();
            } catch (Exception e2) {
                ALLog.w("LocationDbHelper", ALLog.getStackTraceString(e2));
            }
        }
    }

    // Uses the hidden HashMap constructor of ContentValues; falls back to copying value by value
    private ContentValues toContentValues(AmapContentValues amapContentValues) {
        ContentValues contentValues = null;
        try {
            // If the constructor is missing or cannot be opened up, the exception falls through to
            // the copying fallback below.
            Constructor declaredConstructor = ContentValues.class.getDeclaredConstructor(HashMap.class);
            declaredConstructor.setAccessible(true);
            return (ContentValues) declaredConstructor.newInstance(amapContentValues.mValues);
        } catch (Exception e2) {
            ALLog.w("LocationDbHelper", e2);
            try {
                contentValues = new ContentValues();
                // The fallback copies only non-null values of the listed boxed types, String and
                // byte[]. Null values and any other type are left out, so those keys are absent
                // rather than NULL.
                for (String key : amapContentValues.mValues.keySet()) {
                    if (amapContentValues.mValues.get(key) != null) {
                        switch (amapContentValues.mValues.get(key).getClass().getSimpleName()) {
                            case "byte[]":
                                contentValues.put(key, (byte[]) amapContentValues.mValues.get(key));
                                continue;
                            case "Boolean":
                                contentValues.put(key, (Boolean) amapContentValues.mValues.get(key));
                                continue;
                            case "Byte":
                                contentValues.put(key, (Byte) amapContentValues.mValues.get(key));
                                continue;
                            case "Double":
                                contentValues.put(key, (Double) amapContentValues.mValues.get(key));
                                continue;
                            case "Float":
                                contentValues.put(key, (Float) amapContentValues.mValues.get(key));
                                continue;
                            case "Integer":
                                contentValues.put(key, (Integer) amapContentValues.mValues.get(key));
                                continue;
                            case "Long":
                                contentValues.put(key, (Long) amapContentValues.mValues.get(key));
                                continue;
                            case "Short":
                                contentValues.put(key, (Short) amapContentValues.mValues.get(key));
                                continue;
                            case "String":
                                contentValues.put(key, (String) amapContentValues.mValues.get(key));
                                continue;
                            default:
                                continue;
                        }
                    }
                }
            } catch (Exception e3) {
                ALLog.w("LocationDbHelper", ALLog.getStackTraceString(e3));
            }
            return contentValues;
        }
    }

    /**
     * Sorts failures. A full database is logged once and then ignored for the rest of this
     * helper's life. A SQLiteException whose message says no such table is logged and rethrown as
     * TableNotExistException naming the given table, which is null for execSQL and createTable.
     * Anything else is logged.
     */
    private void handleError(Exception exc, String table) throws TableNotExistException {
        if (exc instanceof SQLiteFullException) {
            if (this.fullDbReported) {
                return;
            }
            this.fullDbReported = true;
        } else if ((exc instanceof SQLiteException) && exc.getMessage().contains("no such table")) {
            ALLog.w("LocationDbHelper", exc);
            throw new TableNotExistException(table);
        }
        ALLog.w("LocationDbHelper", exc);
    }
}
