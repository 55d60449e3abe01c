package com.pelvinix.music_pitcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import managers.background.ThreadPoolManager;
import managers.data.SongsQueryManager;
import managers.data.database.LocalDataBase;
import managers.data.database.PlaylistsDatabase;
import managers.data.database.SongExtrasDatabase;
import objects.Constants;

/**
 * A music library for the tests: short tagged WAV files under the Music folder of external
 * storage, seen by the media provider stand-in, with the app's shared state reset around them.
 */
public final class SampleLibrary {

    // kept here so that the level stays set: the tag reader logs every chunk it reads
    private static final Logger TAG_READER_LOG = Logger.getLogger("org.jaudiotagger");

    private SampleLibrary() {
    }

    /**
     * Clears the state that the app keeps in static fields, so that a test starts as the app does.
     */
    public static void reset() {
        // Set on every reset, so that the tag reader's chunk logging stays off.
        TAG_READER_LOG.setLevel(Level.OFF);
        // Mounted storage, so that the app uses the external storage folder for the Music files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new LocalDataBase for each test, so no setting carries over from an earlier test.
        Constants.localDataBase = new LocalDataBase(RuntimeEnvironment.getApplication());
        Constants.songsList = null;
        Constants.songsMap = null;
        Constants.currentSongsList = null;
        Constants.playingSongsList = null;
        Constants.queueList = null;
        Constants.songsShuffle = null;
        Constants.recentSongsList = new LinkedList<>();
        Constants.selectedSongToPlay = null;
        Constants.isScanning = false;
        Constants.isScanningExtras = false;
        Constants.isActivityRunning = false;
        // a player left from an earlier test stops without going on to another song
        MusicService.isServiceActive = false;
        AudioPlayer432.stopPlayingCompletely();
        Constants.player = null;
        Constants.currentlySelectedAlbum = -1;
        Constants.currentlySelectedAlbumInArtist = -1;
        Constants.currentlySelectedArtist = null;
        Constants.currentlySelectedGenre = null;
        Constants.currentlySelectedPlayList = null;
        Constants.currentFolder = null;
        Constants.isInSD = false;
        Constants.autoPlay = false;
        Constants.whichFragment = Constants.TYPE_FRAGMENT.ALL_SONGS.getValue();
        Constants.proActivated = false;
        Constants.subscriptionActivated = false;
        // The app's paths point at the test's external storage, where the Music folder and the
        // songs are.
        Constants.mainPath = Environment.getExternalStorageDirectory();
        Constants.mostParentPath = Environment.getExternalStorageDirectory();
        Constants.mostParentSDPath = null;
        Constants.mainFolderFile = new File(Environment.getExternalStorageDirectory(), "music_pitcher");
        Constants.m3uFolderFile = new File(Constants.mainFolderFile, "m3u");
        // The database singletons are dropped, so that they are opened again on this test's
        // application.
        SongExtrasDatabase.instance = null;
        PlaylistsDatabase.instance = null;
        SongsQueryManager.songExtrasDatabase = null;
        SongsQueryManager.sqLiteDatabase = null;
    }

