/*
 * Checks LocationKeyValueStore's save rules. Puts and removes stay in the instance until save
 * writes them, and only then does another instance over the same name see them. clear hides stored
 * values from the clearing instance at once and removes them on save. A store built while
 * AmapContext has no context keeps nothing and returns defaults.
 */
package com.amap.location.storage;

import static org.junit.Assert.*;

import com.amap.location.support.AmapContext;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationKeyValueStoreTest {
    @Before
    public void setUp() {
        AmapContext.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void putsAppearAfterSaveAndClearHidesUntilSave() {
        LocationKeyValueStore store = new LocationKeyValueStore("loc_kv");
        store.putString("s", "v");
        store.putInt("i", 3);
        store.putLong("l", 4L);
        store.putBoolean("b", true);
        store.putFloat("f", 1.5f);
        store.putDouble("d", 0.1);
        // A new instance read before save still gets the default.
        assertEquals("def", new LocationKeyValueStore("loc_kv").getString("s", "def"));
        store.save();

        LocationKeyValueStore other = new LocationKeyValueStore("loc_kv");
        assertEquals("v", other.getString("s", null));
        assertEquals(3, other.getInt("i", 0));
        assertEquals(4L, other.getLong("l", 0));
        assertTrue(other.getBoolean("b", false));
        assertEquals(1.5f, other.getFloat("f", 0), 0);
        // The double comes back with float precision, 0.1f widened, so it is not equal to 0.1.
        assertEquals((double) 0.1f, other.getDouble("d", 0), 0);
        assertNotEquals(0.1, other.getDouble("d", 0), 0);
        assertEquals(6, other.getAll().size());

        store.remove("s");
        store.save();
        // The removal saved through store is seen by other without recreating it.
        assertNull(other.getString("s", null));

        // clear() with no prior put hides the stored values, and save() clears them
        other.clear();
        assertEquals(-1, other.getInt("i", -1));
        // After clear with no puts, getAll returns null, not an empty map.
        assertNull(other.getAll());
        other.save();
        assertEquals(-1, new LocationKeyValueStore("loc_kv").getInt("i", -1));

        // clear() after a put clears the stored values on save()
        store.clear();
        assertFalse(store.getBoolean("b", false));
        store.save();
        Map<String, ?> all = store.getAll();
        // In this case getAll after save gives an empty map, not null.
        assertTrue(all.isEmpty());
    }

    @Test
    public void storeMadeBeforeTheContextKeepsNothing() {
        AmapContext.setContext(null);
        LocationKeyValueStore store = new LocationKeyValueStore("loc_kv");
        store.putInt("i", 3);
        store.save();
        assertEquals(-1, store.getInt("i", -1));
        assertNull(store.getAll());
    }
}
