/*
 * These are Robolectric tests of MusicService playback, driven through PlaybackHost. Before each
 * test the service is created with cleared static state. Each test adds silent songs of a chosen
 * length and taps one within a list, which plays it and hands the service every intent the app
 * started. Assertions read the channel state of the audio engine, the media session's playback
 * state, Constants, and notification 9. A song that ends, or a delayed task, finishes on another
 * thread in real time, so those tests poll with awaitStartAndDeliver or waitFor before checking.
 */
package com.pelvinix.music_pitcher;

import static com.pelvinix.music_pitcher.PlaybackHost.awaitStartAndDeliver;
import static com.pelvinix.music_pitcher.PlaybackHost.deliver;
import static com.pelvinix.music_pitcher.PlaybackHost.pressMediaButton;
import static com.pelvinix.music_pitcher.PlaybackHost.song;
import static com.pelvinix.music_pitcher.PlaybackHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.un4seen.bass.BASS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import managers.data.ArrayHelper;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import objects.Constants;
import objects.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsHost.Scheduler.class)
public class MusicServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private MusicService service;

    @Before
    public void setUp() {
        service = PlaybackHost.start();
    }

    @After
    public void tearDown() {
        // Stopping the player here keeps a short song from ending during a later test and moving
        // on to another song there.
        PlaybackHost.stop();
    }

    private static int channelState() {
        // The engine reports whether this handle is stopped, playing or paused. After a tap, the
        // handle is the channel that AudioPlayer432 currently holds.
        return BASS.BASS_ChannelIsActive(AudioPlayer432.channel);
    }

    private static int sessionState() {
        return Constants.mediaSessionCompat.getController().getPlaybackState().getState();
    }

    @Test
    public void aTappedSongPlaysOnItsChannel() throws Exception {
        Song first = song("Alpha", 60);
        Song second = song("Beta", 60);
        // The first argument is the song tapped, and the rest is the list it sits in, here [Alpha,
        // Beta].
        tap(second, first, second);

        assertSame(second, Constants.selectedSongToPlay);
        assertEquals(BASS.BASS_ACTIVE_PLAYING, channelState());
    }

    @Test
    public void tappingThePlayingSongPausesAndResumesIt() throws Exception {
        Song first = song("Alpha", 60);
        tap(first, first);
        // A second tap on the song that is already selected toggles pause, and a third tap resumes
        // it.
        tap(first, first);
        assertEquals(BASS.BASS_ACTIVE_PAUSED, channelState());

        tap(first, first);
        assertEquals(BASS.BASS_ACTIVE_PLAYING, channelState());
    }

    @Test
    public void nextAndPreviousFollowTheList() throws Exception {
        Song first = song("Alpha", 60);
        Song second = song("Beta", 60);
        Song third = song("Gamma", 60);
        // Playing starts at Beta within [Alpha, Beta, Gamma]. Next moves to Gamma, and two presses
        // of previous go back through Beta to Alpha.
        tap(second, first, second, third);

        MusicEventsManager.nextEvent(context);
        deliver();
        assertSame(third, Constants.selectedSongToPlay);
        MusicEventsManager.previousEvent(context);
        deliver();
        MusicEventsManager.previousEvent(context);
        deliver();
        assertSame(first, Constants.selectedSongToPlay);
        assertEquals(BASS.BASS_ACTIVE_PLAYING, channelState());
    }

    @Test
    public void seekMovesThePlayPosition() throws Exception {
        Song first = song("Alpha", 60);
        tap(first, first);

        Constants.player.seekTo(42_000, true);
        // The position is read back in milliseconds and is expected to match exactly.
        assertEquals(42_000, Constants.player.getPlayedDuration());
    }

    @Test
    public void theEndOfASongPlaysTheNext() throws Exception {
        // At 0.3 s the file holds 2400 samples, 4800 bytes of data, so the song ends on the
        // player's thread within the wait.
        Song first = song("Alpha", 0.3);
        Song second = song("Beta", 60);
        tap(first, first, second);

        // The end of the song reaches the service as a HANDLE_PLAYER start intent from that
        // thread, so the test polls for it before delivering it.
        awaitStartAndDeliver(Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue());
        assertSame(second, Constants.selectedSongToPlay);
        assertEquals(BASS.BASS_ACTIVE_PLAYING, channelState());
    }

    @Test
    public void playNextQueueComesBeforeTheList() throws Exception {
        Song first = song("Alpha", 60);
        Song second = song("Beta", 60);
        Song third = song("Gamma", 60);
        Song fourth = song("Delta", 60);
        tap(first, first, second, third, fourth);
        // Delta and then Gamma are queued while Alpha plays.
        ArrayHelper.addSongToQueue(fourth.getId());
        ArrayHelper.addSongToQueue(third.getId());

        List<String> played = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MusicEventsManager.nextEvent(context);
            deliver();
            played.add(Constants.selectedSongToPlay.getTitle());
        }
        // The queue is played first, in the order it was added. After it empties, next is expected
        // to go on from Gamma's place in the list, which gives Delta.
        assertEquals(List.of("Delta", "Gamma", "Delta"), played);
        assertEquals(0, Constants.queueList.size());
    }

    @Test
    public void theNotificationShowsTheSongAndItsButtonsAct() throws Exception {
        Song first = song("Alpha", 60);
        Song second = song("Beta", 60);
        tap(first, first, second);

        // The notification is posted under id 9, and it still shows Alpha because only the list
        // contains Beta.
        Notification notification = notification();
        assertEquals("Alpha", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(List.of("prev", "pause", "next", "shuffle", "repeat"), titles(notification));

        press(notification, "pause");
        assertEquals(BASS.BASS_ACTIVE_PAUSED, channelState());
        // After the pause button is pressed, the second action is rebuilt with the title "play".
        assertEquals("play", titles(notification()).get(1));
        press(notification(), "next");
        assertSame(second, Constants.selectedSongToPlay);
        assertEquals(BASS.BASS_ACTIVE_PLAYING, channelState());
    }

    @Test
    public void theExitButtonStopsAndRemovesTheNotification() throws Exception {
        Song first = song("Alpha", 60);
        tap(first, first);
        press(notification(), "pause");
        // tapping the notification itself opens the app; only its exit button exits
        assertEquals(Constants.TYPE_CALLBACK.MAIN_ACTION.getValue(),
                shadowOf(notification().contentIntent).getSavedIntent().getIntExtra("music_service_action", -1));

        press(notification(), "exit");
        assertNull(Constants.player);
        // On exit the player is released, and the id of the selected song is stored under
        // "song_id" in the local database.
        assertEquals(first.getId(), Constants.localDataBase.getString("song_id"));
        // waitFor lets 1.8 s of real time pass while running the main looper, so the delayed
        // removal of the notification and the stopSelf call have run.
        PlaybackHost.waitFor(1800);
        assertNull(notification());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withTheLockScreenSwitchTheNotificationKeepsItsOwnLayout() throws Exception {
        // The setting is stored before the song plays, so the first notification is built with it
        // on.
        Constants.localDataBase.putBoolean("lockscreen_alt", true);
        Song first = song("Alpha", 60);
        tap(first, first);
        PlaybackHost.waitFor(500);
        assertEquals(R.layout.notification_layout, notification().bigContentView.getLayoutId());
    }

    @Test
    public void shuffleAndRepeatButtonsToggleAndAreKept() throws Exception {
        Song first = song("Alpha", 60);
        Song second = song("Beta", 60);
        tap(first, first, second);

        press(notification(), "shuffle");
        press(notification(), "repeat");
        // Repeat is pressed twice, so the mode is expected to be 2 after two steps. One press of
        // shuffle fills the shuffle order with the ids of both songs.
        press(notification(), "repeat");
        assertEquals(2, Constants.songsShuffle.size());
        // The in-memory modes and list are cleared, so the asserts after
        // initMusicServiceEssentials can only pass if the modes were read back from storage.
        Constants.songsList = null;
        Constants.isShuffle = false;
        Constants.isRepeat = 0;
        MusicPlayingHelper.initMusicServiceEssentials(context);
        assertTrue(Constants.isShuffle);
        assertEquals(2, Constants.isRepeat);
    }

    @Test
    public void atTheEndOfTheListPlaybackStopsUnlessRepeatAll() throws Exception {
        Song first = song("Alpha", 60);
        Song second = song("Beta", 0.3);
        Song third = song("Gamma", 0.3);
        tap(second, first, second);
        // Beta is last in [Alpha, Beta], and with repeat 0 its end sends PAUSE_ACTION: the
        // selection stays on Beta and the player stops.
        awaitStartAndDeliver(Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PAUSE_ACTION.getValue());
        assertSame(second, Constants.selectedSongToPlay);
        assertFalse(Constants.player.isPlayerPlaying());

        // With repeat mode 2 the end of Gamma, the last song of [Alpha, Gamma], is expected to
        // wrap around to Alpha and play it.
        Constants.isRepeat = 2;
        tap(third, first, third);
        awaitStartAndDeliver(Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue());
        assertSame(first, Constants.selectedSongToPlay);
        assertEquals(BASS.BASS_ACTIVE_PLAYING, channelState());
    }

    @Test
    public void repeatOnceReplaysTheSongThatEnded() throws Exception {
        Song first = song("Alpha", 0.3);
        Song second = song("Beta", 60);
        Constants.isRepeat = 1;
        tap(first, first, second);
        // The handle is kept so the test can tell that replaying Alpha opened a new channel rather
        // than reusing the old one.
        int channel = AudioPlayer432.channel;

        awaitStartAndDeliver(Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue());
        assertSame(first, Constants.selectedSongToPlay);
        assertNotEquals(channel, AudioPlayer432.channel);
    }

    @Test
    public void withShuffleNextFollowsTheShuffledOrder() throws Exception {
        List<Song> songs = new ArrayList<>();
        for (String title : List.of("Alpha", "Beta", "Gamma", "Delta", "Epsilon")) {
            songs.add(song(title, 60));
        }
        // Shuffle is switched on before the tap, so the tap's handleShuffleArray builds the
        // shuffled order of the five ids.
        MusicEventsManager.shuffleEvent(context, false);
        tap(songs.get(0), songs.toArray(new Song[0]));

        List<String> expected = new ArrayList<>();
        List<String> played = new ArrayList<>();
        int index = Constants.songsShuffle.indexOf(songs.get(0).getId());
        for (int i = 1; i < songs.size(); i++) {
            // The expected titles follow the shuffle order from Alpha's index and wrap with modulo
            // 5. For example, index 3 gives the positions 4, 0, 1 and 2.
            expected.add(ArrayHelper.getSongFromId(Constants.songsShuffle.get((index + i) % songs.size())).getTitle());
            MusicEventsManager.nextEvent(context);
            deliver();
            played.add(Constants.selectedSongToPlay.getTitle());
        }
        assertEquals(expected, played);
    }

    @Test
    public void theSessionShowsTheSongAndMediaButtonsControlIt() throws Exception {
        List<Intent> trackChanges = new ArrayList<>();
        // The receiver collects each track broadcast with the "com.android.music.metachanged"
        // action, which the test uses to see what the app published.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                trackChanges.add(intent);
            }
        }, new IntentFilter("com.android.music.metachanged"));
        Song first = song("Alpha", 60);
        Song second = song("Beta", 60);
        Song third = song("Gamma", 60);
        tap(first, first, second, third);
        // the song is published to the session, and then to Bluetooth devices, 300 ms later
        for (long end = System.currentTimeMillis() + 10_000; trackChanges.isEmpty() && System.currentTimeMillis() < end; ) {
            PlaybackHost.waitFor(20);
        }
        assertEquals("Alpha", trackChanges.get(0).getStringExtra("title"));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionState());

        // PLAY_PAUSE toggles both the channel and the session state, and NEXT moves from Alpha to
        // Beta.
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(BASS.BASS_ACTIVE_PAUSED, channelState());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState());
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(BASS.BASS_ACTIVE_PLAYING, channelState());
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertSame(second, Constants.selectedSongToPlay);
        // a second press of the headset's button within 800 ms skips; the first one paused
        pressMediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        // Both presses are delivered back to back, well inside the window. The pair is expected to
        // leave Gamma playing.
        pressMediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        assertSame(third, Constants.selectedSongToPlay);
        assertEquals(BASS.BASS_ACTIVE_PLAYING, channelState());
    }

    @Test
    public void aSongWhoseFileIsGoneDoesNotPlayAndNextGoesOn() throws Exception {
        Song first = song("Alpha", 60);
        Song second = song("Beta", 60);
        Song third = song("Gamma", 60);
        // Only the file is deleted; Beta stays in the library and in the list.
        new File(second.getPath()).delete();
        tap(second, first, second, third);
        assertSame(second, Constants.selectedSongToPlay);
        // Beta is still selected, but nothing plays because its file cannot be opened.
        assertFalse(Constants.player.isPlayerPlaying());

        MusicEventsManager.nextEvent(context);
        deliver();
        assertSame(third, Constants.selectedSongToPlay);
        assertEquals(BASS.BASS_ACTIVE_PLAYING, channelState());
    }

    @Test
    public void unpluggingTheHeadsetLosingFocusOrBluetoothPauses() throws Exception {
        Song first = song("Alpha", 60);
        tap(first, first);
        // The listen_earphones setting makes plugging the headset back in resume playback, as the
        // third plug broadcast checks.
        Constants.localDataBase.putBoolean("listen_earphones", true);

        // The plug-in comes first so that the unplug after it is a change of state, which pauses
        // playback.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(BASS.BASS_ACTIVE_PAUSED, channelState());
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(BASS.BASS_ACTIVE_PLAYING, channelState());
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(BASS.BASS_ACTIVE_PAUSED, channelState());

        // The listener is taken from the last audio focus request the app made, so the test can
        // call it as the system would.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // Playback was paused by the noisy broadcast, so it is resumed before the transient loss
        // and regain of focus are tested.
        MusicEventsManager.playEvent(context, true);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(BASS.BASS_ACTIVE_PAUSED, channelState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(BASS.BASS_ACTIVE_PLAYING, channelState());

        broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        assertEquals(BASS.BASS_ACTIVE_PAUSED, channelState());
    }

    private void broadcast(Intent intent) {
        // A receiver may start the service, so deliver runs afterwards to hand the service those
        // intents.
        context.sendBroadcast(intent);
        deliver();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The result is null once the notification has been cancelled, which the exit test relies
        // on.
        return shadowOf(manager).getNotification(9);
    }

    private static List<String> titles(Notification notification) {
        List<String> titles = new ArrayList<>();
        // The titles are collected in the order of the notification's actions.
        for (Notification.Action action : notification.actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    /**
     * Taps the notification's button: the system sends its pending intent to the service.
     */
    private static void press(Notification notification, String title) throws Exception {
        // The intent of every action with this title is sent; if no action matches, nothing is
        // sent and only the delivery runs.
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(title)) {
                action.actionIntent.send();
            }
        }
        deliver();
    }
}