    public static File musicFolder() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
    }

    /**
     * Writes Music/folder/title.wav, one second of silence tagged as given, dated addedAt
     * (seconds).
     */
    public static File song(String folder, String title, String artist, String album, String genre, int track,
                            long addedAt) throws Exception {
        return song(folder, title, artist, album, genre, track, addedAt, 1);
    }

    /**
     * The same, lasting the given seconds (16 KB each).
     */
    public static File song(String folder, String title, String artist, String album, String genre, int track,
                            long addedAt, int seconds) throws Exception {
        // The file is Music/folder/title.wav. An existing file of that name is overwritten.
        File file = new File(new File(musicFolder(), folder), title + ".wav");
        file.getParentFile().mkdirs();
        silentWav(file, seconds);
        // The tag is written into the silent WAV that was just made; commit rewrites the file.
        AudioFile audioFile = AudioFileIO.read(file);
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        tag.setField(FieldKey.GENRE, genre);
        tag.setField(FieldKey.TRACK, String.valueOf(track));
        audioFile.commit();
        // The date is set after the commit, which would otherwise leave the file dated now. It is
        // in milliseconds: 1,600,000,000 s becomes 1,600,000,000,000 ms.
        file.setLastModified(addedAt * 1000);
        return file;
    }

    /**
     * Writes the given seconds of silence as an untagged WAV (8 kHz, 16-bit mono: 16 KB a second).
     */
    public static void silentWav(File file, double seconds) throws Exception {
        // 8,000 samples a second at 2 bytes each is 16,000 bytes. The cast drops part samples
        // before doubling, so 0.3 s gives 2,400 samples, or 4,800 bytes.
        int bytes = (int) (8000 * seconds) * 2;
        // The header takes 44 bytes. The data is left as zeros, which is silence.
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length less 8, so 36 plus the data. The format fields are PCM
        // (1), one channel, 8,000 Hz, 16,000 bytes a second, 2-byte frames and 16 bits.
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + bytes)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000 * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
    }

    /**
     * Embeds a front cover in the song's tag, a PNG of one colour (RGB), keeping the file's date.
     */
    public static void cover(File song, int rgb) throws Exception {
        // Kept because the commit below changes the file's date.
        long date = song.lastModified();
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // 256 pixels fill the 16×16 image row by row: x is pixel % 16 and y is pixel / 16.
        for (int pixel = 0; pixel < 256; pixel++) {
            image.setRGB(pixel % 16, pixel / 16, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        AudioFile audioFile = AudioFileIO.read(song);
        Artwork artwork = ArtworkFactory.getNew();
        artwork.setBinaryData(png.toByteArray());
        artwork.setMimeType("image/png");
        // Picture type 3 is the front cover in ID3.
        artwork.setPictureType(3);
        audioFile.getTag().setField(artwork);
        audioFile.commit();
        song.setLastModified(date);
    }

    /**
     * Five songs in three folders: Rock/First Album (2), Jazz/Night Pieces (2), Folk/Travels (1),
     * added one day apart in the order written.
     */
    public static void fiveSongs() throws Exception {
        // Morning Light has track 2 and Second Wind track 1, so the track order differs from the
        // order added.
        song("Rock", "Morning Light", "The Sample Band", "First Album", "Rock", 2, 1_600_000_000L);
        song("Rock", "Second Wind", "The Sample Band", "First Album", "Rock", 1, 1_600_086_400L);
        song("Jazz", "Blue Hour", "Quiet Keys", "Night Pieces", "Jazz", 1, 1_600_172_800L);
        song("Jazz", "Slow River", "Quiet Keys", "Night Pieces", "Jazz", 2, 1_600_259_200L);
        song("Folk", "Open Road", "Field Notes", "Travels", "Folk", 1, 1_600_345_600L);
    }

    /**
     * Prepares the phone (JobsHost): the media provider lists the files present now, as the
     * device's scanner would have.
     */
    public static void startMediaStore() throws Exception {
        JobsHost.preparePhone(null);
    }

    /**
     * Lets the app finish what a tap started: its jobs, its pool and the main-thread tasks it
     * delays (by up to 200 ms).
     */
    public static void settle() throws Exception {
        JobsHost.runJobs();
        // the app's own worker threads (sorting, searching) hand their results to the main looper
        ThreadPoolExecutor pool = ThreadPoolManager.getThreadPool();
        // Waits at most 200 × 25 ms = 5 s for the pool to go idle.
        for (int i = 0; i < 200 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(25);
        }
        // 300 ms covers the main-thread tasks delayed by up to 200 ms; jobs that they schedule run
        // on the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        JobsHost.runJobs();
    }

    /**
     * The row of a list whose title is the given one.
     */
    public static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows attached to the list are searched, and each of them must have a songTitle
            // view.
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.songTitle)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The centre colour of the picture that the view shows, once the image loader (on its own
     * threads) shows the expected one, or after 5 s. Needs the native graphics mode.
     */
    public static int shownColour(ImageView view, int expected) throws InterruptedException {
        int colour = 0;
        // At most 100 × 50 ms = 5 s. It returns the last colour read, or 0 if no bitmap was ever
        // shown.
        for (int tries = 0; tries < 100 && colour != expected; tries++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (view.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                colour = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            }
        }
        return colour;
    }

    /**
     * Starts the app on the phone with the songs written so far and lets its scan build the pages.
     */
    public static Main startApp() throws Exception {
        // The provider is filled before Main starts, so that its scan finds the songs.
        startMediaStore();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        JobsHost.runJobs();
        return main;
    }
}
