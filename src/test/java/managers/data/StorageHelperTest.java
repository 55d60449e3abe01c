/*
 * Robolectric tests for StorageHelper. One test saves the settings to a backup file, changes them,
 * and loads the backup, then checks that the saved values come back and that a key set only after
 * the save no longer reads true. The other test checks extension parsing, the image-link check and
 * the small-file size filter. Each test puts a fresh LocalDataBase on the Robolectric application
 * into Constants.localDataBase, the shared store that these StorageHelper calls read and write.
 */
package managers.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import managers.data.database.LocalDataBase;
import objects.Constants;

@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {

    @Test
    public void settingsComeBackFromTheBackup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Constants.localDataBase = new LocalDataBase(context);
        // The value holds <, & and quotes, so the round trip must keep characters that a text
        // format may escape.
        Constants.localDataBase.putString("sort_by", "a<b&\"c\"");
        Constants.localDataBase.putInt("repeat", 2);
        Constants.localDataBase.putList("folders_to_scan", new ArrayList<>(Arrays.asList("/x", "/y")));
        StorageHelper.saveSharedPreferencesToFile(context);

        // These changes come after the save: the load must undo the overwrite of sort_by and the
        // shuffle flag added here.
        Constants.localDataBase.putString("sort_by", "date");
        Constants.localDataBase.putBoolean("shuffle", true);
        StorageHelper.loadSharedPreferencesFromFile(context);

        assertEquals("a<b&\"c\"", Constants.localDataBase.getString("sort_by"));
        assertEquals(2, Constants.localDataBase.getInt("repeat"));
        assertEquals(Arrays.asList("/x", "/y"), Constants.localDataBase.getList("folders_to_scan"));
        // shuffle was not in the backup, so after the load it must read false again rather than
        // keep the true set after the save.
        assertFalse(Constants.localDataBase.getBoolean("shuffle"));
    }

    @Test
    public void namesAndSizes() {
        Constants.localDataBase = new LocalDataBase(RuntimeEnvironment.getApplication());
        assertEquals("mp3", StorageHelper.getExtension("/a.b/song.mp3"));
        // The only dot is in the folder name "a.b", so the file itself has no extension and the
        // result is empty.
        assertEquals("", StorageHelper.getExtension("/a.b/song"));
        // A web link with an upper-case extension still counts as an image; null is rejected
        // rather than throwing.
        assertTrue(StorageHelper.isLegitImageFile("https://x/y/cover.PNG"));
        assertFalse(StorageHelper.isLegitImageFile(null));
        // With filter_small_files unset the filter is 0, so no file is left out by size; setting
        // it turns on a positive limit.
        assertEquals(0, StorageHelper.getFileSizeFilter());
        Constants.localDataBase.putBoolean("filter_small_files", true);
        assertTrue(StorageHelper.getFileSizeFilter() > 0);
    }
}
