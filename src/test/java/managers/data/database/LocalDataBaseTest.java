/*
 * Robolectric tests of LocalDataBase, the key-value store for settings. Keys that were never set
 * read as false, 0 or the empty string. A list keeps its order and any commas inside its entries,
 * and reads as empty once removed. Storing a double under a key that holds an int makes hasIntKey
 * false for that key.
 */
package managers.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDataBaseTest {

    @Test
    public void unsetKeysReadAsDefaultsAndValuesReadBack() {
        LocalDataBase db = new LocalDataBase(RuntimeEnvironment.getApplication());
        assertFalse(db.getBoolean("shuffle"));
        assertEquals(0, db.getInt("repeat"));
        assertEquals("", db.getString("sort_by"));

        // "/c,d" holds a comma, and the list comes back unsorted, so the stored form must keep
        // both the entries and their order.
        db.putList("folders_to_scan", new ArrayList<>(Arrays.asList("/b", "/a", "/c,d")));
        assertEquals(Arrays.asList("/b", "/a", "/c,d"), db.getList("folders_to_scan"));
        db.remove("folders_to_scan");
        // A removed list reads as an empty list, not null, so callers can test it with isEmpty.
        assertTrue(db.getList("folders_to_scan").isEmpty());
    }

    @Test
    public void aDoubleHidesTheIntOfTheSameKey() {
        LocalDataBase db = new LocalDataBase(RuntimeEnvironment.getApplication());
        db.putInt("Normal_eq3", 4);
        assertTrue(db.hasIntKey("Normal_eq3"));
        assertEquals(4, db.getInt("Normal_eq3"));
        // The double stored under the same key hides the int, so hasIntKey turns false.
        db.putDouble("Normal_eq3", 2.5);
        assertFalse(db.hasIntKey("Normal_eq3"));
    }
}
