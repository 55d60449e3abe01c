/*
 * Checks SongLyricsDatabase, a singleton that stores one text per song id. An unknown id reads as
 * absent with a null first field, and createSongExtra on an existing id replaces its text.
 * onUpgrade empties the store and leaves it usable for new entries. Clearing the static instance
 * first makes getInstance build a new helper instead of reusing one from another test.
 */
package managers.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongLyricsDatabaseTest {

    @Test
    public void storesAndReadsBackLyricsOfASong() {
        SongLyricsDatabase.instance = null;
        SongLyricsDatabase db = SongLyricsDatabase.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(db.songExists("42"));
        assertNull(db.getExtraFromId("42")[0]);

        db.createSongExtra("42", "la la la");
        assertTrue(db.songExists("42"));
        assertEquals("la la la", db.getExtraFromId("42")[0]);

        db.createSongExtra("42", "new words");
        assertEquals("new words", db.getExtraFromId("42")[0]);

        // an app update that raises the version starts the lyrics afresh
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertFalse(db.songExists("42"));
        db.createSongExtra("42", "after the update");
        assertEquals("after the update", db.getExtraFromId("42")[0]);
    }
}
