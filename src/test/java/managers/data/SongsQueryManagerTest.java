/*
 * Checks the library scan over songs SampleLibrary places on the device. reset in setUp empties
 * the library. Each test then adds songs and either starts the app, which scans, or starts the
 * media store and calls getAllMusicInDevice itself, reading the result through Constants.songsList
 * and ArrayHelper. Filter and folder settings are written to Constants.localDataBase before a
 * rescan, and tag edits to SongExtrasDatabase, so the following scan shows their effect. rows and
 * titled turn scanned songs into comparable text and look one up by title.
 */
package managers.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.JobsHost;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.SampleLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import managers.data.database.SongExtrasDatabase;
import objects.Constants;
import objects.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsHost.Scheduler.class)
public class SongsQueryManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SampleLibrary.reset();
    }

    /**
     * Each id becomes "title|artist|album|number"; getSongFromId must already know the id, so this
     * is only used after a scan.
     */
    private static List<String> rows(List<String> ids) {
        List<String> rows = new ArrayList<>();
        for (String id : ids) {
            Song song = ArrayHelper.getSongFromId(id);
            rows.add(song.getTitle() + "|" + song.getArtist() + "|" + song.getAlbum() + "|" + song.getNumber());
        }
        return rows;
    }

    /**
     * Gives the first song whose title matches exactly, or null; callers dereference it, so a
     * title the scan dropped throws.
     */
    private static Song titled(String title) {
        for (Song song : Constants.songsList) {
            if (song.getTitle().equals(title)) {
                return song;
            }
        }
        return null;
    }

    @Test
    public void theAppsScanListsTheSongsWithTheTagsOfTheirFiles() throws Exception {
        SampleLibrary.fiveSongs();
        Main main = SampleLibrary.startApp();

        // The expected rows are in title order, from Blue Hour to Slow River.
        assertEquals(Arrays.asList("Blue Hour|Quiet Keys|Night Pieces|1", "Morning Light|The Sample Band|First Album|2",
                "Open Road|Field Notes|Travels|1", "Second Wind|The Sample Band|First Album|1",
                "Slow River|Quiet Keys|Night Pieces|2"), rows(main.mainPage.localSongsList));
        // The two Night Pieces songs must share one album id.
        assertEquals(titled("Blue Hour").getAlbumId(), titled("Slow River").getAlbumId());
    }

    /**
     * J02: the app queues the extras scan once its songs are listed.
     */
    @Test
    public void theExtrasScanKeepsGenreAndArtForTheNextScan() throws Exception {
        SampleLibrary.fiveSongs();
        SampleLibrary.cover(SampleLibrary.song("Jazz", "Late Set", "Quiet Keys", "Late Album", "Jazz", 3, 1_600_400_000L), 0x336699);
        Main main = SampleLibrary.startApp();

        // The extras scan is a job, so genre and art are only in place after runJobs.
        main.reloadSongs();
        JobsHost.runJobs();
        Song covered = titled("Late Set");
        assertEquals("Jazz", covered.getGenre());
        // A song whose file has a cover shows the album-art URI followed by its album id. Open
        // Road has no cover, so it gets a null clean URI and NO_ART stored as its first extra.
        assertEquals(Uri.parse(Constants.albumArtInAndroid + "/" + covered.getAlbumId()), covered.getAlbumArtForDisplay());
        Song plain = titled("Open Road");
        assertEquals("Folk", plain.getGenre());
        assertNull(plain.getCleanAlbumArtUri());
        assertEquals("NO_ART", SongExtrasDatabase.getInstance(context).getMinimalExtraFromId(plain.getId())[0]);
    }

    /**
     * After the scan each row shows its own song's cover, not the placeholder it drew first.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachRowShowsItsSongsOwnCover() throws Exception {
        // The two covers have distinct colours, so each row can only match its own song.
        SampleLibrary.cover(SampleLibrary.song("Jazz", "Late Set", "Quiet Keys", "Late Album", "Jazz", 3, 1_600_000_000L), 0xCC3311);
        SampleLibrary.cover(SampleLibrary.song("Rock", "Bright Day", "The Sample Band", "First Album", "Rock", 1, 1_600_086_400L), 0x33AA44);
        Main main = SampleLibrary.startApp();
        SampleLibrary.settle();

        RecyclerView rows = main.mainPage.recyclerContainer.recycler;
        // The 0xFF prefix is full alpha added to the 0xCC3311 given to cover; settle above lets
        // the rows draw the covers first.
        assertEquals(0xFFCC3311, SampleLibrary.shownColour(SampleLibrary.row(rows, "Late Set").findViewById(R.id.song_icon), 0xFFCC3311));
        assertEquals(0xFF33AA44, SampleLibrary.shownColour(SampleLibrary.row(rows, "Bright Day").findViewById(R.id.song_icon), 0xFF33AA44));
    }

    @Test
    public void theScanKeepsOnlyWhatTheSettingsLetThrough() throws Exception {
        // Of all the songs added, only this one passes with filter_small_files on, as the first
        // assertion shows.
        SampleLibrary.song("Rock", "Long Song", "The Sample Band", "First Album", "Rock", 3, 1_600_000_000L, 70);
        SampleLibrary.fiveSongs();
        SampleLibrary.startMediaStore();

        Constants.localDataBase.putBoolean("filter_small_files", true);
        SongsQueryManager.getAllMusicInDevice(context);
        assertEquals(Arrays.asList("Long Song|The Sample Band|First Album|3"), rows(ArrayHelper.getIdsFromSongs(Constants.songsList)));

        Constants.localDataBase.putBoolean("filter_small_files", false);
        // Only the two Jazz songs stay, listed newest first (Slow River before Blue Hour), and
        // recentSongsList has that same order.
        Constants.localDataBase.putList("folders_to_scan", new ArrayList<>(Arrays.asList(SampleLibrary.musicFolder() + "/Jazz")));
        SongsQueryManager.getAllMusicInDevice(context);
        assertEquals(Arrays.asList("Slow River|Quiet Keys|Night Pieces|2", "Blue Hour|Quiet Keys|Night Pieces|1"),
                rows(ArrayHelper.getIdsFromSongs(Constants.songsList)));
        // recently added: the newest first, each once
        assertEquals(ArrayHelper.getIdsFromSongs(Constants.songsList), Constants.recentSongsList);

        // a tag edit kept in the app's database (MetaDataView on API 29+) wins over the file's tag
        Song blue = titled("Blue Hour");
        // The stored title and track number "7" must replace the file's tags at the next scan.
        SongExtrasDatabase.getInstance(context).createSongExtra(blue.getId(), "Blue Hour (Live)", "Quiet Keys", "Night Pieces", "7", null, null);
        // while a default kept there (an artist unknown when the extras were kept) gives way to the file's
        Song slow = titled("Slow River");
        // MediaStore.UNKNOWN_STRING as the artist is a default, so the file's "Quiet Keys" is
        // expected instead.
        SongExtrasDatabase.getInstance(context).createSongExtra(slow.getId(), "Slow River", MediaStore.UNKNOWN_STRING, "Night Pieces", "2", null, null);
        SongsQueryManager.getAllMusicInDevice(context);
        // Both songs are looked up by their ids from before the rescan, which must still hold.
        assertEquals(Arrays.asList("Blue Hour (Live)|Quiet Keys|Night Pieces|7", "Slow River|Quiet Keys|Night Pieces|2"),
                rows(Arrays.asList(blue.getId(), slow.getId())));
    }
}
