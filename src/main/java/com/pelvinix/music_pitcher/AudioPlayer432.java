/*
 * Plays local audio files and live radio URLs through the BASS library, with a BASS_FX tempo
 * stream that shifts pitch and slides volume for fades. A single shared instance is obtained
 * through getInstance, which tears down and reinitialises BASS, opens a file or URL channel,
 * applies pitch settings, registers an end sync and starts or only prepares playback. The static
 * channel handle and cached duration are shared by the static and instance methods. Play, pause
 * and stop events go to the registered listeners, and a main-thread Handler posts progress once a
 * second while the channel is playing. Wake-lock helpers keep the CPU awake for the track length.
 */
package com.pelvinix.music_pitcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;

import managers.UI.MediaBroadcastManager;
import managers.audioFx.CustomEqualizer;
import managers.background.ThreadPoolManager;
import managers.callbacks.OnPlayerChangedListener;
import managers.callbacks.OnPlayerUIChangedListener;
import managers.data.MusicPlayingHelper;

import objects.Constants;

public class AudioPlayer432 {

    private static String TAG = AudioPlayer432.class.getCanonicalName();
    private static AudioPlayer432 instance;
    private Context context;
    /**
     * Handle of the current tempo stream, shared by every static and instance method; stopPlaying
     * and stopImmediate set it to -1, and stopPlayingCompletely and restartBASS set it to 0.
     */
    public static int channel;
    /**
     * Cached track length in milliseconds; 0 means not yet computed, and Long.MIN_VALUE marks a
     * live radio path or a failed lookup.
     */
    private static long duration;
    /**
     * Main-looper Handler created lazily by sendProgressUpdate or pause; it carries the progress
     * ticks.
     */
    private Handler playerHandler;
    /**
     * The progress tick currently scheduled, kept so stopProgressUpdate can remove it.
     */
    private Runnable runnable;
    private BASSCallback bassCallback;
    public static boolean isLoading = false;
    private boolean isAltPlayer = false;

    private static OnPlayerChangedListener playerChangedListener;
    private static OnPlayerUIChangedListener playerUIChangedListener;


