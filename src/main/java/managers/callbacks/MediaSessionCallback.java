/*
 * Turns media-session transport callbacks and raw media-button key events into playback actions on
 * a music service held by weak reference. Transport callbacks such as onPlay, onSkipToNext and
 * onSeekTo map straight onto MusicEventsManager calls. onMediaButtonEvent reads the key code from
 * the intent and picks a radio path (pauseRadio, toggleRadio) or a track-player path. That choice
 * rests on shared static state in Constants and on MusicService.isServiceActive. A static
 * last-click time, shared by every instance, makes a second headset-hook press within 800 ms skip
 * to the next track.
 */
package managers.callbacks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.pelvinix.music_pitcher.MusicService;

import java.lang.ref.WeakReference;

import managers.audioFx.MediaActionHelper;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.other.IntentManager;

import objects.Constants;

public class MediaSessionCallback extends MediaSessionCompat.Callback{
    public static String TAG = MediaSessionCallback.class.getName();

    /**
     * get() returns null once the service has been collected, and every handler here passes that
     * result on without checking it.
     */
    private final WeakReference<MusicService> musicServiceWeakReference;
    /**
     * Static, so the double-click window spans all instances. Starting at 0 makes the first press
     * count as a single click, since the current time minus 0 is far above 800 ms.
     */
    private static long lastClickTime = 0;
    /**
     * Holds the last decoded key event. If extraction throws, the field keeps the event from the
     * previous call.
     */
    private KeyEvent event;

    public MediaSessionCallback(WeakReference<MusicService> musicService) {
        musicServiceWeakReference = musicService;
    }

    @Override
    public void onFastForward() {
        super.onFastForward();
        Log.d(TAG, "onFastForward");
        // Fast-forward skips to the next track rather than seeking within the current one.
        MusicEventsManager.nextEvent(musicServiceWeakReference.get());
    }

