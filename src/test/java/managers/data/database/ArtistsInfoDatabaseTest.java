/*
 * Robolectric test of ArtistsInfoDatabase, driven through the static AsyncManager begin and end
 * calls that open the database and wrap the work in a transaction. Artist info written twice under
 * one name must leave a single row holding the later values. A read must give null for the image
 * when that image path equals the default_image setting. setUp clears the static singleton and
 * AsyncManager's handles, so each test opens its database anew.
 */
package managers.data.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import managers.background.AsyncManager;
import objects.Constants;

@RunWith(RobolectricTestRunner.class)
public class ArtistsInfoDatabaseTest {

    @Before
    public void setUp() {
        Constants.localDataBase = new LocalDataBase(RuntimeEnvironment.getApplication());
        // Without clearing these statics, a database opened by an earlier test would be reused.
        ArtistsInfoDatabase.instance = null;
        AsyncManager.artistsInfoDatabase = null;
        AsyncManager.artistsSqLiteDatabase = null;
    }

    @Test
    public void artistInfoIsStoredOnceAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // As AsyncManager's artist search: one transaction around the writes
        AsyncManager.beginArtistsExtraDatabase(context);
        ArtistsInfoDatabase db = AsyncManager.artistsInfoDatabase;
        assertFalse(db.artistExists("Nina"));
        db.createArtistExtra("Nina", "/art/nina.png", "No Bio");
        // A second write under the same name replaces the first values instead of adding a row;
        // the row count below checks this.
        db.createArtistExtra("Nina", "/art/nina2.png", "Singer");
        AsyncManager.endArtistExtraDatabase();

        // The reads run inside their own begin and end, just as the writes did.
        AsyncManager.beginArtistsExtraDatabase(context);
        assertTrue(db.artistExists("Nina"));
        // Six slots: the image path and the bio from the last write, and null for the four fields
        // never set.
        assertArrayEquals(new String[]{"/art/nina2.png", "Singer", null, null, null, null}, db.getAllExtrasFromId("Nina"));
        assertEquals(1, DatabaseUtils.queryNumEntries(AsyncManager.artistsSqLiteDatabase, "artists"));

        // Once default_image equals the stored path, the image slot reads null while the bio stays
        // the same.
        Constants.localDataBase.putString("default_image", "/art/nina2.png");
        assertArrayEquals(new String[]{null, "Singer", null, null, null, null}, db.getAllExtrasFromId("Nina"));
        AsyncManager.endArtistExtraDatabase();
    }
}
