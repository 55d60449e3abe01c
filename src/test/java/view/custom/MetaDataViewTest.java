package view.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pelvinix.music_pitcher.JobsHost;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.SampleLibrary;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import objects.Constants;
import objects.Song;
import standin.WebServicesStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J20: the tags of one song edited and saved. J21: the album art of one song, from the tag editor: searched on last.fm (the stand-in) or
 * picked from the gallery, and saved as the song's album art in the media store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsHost.Scheduler.class)
public class MetaDataViewTest {

    private WebServicesStandIn server;
    private Main main;
    private Song song;
    private MetaDataView metaDataView;

    @Before
    public void setUp() throws Exception {
        // editSong reads songsList.get(0) as its song, so each test must start from an emptied
        // library.
        SampleLibrary.reset();
        WebServicesStandIn.install();
        server = WebServicesStandIn.start();
    }

    @After
    public void tearDown() {
        // noArtWhenNothingIsFoundOrTheServiceIsDown stops the server itself before this runs.
        server.stop();
    }

    /** Starts the app on one song and opens its tags, as the song's "Edit meta" entry does. */
    private void editSong(String title, String artist, String album) throws Exception {
        // This is the only song in the library, so songsList.get(0) in the next lines is this
        // song.
        SampleLibrary.song("Music", title, artist, album, "Ambient", 1, 1_600_000_000L);
        main = SampleLibrary.startApp();
        song = Constants.songsList.get(0);
        // This opens the tag editor through the same callback as the song's "Edit meta" entry, so
        // the view under test is the one the app builds.
        main.continueLoad(Constants.TYPE_CALLBACK.SHOW_META.getValue(), song);
        metaDataView = main.extraViewContainer.getMetaDataView();
    }

    /** The file of the album art the media store has for the song's album, or null. */
    private String albumArt() {
        // The cursor is closed by try-with-resources. An empty result gives null, which is what
        // "no album art" means to the tests.
        try (Cursor cursor = main.getContentResolver().query(song.getAlbumArtUri(), new String[]{"_data"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void artFoundOnLastFmBecomesTheAlbumArt() throws Exception {
        editSong("Slow Tide", "Aurora Fields", "Northern Quiet");

        // The search runs as a job, so nothing below holds until runJobs has finished it.
        metaDataView.downloadAlbum.performClick();
        JobsHost.runJobs();

        // the large one of last.fm's pictures, kept in the app's folder and given to the media store
        assertEquals(new File(Constants.mainFolderFile, "albumart_Slow Tide&Northern Quiet&Aurora Fields.png").getPath(),
                song.getAlbumArtLink());
        // The app's link and the media store's _data column must name the same file.
        assertEquals(song.getAlbumArtLink(), albumArt());
        // Decoding the file shows that a real image was stored, not just a path.
        assertEquals(174, BitmapFactory.decodeFile(albumArt()).getWidth());
        // The progress bar must be hidden again once the job ends, whether it found art or not.
        assertEquals(View.GONE, metaDataView.progressBar.getVisibility());
    }

    @Test
    public void noArtWhenNothingIsFoundOrTheServiceIsDown() throws Exception {
        editSong("Nowhere", "Nobody Known", "No Album");

        metaDataView.downloadAlbum.performClick();
        JobsHost.runJobs();
        assertEquals("No Art Was Found...", ShadowToast.getTextOfLatestToast());

        // Resetting here keeps the next assertion from passing on the toast left by the first
        // search.
        ShadowToast.reset();
        // With the service down, the failure must end in the same toast and leave the progress bar
        // hidden.
        server.stop();
        metaDataView.downloadAlbum.performClick();
        JobsHost.runJobs();
        assertEquals("No Art Was Found...", ShadowToast.getTextOfLatestToast());

        assertEquals(View.GONE, metaDataView.progressBar.getVisibility());
        assertNull(albumArt());
    }

    @Test
    public void artPickedFromTheGalleryBecomesTheAlbumArt() throws Exception {
        editSong("Slow Tide", "Aurora Fields", "Northern Quiet");
        File picture = new File(main.getCacheDir(), "picked.png");
        try (InputStream png = new java.net.URL("https://images.standin.test/64/5dade2.png").openStream()) {
            Files.copy(png, picture.toPath());
        }

        metaDataView.coverMeta.performClick();
        // Finds the dialog's button by its text, because the dialog gives the button no id.
        clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(com.pelvinix.music_pitcher.R.string.meta_cover));
        Intent pick = shadowOf(main).getNextStartedActivity();
        // Answers the pick intent the app started, as the gallery would, with the copied file's
        // Uri.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        JobsHost.runJobs();

        // The art is stored as .jpg even though the picked file is a .png.
        assertEquals(new File(Constants.mainFolderFile, "albumart_Slow Tide&Northern Quiet&Aurora Fields.jpg").getPath(), albumArt());
        // A width of 64 shows that the picked picture was saved, not one fetched from last.fm.
        assertEquals(64, BitmapFactory.decodeFile(albumArt()).getWidth());
    }

    /**
     * J20. On API 29 and later (the tests run on 35) the file is not written: the edits go to the
     * app's own tag store, which the next scan lays over the media store's values.
     */
    @Test
    public void editedTitleAndArtistAreSavedAndListed() throws Exception {
        editSong("Slow Tide", "Aurora Fields", "Northern Quiet");
        ((EditText) metaDataView.findViewById(com.pelvinix.music_pitcher.R.id.title_meta)).setText("High Tide");
        ((EditText) metaDataView.findViewById(com.pelvinix.music_pitcher.R.id.artist_meta)).setText("Coast Lines");
        metaDataView.findViewById(com.pelvinix.music_pitcher.R.id.ok).performClick();
        JobsHost.runJobs();

        Tag tag = AudioFileIO.read(new File(song.getPath())).getTag();
        // The file's own tags are left as they were, as the method comment says.
        assertEquals("Slow Tide|Aurora Fields", tag.getFirst(FieldKey.TITLE) + "|" + tag.getFirst(FieldKey.ARTIST));
        assertEquals("High Tide|Coast Lines|Northern Quiet", listed());
        // After a reload, the edited values must still win over what the media store reports.
        main.reloadSongs();
        JobsHost.runJobs();
        assertEquals("High Tide|Coast Lines|Northern Quiet", listed());
    }

    /**
     * Gives the first listed song as "title|artist|album".
     */
    private static String listed() {
        Song listed = Constants.songsList.get(0);
        return listed.getTitle() + "|" + listed.getArtist() + "|" + listed.getAlbum();
    }

    /**
     * Searches depth-first and clicks the first Button whose text matches. It returns
     * performClick's result, so a matching button with no click listener lets the search go on.
     */
    private static boolean clickButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickButton(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
