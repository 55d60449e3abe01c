/*
 * Checks ArrayHelper on a library scanned from songs SampleLibrary places on the device. reset in
 * setUp clears it; each test adds songs, starts the media store and calls
 * SongsQueryManager.getAllMusicInDevice to fill Constants.songsList before ArrayHelper is asked.
 * One test runs the song-list pitch job through JobsHost and then rescans; the other checks each
 * artist's album list.
 */
package managers.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelvinix.music_pitcher.JobsHost;
import com.pelvinix.music_pitcher.SampleLibrary;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import managers.other.IntentManager;
import objects.Constants;
import objects.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsHost.Scheduler.class)
public class ArrayHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SampleLibrary.reset();
    }

    @Test
    public void aWholeListPlayedAt440IsKeptForTheNextScan() throws Exception {
        SampleLibrary.fiveSongs();
        SampleLibrary.startMediaStore();
        SongsQueryManager.getAllMusicInDevice(context);
        LinkedList<String> list = ArrayHelper.getIdsFromSongs(Constants.songsList.subList(0, 2));

        // the inner list's "play the whole list at 440 Hz"
        Constants.currentSongsList = list;
        // The job is only queued here; it runs at JobsHost.runJobs.
        IntentManager.startAsyncManager(context, Constants.ASYNC_TYPE.SONG_LIST_PITCH.getValue(), null, new boolean[]{true});
        JobsHost.runJobs();
        // With both cleared, the rescan builds fresh Song objects, so any override flag seen
        // afterwards comes from what the job stored.
        Constants.songsList = null;
        Constants.songsMap = null;
        SongsQueryManager.getAllMusicInDevice(context);
        List<String> bypassed = new ArrayList<>();
        for (Song song : Constants.songsList) {
            if (song.isOverride432()) {
                bypassed.add(song.getId());
            }
        }
        // The comparison is ordered, so it holds only if exactly the first two scanned songs come
        // back flagged, in scan order.
        assertEquals(list, bypassed);
    }

    @Test
    public void anAlbumSharedByTwoArtistsIsAmongTheAlbumsOfEach() throws Exception {
        // Both songs carry the album "Shared" under different artists, and their dates are a day
        // (86,400 s) apart. Each artist's first album entry must be that artist's own song.
        SampleLibrary.song("Mix", "Ann Sings", "Ann", "Shared", "Pop", 1, 1_600_000_000L);
        SampleLibrary.song("Mix", "Bob Sings", "Bob", "Shared", "Pop", 2, 1_600_086_400L);
        SampleLibrary.startMediaStore();
        SongsQueryManager.getAllMusicInDevice(context);
        for (String artist : new String[]{"Ann", "Bob"}) {
            assertEquals(artist, ArrayHelper.getSongFromId(ArrayHelper.createArtistAlbumGridList(artist).get(0)).getArtist());
        }
    }
}
