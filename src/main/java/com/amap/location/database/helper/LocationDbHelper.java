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

/**
 * IDbHelper over a single SQLiteDatabase. Every call checks that the database exists and is open.
 * Failures become a log entry and a -1 or null result, except that some methods let
 * TableNotExistException through.
 */
@Instrumented
public class LocationDbHelper implements IDbHelper {
    private SQLiteDatabase database;
    /**
     * volatile so that every thread sees the first full-database report and later ones are not
     * logged.
     */
    private volatile boolean fullDbReported = false;
    private DbOpenHelper openHelper;

    /**
     * A missing or closed database is logged with a stack trace so the caller can be found. Any
     * exception from isOpen counts as not ready.
     */
    private boolean isDatabaseReady() {
        boolean z = false;
        try {
            if (this.database == null) {
                ALLog.w("LocationDbHelper", ALLog.getStackTraceString(new Exception("database is null")));
            } else if (this.database.isOpen()) {
                z = true;
            } else {
                ALLog.w("LocationDbHelper", ALLog.getStackTraceString(new Exception("database not open")));
            }
            return z;
        } catch (Exception e2) {
            return false;
        }
    }

    public LocationDbHelper(String str, int i2) {
        this.openHelper = new DbOpenHelper(this, str, i2);
    }

    @Override
    public void initDb(OnInitDbListener onInitDbListener) {
        try {
            this.openHelper.setInitListener(onInitDbListener);
            // getWritableDatabase runs onCreate, onUpgrade or onDowngrade before it returns. Those
            // callbacks already hand the database to this helper, so listener code can issue SQL
            // through it during creation or migration.
            this.database = this.openHelper.getWritableDatabase();
        } catch (Exception e2) {
            // If opening fails, database keeps its previous value, which is null on first use.
            // Later calls then return their not-ready results.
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

    @Override
    public IAmapCursor query(String str, String[] strArr, String str2, String[] strArr2, String str3, String str4) throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                // The caller owns the returned cursor and must close it. str3 and str4 are passed
                // as order-by and limit, and group-by and having are always null.
                return new AmapCursorWrapper(SQLiteInstrumentation.query(this.database, str, strArr, str2, strArr2, null, null, str3, str4));
            }
            return null;
        } catch (Exception e2) {
            handleError(e2, str);
            return null;
        }
    }

    @Override
    public IAmapCursor rawQuery(String str, String str2, String[] strArr) throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                return new AmapCursorWrapper(SQLiteInstrumentation.rawQuery(this.database, str2, strArr));
            }
            return null;
        } catch (Exception e2) {
            handleError(e2, str);
            return null;
        }
    }

    @Override
    public long getTotalCount(String str) throws TableNotExistException {
        Cursor cursor = null;
        try {
            if (!isDatabaseReady()) {
                return -1L;
            }
            cursor = SQLiteInstrumentation.rawQuery(this.database, "select count(*) from " + str, null);
            cursor.moveToFirst();
            return cursor.getLong(0);
        } catch (Exception e2) {
            handleError(e2, str);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1L;
    }

    @Override
    public void execSQL(String str) {
        try {
            if (isDatabaseReady()) {
                SQLiteInstrumentation.execSQL(this.database, str);
            }
        } catch (Exception e2) {
            try {
                // No table name is known here, so a missing table is reported with null and then
                // swallowed.
                handleError(e2, null);
            } catch (TableNotExistException e3) {
            }
        }
    }

    @Override
    public void execSQL(String str, Object[] objArr) {
        try {
            if (isDatabaseReady()) {
                SQLiteInstrumentation.execSQL(this.database, str, objArr);
            }
        } catch (Exception e2) {
            try {
                handleError(e2, null);
            } catch (TableNotExistException e3) {
            }
        }
    }

    @Override
    public void createTable(String str) {
        try {
            if (isDatabaseReady()) {
                SQLiteInstrumentation.execSQL(this.database, str);
            }
        } catch (Exception e2) {
            try {
                handleError(e2, null);
            } catch (Exception e3) {
            }
        }
    }

    @Override
    public void dropTable(String str) {
        try {
            if (isDatabaseReady()) {
                SQLiteInstrumentation.execSQL(this.database, "DROP TABLE IF EXISTS " + str);
            }
        } catch (Exception e2) {
            try {
                handleError(e2, str);
            } catch (Exception e3) {
            }
        }
    }

    @Override
    public int delete(String str, String str2, String[] strArr) {
        try {
            if (isDatabaseReady()) {
                return SQLiteInstrumentation.delete(this.database, str, str2, strArr);
            }
            return -1;
        } catch (Exception e2) {
            try {
                handleError(e2, str);
                return -1;
            } catch (Exception e3) {
                return -1;
            }
        }
    }

    @Override
    public long insert(String str, AmapContentValues amapContentValues) throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                return SQLiteInstrumentation.insert(this.database, str, null, toContentValues(amapContentValues));
            }
            return -1L;
        } catch (Exception e2) {
            handleError(e2, str);
            return -1L;
        }
    }

    @Override
    public long insertWithOnConflict(String str, String str2, AmapContentValues amapContentValues, int i2) throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                return SQLiteInstrumentation.insertWithOnConflict(this.database, str, str2, toContentValues(amapContentValues), i2);
            }
            return -1L;
        } catch (Exception e2) {
            handleError(e2, str);
            return -1L;
        }
    }

    @Override
    public int update(String str, AmapContentValues amapContentValues, String str2, String[] strArr) throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                return SQLiteInstrumentation.update(this.database, str, toContentValues(amapContentValues), str2, strArr);
            }
            return -1;
        } catch (Exception e2) {
            handleError(e2, str);
            return -1;
        }
    }

    private String buildInsertSql(String str, TreeMap<Integer, String> treeMap) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            StringBuffer stringBuffer2 = new StringBuffer();
            stringBuffer.append("insert into ");
            stringBuffer.append(str);
            stringBuffer.append("(");
            for (String str2 : treeMap.values()) {
                stringBuffer.append(str2);
                stringBuffer.append(",");
                stringBuffer2.append("?,");
            }
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            stringBuffer2.deleteCharAt(stringBuffer2.length() - 1);
            stringBuffer.append(") values (");
            stringBuffer.append(stringBuffer2);
            stringBuffer.append(")");
        } catch (Exception e2) {
            ALLog.w("LocationDbHelper", e2);
        }
        return stringBuffer.toString();
    }

    private <T> void bindRow(SQLiteStatement sQLiteStatement, T t) {
        int index;
        Object obj;
        if (t == null) {
            return;
        }
        try {
            Field[] declaredFields = t.getClass().getDeclaredFields();
            for (Field field : declaredFields) {
                // Only @Column fields are columns; others, such as constants, are not bound.
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                field.setAccessible(true);
                index = column.index();
                obj = field.get(t);
                // A null value binds as NULL, which none of the typed binds below takes.
                if (obj == null) {
                    sQLiteStatement.bindNull(index);
                    continue;
                }
                String simpleName = field.getType().getSimpleName();
                char c2 = 65535;
                // Each type name is first mapped to a code, and the codes are then grouped. byte
                // arrays bind as blobs, booleans as 1 or 0, integral types as long, floating types
                // as double, and String as text. Any other field type is left unbound.
                switch (simpleName) {
                    case "String":
                        c2 = 16;
                        break;
                    case "byte[]":
                        c2 = 0;
                        break;
                    case "double":
                        c2 = 13;
                        break;
                    case "Integer":
                        c2 = 6;
                        break;
                    case "int":
                        c2 = 7;
                        break;
                    case "Byte":
                        c2 = 4;
                        break;
                    case "Long":
                        c2 = '\b';
                        break;
                    case "byte":
                        c2 = 5;
                        break;
                    case "long":
                        c2 = '\t';
                        break;
                    case "boolean":
                        c2 = 3;
                        break;
                    case "Float":
                        c2 = 14;
                        break;
                    case "Short":
                        c2 = '\n';
                        break;
                    case "float":
                        c2 = 15;
                        break;
                    case "short":
                        c2 = 11;
                        break;
                    case "Boolean":
                        c2 = 2;
                        break;
                    case "Byte[]":
                        c2 = 1;
                        break;
                    case "Double":
                        c2 = '\f';
                        break;
                }
                switch (c2) {
                    case 0:
                    case 1:
                        sQLiteStatement.bindBlob(index, (byte[]) obj);
                        continue;
                    case 2:
                    case 3:
                        sQLiteStatement.bindLong(index, ((Boolean) obj).booleanValue() ? 1L : 0);
                        continue;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case '\b':
                    case '\t':
                    case '\n':
                    case 11:
                        // Integral values pass through toString and Long.parseLong, so a Short 7
                        // binds as 7L.
                        sQLiteStatement.bindLong(index, Long.parseLong(obj.toString()));
                        continue;
                    case '\f':
                    case '\r':
                    case 14:
                    case 15:
                        sQLiteStatement.bindDouble(index, Double.parseDouble(obj.toString()));
                        continue;
                    case 16:
                        sQLiteStatement.bindString(index, (String) obj);
                        continue;
                    default:
                        continue;
                }
            }
            sQLiteStatement.executeInsert();
        } catch (Exception e2) {
            ALLog.w("LocationDbHelper", e2);
        }
    }

    @Override
    public <T> void insert(String str, List<T> list) throws TableNotExistException {
        // A null or empty list does nothing. The column map comes from the first element's class,
        // so every element must have the same annotated fields.
        if (list != null && list.size() != 0) {
            try {
                try {
                    String buildInsertSql = buildInsertSql(str, getColumnMap(list.get(0).getClass()));
                    // One transaction wraps every row. A row that fails inside bindRow is logged
                    // and skipped, and the rest of the batch still commits.
                    this.database.beginTransaction();
                    SQLiteStatement compileStatement = this.database.compileStatement(buildInsertSql);
                    for (T t : list) {
                        bindRow(compileStatement, t);
                    }
                    compileStatement.close();
                    this.database.setTransactionSuccessful();
                    // endTransaction runs on the success path and on the error path. The outer
                    // catch only sees throwables the inner one does not take, such as
                    // TableNotExistException from handleError. It ends the transaction and
                    // rethrows them.
                    if (this.database != null) {
                        try {
                            this.database.endTransaction();
                        } catch (Exception e2) {
                            ALLog.w("LocationDbHelper", e2);
                        }
                    }
                } catch (Exception e3) {
                    handleError(e3, str);
                    if (this.database != null) {
                        try {
                            this.database.endTransaction();
                        } catch (Exception e4) {
                            ALLog.w("LocationDbHelper", e4);
                        }
                    }
                }
            } catch (Throwable th) {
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
            boolean z = false;
            for (Field field : cls.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    treeMap.put(Integer.valueOf(column.index()), column.name());
                    z = true;
                }
            }
            if (!z) {
                ALLog.w("LocationDbHelper", "批量插入数据需要使用Column注解");
            }
            return treeMap;
        } catch (Exception e2) {
            ALLog.w("LocationDbHelper", e2);
            return treeMap;
        }
    }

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

    public void setDatabase(SQLiteDatabase sQLiteDatabase) {
        this.database = sQLiteDatabase;
    }

    /**
     * Each schema callback hands the database to the owner before the listener runs. The listener
     * must be set before the database is opened, as initDb does. A null listener is only logged.
     */
    public static class DbOpenHelper extends SQLiteOpenHelper {
        private OnInitDbListener initListener;
        public LocationDbHelper owner;

        public DbOpenHelper(LocationDbHelper locationDbHelper, String str, int i2) {
            super(AmapAppContext.getContext(), str, null, i2);
            this.owner = locationDbHelper;
        }

        public void setInitListener(OnInitDbListener onInitDbListener) {
            this.initListener = onInitDbListener;
        }

        @Override
        public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i2, int i3) {
            try {
                this.owner.setDatabase(sQLiteDatabase);
                this.initListener.onUpgrade(i2, i3);
            } catch (Exception e2) {
                ALLog.w("LocationDbHelper", ALLog.getStackTraceString(e2));
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase sQLiteDatabase, int i2, int i3) {
            try {
                this.owner.setDatabase(sQLiteDatabase);
                this.initListener.onDowngrade(i2, i3);
            } catch (Exception e2) {
                ALLog.w("LocationDbHelper", ALLog.getStackTraceString(e2));
            }
        }

        @Override
        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            try {
                this.owner.setDatabase(sQLiteDatabase);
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
            Constructor declaredConstructor = ContentValues.class.getDeclaredConstructor(HashMap.class);
            declaredConstructor.setAccessible(true);
            return (ContentValues) declaredConstructor.newInstance(amapContentValues.mValues);
        } catch (Exception e2) {
            ALLog.w("LocationDbHelper", e2);
            try {
                contentValues = new ContentValues();
                for (String str : amapContentValues.mValues.keySet()) {
                    // In the fallback, null values and types not listed here are left out instead
                    // of being stored as SQL NULL.
                    if (!(amapContentValues.mValues.get(str) == null)) {
                        switch (amapContentValues.mValues.get(str).getClass().getSimpleName()) {
                            case "byte[]":
                                contentValues.put(str, (byte[]) amapContentValues.mValues.get(str));
                                continue;
                            case "Boolean":
                                contentValues.put(str, (Boolean) amapContentValues.mValues.get(str));
                                continue;
                            case "Byte":
                                contentValues.put(str, (Byte) amapContentValues.mValues.get(str));
                                continue;
                            case "Double":
                                contentValues.put(str, (Double) amapContentValues.mValues.get(str));
                                continue;
                            case "Float":
                                contentValues.put(str, (Float) amapContentValues.mValues.get(str));
                                continue;
                            case "Integer":
                                contentValues.put(str, (Integer) amapContentValues.mValues.get(str));
                                continue;
                            case "Long":
                                contentValues.put(str, (Long) amapContentValues.mValues.get(str));
                                continue;
                            case "Short":
                                contentValues.put(str, (Short) amapContentValues.mValues.get(str));
                                continue;
                            case "String":
                                contentValues.put(str, (String) amapContentValues.mValues.get(str));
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
     * A full database is logged only the first time, and the flag is never cleared. An
     * SQLiteException whose message contains "no such table" becomes TableNotExistException
     * carrying the given table name, which may be null. Everything else is only logged.
     */
    private void handleError(Exception exc, String str) throws TableNotExistException {
        if (exc instanceof SQLiteFullException) {
            if (this.fullDbReported) {
                return;
            }
            this.fullDbReported = true;
        } else if ((exc instanceof SQLiteException) && exc.getMessage().contains("no such table")) {
            ALLog.w("LocationDbHelper", exc);
            throw new TableNotExistException(str);
        }
        ALLog.w("LocationDbHelper", exc);
    }
}