    /**
     * Always returns true, which marks the event as handled so the session's default button
     * handling does not run. This holds even when the action is not ACTION_MEDIA_BUTTON, the key
     * is ignored or a handler throws.
     */
    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        Log.i(TAG, "onReceive - MediaSessionCallback");
        try
        {
            // A missing extra gives null, which the check below skips; an exception here is
            // printed and processing continues.
            event = (KeyEvent)mediaButtonEvent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        String intentAction = mediaButtonEvent.getAction();
        if (intentAction != null && intentAction.equals(Intent.ACTION_MEDIA_BUTTON))
        {
            Log.i(TAG, "onReceive - Intent.ACTION_MEDIA_BUTTON");
            try
            {
                // Only key releases act, so one press triggers one action instead of one for the
                // down event and one for the up event.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP)
                {
                    int actionKey = event.getKeyCode();
                    Log.i(TAG, "actionKey: " + actionKey);
                    switch (actionKey)
                    {
                        // Unknown and assistant keys work as a play/pause toggle, but only while
                        // the service is marked active. Active radio flips between paused and
                        // playing. Otherwise a playing player is paused, and anything else,
                        // including having no player, calls playEvent.
                        case KeyEvent.KEYCODE_UNKNOWN:
                        case KeyEvent.KEYCODE_ASSIST:
                        case KeyEvent.KEYCODE_VOICE_ASSIST:
                            Log.i(TAG, "onReceive - ACTION_DOWN");
                            if(MusicService.isServiceActive)
                            {
                                if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG))
                                {
                                    toggleRadio(musicServiceWeakReference.get());
                                }
                                else
                                {
                                    if (Constants.player != null && Constants.player.isPlayerPlaying())
                                    {
                                        MusicEventsManager.pauseEvent(musicServiceWeakReference.get(), true, false);
                                    }
                                    else
                                    {
                                        MusicEventsManager.playEvent(musicServiceWeakReference.get(), true);
                                    }
                                }
                            }
                            break;
                        // Soft-left is logged and otherwise ignored.
                        case KeyEvent.KEYCODE_SOFT_LEFT:
                            Log.i(TAG, "onReceive - ACTION_UP");
                            break;
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            Log.i(TAG, "onReceive - KEYCODE_HEADSETHOOK");
                            // detectDoubleClickOnMedia runs first, so the click time updates on
                            // every hook press even when the service is inactive. With an inactive
                            // service a double click falls to the else branch, which then does
                            // nothing. The first press of a pair has already toggled playback
                            // before the second press skips; for example, presses at 10000 and
                            // 10500 ms give a delta of 500, so the second one calls nextEvent.
                            if (detectDoubleClickOnMedia() && MusicService.isServiceActive)
                            {
                                Log.i(TAG, "onReceive - detectDoubleClickOnMedia");
                                MusicEventsManager.nextEvent(musicServiceWeakReference.get());
                            }
                            else
                            {
                                if(MusicService.isServiceActive)
                                {
                                    if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG))
                                    {
                                        toggleRadio(musicServiceWeakReference.get());
                                    }
                                    else
                                    {
                                        if (Constants.player != null && Constants.player.isPlayerPlaying())
                                        {
                                            Log.i(TAG, "onReceive - pause");
                                            MusicEventsManager.pauseEvent(musicServiceWeakReference.get(), true,false);
                                        }
                                        else
                                        {
                                            Log.i(TAG, "onReceive - play");
                                            MusicEventsManager.playEvent(musicServiceWeakReference.get(), true);
                                        }
                                    }
                                }
                            }
                            break;
                        // Play first pauses what is running: radio that is not paused goes through
                        // pauseRadio, and a playing track goes through pauseEvent with its last
                        // flag set. It then starts again with radio via playRadioEvent, else the
                        // existing player, else the selected song loaded through
                        // MediaActionHelper. None of this checks isServiceActive.
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            Log.i(TAG, "onReceive - KEYCODE_MEDIA_PLAY");
                            if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)
                                    && !MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay))
                            {
                                pauseRadio(musicServiceWeakReference.get());
                            }
                            else if(Constants.player != null && Constants.player.isPlayerPlaying())
                            {
                                MusicEventsManager.pauseEvent(musicServiceWeakReference.get(),true,true);
                            }

                            if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG))
                            {
                                MusicEventsManager.playRadioEvent(musicServiceWeakReference.get());
                            }

                            else if(Constants.player != null)
                            {
                                MusicEventsManager.playEvent(musicServiceWeakReference.get(),true);
                            }
                            else if(Constants.selectedSongToPlay != null)
                            {
                                MediaActionHelper.playSong(musicServiceWeakReference.get(), Constants.selectedSongToPlay);
                            }
                            break;
                        // Pause does not test whether anything is playing. It pauses radio when
                        // radio is active, otherwise the player if one exists, and with no player
                        // it does nothing.
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            Log.i(TAG, "onReceive - KEYCODE_MEDIA_PAUSE");
                            if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG))
                            {
                                pauseRadio(musicServiceWeakReference.get());
                            }
                            else if(Constants.player != null)
                            {
                                MusicEventsManager.pauseEvent(musicServiceWeakReference.get(),true,false);
                            }
                            break;
                        // Unlike the assistant keys, this toggle needs no active service. It
                        // starts track playback only when a player already exists.
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            Log.i(TAG, "onReceive - KEYCODE_MEDIA_PLAY_PAUSE");
                            if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG))
                            {
                                toggleRadio(musicServiceWeakReference.get());
                            }
                            else if(Constants.player != null && Constants.player.isPlayerPlaying())
                            {
                                MusicEventsManager.pauseEvent(musicServiceWeakReference.get(),true,false);
                            }
                            else
                            {
                                if(Constants.player != null)
                                {
                                    MusicEventsManager.playEvent(musicServiceWeakReference.get(),true);
                                }
                            }
                            break;
                        // Stop pauses rather than releasing anything. For tracks it sets the last
                        // pauseEvent flag to true, as the play key does, where the pause key
                        // passes false.
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            Log.i(TAG, "onReceive - KEYCODE_MEDIA_STOP");
                            if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG))
                            {
                                pauseRadio(musicServiceWeakReference.get());
                            }
                            else if(Constants.player != null)
                            {
                                MusicEventsManager.pauseEvent(musicServiceWeakReference.get(),true,true);
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            Log.i(TAG, "onReceive - KEYCODE_MEDIA_NEXT");
                            MusicEventsManager.nextEvent(musicServiceWeakReference.get());
                            break;
                        // Fast-forward and rewind map to track skips, the same as onFastForward
                        // and onRewind.
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            Log.i(TAG, "onReceive - KEYCODE_MEDIA_FAST_FORWARD");
                            MusicEventsManager.nextEvent(musicServiceWeakReference.get());
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            Log.i(TAG, "onReceive - KEYCODE_MEDIA_PREVIOUS");
                            MusicEventsManager.previousEvent(musicServiceWeakReference.get());
                            break;
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            Log.i(TAG, "onReceive - KEYCODE_MEDIA_REWIND");
                            MusicEventsManager.previousEvent(musicServiceWeakReference.get());
                            break;
                        // Close always takes the track pause path, even when radio is active.
                        case KeyEvent.KEYCODE_MEDIA_CLOSE:
                            Log.i(TAG, "onReceive - KEYCODE_MEDIA_CLOSE");
                            MusicEventsManager.pauseEvent(musicServiceWeakReference.get(), true, false);
                            break;
                        // Any other key toggles playback, including resuming a paused radio stream.
                        default:
                            Log.i(TAG, "onReceive - " + actionKey);
                            // This uses the same active-service gate as the assistant keys, so
                            // while the service is inactive, unlisted keys do nothing.
                            if(MusicService.isServiceActive)
                            {
                                if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG))
                                {
                                    toggleRadio(musicServiceWeakReference.get());
                                }
                                else
                                {
                                    if (Constants.player != null && Constants.player.isPlayerPlaying())
                                    {
                                        MusicEventsManager.pauseEvent(musicServiceWeakReference.get(), true, false);
                                    }
                                    else
                                    {
                                        MusicEventsManager.playEvent(musicServiceWeakReference.get(), true);
                                    }
                                }
                            }
                            break;
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure inside a key handler is printed, and the event still counts as
                // handled.
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Session transport callbacks go straight to the track path with no radio check, unlike the
     * media-button handler above.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        MusicEventsManager.pauseEvent(musicServiceWeakReference.get(), true, false);
    }

    @Override
    public void onPlay() {
        super.onPlay();
        Log.d(TAG, "onPlay()");
        MusicEventsManager.playEvent(musicServiceWeakReference.get(), true);
    }

    /**
     * Rewind skips back a track instead of seeking.
     */
    @Override
    public void onRewind() {
        super.onRewind();
        Log.d(TAG, "onRewind");
        MusicEventsManager.previousEvent(musicServiceWeakReference.get());
    }

    /**
     * Seeks the player and then sends the state it is in after the seek to
     * MediaActionHelper.handlePlayState. With no player, only super is called.
     */
    @Override
    public void onSeekTo(long pos) {
        if(Constants.player != null)
        {
            Log.d(TAG, "onProgressChanged: " + pos);
            Constants.player.seekTo(pos, true);

            Constants.PLAY_STATE playState;
            // Any state where isPlayerPaused is false is reported as PLAY.
            if (Constants.player != null && Constants.player.isPlayerPaused())
            {
                playState = Constants.PLAY_STATE.PAUSE;
            }
            else
            {
                playState = Constants.PLAY_STATE.PLAY;
            }

            MediaActionHelper.handlePlayState(playState.getValue());
        }
        super.onSeekTo(pos);
    }

    /**
     * The requested repeatMode value is not used; each call triggers the same repeatEvent.
     */
    @Override
    public void onSetRepeatMode(int repeatMode) {
        super.onSetRepeatMode(repeatMode);
        Log.d(TAG, "onSetRepeatMode");
        MusicEventsManager.repeatEvent(musicServiceWeakReference.get(), true);
    }

    /**
     * The requested shuffleMode value is not used; each call triggers the same shuffleEvent.
     */
    @Override
    public void onSetShuffleMode(int shuffleMode) {
        super.onSetShuffleMode(shuffleMode);
        Log.d(TAG, "onSetShuffleMode");
        MusicEventsManager.shuffleEvent(musicServiceWeakReference.get(), true);
    }

    @Override
    public void onSkipToNext() {
        super.onSkipToNext();
        Log.d(TAG, "onSkipToNext");
        MusicEventsManager.nextEvent(musicServiceWeakReference.get());
    }

    @Override
    public void onSkipToPrevious() {
        super.onSkipToPrevious();
        Log.d(TAG, "onSkipToPrevious");
        MusicEventsManager.previousEvent(musicServiceWeakReference.get());
    }

    /**
     * Stop is handled as a plain pause with the same flags as onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        MusicEventsManager.pauseEvent(musicServiceWeakReference.get(), true, false);
    }


    /**
     *
     * @description <p>Sends a pause action for the radio stream to the music service</p>
     */
    private void pauseRadio(Context context)
    {
        // Radio pausing goes through a service start that carries the pause action as an extra,
        // not through MusicEventsManager.
        IntentManager.startMusicServiceWithExtra(context,
                Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());
    }

    /**
     * Resumes a paused radio stream, and pauses one that plays.
     */
    private void toggleRadio(Context context)
    {
        // The paused state is read from Constants.selectedSongToPlay, the same shared selection
        // the callers tested with isRadioActive.
        if(MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay))
        {
            MusicEventsManager.playRadioEvent(context);
        }
        else
        {
            pauseRadio(context);
        }
    }

    /**
     * Returns true when this call comes at most 800 ms after the previous recorded press. The time
     * is recorded either way, so a third quick press also counts as a double. Example: presses at
     * 1000, 1600 and 2300 ms give deltas of 600 and 700, and both later presses return true.
     */
    private boolean detectDoubleClickOnMedia() {
        synchronized (this)
        {
            long clickTime = System.currentTimeMillis();
            Log.d(TAG, "clickTime - " + clickTime);
            Log.d(TAG, "lastClickTime - " + lastClickTime);
            Log.d(TAG, "delta - " + (clickTime - lastClickTime));
            if (clickTime - lastClickTime > 800L)
            {
                lastClickTime = clickTime;
                return false;
            }
            else
            {
                lastClickTime = clickTime;
                return true;
            }
        }
    }
}
