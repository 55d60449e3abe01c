package managers.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvinix.music_pitcher.JobsHost;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.SampleLibrary;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import objects.Constants;
import objects.Song;
import standin.WebServicesStandIn;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * J22: the menu's "find album art" runs AlbumCoversAutoFind over the whole library, with last.fm
 * answered by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsHost.Scheduler.class)
public class AlbumCoversAutoFindTest {

    /** A song of 70 s, past the 1 MiB below which the search leaves songs out. */
    private static void longSong(String title, String artist, String album) throws Exception {
        // The sample is written with the wanted tags and then replaced by a longer copy built from
        // its header.
        File sample = SampleLibrary.song("Long", title, artist, album, "Folk", 1, 1_600_000_000L);
        File song = new File(sample.getParentFile(), title + " (long).wav");
        // 8000 × 2 × 70 = 1,120,000 data bytes, above the 1,048,576 bytes of 1 MiB.
        int data = 8000 * 2 * 70;
        // Only the 44-byte header is kept, so the copy takes the sample's format but none of its
        // later chunks.
        byte[] header = Arrays.copyOf(Files.readAllBytes(sample.toPath()), 44);
        // Offset 4 holds the RIFF size (36 + data) and offset 40 the data chunk size; both must
        // match the new length.
        ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 36 + data).putInt(40, data);
        try (RandomAccessFile out = new RandomAccessFile(song, "rw")) {
            out.write(header);
            // Grows the file to the header plus the declared data size; the sample content is not
            // copied.
            out.setLength(44 + data);
        }
        // Deleting the short sample leaves only the long file in the library for this title.
        sample.delete();
        // The header copy dropped the sample's tags, so title, artist and album are written again.
        AudioFile audioFile = AudioFileIO.read(song);
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        audioFile.commit();
    }

    /**
     * Finds the song by title in Constants.songsList and returns the _data path of its album art,
     * or null when the query row is absent. A title with no match fails the test.
     */
    private static String albumArt(Main main, String title) {
        for (Song song : Constants.songsList) {
            if (song.getTitle().equals(title)) {
                try (Cursor cursor = main.getContentResolver().query(song.getAlbumArtUri(), new String[]{"_data"}, null, null, null)) {
                    return cursor.moveToFirst() ? cursor.getString(0) : null;
                }
            }
        }
        throw new AssertionError("no song " + title);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void albumArtIsFoundForTheLibrary() throws Exception {
        SampleLibrary.reset();
        // The flag is static and is checked as false at the end, so an earlier run must not leave
        // it set.
        Constants.searchingAlbums = false;
        longSong("Dust on the Highway", "Copper Lanterns", "Roadside Stories");
        longSong("Nowhere", "Nobody Known", "No Album");
        // known to last.fm, but too small to be looked up
        SampleLibrary.song("Ambient", "Slow Tide", "Aurora Fields", "Northern Quiet", "Ambient", 1, 1_600_000_000L);
        WebServicesStandIn.install();
        WebServicesStandIn server = WebServicesStandIn.start();
        try {
            Main main = SampleLibrary.startApp();

            main.menuView.findViewById(R.id.album_search).performClick();
            // The click only schedules the search; runJobs executes it here, on the test thread.
            JobsHost.runJobs();

            String art = albumArt(main, "Dust on the Highway");
            // The cover is saved in the app's files folder, under a name built from title, album
            // and artist joined by &.
            assertEquals(new File(main.getFilesDir(), "albumart_Dust on the Highway&Roadside Stories&Copper Lanterns.jpg").getPath(), art);
            // A decoded width checks that a real image was saved, not only a file name.
            assertEquals(174, BitmapFactory.decodeFile(art).getWidth());
            // the lists show the found cover (its album's art), not the placeholder that they drew before
            Song found = Constants.songsList.stream().filter(song -> song.getTitle().equals("Dust on the Highway")).findFirst().get();
            // After the search the displayed art is the song's album art URI, not the placeholder.
            assertEquals(found.getAlbumArtUri(), found.getAlbumArtForDisplay());
            assertNull(albumArt(main, "Nowhere"));
            assertNull(albumArt(main, "Slow Tide"));
            assertFalse(Constants.searchingAlbums);
            // The finish message must appear in the latest dialog's view tree.
            assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.album_art_finished)));
        } finally {
            server.stop();
        }
    }
}
