package view.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvinix.music_pitcher.JobsHost;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.SampleLibrary;

import java.io.File;

import managers.data.database.SongLyricsDatabase;
import objects.Constants;
import objects.Song;
import standin.WebServicesStandIn;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.wav.WavOptions;
import org.jaudiotagger.audio.wav.WavSaveOptions;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J24: the lyrics of the song selected, opened from the big player, found on chartlyrics (the
 * stand-in), edited and saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsHost.Scheduler.class)
public class LyricsViewTest {

    /**
     * The text the saved lyrics must end with: two blank lines, then the page they came from.
     */
    private static final String SOURCE = "\n\nLyrics Taken From:\nhttp://www.chartlyrics.com/aurorafields/slowtide.aspx";

    private WebServicesStandIn server;
    private Main main;
    private LyricsView lyricsView;

    @Before
    public void setUp() throws Exception {
        SampleLibrary.reset();
        // Clearing the singleton makes each test open the lyrics database anew.
        SongLyricsDatabase.instance = null;
        WebServicesStandIn.install();
        server = WebServicesStandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // TagOptionSingleton is shared across tests, so it is reset here even when a test fails
        // before resetting it itself.
        TagOptionSingleton.getInstance().setToDefault();
    }

    /** Starts the app on the song written, plays it and opens its lyrics in the big player. */
    private Song openLyrics() throws Exception {
        main = SampleLibrary.startApp();
        // Starts playback through the main page with no adapter, position or song given; runJobs
        // then carries out the work it schedules.
        main.mainPage.onItemClick(null, -1, null);
        JobsHost.runJobs();
        main.bigPlayerFragment.lyricsBig.performClick();
        JobsHost.runJobs();
        lyricsView = main.bigPlayerFragment.songLyricsView;
        // The song that is playing is the one whose lyrics were opened.
        return Constants.selectedSongToPlay;
    }

    private String shownLyrics() {
        return ((TextView) lyricsView.findViewById(R.id.lyrics_text)).getText().toString();
    }

    private void tap(int id) throws Exception {
        lyricsView.findViewById(id).performClick();
        // A click may only schedule work, so runJobs is called for the view to update.
        JobsHost.runJobs();
    }

    @Test
    public void lyricsFoundOnlineAreSavedToTheLyricsDatabase() throws Exception {
        // A WAV with only a RIFF INFO list: its tag has no lyrics field, so the app keeps the
        // lyrics in its own database.
        TagOptionSingleton.getInstance().setWavOptions(WavOptions.READ_INFO_ONLY);
        // These options apply only while this song is written; they are reset before the app reads
        // the library.
        TagOptionSingleton.getInstance().setWavSaveOptions(WavSaveOptions.SAVE_ACTIVE);
        SampleLibrary.song("Ambient", "Slow Tide", "Aurora Fields", "Northern Quiet", "Ambient", 1, 1_600_000_000L);
        TagOptionSingleton.getInstance().setToDefault();
        Song song = openLyrics();

        tap(R.id.lyrics_find);

        String saved = SongLyricsDatabase.getInstance(RuntimeEnvironment.getApplication()).getExtraFromId(song.getId())[0];
        assertTrue(saved, saved.startsWith("The water keeps its own time\nIt comes in slow"));
        assertTrue(saved, saved.endsWith("let the tide say my name" + SOURCE));
        // The view shows exactly what was saved.
        assertEquals(saved, shownLyrics());
        assertEquals(View.GONE, lyricsView.findViewById(R.id.progress).getVisibility());

        // opened again, the lyrics come from the database
        main.bigPlayerFragment.lyricsBig.performClick();
        main.bigPlayerFragment.lyricsBig.performClick();
        JobsHost.runJobs();
        assertTrue(shownLyrics(), shownLyrics().startsWith("The water keeps its own time"));
    }

    @Test
    public void editedLyricsAreSavedInTheTagWithTheirLineBreaks() throws Exception {
        File file = SampleLibrary.song("Folk", "Kitchen Light", "Copper Lanterns", "Roadside Stories", "Folk", 2, 1_600_000_000L);
        AudioFile audioFile = AudioFileIO.read(file);
        // The lyrics are put into the tag first, so the view opens with them already shown.
        audioFile.getTag().setField(FieldKey.LYRICS, "First line\nSecond line");
        audioFile.commit();
        openLyrics();
        assertEquals("First line\nSecond line", shownLyrics());

        tap(R.id.lyrics_edit);
        EditText editor = lyricsView.findViewById(R.id.lyrics_edit_text);
        // Appending keeps the earlier lines, so the save must keep all three line breaks.
        editor.append("\nThird line");
        tap(R.id.lyrics_save);

        // The save writes the edited text back into the file's own tag.
        assertEquals("First line\nSecond line\nThird line", AudioFileIO.read(file).getTag().getFirst(FieldKey.LYRICS));
        assertEquals("First line\nSecond line\nThird line", shownLyrics());
    }

    @Test
    public void nothingIsSavedWhenNothingIsFoundOrTheServiceIsDown() throws Exception {
        File file = SampleLibrary.song("Folk", "Kitchen Light", "Copper Lanterns", "Roadside Stories", "Folk", 2, 1_600_000_000L);
        Song song = openLyrics();

        // chartlyrics has no lyrics of this song
        tap(R.id.lyrics_find);
        // The progress indicator is hidden again even when nothing is found.
        assertEquals(View.GONE, lyricsView.findViewById(R.id.progress).getVisibility());

        // With the server down the request fails; the view must still stop its progress.
        server.stop();
        tap(R.id.lyrics_find);
        assertEquals(View.GONE, lyricsView.findViewById(R.id.progress).getVisibility());

        assertEquals("", shownLyrics());
        assertEquals("", AudioFileIO.read(file).getTag().getFirst(FieldKey.LYRICS));
        // No row was written, so the database gives null for this song.
        assertNull(SongLyricsDatabase.getInstance(RuntimeEnvironment.getApplication()).getExtraFromId(song.getId())[0]);
    }
}
