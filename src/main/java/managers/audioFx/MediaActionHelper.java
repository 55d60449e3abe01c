/*
 * Maps player commands onto a single shared player held in Constants.player and onto the
 * media-session playback state, and picks which song plays next or previous. The static methods
 * share one class-wide lock, so start, stop, stream and play requests run one at a time. playSong
 * is the common entry: it either toggles the current song or selects a new one and starts the
 * music service. nextCommand and previousCommand choose a song from the queue, shuffle, selected,
 * current or full list and pass it to playSong, or pause when nothing fits. Each instance wires
 * long-press seeking onto a next and a previous button.
 */
package managers.audioFx;

import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelvinix.music_pitcher.AudioPlayer432;

import managers.UI.MediaBroadcastManager;
import managers.callbacks.OnPlayerChangedListener;
import managers.data.ArrayHelper;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.data.StorageHelper;
import managers.other.IntentManager;
import managers.stream.StreamingHelper;

import objects.Constants;
import objects.Song;

public class MediaActionHelper {
    private static final String TAG = "managers.audioFx.MediaActionHelper";

    /**
     * Both views get touch and long-click listeners right away; the seek runnables stay null until
     * the first long press.
     */
    public MediaActionHelper(View nextBtn, View prevBtn) {
        initNextButton(nextBtn);
        initPrevButton(prevBtn);
    }

