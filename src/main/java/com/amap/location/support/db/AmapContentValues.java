package com.amap.location.support.db;

import java.util.HashMap;

/** Column values of one row, by column name. */
public class AmapContentValues {
    public HashMap<String, Object> mValues = new HashMap<>();
}
