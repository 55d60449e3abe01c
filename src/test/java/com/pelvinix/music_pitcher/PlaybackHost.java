package com.pelvinix.music_pitcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import managers.audioFx.MediaActionHelper;
import managers.data.ArrayHelper;
import managers.data.MusicPlayingHelper;
import objects.Constants;
import objects.Song;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part in playback for the tests: songs as the scan builds them, over silent WAV files
 * of a given length, and the music service run as the system runs it, created and handed the
 * intents that the app starts it with.
 */
public final class PlaybackHost {

    /**
     * Shared by all tests. The start id is not reset, so it keeps counting up across tests.
     */
    private static ServiceController<MusicService> service;
    private static int startId;

    private PlaybackHost() {
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clears the playback state the app keeps in static fields (no player, session, selection,
     * modes or songs) and creates the music service, as Main's connection does.
     */
    public static MusicService start() {
        // reset() nulls the song lists, so the new lists are set after it; song() adds to them and
        // needs them non-null.
        SampleLibrary.reset();
        stop();
        // the in-app broadcasts reach only this run's receivers, not those of an earlier Main
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Constants.isShuffle = false;
        Constants.isRepeat = 0;
        Constants.whichPitch = Constants.SWITCH_PITCH.NONE.getValue();
        Constants.isActivityRunning = false;
        Constants.forceUpdateWidget = false;
        Constants.songsList = new LinkedList<>();
        Constants.songsMap = new LinkedHashMap<>();
        // Created but not started: starts reach it only through deliver().
        service = Robolectric.buildService(MusicService.class).create();
        return service.get();
    }

    /**
     * Stops the player and frees the engine's channels, so that no song ends, and goes on to the
     * next, in a later test.
     */
    public static void stop() {
        // The flag is cleared before the stop, so that the stopped player does not go on to
        // another song.
        MusicService.isServiceActive = false;
        AudioPlayer432.stopPlayingCompletely();
        MusicPlayingHelper.stopMediaSession();
        Constants.player = null;
    }

    /**
     * Adds a song of the given length to the library, as the scan builds it (a Song with path, id
     * and tags).
     */
    public static Song song(String title, double seconds) throws Exception {
        // The files go under the cache folder, outside Music, so the media provider never lists
        // them. The same title overwrites its file.
        File folder = new File(context().getCacheDir(), "music");
        folder.mkdirs();
        File file = new File(folder, title + ".wav");
        SampleLibrary.silentWav(file, seconds);
        Song song = new Song(file.getPath());
        // Ids are 1, 2, 3… in the order songs are added: the size is read before the add.
        song.setId(String.valueOf(Constants.songsList.size() + 1));
        song.setTitle(title);
        song.setArtist("The Sample Band");
        song.setAlbum("First Album");
        Constants.songsList.add(song);
        Constants.songsMap.put(song.getId(), song);
        return song;
    }

    /**
     * Taps a song in a list of these songs, as the songs page does, and lets the service play it.
     */
    public static void tap(Song song, Song... list) {
        Constants.currentSongsList = ArrayHelper.getIdsFromSongs(Arrays.asList(list));
        // The playing list is the same list object as the current one.
        Constants.playingSongsList = Constants.currentSongsList;
        // The shuffled order is built from this list before the song plays.
        ArrayHelper.handleShuffleArray(context());
        MediaActionHelper.playSong(context(), song);
        deliver();
    }

    /**
     * Hands the service each intent the app has started it with, in order, and runs the main
     * looper's work, until none is left.
     */
    public static void deliver() {
        Intent intent;
        // Runs the main looper first, so that work posted before any start is done. Each start may
        // post work that starts the service again, so the loop goes on until nothing is started.
        shadowOf(Looper.getMainLooper()).idle();
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits until the app, on another thread (the player's end of song), has started the service
     * with the given action, at most 10 s, and then delivers.
     */
    public static void awaitStartAndDeliver(int action) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!started(action) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        deliver();
    }

    private static boolean started(int action) {
        try {
            // This reads the started intents without taking them, so deliver() still hands them
            // over afterwards.
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                if (intent.getIntExtra("music_service_action", -1) == action) {
                    return true;
                }
            }
        } catch (ConcurrentModificationException e) {
            // the other thread is starting it just now
        }
        return false;
    }

    /**
     * Runs the main looper's work that is due after the given time, while the app's delayed
     * tasks (thread pool) come due.
     */
    public static void waitFor(long millis) throws InterruptedException {
        // Real time, because the pool's threads run on the wall clock, with the looper run every
        // 20 ms.
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A press of a media key: the system hands it to the active session's callback.
     */
    public static void pressMediaButton(int keyCode) {
        MediaSession session = (MediaSession) Constants.mediaSessionCompat.getMediaSession();
        // The app's callback is reached by reflection through two wrapper fields, both named
        // mCallback; a change to those field names breaks this.
        MediaSession.Callback callback = ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mCallback"), "mCallback");
        // Only the key's release is sent.
        callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
        deliver();
    }
}
