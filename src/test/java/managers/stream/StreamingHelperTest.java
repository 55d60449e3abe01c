package managers.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelvinix.music_pitcher.PlaybackHost;
import com.pelvinix.music_pitcher.SampleLibrary;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import managers.background.ThreadPoolManager;
import managers.callbacks.MusicCallback;
import managers.data.MusicPlayingHelper;
import managers.data.SongsQueryManager;
import objects.Constants;
import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;
import standin.WebServicesStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The radio-browser calls and the stream start, against the web stand-in (the JVM's name table,
 * stubs/standin/hosts, resolves the server pool as the discovery expects).
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Pool threads add here while the test thread reads, so a copy-on-write list avoids concurrent
     * modification errors.
     */
    private final List<Object[]> answers = new CopyOnWriteArrayList<>();
    /**
     * Each answer is stored as a pair of callback type and payload.
     */
    private final MusicCallback callback = (which, object) -> answers.add(new Object[]{which, object});
    private WebServicesStandIn server;

    @Before
    public void setUp() throws Exception {
        // Playback and the sample library are reset first, because both keep static state between
        // tests.
        PlaybackHost.stop();
        SampleLibrary.reset();
        Constants.m3uFolderFile = new File(Constants.mainFolderFile, "m3u");
        // as the music service does when it is created
        MusicPlayingHelper.initMusicServiceEssentials(context);
        WebServicesStandIn.install();
        server = WebServicesStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anUnreachableServiceAnswersNothing() throws Exception {
        StreamingHelper.updateDnsList(context, callback, null);
        // The first call, made while the server is up, supplies a real station for the vote below.
        StreamingPlaylist top = (StreamingPlaylist) await(Constants.TYPE_CALLBACK.RADIO_TOP.getValue());
        StreamingPlaylistItem station = top.getPlaylistItems().get(0);
        server.stop();
        answers.clear();
        // The baseline count lets the wait below see when exactly the new tasks have finished.
        long done = ThreadPoolManager.getThreadPool().getCompletedTaskCount();

        StreamingHelper.updateDnsList(context, callback, null);
        // the search by name, failing, goes on to the search by tag: four tasks in all
        StreamingHelper.searchRadioStations(context, callback, null, "jazz");
        StreamingHelper.voteForRadioStation(context, callback, station, 0);
        waitFor(() -> ThreadPoolManager.getThreadPool().getCompletedTaskCount() >= done + 4
                && ThreadPoolManager.getThreadPool().getActiveCount() == 0);

        assertTrue(answers.isEmpty());
        // A vote that failed leaves the station's vote count as it was first fetched.
        assertEquals("2310", station.getItemVotes());
    }

    @Test
    public void aPlaylistOnTheWebIsDownloadedAndItsStreamPlayed() throws Exception {
        String typed = "https://stream.standin.test/morning-classics.m3u";
        // The radio song must be selected before streaming starts, since its sub-item path is
        // checked afterwards.
        Constants.selectedSongToPlay = SongsQueryManager.createRadioSong(context, typed);

        StreamingHelper.startStreaming(context, typed);
        waitFor(() -> Constants.player != null && Constants.player.isPlayerPlaying());

        // The .m3u link was replaced by the stream found inside the downloaded playlist.
        assertEquals("https://stream.standin.test/morning-classics.mp3", Constants.selectedSongToPlay.getSubItemPath());
    }

    /**
     * Waits until an answer of the given callback type arrives, then returns the payload of the
     * first such answer.
     */
    private Object await(int which) throws Exception {
        waitFor(() -> answers.stream().anyMatch(answer -> (int) answer[0] == which));
        return answers.stream().filter(answer -> (int) answer[0] == which).findFirst().get()[1];
    }

    /**
     * Polls the condition for up to 15 s, running pending main-looper work and sleeping 20 ms
     * between tries; it fails with "timed out" once the deadline passes.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

}