    /**
     * Translates an app play-state code into a PlaybackStateCompat constant and pushes it to the
     * media session via MusicPlayingHelper.
     */
    public static void handlePlayState(final int playState) {
        synchronized (MediaActionHelper.class) {
            Log.d(TAG, "mediaSessionCompat handlePlayState: " + playState);
            try {
                // An unrecognised code keeps this default, so the session reports playing rather
                // than an unknown state.
                int state = PlaybackStateCompat.STATE_PLAYING;
                if (playState == Constants.PLAY_STATE.PLAY.getValue()) {
                    state = PlaybackStateCompat.STATE_PLAYING;
                } else if (playState == Constants.PLAY_STATE.PAUSE.getValue()) {
                    state = PlaybackStateCompat.STATE_PAUSED;
                } else if (playState == Constants.PLAY_STATE.NEXT.getValue()) {
                    state = PlaybackStateCompat.STATE_SKIPPING_TO_NEXT;
                } else if (playState == Constants.PLAY_STATE.PREVIOUS.getValue()) {
                    state = PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS;
                } else if (playState == Constants.PLAY_STATE.STOPPED.getValue()) {
                    state = PlaybackStateCompat.STATE_STOPPED;
                }
                MusicPlayingHelper.setMediaPlaybackState(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the player completely and drops the shared reference, so any later null checks on
     * Constants.player treat playback as absent.
     */
    public static void finish() {
        synchronized (MediaActionHelper.class) {
            try {
                Log.d(TAG, "stopPlayingCompletely");
                AudioPlayer432.stopPlayingCompletely();
                Constants.player = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A long press seeks forward 10 seconds at once and then again every second until the finger
     * lifts.
     */
    public void initNextButton(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only release cancels the repeating seek; returning false leaves the event
                // unconsumed so the long-click listener still fires.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "Remove callback");
                    view.removeCallbacks(seekForwardRunnable);
                }
                return false;
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (Constants.player != null) {
                        // Clears any pending run first, so a second long press restarts one chain
                        // instead of running two in parallel.
                        view.removeCallbacks(seekForwardRunnable);
                        // The runnable is built once and reused; it captures this view, so the
                        // chain always posts back to the button that started it.
                        if (seekForwardRunnable == null) {
                            seekForwardRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (Constants.player != null) {
                                            // Example: 25000 ms played plus 10000 gives 35000;
                                            // with a 30000 ms track the else branch seeks to 30000
                                            // and stops repeating.
                                            long timeToSeekTo = Constants.player.getPlayedDuration() + seekForwardTime;
                                            if (timeToSeekTo <= AudioPlayer432.getDuration()) {
                                                Constants.player.seekTo(timeToSeekTo, true);
                                                // Reposting itself makes the runnable loop until
                                                // release, the end of the track, or the player going
                                                // null.
                                                view.postDelayed(seekForwardRunnable, 1000);
                                            } else {
                                                view.removeCallbacks(seekForwardRunnable);
                                                Constants.player.seekTo(AudioPlayer432.getDuration(), true);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                        view.post(seekForwardRunnable);
                    }
                    // Returns true even when no player exists, which still consumes the long
                    // click.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
    }

    /**
     * Same scheme as the next button, but each step moves back 10 seconds and the chain ends at
     * zero.
     */
    public void initPrevButton(final View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "Remove callback");
                    view.removeCallbacks(seekBackwardRunnable);
                }
                return false;
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (Constants.player != null) {
                        view.removeCallbacks(seekBackwardRunnable);
                        if (seekBackwardRunnable == null) {
                            seekBackwardRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (Constants.player != null) {
                                            // Example: at 4000 ms played, 4000 minus 10000 is
                                            // -6000, so the else branch seeks to 0 and stops
                                            // repeating.
                                            long timeToSeekTo = Constants.player.getPlayedDuration() - seekBackwardTime;
                                            if (timeToSeekTo >= 0) {
                                                Constants.player.seekTo(timeToSeekTo, true);
                                                view.postDelayed(seekBackwardRunnable, 1000);
                                            } else {
                                                view.removeCallbacks(seekBackwardRunnable);
                                                Constants.player.seekTo(0, true);
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                        view.post(seekBackwardRunnable);
                    }
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Hands the URL to StreamingHelper under the class lock so it cannot interleave with a start
     * or stop of the player.
     */
    public static void initStreaming(final Context context, final String urlString) {
        synchronized (MediaActionHelper.class) {
            Log.d(TAG, "Start Streaming");
            StreamingHelper.startStreaming(context, urlString);
        }
    }

    /**
     * Plays the stream string from position zero without a listener; if that call throws,
     * streaming is started again with the same string.
     */
    public static void startActualStreamPlaying(final Context mainActivity, final String stringFromStream) {
        synchronized (MediaActionHelper.class) {
            try {
                Log.d(TAG, "startActualStreamPlaying");
                Log.d(TAG, stringFromStream + "");
                MediaActionHelper.startPlaying(mainActivity, stringFromStream, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
                MediaActionHelper.initStreaming(mainActivity, stringFromStream);
            }
        }
    }

    /**
     * Replaces the shared player with a new AudioPlayer432 at the given seek time, then announces
     * either a normal player or a started radio.
     */
    public static void startPlaying(final Context context, final String musicPath, final long seekTime, final OnPlayerChangedListener onPlayerChangedListener) {
        synchronized (MediaActionHelper.class) {
            try {
                Log.d(TAG, "startPlaying");
                Log.d(TAG, musicPath + "");
                // The old player is stopped before its reference is overwritten, since after
                // reassignment nothing here can reach it to stop it.
                if (Constants.player != null) {
                    Constants.player.stopImmediate();
                }
                Constants.player = AudioPlayer432.getInstance(context, musicPath, seekTime, onPlayerChangedListener);
                // The broadcast depends on Constants.selectedSongToPlay, so callers should set the
                // selected song before calling this.
                if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                    MediaBroadcastManager.newPlayerBroadcast(context);
                } else {
                    MediaBroadcastManager.startedRadio(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * callingClass is used as the log tag and in the message, so logs show who asked to stop.
     */
    public static void stopPlaying(final String callingClass) {
        synchronized (MediaActionHelper.class) {
            try {
                Log.d(callingClass, "Stop Playing - " + callingClass);
                if (Constants.player != null) {
                    Constants.player.stopPlaying();
                    Log.d(callingClass, "Stopped Playing");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the player only while radio is active, so a local song keeps playing; the UI broadcast
     * is sent whenever requested, whether or not anything was stopped.
     */
    public static void stopStreaming(final Context context, final boolean broadcastToUpdateUI) {
        synchronized (MediaActionHelper.class) {
            Log.d(TAG, "Stop Streaming");
            if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                Log.d(TAG, "Stop Streaming - also stop playing..");
                if (Constants.player != null) {
                    Constants.player.stopImmediate();
                    Log.d(TAG, "Stopped Playing");
                }
            }

            if (broadcastToUpdateUI) {
                MediaBroadcastManager.stoppedRadio(context);
            }
        }
    }

    /**
     * Tapping the song already selected toggles pause and resume; any other song becomes the
     * selection and starts through the music service. Always returns false.
     */
    public static boolean playSong(final Context context, final Song selectedSong) {
        synchronized (MediaActionHelper.class) {
            try {
                Log.d(TAG, "playSong: " + selectedSong.getPath());
                // Radio is paused before anything else, so choosing a local song does not leave a
                // stream running.
                MusicEventsManager.pauseRadioEvent(context);
                try {
                    Log.d(TAG, "playSong selectedSong - " + selectedSong.getTitle());
                    Log.d(TAG, "playSong selectedSong - " + selectedSong.getId());
                    // The chosen song leaves the queue here, so a song played from the queue head
                    // by nextCommand is consumed and the next call reaches the following entry.
                    ArrayHelper.removeSongFromQueue(selectedSong);
                    // Songs are matched by id, not by object identity.
                    if (Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.getId().equals(selectedSong.getId())) {
                        if (MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {
                            Log.d(TAG, "pause - " + Constants.selectedSongToPlay.getTitle());
                            MusicEventsManager.pauseEvent(context, true, false);
                        } else {
                            Log.d(TAG, "resume - " + Constants.selectedSongToPlay.getTitle());
                            MusicEventsManager.playEvent(context, true);
                        }
                    } else {
                        Constants.selectedSongToPlay = selectedSong;
                        Log.d(TAG, "playSong selectedSongToPlay - " + Constants.selectedSongToPlay.getTitle());
                        Log.d(TAG, "playSong selectedSongToPlay - " + Constants.selectedSongToPlay.getId());
                        // Playback itself starts in the service with the HANDLE_PLAYER extra; this
                        // method only records the choice, the recent track and the play count.
                        IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue());
                        StorageHelper.putRecentMusicTrack(context, Constants.selectedSongToPlay);
                        StorageHelper.addSongPlays();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * afterPlayedOrFromUser gates only the repeat-one branch; the list order checked below is
     * queue, shuffle, selected list, current list, then all songs.
     */
    public static void nextCommand(final Context context, final boolean afterPlayedOrFromUser) {
        Log.d(TAG, "nextCommand");
        try {
            // Clearing the selection makes playSong see a different song, so it restarts the track
            // instead of toggling pause. Example: with isRepeat 1, song A finishing replays A from
            // the start.
            if (Constants.isRepeat == 1 && afterPlayedOrFromUser) {
                Song song = Constants.selectedSongToPlay;
                Constants.selectedSongToPlay = null;
                MediaActionHelper.playSong(context, song);
                return;
            }

            if (Constants.songsList != null && Constants.songsList.size() > 0) {
                if (ArrayHelper.checkIfQueue()) {
                    Log.d(TAG, "nextCommand queue");
                    // The queue head is always played first; playSong then removes it from the
                    // queue.
                    MediaActionHelper.playSong(context, ArrayHelper.getSongFromId(Constants.queueList.get(0)));
                } else if (ArrayHelper.checkIfShuffle() && Constants.songsShuffle != null) {
                    Log.d(TAG, "nextCommand shuffle");
                    int exists = ArrayHelper.checkShuffleContains(true);
                    // The shuffle index is used without a negative check, unlike the branches
                    // below.
                    MediaActionHelper.playSong(context, ArrayHelper.getSongFromId(Constants.songsShuffle.get(exists)));
                } else if (ArrayHelper.checkIfSelectedList()) {
                    Log.d(TAG, "nextCommand selected");
                    Log.d(TAG, "nextCommand which fragment - " + Constants.whichFragment);
                    int exists = ArrayHelper.checkSelectedContains(true);

                    // A negative index means no next song in this list, so playback pauses
                    // instead.
                    if (exists >= 0) {
                        MediaActionHelper.playSong(context, ArrayHelper.getSongFromId(Constants.playingSongsList.get(exists)));
                    } else {
                        handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
                        MusicEventsManager.pauseEvent(context, true, false);
                    }
                } else if (ArrayHelper.checkIfCurrentList()) {
                    Log.d(TAG, "nextCommand current");
                    int exists = ArrayHelper.checkCurrentContains(true);

                    if (exists >= 0) {
                        String songId = Constants.currentSongsList.get(exists);
                        MediaActionHelper.playSong(context, ArrayHelper.getSongFromId(songId));
                    } else {
                        handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
                        MusicEventsManager.pauseEvent(context, true, false);
                    }
                } else {
                    Log.d(TAG, "nextCommand all");
                    // The full-list mode rebuilds the id list from songsList when it is missing or
                    // empty, before the position lookup runs.
                    if (Constants.currentSongsList == null || Constants.currentSongsList.isEmpty()) {
                        Log.d(TAG, "nextCommand currentSongsList null");
                        Constants.currentSongsList = ArrayHelper.getIdsFromSongs(Constants.songsList);
                    }
                    int exists = ArrayHelper.checkAllContains(true);
                    if (exists >= 0) {
                        // The index here is applied to songsList directly rather than to an id
                        // list.
                        MediaActionHelper.playSong(context, Constants.songsList.get(exists));
                    } else {
                        handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
                        MusicEventsManager.pauseEvent(context, true, false);
                    }
                }
                // Returning here means the pause below runs only when songsList is null or empty
                // or when the choice above threw.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Fallback: with nothing to play, the session state is set to paused before the pause
            // event fires.
            handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
            MusicEventsManager.pauseEvent(context, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike nextCommand there is no repeat or queue branch, and no current-list branch: shuffle,
     * then selected list, then all songs.
     */
    public static void previousCommand(final Context context) {
        Log.d(TAG, "previousCommand");
        try {
            if (Constants.songsList != null && Constants.songsList.size() > 0) {
                if (ArrayHelper.checkIfShuffle() && Constants.songsShuffle != null) {
                    Log.d(TAG, "previousCommand shuffle");
                    int exists = ArrayHelper.checkShuffleContains(false);
                    MediaActionHelper.playSong(context, ArrayHelper.getSongFromId(Constants.songsShuffle.get(exists)));
                } else if (ArrayHelper.checkIfSelectedList()) {
                    Log.d(TAG, "previousCommand selected");
                    Log.d(TAG, "previousCommand which fragment - " + Constants.whichFragment);
                    int exists = ArrayHelper.checkSelectedContains(false);

                    if (exists >= 0) {
                        MediaActionHelper.playSong(context, ArrayHelper.getSongFromId(Constants.playingSongsList.get(exists)));
                    } else {
                        // When no earlier song exists the pause event fires without first setting
                        // the session state.
                        MusicEventsManager.pauseEvent(context, true, false);
                    }
                } else {
                    Log.d(TAG, "previousCommand all");
                    int exists = ArrayHelper.checkAllContains(false);
                    if (exists >= 0) {
                        MediaActionHelper.playSong(context, Constants.songsList.get(exists));
                    } else {
                        MusicEventsManager.pauseEvent(context, true, false);
                    }
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Reached when songsList is null or empty or a lookup above threw.
            MusicEventsManager.pauseEvent(context, true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily created in the long-click listeners and reused across presses; removeCallbacks with
     * null before creation has no effect.
     */
    private Runnable seekForwardRunnable;
    private Runnable seekBackwardRunnable;

    /**
     * Seek step in milliseconds for each repeat of the forward runnable.
     */
    private final int seekForwardTime = 10000;
    /**
     * Seek step in milliseconds for each repeat of the backward runnable.
     */
    private final int seekBackwardTime = 10000;
}
