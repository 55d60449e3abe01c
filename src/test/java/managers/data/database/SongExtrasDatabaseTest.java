package managers.data.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import managers.data.SongsQueryManager;
import objects.Constants;

@RunWith(RobolectricTestRunner.class)
public class SongExtrasDatabaseTest {

    private SongExtrasDatabase db;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Constants.localDataBase = new LocalDataBase(context);
        SongExtrasDatabase.instance = null;
        // Both statics are cleared so each test writes through a fresh connection.
        SongsQueryManager.sqLiteDatabase = null;
        db = SongExtrasDatabase.getInstance(context, 3);
    }

    /** Each write runs in one transaction on the shared connection, as SongsQueryManager does. */
    private void edit(String title, String art, String genre) {
        // createSongExtra runs with SongsQueryManager's connection set and a transaction open, as
        // the scan does.
        SongsQueryManager.sqLiteDatabase = db.getWritableDatabase();
        SongsQueryManager.sqLiteDatabase.beginTransaction();
        db.createSongExtra("7", title, "Artist", "Album", "4", art, genre);
        // Without marking success, endTransaction rolls the write back.
        SongsQueryManager.sqLiteDatabase.setTransactionSuccessful();
        SongsQueryManager.sqLiteDatabase.endTransaction();
    }

    @Test
    public void editedTagsReadBackAndDefaultsNeverOverwrite() {
        edit("Title", null, "Jazz"); // no art yet: stored as "", read as none
        assertTrue(db.songExists("7"));
        // The fields come back as art, genre, title, artist, album, track number.
        assertArrayEquals(new String[]{null, "Jazz", "Title", "Artist", "Album", "4"}, db.getAllExtrasFromId("7"));

        // A later edit updates the row; the default genre keeps the stored one.
        edit("New", "/art/7.png", Constants.songAlbumDefaultValue);
        assertArrayEquals(new String[]{"/art/7.png", "Jazz", "New", "Artist", "Album", "4"}, db.getAllExtrasFromId("7"));

        // The default image is never stored over real art.
        Constants.localDataBase.putString("default_image", "/default.png");
        // Art equal to default_image is not stored over the existing art.
        db.insertSongArt("7", "/default.png");
        assertArrayEquals(new String[]{"/art/7.png", "Jazz"}, db.getMinimalExtraFromId("7"));
    }
}