    /**
     * The first call constructs the singleton; later calls re-run init on the existing instance,
     * which keeps the context given at construction for its listener fallbacks while init uses the
     * new one. Exceptions are printed, so the result may still be null.
     */
    public static AudioPlayer432 getInstance(Context context, String path, long position) {
        try {
            if (instance == null) {
                instance = new AudioPlayer432(context, path, position);
            } else {
                instance.init(context, path, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Same as the three-argument form, but also stores the listener when it is non-null; a null
     * listener keeps whatever was registered before.
     */
    public static AudioPlayer432 getInstance(Context context, String path, long position,
                                             OnPlayerChangedListener playerChanged) {
        try {
            if (instance == null) {
                instance = new AudioPlayer432(context, path, position);
            } else {
                instance.init(context, path, position);
            }
            if (playerChanged != null) {
                playerChangedListener = playerChanged;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }


    private AudioPlayer432(Context context, String path, long position) {
        try {
            this.context = context;
            init(context, path, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always reinitialises BASS first, which stops and frees any current channel. A null path or
     * negative position stops there, so the call only prepares the engine. Otherwise live radio
     * paths go to the network player and start with isLoading true, and all other paths go to the
     * file player.
     */
    private void init(Context context, String path, long position) {
        try {
            Log.d(TAG, "init " + path);
            initBASS(context);
            if(path == null || position < 0) {
                Log.d(TAG, "onlyInit, no play " + path);
                return;
            }

            if (MusicPlayingHelper.isLiveRadioPath(path)) {
                isAltPlayer = true;
                isLoading = true;
                createNetPlayer(context, path);
            } else {
                isAltPlayer = true;
                isLoading = false;
                createAltPlayer(context, path, position);
            }

            // Takes a fresh partial wake lock sized to the track length once a channel has been
            // set up.
            setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the BASS sync and download procedures for the current channel; a new one is made each
     * time a player is created, and play stores the end-sync handle in it.
     */
    private class BASSCallback {
        int startCallbackHandler;
        int statusCallbackHandler;
        int pauseCallbackHandler;
        int endCallbackHandler;

        // Declare Stream Callback functions --------------------------------

        BASS.SYNCPROC endCallback = new BASS.SYNCPROC() // here we declare the procedure (just creating an object)
        {
            @Override
            public void SYNCPROC(int handle, int channel, int data, Object user) // write the procedure itself
            {
                Log.i(TAG, "endCallback");
                // Fires when BASS reaches the end of the channel, so a finished track reports
                // onTrackEnd and stops the progress ticks just as an explicit stop does.
                notifyStop();
            }
        };


        BASS.DOWNLOADPROC statusCallback = new BASS.DOWNLOADPROC() {
            public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {

            }
        };

    }

    /**
     * Order matters: the channel must exist before the equalizer and pitch attributes are applied
     * to it, and play registers the end sync and starts output last.
     */
    private void createAltPlayer(Context context, String path, long position) {
        Log.d(TAG, "createAltPlayer " + path);

        try {
            bassCallback = new BASSCallback();
            channel = getBASSChannelFromFile(path, position);

            // The equalizer is attached to the new channel handle, because the previous handle was
            // freed by initBASS.
            CustomEqualizer.initEqualizer(context, channel);

            initAltPlayerParams(Constants.selectedSongToPlay.isOverride432());

            play(path);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens a URL as a tempo stream. A zero handle means BASS could not open it; the IOException
     * thrown then is caught below, so neither pitch setup nor play runs and isLoading is left
     * false.
     */
    public void createNetPlayer(Context context, String path) {
        Log.d(TAG, "createNetPlayer " + path );
        try {
            bassCallback = new BASSCallback();
            try {
                channel = getBASSChannelFromStream(path);
                CustomEqualizer.initEqualizer(context, channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(channel == 0) {
                isLoading = false;
                BASS.BASS_ErrorGetCode();
                Log.d(TAG, "createNetPlayer " + BASS.BASS_ErrorGetCode());
                throw new IOException("prepare exception");
            }

            initAltPlayerParams(Constants.selectedSongToPlay.isOverride432());

            play(path);

            // Reads the channel's sample rate only to log it after playback starts.
            BASS.FloatValue float_freq = new BASS.FloatValue();
            boolean b = BASS.BASS_ChannelGetAttribute(channel, BASS.BASS_ATTRIB_FREQ, float_freq);
            if (b) {
                float pitch = float_freq.value;

                Log.d(TAG, "float_freq " + pitch);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the tempo-pitch attribute on the current channel: 0 when bypassed, pitch528Change for
     * the NONE and LOVE modes, pitch432Change for PURE, and no change for any other whichPitch
     * value. The quick tempo option is then set to 1 on devices flagged as supported and 0
     * elsewhere.
     */
    private void initAltPlayerParams(boolean bypassedPitch) {
        boolean fxChannel1 = false;
        boolean fxChannel2 = false;

        //bypass pitch shift
        if (bypassedPitch) {
            fxChannel1 = BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, 0f);
            Log.d(TAG, "bypass");
        } else {
            Log.d(TAG, "dont bypass");
            if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
                fxChannel1 = BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, Constants.pitch528Change);
            } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
                fxChannel1 = BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, Constants.pitch528Change);
            } else if (Constants.whichPitch == Constants.SWITCH_PITCH.PURE.getValue()) {
                fxChannel1 = BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, Constants.pitch432Change);
            }
        }


        // quick tempo algorithm only on supported devices
        float quickAlgo = 0;
        if(Constants.localDataBase.getBoolean("supported_device")){
            quickAlgo = 1;
        }
        fxChannel2 = BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_OPTION_USE_QUICKALGO, quickAlgo);

        Log.d(TAG, "fxChannel1: " + fxChannel1);
        Log.d(TAG, "fxChannel2: " + fxChannel2);
        Log.d(TAG, "fxChannel3: " + false);
        Log.d(TAG, "fxChannel4: " + false);
        Log.d(TAG, "fxVolume: " + false);
    }

    /**
     * Null arguments are ignored, so a listener can only be replaced, never cleared, through these
     * setters.
     */
    public static void setOnPlayerChangedListener(OnPlayerChangedListener playerChanged) {
        if(null == playerChanged) return;
        playerChangedListener = playerChanged;
    }

    public static void setOnPlayerUIChangedListener(OnPlayerUIChangedListener playerUIChanged) {
        if(null == playerUIChanged) return;
        playerUIChangedListener = playerUIChanged;
    }


    /**
     * Resumes without restarting, since the restart flag is false, and re-attaches the equalizer
     * first. With fading on, the channel volume climbs from 0 to 1 over 1000 ms while the global
     * volume is set back to full.
     */
    public void startPlaying() {
        Log.i(TAG, "startPlaying");
        CustomEqualizer.initEqualizer(context, channel);

        BASS.BASS_ChannelPlay(channel, false);

        if(Constants.localDataBase.getBoolean("fade_on")) {
            setVolume(0.0f);
            BASS.BASS_SetVolume(1.0f);
            BASS.BASS_ChannelSlideAttribute(channel, BASS.BASS_ATTRIB_VOL, 1f,  1 * 1000);
            BASS.BASS_ErrorGetCode();
            Log.d(TAG, "fade_on " + BASS.BASS_ErrorGetCode());

        } else {
            setVolume(1.0f);
        }
        notifyPlay();
    }



    /**
     * Ignored while radio is active. The millisecond value is turned into whole seconds by integer
     * division before conversion to bytes, so 90500 ms seeks to the byte offset of 90 s.
     */
    public void seekTo(long timeInMs, boolean fromUser) {
        if(!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            Log.i(TAG, "seekTo");
            Log.i(TAG, "seekTo timeInMs " + timeInMs);
            Log.d(TAG, "seekTo " + timeInMs);
            Log.d(TAG, "seekTo position " + BASS.BASS_ChannelSeconds2Bytes(channel, timeInMs / 1000));
            // byte position, inexact seek
            BASS.BASS_ChannelSetPosition(channel, BASS.BASS_ChannelSeconds2Bytes(channel, timeInMs / 1000), 0x8000000);


            // A user seek reposts the progress tick at once, so the UI reflects the new position
            // without waiting a second.
            if (fromUser)
                sendProgressUpdate();
        }
    }


    /**
     * This sets both the global BASS output volume and the channel attribute. A fade restores
     * the global volume to full and slides only the channel attribute.
     */
    public static void setVolume(float volume) {
        BASS.BASS_SetVolume(volume);
        BASS.BASS_ChannelSetAttribute(channel, BASS.BASS_ATTRIB_VOL, volume);
    }

    public boolean isPlayerPaused() {
        return !isPlaying();
    }

    public boolean isPlayerPlaying() {
        return (isPlaying());
    }

    /**
     * Only the BASS_ACTIVE_PLAYING state counts, so stopped, stalled and paused channels all read
     * as not playing, and isPlayerPaused is true for each of them.
     */
    private boolean isPlaying() {
        try {
            return (BASS.BASS_ChannelIsActive(channel) == BASS.BASS_ACTIVE_PLAYING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With fading on, the channel volume slides to 0 over 500 ms, and the actual pause and the
     * pause notification run 200 ms later on the thread pool; without fading both happen at once.
     */
    public void pause() {
        Log.d(TAG, "pause");


        if(Constants.localDataBase.getBoolean("fade_on")) {
            BASS.BASS_ChannelSlideAttribute(channel, BASS.BASS_ATTRIB_VOL, 0f,  500);


            if(playerHandler == null) {
                playerHandler = new Handler(Looper.getMainLooper());
            }
            //pause it after done with fadeout
            int secondsToStop = 0 * 1000 + 200;
            ThreadPoolManager.getThreadPoolManager().runDelayedTask(new Runnable() {
                @Override
                public void run() {
                    BASS.BASS_ChannelPause(channel);
                    notifyPause();
                }
            }, secondsToStop);
        } else {
            BASS.BASS_ChannelPause(channel);
            notifyPause();
        }
    }

    /**
     * Stops and frees the channel, resets duration so the next getDuration recomputes it, and
     * notifies listeners; BASS itself stays initialised.
     */
    public void stopPlaying() {
        Log.d(TAG, "stopPlaying");
        try {
            BASS.BASS_ChannelStop(channel);
            BASS.BASS_MusicFree(channel);

            isLoading = false;
            duration = 0;
            channel = -1;

            notifyStop();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same teardown as stopPlaying but sends no stop notification and leaves progress ticks alone.
     */
    public void stopImmediate() {
        Log.d(TAG, "stopImmediate");
        try {
            BASS.BASS_ChannelStop(channel);
            BASS.BASS_MusicFree(channel);
            Log.d(TAG, "stopped immediate");

            isLoading = false;
            duration = 0;
            channel = -1;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Full teardown: frees BASS, releases the wake lock, sends the stop event through the old
     * instance, then drops the singleton and the selected song, so the next getInstance constructs
     * a new player.
     */
    public static void stopPlayingCompletely() {
        Log.d(TAG, "stopPlayingCompletely");
        try {
            BASS.BASS_ChannelStop(channel);
            BASS.BASS_MusicFree(channel);
            BASS.BASS_Free();

            isLoading = false;
            if (instance != null) {
                duration = 0;
            }
            channel = 0;

            stayAwake(false);

            if (instance != null) {
                instance.notifyStop();
            }
            instance = null;
            Constants.selectedSongToPlay = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Registers the end sync before playback starts, so the end of the stream is never missed.
     * With fading on, the channel volume rises from 0 to full over 2000 ms.
     */
    private void play(String path) {
        Log.i(TAG, "play");
        Log.i(TAG, "onlyPreparePlayer " + Constants.onlyPreparePlayer);


        bassCallback.endCallbackHandler = BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_END, 0, bassCallback.endCallback, 0);
        Log.d(TAG, "bassCallback");
        Log.d(TAG,"endCallbackHandler " + bassCallback.endCallbackHandler);

        // apply volume
        if(Constants.localDataBase.getBoolean("fade_on")) {
            setVolume(0.0f);
            BASS.BASS_SetVolume(1.0f);
            BASS.BASS_ChannelSlideAttribute(channel, BASS.BASS_ATTRIB_VOL, 1f,  2 * 1000);
            BASS.BASS_ErrorGetCode();
            Log.d(TAG, "fade_on " + BASS.BASS_ErrorGetCode());

        } else {
            setVolume(1.0f);
        }

        // When onlyPreparePlayer is set, the channel is prepared but not started, and the flag is
        // cleared so the next play starts normally. notifyPlay runs either way.
        if (!Constants.onlyPreparePlayer) {
            BASS.BASS_ChannelPlay(channel, true);
        }
        // The reset happens after the check, so the flag affects exactly one play call.
        Constants.onlyPreparePlayer = false;
        notifyPlay();
    }

    /**
     * With a selected song, the answer is that song's override flag. Without one, the result is
     * whether BASS could read the tempo-pitch attribute of the channel into float_freq, not the
     * pitch value itself.
     */
    public boolean isBypassedPitch() {
        if(null != Constants.selectedSongToPlay) {
            return Constants.selectedSongToPlay.isOverride432();
        }

        boolean b = false;

        BASS.FloatValue float_freq = new BASS.FloatValue();
        float_freq.value = Constants.pitch432Change;

        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            float_freq.value = Constants.pitch528Change;
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            float_freq.value = Constants.pitch528Change;
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.PURE.getValue()) {
            float_freq.value = Constants.pitch432Change;
        }

        b = BASS.BASS_ChannelGetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, float_freq);
        Log.d(TAG, "isBypassedPitch " + b);


        return b;
    }


    /**
     * Reapplies the pitch and quick-tempo attributes to the live channel, so the change is heard
     * without reopening the stream, and then tells the listener.
     */
    public void setOverridePitch(boolean bypassedPitch, boolean updateNotification) {
        Log.d(TAG, "setOverridePitch " + bypassedPitch);

        initAltPlayerParams(bypassedPitch);

        if (null != playerChangedListener) {
            playerChangedListener.onTrackPitchOverride(bypassedPitch, updateNotification);
        }
    }

    /**
     * With no listener registered, widgets, media session metadata and the track-start broadcast
     * are updated directly. Progress ticks are started in both cases, except while radio is
     * active.
     */
    private void notifyPlay() {
        Log.i(TAG, "notifyPlay");
        if(!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            if (playerChangedListener != null) {
                Log.i(TAG, "onTrackStarted");
                playerChangedListener.onTrackStarted(true, true);
            } else {
                MediaBroadcastManager.playWidgets(context, true);
                MusicPlayingHelper.initMediaSessionMetadata(context, null);
                MediaBroadcastManager.startTrack(context);
            }
            sendProgressUpdate();
        }
    }
    private void notifyPause() {
        Log.i(TAG, "notifyPause");
        if(!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            if (playerChangedListener != null) {
                playerChangedListener.onTrackPaused();
            }
        }
    }

    /**
     * The listener is skipped during radio, but progress ticks are stopped in every case.
     */
    private void notifyStop() {
        Log.i(TAG, "notifyStop");
        if(!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            if (playerChangedListener != null) {
                playerChangedListener.onTrackEnd(getSessionId());
            }
        }
        stopProgressUpdate();
    }

    public void sendProgressUpdate() {
        Log.d(TAG, "sendProgressUpdate");
        if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            if(playerHandler == null) {
                playerHandler = new Handler(Looper.getMainLooper());
            }
            // Any pending tick is removed before the new one is posted, so repeated calls never
            // stack two once-a-second loops. The removal runs before the field runnable is
            // replaced, so it targets the old Runnable.
            stopProgressUpdate();
            // A fresh Runnable is built on each call, and recursiveProgress reposts this same
            // field, so there is one loop per call.
            runnable = new Runnable() {
                @Override
                public void run() {
                    recursiveProgress();
                }
            };
            playerHandler.postDelayed(runnable, 0); // start the progress update from here
        }
    }

    /**
     * Reports progress as played time divided by duration, for example 30000 ms of 120000 ms gives
     * 0.25. It reposts itself every 1000 ms only while the channel is playing and the UI listener
     * and activity are available, so a paused or stopped channel ends the loop until
     * sendProgressUpdate is called again.
     */
    private void recursiveProgress() {
        try {
            if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                //update only if view is available
                if(null != playerUIChangedListener && Constants.isActivityRunning) {
                    if (null != playerUIChangedListener && Constants.isActivityRunning) {
                        if (isPlayerPlaying()) {
                            long timePlayed = getPlayedDuration();
                            long fileDuration = getDuration();
                            // A played time of 0 short-circuits to 0 progress before any division.
                            double progress = timePlayed == 0 ? 0 : (timePlayed / (double) fileDuration);
                            playerUIChangedListener.onTrackProgressChanged(progress, timePlayed);
                            playerHandler.postDelayed(runnable, 1000);
                        }
                    }
                }
            } else {
                stopProgressUpdate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void stopProgressUpdate() {
        try {
            Log.d(TAG, "stopProgressUpdate");
            if (null != playerHandler && null != runnable) {
                playerHandler.removeCallbacks(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Converts the channel's byte position to seconds and then to milliseconds.
     */
    public long getPlayedDuration() {
        return (int) BASS.BASS_ChannelBytes2Seconds(channel, BASS.BASS_ChannelGetPosition(channel, BASS.BASS_POS_BYTE)) * 1000;
    }

    /**
     * Computes the length once and caches it. The MediaExtractor value is in microseconds and is
     * divided by 1000, and the retriever fallback already gives milliseconds. Live radio and
     * double failure both yield Long.MIN_VALUE, which fails the positive check, so those cases are
     * recomputed on every call.
     */
    public static long getDuration() {
        if (duration > 0) {
            return duration;
        }

        if(MusicPlayingHelper.isLiveRadioPath(Constants.selectedSongToPlay.getPath())) {
            duration = Long.MIN_VALUE;
            return duration;
        }

        MediaExtractor mediaExtractor = new MediaExtractor();

        try {
            mediaExtractor.setDataSource(Constants.selectedSongToPlay.getPath());

            MediaFormat format = mediaExtractor.getTrackFormat(0);// AUDIO_INDEX = 0
            duration = format.getLong(MediaFormat.KEY_DURATION) / 1000;
            Log.d(TAG, "duration " + duration);
            return duration;
        } catch (Exception e) {
            try {
                // fall back to the file metadata
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(Constants.selectedSongToPlay.getPath());
                duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                Log.d(TAG, "duration try " + duration);
                return duration;
            } catch (Exception e2) {
                duration = Long.MIN_VALUE;


                Log.d(TAG, "duration try try " + duration);
                return duration;
            }
        }
    }


    /**
     * Acquires the service wake lock with a timeout of at least 600000 ms, or the track length
     * when that is longer. Acquisition is skipped if the lock is already held, and release only
     * happens when it is held.
     */
    protected static void stayAwake(boolean awake) {
        try {
            if (MusicService.mWakeLock != null) {
                if (awake && !MusicService.mWakeLock.isHeld()) {
                    long duration = 600000L;
                    if(600000L < AudioPlayer432.getDuration()) {
                        duration = AudioPlayer432.getDuration();
                    }
                    MusicService.mWakeLock.acquire(duration);
                } else if (!awake && MusicService.mWakeLock.isHeld()) {
                    MusicService.mWakeLock.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* WAKELOCK */
    public static void setWakeMode(Context context, int mode) {
        try {
            long duration = 600000L;
            if(600000L < AudioPlayer432.getDuration()) {
                duration = AudioPlayer432.getDuration();
            }

            if (MusicService.mWakeLock != null) {
                if (MusicService.mWakeLock.isHeld()) {
                    MusicService.mWakeLock.release();
                }
                MusicService.mWakeLock = null;
            }

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            MusicService.mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, MusicService.class.getName());
            MusicService.mWakeLock.setReferenceCounted(false);
            MusicService.mWakeLock.acquire(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the session id BASS was configured with; a zero value on API 21 and up is replaced by a
     * newly generated id. If anything throws, the absolute channel handle is returned instead.
     */
    public static int getSessionId() {
        try {
            int sessionId = BASS.BASS_GetConfig(BASS.BASS_CONFIG_ANDROID_SESSIONID); //getting output session id

            if (sessionId == 0 && Build.VERSION.SDK_INT >= 21) {
                sessionId = MusicPlayingHelper.mAudioManager.generateAudioSessionId();
            }
            Log.d(TAG, "sessionId " + sessionId);
            return sessionId;
        } catch (Exception e) {
            e.printStackTrace();
            return Math.abs(channel);
        }

    }

    /**
     *
     * @param filePath file path
     * @param position byte offset in the file to start from
     * @return tempo channel handle, -1 on error
     */
    private int getBASSChannelFromFile(String filePath, long position) {
        try {
            // Opens the file as a float decoding stream starting at the given byte offset, with
            // length 0 for the rest of the file. Wrapping it in a tempo stream with FREESOURCE
            // makes freeing the tempo channel also free the decoder.
            int decodeChannel = BASS.BASS_StreamCreateFile(filePath, position, 0, BASS.BASS_STREAM_DECODE | BASS.BASS_SAMPLE_FLOAT);
            // add FX tempo flag
            channel = BASS_FX.BASS_FX_TempoCreate(decodeChannel, BASS_FX.BASS_FX_FREESOURCE);
            Log.d(TAG, "channel: " + channel);
            return channel;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "channel: -1");
            return -1;
        }
    }


    /**
     * First opens the URL-decoded form of the address as a decoding stream wrapped in a tempo
     * stream. A zero handle from either step makes it try again with the address exactly as given.
     * It can return 0 when both attempts fail.
     */
    private int getBASSChannelFromStream(String streamURL) {
        try {
            Log.d(TAG, "getBASSChannelFromStream: " + streamURL);

            //create a stream channel from a URL and add FX tempo flag
            channel = BASS_FX.BASS_FX_TempoCreate(BASS.BASS_StreamCreateURL(URLDecoder.decode(streamURL), 0,
                    BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_DECODE, null, 0), BASS_FX.BASS_FX_FREESOURCE);
            Log.d(TAG, "channel: " + channel);

            if(channel == 0) {
                // retry with the URL as given
                channel = BASS_FX.BASS_FX_TempoCreate(BASS.BASS_StreamCreateURL(streamURL, 0,
                        BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_DECODE, null, 0), BASS_FX.BASS_FX_FREESOURCE);
                Log.d(TAG, "channel: " + channel);
            }

            return channel;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "channel: -1");
            return -1;
        }
    }

    /**
     * Stops and frees the current channel and the whole BASS engine first, because the buffer,
     * output and session settings below must be set before BASS_Init. Each stage has its own try
     * block, so a failure in one still lets the rest run.
     */
    public static void initBASS(Context context) {
        try {
            System.gc();
            BASS.BASS_ChannelStop(channel);
            BASS.BASS_MusicFree(channel);
            BASS.BASS_Free();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {

            BASS.BASS_SetConfig(BASS.BASS_CONFIG_FLOATDSP, 32);


            BASS.BASS_SetConfig(BASS.BASS_CONFIG_DEV_PERIOD, Constants.localDataBase.getInt("realtime_buffer_ms"));
            // The device buffer is kept at twice the update period, so a 20 ms setting gives a 40
            // ms buffer.
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_DEV_BUFFER, Constants.localDataBase.getInt("realtime_buffer_ms")*2);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_ANDROID_AAUDIO,
                    Constants.localDataBase.getBoolean("supported_device")?
                    2:
                    1);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // The output session id is fixed before BASS_Init so BASS uses it; below Lollipop, the
        // absolute channel handle stands in, or 0 when there is no instance yet.
        try {
            int sessionId;
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {//sessionID is only supported from Lollipop
                sessionId = MusicPlayingHelper.mAudioManager.generateAudioSessionId();
            } else {
                sessionId = Math.abs(instance != null?channel:0);
            }

            BASS.BASS_SetConfig(BASS.BASS_CONFIG_ANDROID_SESSIONID, sessionId);
            Log.d(TAG, "sessionId " + sessionId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean result = false;

        //init BASS with config
        result = tryBASSWithConfig();

        if(!result)  {
            //try a simple semi config
            result = tryBASSWithSemiConfig();
            if(!result) {
                //try a simple config
                try {
                    result = BASS.BASS_Init(1, 44100, 0);
                    Log.d(TAG, "tryBASSSimpleConfig " + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        try {
            // Selects output device 1, matching the device number passed to every BASS_Init
            // attempt, before querying its capabilities.
            BASS.BASS_SetDevice(1);
            BASS.BASS_INFO info = new BASS.BASS_INFO();
            boolean isSupportedDevice = BASS.BASS_GetInfo(info);

            if (isSupportedDevice) {
                printDeviceInfo(info);
            }

            Log.d(TAG, "initiated " + result);

            final ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                try {
                    final String nativeLibraryDir = applicationInfo.nativeLibraryDir;
                    Log.d(TAG, "nativeLibraryDir: " + nativeLibraryDir);
                    // Tries BASS_PluginLoad on every file in the app's native library directory.
                    // The return values are not checked, so files that are not plugins are passed
                    // over without effect.
                    String[] plugins = new File(nativeLibraryDir).list();

                    for (String plugin : plugins) {
                        BASS.BASS_PluginLoad(nativeLibraryDir + "/" + plugin, 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses 48000 Hz when the high-quality setting is on and 44100 Hz otherwise. BASS_DEVICE_FREQ
     * is requested in both cases, and the AudioTrack output flag is added only on devices flagged
     * as supported.
     */
    public static boolean tryBASSWithConfig() {
        boolean result = false;
        try {
            Log.d(TAG, "tryBASSWithConfig");
            int initSampleRate = 44100;

            if(Constants.localDataBase.getBoolean("hq_sample_rate")) {
                initSampleRate = 48000;
            }

            Log.d(TAG, "Try Sample Rate " + initSampleRate);

            if(Constants.localDataBase.getBoolean("supported_device")) {
                result = BASS.BASS_Init(1, initSampleRate, BASS.BASS_DEVICE_AUDIOTRACK | BASS.BASS_DEVICE_FREQ);
                Log.d(TAG, "tryBASSWithConfig supported " + result);
            } else {
                result = BASS.BASS_Init(1, initSampleRate, BASS.BASS_DEVICE_FREQ);
                Log.d(TAG, "tryBASSWithConfig " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Second attempt: drops BASS_DEVICE_FREQ and keeps the AudioTrack flag only on supported
     * devices.
     */
    public static boolean tryBASSWithSemiConfig() {
        boolean result = false;
        try {
            if(Constants.localDataBase.getBoolean("supported_device")) {
                result = BASS.BASS_Init(1, 41000, BASS.BASS_DEVICE_AUDIOTRACK);
                Log.d(TAG, "tryBASSWithSemiConfig supported " + result);
            } else {
                result = BASS.BASS_Init(1, 41000, 0);
                Log.d(TAG, "tryBASSWithSemiConfig " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    private static void printDeviceInfo(BASS.BASS_INFO info) {
        if (info != null) {

            Log.i(TAG,
                    "Device Info :\n" + "Device Capabilities Flags - "
                            + info.flags + "\nTotal Hardware Memory - "
                            + info.hwsize + "\nFree Hardware Memory - "
                            + info.hwfree + "\nFree Sample Slots - "
                            + info.freesam + "\nFree 3D Sample Slots - "
                            + info.free3d + "\nMin Sample Rate - "
                            + info.minrate + "\nMax Sample Rate - "
                            + info.maxrate + "\nSupport EAX - "
                            + info.eax + "\nRecommended Minimum Buffer(ms) - "
                            + info.minbuf + "\nDirectSound Version - "
                            + info.dsver + "\nLatency - "
                            + info.latency + "\nBASS Init Flag - "
                            + info.initflags + "\nNumber Of Speakers - "
                            + info.speakers + "\nFreq - "
                            + info.freq + "\n");
        }
    }


    /**
     * Rebuilds the engine for the current song while keeping its play position. The cached channel
     * and duration are cleared and the playing list is dropped before the player is reopened
     * through getInstance.
     */
    public static void restartBASS(Context context) {
        try {
            Log.d(TAG, "restartBASS");

            long durationTime = 0;
            String songUrl = "";
            try {
                if(null != Constants.selectedSongToPlay) {
                    songUrl = Constants.selectedSongToPlay.getPath();
                    // The current play time is captured before initBASS destroys the channel. The
                    // new channel then seeks to it, so playback resumes near where it was.
                    durationTime = instance.getPlayedDuration();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            initBASS(context);


            channel = 0;
            duration = 0;
            Constants.playingSongsList = null;

            // When no song is selected, songUrl stays as initialised and durationTime stays 0.
            // The position of getInstance is a byte offset in the file, so the stream starts at 0
            // and the play time is sought to.
            AudioPlayer432.getInstance(context, songUrl, 0).seekTo(durationTime, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
