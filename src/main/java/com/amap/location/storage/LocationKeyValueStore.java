/*
 * Persists key/value settings in a private SharedPreferences file named by the constructor. Reads
 * go directly to that file, while all writes are buffered in one lazily created Editor that save()
 * applies. clear() sets a flag that makes every getter return its default and getAll return null
 * until save() resets it. Without an application context, preferences stays null: getters return
 * defaults and writes are dropped.
 */
package com.amap.location.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.location.device.AmapAppContext;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.storage.KeyValueStorer;
import com.openrum.sdk.agent.engine.external.Instrumented;
import com.openrum.sdk.agent.engine.external.XMLParseInstrumentation;

import java.util.Map;

@Instrumented
public class LocationKeyValueStore implements KeyValueStorer {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * True from clear() until the next save(); while it is set, reads do not consult the file.
     */
    private volatile boolean cleared;

    public LocationKeyValueStore(String name) {
        Context context = AmapAppContext.getContext();
        preferences = context == null ? null : XMLParseInstrumentation.getSharedPreferences(context, name,
                Context.MODE_PRIVATE);
    }

    /**
     * The same Editor is kept after save(), so writes made after one save build up in it until the
     * next.
     */
    private synchronized void ensureEditor() {
        if (editor == null) {
            if (preferences != null) {
                editor = preferences.edit();
            }
        }
    }

    @Override
    public synchronized void clear() {
        // The editor marks the stored values for clearing at save(). Until then the flag hides them.
        ensureEditor();
        if (editor != null) {
            editor.clear();
        }
        cleared = true;
    }

    @Override
    public synchronized Map<String, ?> getAll() {
        if (cleared) {
            return null;
        }
        if (preferences != null) {
            try {
                return preferences.getAll();
            } catch (Exception e) {
                ALLog.e("LocationKeyValue", e);
            }
        }
        return null;
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defValue) {
        // Reads see only applied data, so a put made without a following save() is not visible
        // here.
        if (!cleared && preferences != null) {
            return preferences.getBoolean(key, defValue);
        }
        return defValue;
    }

    @Override
    public synchronized double getDouble(String key, double defValue) {
        if (!cleared && preferences != null) {
            // The default is narrowed to float as well, so a missing key returns (double)(float)
            // defValue rather than defValue itself.
            return preferences.getFloat(key, (float) defValue);
        }
        return defValue;
    }

    @Override
    public synchronized float getFloat(String key, float defValue) {
        if (!cleared && preferences != null) {
            return preferences.getFloat(key, defValue);
        }
        return defValue;
    }

    @Override
    public synchronized int getInt(String key, int defValue) {
        if (!cleared && preferences != null) {
            return preferences.getInt(key, defValue);
        }
        return defValue;
    }

    @Override
    public synchronized long getLong(String key, long defValue) {
        if (!cleared && preferences != null) {
            return preferences.getLong(key, defValue);
        }
        return defValue;
    }

    @Override
    public synchronized String getString(String key, String defValue) {
        if (!cleared && preferences != null) {
            return preferences.getString(key, defValue);
        }
        return defValue;
    }

    @Override
    public synchronized void putBoolean(String key, boolean value) {
        ensureEditor();
        if (editor != null) {
            editor.putBoolean(key, value);
        }
    }

    @Override
    public synchronized void putDouble(String key, double value) {
        ensureEditor();
        if (editor != null) {
            // Doubles are stored as floats, so precision is lost: putDouble of 0.1 followed by
            // save reads back 0.10000000149011612.
            editor.putFloat(key, (float) value);
        }
    }

    @Override
    public synchronized void putFloat(String key, float value) {
        ensureEditor();
        if (editor != null) {
            editor.putFloat(key, value);
        }
    }

    @Override
    public synchronized void putInt(String key, int value) {
        ensureEditor();
        if (editor != null) {
            editor.putInt(key, value);
        }
    }

    @Override
    public synchronized void putLong(String key, long value) {
        ensureEditor();
        if (editor != null) {
            editor.putLong(key, value);
        }
    }

    @Override
    public synchronized void putString(String key, String value) {
        ensureEditor();
        if (editor != null) {
            editor.putString(key, value);
        }
    }

    /**
     * Like the put methods, the removal takes effect only when save() applies the editor.
     */
    @Override
    public void remove(String key) {
        ensureEditor();
        if (editor != null) {
            editor.remove(key);
        }
    }

    @Override
    public synchronized void save() {
        // apply() updates the in-memory values before returning and writes to disk in the
        // background, so reads right after save() see the changes. Android runs the editor's clear
        // before its puts regardless of call order, so values put after clear() survive.
        if (editor != null) {
            editor.apply();
        }
        cleared = false;
    }
}
