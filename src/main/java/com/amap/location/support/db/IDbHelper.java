/*
 * Declares the database operations the layer runs: setup through initDb and its schema callbacks,
 * transactions, queries that hand back an IAmapCursor, row writes from AmapContentValues, and a
 * batch insert driven by Column annotations. The query, count and insert or update methods declare
 * TableNotExistException for a missing table.
 */
package com.amap.location.support.db;

import java.util.List;

/** A database of the location layer. Calls before initDb return -1 or null. */
public interface IDbHelper {
    void initDb(OnInitDbListener listener);

    void setTransactionSuccessful();

    void beginTransaction();

    void endTransaction();

    IAmapCursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy,
            String limit) throws TableNotExistException;

    IAmapCursor rawQuery(String table, String sql, String[] selectionArgs) throws TableNotExistException;

    long getTotalCount(String table) throws TableNotExistException;

    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);

    void createTable(String sql);

    /**
     * Unlike the query and insert methods, delete, execSQL, createTable and dropTable declare no
     * TableNotExistException, so callers get no checked signal from them for a missing table.
     */
    void dropTable(String table);

    int delete(String table, String whereClause, String[] whereArgs);

    long insert(String table, AmapContentValues values) throws TableNotExistException;

    long insertWithOnConflict(String table, String nullColumnHack, AmapContentValues values, int conflictAlgorithm)
            throws TableNotExistException;

    int update(String table, AmapContentValues values, String whereClause, String[] whereArgs)
            throws TableNotExistException;

    /** Inserts every element's {@link com.amap.location.support.db.annotation.Column} fields in one transaction. */
    <T> void insert(String table, List<T> rows) throws TableNotExistException;

    void close();
}
