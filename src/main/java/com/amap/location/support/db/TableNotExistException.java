package com.amap.location.support.db;

/** A statement named a table the database does not hold; the message is that table's name. */
public class TableNotExistException extends Exception {
    public TableNotExistException(String tableName) {
        super(tableName);
    }
}
