package com.amap.location.support.db;

/** The cursor reads a caller walks result rows with. The caller closes it. */
public interface IAmapCursor {
    int getCount();

    boolean moveToFirst();

    boolean moveToNext();

    int getColumnIndex(String columnName);

    int getInt(int columnIndex);

    long getLong(int columnIndex);

    double getDouble(int columnIndex);

    String getString(int columnIndex);

    byte[] getBlob(int columnIndex);

    void close();
}
