/*
 * Checks the BASS audio player under Robolectric with the shadowed job scheduler. Each test starts
 * PlaybackHost's setup and stops it afterwards, plays songs through tap, then reads the tempo
 * pitch attribute of AudioPlayer432's current channel, or the engine's info, to see which pitch
 * shift or engine settings are in effect.
 */
package com.pelvinix.music_pitcher;

import static com.pelvinix.music_pitcher.PlaybackHost.song;
import static com.pelvinix.music_pitcher.PlaybackHost.tap;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import managers.data.MusicEventsManager;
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
public class AudioPlayer432Test {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PlaybackHost.start();
    }

    @After
    public void tearDown() {
        PlaybackHost.stop();
    }

    /**
     * Reads the pitch shift from the BASS_FX tempo pitch attribute of whatever channel
     * AudioPlayer432 holds now, so it follows the song started last.
     */
    private static float pitch() {
        BASS.FloatValue value = new BASS.FloatValue();
        BASS.BASS_ChannelGetAttribute(AudioPlayer432.channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, value);
        return value.value;
    }

    @Test
    public void thePitchModeShiftsTheSongAndBypassPlaysItAsRecorded() throws Exception {
        Song first = song("Alpha", 60);
        Song second = song("Beta", 60);
        tap(first, first, second);
        // In the starting pitch mode a played song gets the 528 shift; bypassEvent toggles, so a
        // second call brings that shift back.
        assertEquals(Constants.pitch528Change, pitch(), 0f);

        MusicEventsManager.bypassEvent(context, true);
        assertEquals(0f, pitch(), 0f);
        MusicEventsManager.bypassEvent(context, true);
        assertEquals(Constants.pitch528Change, pitch(), 0f);

        // In the PURE mode a song marked with the 432 override plays unshifted, while an unmarked
        // song gets the 432 shift.
        Constants.whichPitch = Constants.SWITCH_PITCH.PURE.getValue();
        second.setOverride432(true);
        tap(second, first, second);
        assertEquals(0f, pitch(), 0f);
        tap(first, first, second);
        assertEquals(Constants.pitch432Change, pitch(), 0f);
    }

    @Test
    public void restartingTheEngineWithNewSettingsKeepsThePlayPosition() throws Exception {
        Song first = song("Alpha", 60);
        tap(first, first);
        Constants.player.seekTo(30_000, false);

        // With these settings the engine is expected at 48000 Hz and the device buffer at twice
        // the 40 ms value, while the channel keeps playing at the 30 s seek.
        Constants.localDataBase.putBoolean("hq_sample_rate", true);
        Constants.localDataBase.putInt("realtime_buffer_ms", 40);
        AudioPlayer432.restartBASS(context);
        BASS.BASS_INFO info = new BASS.BASS_INFO();
        BASS.BASS_GetInfo(info);
        assertEquals(48000, info.freq);
        assertEquals(80, BASS.BASS_GetConfig(BASS.BASS_CONFIG_DEV_BUFFER));
        assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(AudioPlayer432.channel));
        assertEquals(30_000, Constants.player.getPlayedDuration());
    }
}
