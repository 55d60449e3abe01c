/*
 * Static helper shared by the music service for audio focus, the media session, playback-state
 * checks, broadcast receivers and stored sort defaults, with all state held in static fields here
 * and in Constants. initMediaSession first requests audio focus through initAudioManager, then
 * builds a session whose callback gets the service reference. initMediaSessionMetadata waits 300
 * ms on the thread pool, loads artwork, and hands off to setSongMetadataAfterBitmapLoading, which
 * publishes metadata on the main thread and marks the session as playing. The focus listener calls
 * pauseByAudioFocus and playByAudioFocus, which share the pauseByFocusChanged flag.
 * unregisterAudioManager undoes the focus request and the receivers.
 */
package managers.data;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import com.pelvinix.music_pitcher.AudioPlayer432;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import managers.audioFx.MediaActionHelper;
import managers.background.ThreadPoolManager;
import managers.callbacks.MediaSessionCallback;
import managers.data.database.LocalDataBase;
import managers.other.IntentManager;
import managers.receivers.BluetoothStateReceiver;
import managers.receivers.EarPhonesReceiver;
import managers.receivers.NoisyReceiver;

import objects.Constants;
import objects.Song;

public class MusicPlayingHelper {

    /**
     * Log tag for every message in this class, taken from the fully qualified class name.
     */
    private static String TAG = MusicPlayingHelper.class.getName();

    /**
     * Headset-plug receiver; besides holding the registration, its being non-null is one of the
     * checks initMusicServiceEssentials uses to decide that setup already ran.
     */
    private static EarPhonesReceiver earReceiver;

    /**
     * Shared AudioManager; unregisterAudioManager sets it back to null, which makes the next
     * initAudioManager call take the full creation path.
     */
    public static AudioManager mAudioManager;
    private static BluetoothStateReceiver bluetoothStateReceiver;
    /**
     * Listener passed to requestAudioFocus and later to abandonAudioFocus; it must be the same
     * instance for the abandon call to release the request.
     */
    private static AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener;

    private static RemoteControlClient remoteControlClient;
    private static NoisyReceiver noisyReceiver;

    /**
     * Set when focus loss paused playback, and cleared when focus gain resumes it, so
     * playByAudioFocus resumes only playback that pauseByAudioFocus stopped and not a pause the
     * user made.
     */
    private static boolean pauseByFocusChanged;

    public static boolean checkIfAppOpened(Context context) {

        // The Constants flag is checked first, so the running-task query is only made when it is
        // false.
        return Constants.isActivityRunning || isRunning(context);
    }

    /**
     * Returns the requestAudioFocus result, or 0 when an exception is caught, for example when
     * Constants.localDataBase is still null. A third case also returns 0 without any request: an
     * existing manager, force false and a null listener match neither branch.
     */
    public static int initAudioManager(Context context, boolean force) {

        try{

            /*
             * Request audio focus for playback
             */
            if(mAudioManager != null && !force && mOnAudioFocusChangeListener != null){

                int result;


                result = mAudioManager.requestAudioFocus( mOnAudioFocusChangeListener,

                        // Use the music stream.
                        AudioManager.STREAM_MUSIC,
                        // Request permanent focus.
                        AudioManager.AUDIOFOCUS_GAIN);

                if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED ) {

                    Log.d(TAG, "Audio Focus Request Fail");

                } else if ( result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ) {

                    Log.d(TAG, "Audio Focus Request Granted");

                } else {

                    Log.d(TAG, "Audio Focus Request Result:" + result);
                }

                return result;

            }

            // Full path: runs on first use or when force is set; the listener is rebuilt from the
            // current sticky_on preference, while an existing manager is kept.
            if(mAudioManager == null || force){

                mOnAudioFocusChangeListener = null;

                if(mAudioManager == null){

                    mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                }

                // With sticky_on off, ducking is only logged, transient and full loss both pause,
                // and gain resumes.
                if(!Constants.localDataBase.getBoolean("sticky_on")) {

                    mOnAudioFocusChangeListener =
                            new AudioManager.OnAudioFocusChangeListener() {
                                public void onAudioFocusChange(int focusChange) {

                                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

                                        Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

                                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

                                        // AUDIOFOCUS_LOSS_TRANSIENT
                                        // Pause playback
                                        Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                                        // Pausing sets pauseByFocusChanged, which the later
                                        // AUDIOFOCUS_GAIN branch needs before it will resume.
                                        pauseByAudioFocus(context);

                                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

                                        Log.d(TAG, "AUDIOFOCUS_GAIN");
                                        playByAudioFocus(context);
                                    } else if (focusChange == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {

                                        // AUDIOFOCUS_REQUEST_FAILED

                                        try {

                                            Log.d(TAG, "AUDIOFOCUS_REQUEST_FAILED");

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

                                        // AUDIOFOCUS_LOSS
                                        Log.d(TAG, "AUDIOFOCUS_LOSS");
                                        pauseByAudioFocus(context);
                                    }
                                }
                            };
                }
                else{

                    /**
                     *  Unregister Noisy
                     */

                    try{

                        if(noisyReceiver != null){

                            MusicPlayingHelper.unregisterNoisy(context);
                        }
                    }
                    catch (Exception ignore){

                    }

                    mOnAudioFocusChangeListener =
                            new AudioManager.OnAudioFocusChangeListener() {
                                public void onAudioFocusChange(int focusChange) {

                                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

                                        Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");

                                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

                                        Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                                        // Transient loss still pauses in this mode, as in the
                                        // non-sticky listener.
                                        pauseByAudioFocus(context);

                                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

                                        Log.d(TAG, "AUDIOFOCUS_GAIN");
                                        playByAudioFocus(context);

                                    } else if (focusChange == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {

                                        Log.d(TAG, "AUDIOFOCUS_REQUEST_FAILED");
                                        // Request-failed and full loss call playByAudioFocus here
                                        // instead of pausing; that call resumes only when
                                        // pauseByFocusChanged is set, so it undoes a pause made by
                                        // an earlier transient loss.
                                        playByAudioFocus(context);

                                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

                                        Log.d(TAG, "AUDIOFOCUS_LOSS");
                                        playByAudioFocus(context);
                                    }
                                }
                            };

                }

                /*
                 * Request audio focus for playback
                 */
                int result;


                    // The new listener is registered here; the previous listener, if any, was
                    // replaced above without being abandoned.
                    result = mAudioManager.requestAudioFocus( mOnAudioFocusChangeListener,

                            // Use the music stream.
                            AudioManager.STREAM_MUSIC,
                            // Request permanent focus.
                            AudioManager.AUDIOFOCUS_GAIN);

                if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED ) {

                    Log.d(TAG, "Audio Focus Request Fail");

                } else if ( result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ) {

                    Log.d(TAG, "Audio Focus Request Granted");

                } else {

                    Log.d(TAG, "Audio Focus Request Result:" + result);
                }

                return result;

            }


        } catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the new session, or null if any step throws, for example when the service behind the
     * weak reference has been collected and get() gives null.
     */
    public static MediaSessionCompat initMediaSession(final WeakReference<MusicService> musicServiceWeakReference) {

        try {

            // Audio focus is requested before the session exists, reusing the current listener
            // when one is set.
            initAudioManager(musicServiceWeakReference.get(), false);

            MediaSessionCompat mediaSession;
            // The service is read again from the weak reference on each use, so every call depends
            // on it still being reachable.
            mediaSession = new MediaSessionCompat(musicServiceWeakReference.get(), TAG);

            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(new MediaSessionCallback(musicServiceWeakReference));

            mediaSession.setSessionActivity(IntentManager.getActivityPendingIntent(musicServiceWeakReference.get()));

            // This acts on Constants.mediaSessionCompat, not on the local session, and returns at
            // once if that field is still null; the caller has to store the returned session there
            // for later state updates to reach it.
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);

            Log.d(TAG,"initMediaSession - " + mediaSession.getSessionToken().toString());

            return mediaSession;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Publishes lock-screen and session metadata for Constants.selectedSongToPlay after a 300 ms
     * delay on the thread pool, then broadcasts the track change. The bitmap parameter is shadowed
     * inside the task by the song's own thumbnail.
     */
    public static void initMediaSessionMetadata(final Context context, final Bitmap bitmap) {

        try {

            Log.d(TAG,"initMediaSessionMetadata");

            // When the lock screen is turned off in settings or no song is selected, the state is
            // set to STOPPED and no metadata is built.
            if (Constants.localDataBase.getBoolean("lockscreen_off") || Constants.selectedSongToPlay == null) {
                Log.d(TAG,"lockscreen_off");
                MediaActionHelper.handlePlayState(Constants.PLAY_STATE.STOPPED.getValue());
                return;
            }

            ThreadPoolManager.getThreadPoolManager().runDelayedTask(new Runnable() {

                @Override
                public void run() {

                    try {

                        // Both bitmaps are decoded inside the delayed task, so the resource and
                        // thumbnail loading happen on a pool thread and not on the caller's
                        // thread.
                        Bitmap smallbitmap = BitmapFactory.decodeResource(

                                context.getResources(),

                                R.drawable.notification_icon_empty);
                        Bitmap bitmap = Constants.selectedSongToPlay.getThumbAlbumArtBitmap(context);

                        setSongMetadataAfterBitmapLoading(context, bitmap, smallbitmap);

                        try {

                            Log.d(TAG, "initMediaSessionMetadata onResourceReady");

                            // Metadata is handed to the main thread again here, then the
                            // track-change broadcast follows; each hand-off queues its own
                            // main-thread task.
                            setSongMetadataAfterBitmapLoading(context, bitmap, smallbitmap);

                            onBluetoothTrackChanged(context);
                        }
                        catch (Exception e){

                            e.printStackTrace();

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 300);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Prepares the shared song containers, the settings store, the storage folders and validated
     * sort preferences, then loads shuffle and repeat from settings.
     */
    public static void initMusicServiceEssentials(Context context){

        // Skips all setup when songs are loaded or a scan is running and the audio manager,
        // earphone receiver and main folder are all in place.
        if(
                (Constants.isScanning || (Constants.songsList !=null &&
                        !Constants.songsList.isEmpty()))
                && MusicPlayingHelper.mAudioManager != null  && MusicPlayingHelper.earReceiver != null
                && Constants.mainFolderFile != null
        ){

            return;

        }

        Log.d(TAG,"initMusicServiceEssentials");

        // Only logs which state the service started in; both branches go on to the same setup.
        if (!Constants.isScanning && Constants.songsList == null) {

            Log.d(TAG, "Rescan in Create Service");

        } else {

            Log.d(TAG, "isScanning");
        }

        /**
         * Songs Obj
         */
        if (Constants.songsList==null) {

            Constants.songsList = new LinkedList<>();

        }

        if (Constants.songsMap == null) {

            Constants.songsMap = new LinkedHashMap<>();
        }

        // The settings store must exist before the sort checks below, which read it several times.
        if (Constants.localDataBase == null) {

            Constants.localDataBase = new LocalDataBase(context);
        }


        /*
         * Create Folders
         */
        StorageHelper.createFoldersIfNeeded(context);



        /*
         * Init Main Data
         */

        if(!Constants.localDataBase.getString("sort_by").equalsIgnoreCase("name")
                && !Constants.localDataBase.getString("sort_by").equalsIgnoreCase("date")
                && !Constants.localDataBase.getString("sort_by").equalsIgnoreCase(Constants.artistTag)
                && !Constants.localDataBase.getString("sort_by").equalsIgnoreCase(Constants.albumTag)
        ){

            Constants.localDataBase.putString("sort_by","name");

        }

        // Radio lists allow only name or vote.
        if(!Constants.localDataBase.getString("radio_sort_by").equalsIgnoreCase("name")
                && !Constants.localDataBase.getString("radio_sort_by").equalsIgnoreCase("vote")){

            Constants.localDataBase.putString("radio_sort_by","name");

        }

        if(!Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("name")
                && !Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("date")
                && !Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("number")
                && !Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase(Constants.albumTag)
        ){

            Constants.localDataBase.putString("sort_inner_artist_by","name");

        }

        // Albums inside an artist allow name, date or number, with no artist or album tag choice.
        if(!Constants.localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("name")
                && !Constants.localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("date")
                && !Constants.localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("number")
        ){

            Constants.localDataBase.putString("sort_inner_artist_album_by","name");

        }

        if(!Constants.localDataBase.getString("sort_inner_album_by").equalsIgnoreCase("name")
                && !Constants.localDataBase.getString("sort_inner_album_by").equalsIgnoreCase("date")
                && !Constants.localDataBase.getString("sort_inner_album_by").equalsIgnoreCase("number")
                ){

            Constants.localDataBase.putString("sort_inner_album_by","name");

        }

        // Playlists allow name plus the artist and album tags, but not date.
        if(!Constants.localDataBase.getString("sort_inner_playlist_by").equalsIgnoreCase("name")
                && !Constants.localDataBase.getString("sort_inner_playlist_by").equalsIgnoreCase(Constants.artistTag)
                && !Constants.localDataBase.getString("sort_inner_playlist_by").equalsIgnoreCase(Constants.albumTag)
        ){

            Constants.localDataBase.putString("sort_inner_playlist_by","name");

        }

        if(!Constants.localDataBase.getString("sort_inner_genre_by").equalsIgnoreCase("name")
                && !Constants.localDataBase.getString("sort_inner_genre_by").equalsIgnoreCase("date")
                && !Constants.localDataBase.getString("sort_inner_genre_by").equalsIgnoreCase(Constants.artistTag)
                && !Constants.localDataBase.getString("sort_inner_genre_by").equalsIgnoreCase(Constants.albumTag)
        ){

            Constants.localDataBase.putString("sort_inner_genre_by","name");

        }

        Constants.isShuffle =  Constants.localDataBase.getBoolean("shuffle");
        // Repeat is stored as an int mode rather than a boolean, unlike shuffle.
        Constants.isRepeat = Constants.localDataBase.getInt("repeat");

    }

    /**
     * Helper Type : Check Helper 
     */
    public static boolean isLiveRadioObject(Song song) {
        try {

            return song != null && (song.getPath() != null)
                    && (song.getPath().contains("http")
                    || song.getPath().contains(".m3u")
                    || song.getPath().contains(".pls")
                    || song.getPath().contains(Constants.liveQueryPrefix));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same substring test as isLiveRadioObject, applied to a raw path instead of a Song.
     */
    public static boolean isLiveRadioPath(String path) {
        try {

            return path != null && (path.contains("http")
                    || path.contains(".m3u")
                    || path.contains(".pls")
                    || path.contains(Constants.liveQueryPrefix));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Result depends only on the song path; activityTag does not affect it.
     */
    public static boolean isRadioActive(Song song, String activityTag){

        try {

            return isLiveRadioObject(song);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * True only for a live-radio song while the player is missing, not playing, or paused.
     */
    public static boolean isRadioPaused(Song song){

        /*
         * Determine if the player is playing or paused
         */
        try {

            boolean isPaused;

           // Player null gives paused; otherwise either not playing or an explicit paused flag
           // counts.
           isPaused = Constants.player == null || !Constants.player.isPlayerPlaying() || Constants.player.isPlayerPaused();
            

            return isRadioActive(song,TAG) && isLiveRadioObject(song) && isPaused;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Scans the running tasks for one whose base activity belongs to this package. The package
     * check sits inside an SDK Q-or-later test, so on older versions the loop never matches and
     * the method returns false; any exception also gives false.
     */
    public static boolean isRunning(Context context) {

        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> services;
            services = activityManager.getRunningTasks(Integer.MAX_VALUE);

            for (ActivityManager.RunningTaskInfo runningTaskInfo : services) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (context.getPackageName().equalsIgnoreCase(runningTaskInfo.baseActivity.getPackageName()))
                        return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Reports whether playback should count as active; activityTag reaches isRadioActive but does
     * not change the result.
     */
    public static boolean isSomethingPlaying(Song song, String activityTag){

        /*
         * Determine if the player is playing or paused
         */
        try {

            boolean isPlaying;

            // The player counts as playing unless it is null or both not playing and paused; a
            // player that is neither playing nor paused therefore counts as playing, while a null
            // player gives false.
            isPlaying = !(Constants.player == null || (!Constants.player.isPlayerPlaying() && Constants.player.isPlayerPaused()));


            if(!isPlaying){

                // Only an active, unpaused radio stream still counts as playing
                if(!isRadioActive(song,activityTag) || isRadioPaused(song)){

                    return false;
                }
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Helper Type : Media
     */
    private static void onBluetoothTrackChanged(Context context) {

        Intent i = new Intent("com.android.music.metachanged");
        i.putExtra("title", Constants.selectedSongToPlay.getTitle());
        i.putExtra("artist", Constants.selectedSongToPlay.getArtist());
        i.putExtra("album", Constants.selectedSongToPlay.getAlbum());
        i.putExtra("album_id", Constants.selectedSongToPlay.getAlbumId());
        context.sendBroadcast(i);
    }

    /**
     * Helper Type : Manager Helper
     */

    public static void pauseByAudioFocus(Context context) {

        try {

            // Radio is paused when the selected song is a live stream that the user has not
            // paused; local playback is paused only if the player is actually playing.
            boolean isRadioPlaying = isRadioActive(Constants.selectedSongToPlay, TAG) && !isRadioPaused(Constants.selectedSongToPlay);


            if(isRadioPlaying) {

                pauseByFocusChanged = true;

                MusicEventsManager.pauseRadioEvent(context);

            }else if (Constants.player != null && Constants.player.isPlayerPlaying() && Constants.selectedSongToPlay !=null) {

                pauseByFocusChanged = true;

                MusicEventsManager.pauseEvent(context, true, false);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the state as STOPPED through MediaActionHelper, only when a session exists; the
     * session itself stays alive.
     */
    public static void pauseMediaSession() {
        try {
            if(Constants.mediaSessionCompat != null) {

                MediaActionHelper.handlePlayState(Constants.PLAY_STATE.STOPPED.getValue());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the focus listener on gain, and in sticky mode also on loss or request failure. It
     * resumes only when pauseByFocusChanged is set and clears the flag first, so repeated focus
     * events resume at most once.
     */
    public static void playByAudioFocus(Context context) {
        try {

            if(MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay) && MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay) && pauseByFocusChanged){

                pauseByFocusChanged = false;

                MusicEventsManager.playRadioEvent(context);

            }else if (Constants.player != null && Constants.player.isPlayerPaused() && pauseByFocusChanged && Constants.selectedSongToPlay != null) {

                /**
                 * Make Sure that player is not destroyed
                 */

                pauseByFocusChanged = false;

                // Volume is restored to full before the play event.
                AudioPlayer432.setVolume(1.0f);

                MusicEventsManager.playEvent(context, true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

   /**
     * Helper Type : Register
     */

    public static void registerEarphonesReceiver(Context context) {

        try {
            try {

                if(earReceiver != null){

                    context.getApplicationContext().unregisterReceiver(earReceiver);
                }

            } catch (Exception ignore) {

            }
            IntentFilter iF = new IntentFilter();
            iF.addAction(Intent.ACTION_HEADSET_PLUG);

            earReceiver = new EarPhonesReceiver();

            // Registration uses the application context, and unregisterAudioManager unregisters
            // through the same context, so both calls must keep using it.
            context.getApplicationContext().registerReceiver(earReceiver, iF);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing noisy receiver with a new one registered on the application context
     * for ACTION_AUDIO_BECOMING_NOISY.
     */
    public static void registerNoisyReceiver(Context context) {

        try {

            if(noisyReceiver != null){

                unregisterNoisy(context);
            }

            IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

            noisyReceiver = new NoisyReceiver();

            context.getApplicationContext().registerReceiver(noisyReceiver, filter);

            Log.d(TAG,"registerNoisyReceiver");

        } catch (Exception e) {

            e.printStackTrace();

        }
    }


    /**
     * Publishes a playback state with a fixed set of allowed actions and the player's played
     * position at speed 1; it does nothing when no session is stored in Constants.
     */
    public static void setMediaPlaybackState(int state) {

        if (Constants.mediaSessionCompat == null)
            return;

        try {

           Log.d(TAG,"mediaSessionCompat setMediaPlaybackState: " + state);

            PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();

            playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_SEEK_TO
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PAUSE);


            /**
             * Make sure that the player is created
             */

            long position = 0;

            try {

                 // The position comes from the player's played duration; if that call throws, the
                 // position stays at 0.
                 position = Constants.player != null ? Constants.player.getPlayedDuration() : Math.abs(Long.MIN_VALUE);

            } catch (Exception e) {
                e.printStackTrace();
            }


            playbackstateBuilder.setState(state, position, 1);


            PlaybackStateCompat playbackstate = playbackstateBuilder.build();

            Constants.mediaSessionCompat.setPlaybackState(playbackstate);

            try {

                // If activating fails, the session is deactivated, its flags are cut to transport
                // controls only and it is activated again, so media-button handling is dropped on
                // that retry.
                Constants.mediaSessionCompat.setActive(true);

            }
            catch (Exception e){

                e.printStackTrace();

                Constants.mediaSessionCompat.setActive(false);

                Constants.mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

                Constants.mediaSessionCompat.setActive(true);

            }

            Log.d(TAG,"mediaSessionCompat is Active: " + Constants.mediaSessionCompat.isActive());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds MediaMetadataCompat from the selected song and posts it to the main thread, then
     * marks the session PLAYING. A missing session or song makes the task throw, which it catches
     * and logs.
     */
    private static void setSongMetadataAfterBitmapLoading(final Context context, final Bitmap bitmap, final Bitmap smallbitmap) {

        try {

            Log.d(TAG,"setSongMetadataAfterBitmapLoading");

            if (bitmap == null) {

                Log.d(TAG,"lock Screen bitmap is null");

            } else {

                Log.d(TAG,"lock Screen bitmap: " + bitmap.getByteCount());
            }

            ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {

                    try{
                        MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

                        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, Constants.selectedSongToPlay.getTitle());
                        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, Constants.selectedSongToPlay.getTitle());
                        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, Constants.selectedSongToPlay.getArtist());
                        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, Constants.selectedSongToPlay.getArtist());
                        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, Constants.selectedSongToPlay.getAlbum());
                        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, Constants.selectedSongToPlay.getNumber());

                        try{

                            // Duration is read from AudioPlayer432 only when Constants.player
                            // exists; a failing read is caught so the remaining fields are still
                            // set.
                            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Constants.player != null ? AudioPlayer432.getDuration() : Math.abs(Long.MIN_VALUE));

                        }
                        catch (Exception e){

                            e.printStackTrace();

                        }

                        // Track count is the playing list size, or 1 when no playing list exists.
                        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS,Constants.playingSongsList != null ?  (long) Constants.playingSongsList.size() : 1);
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, smallbitmap);
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                        metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap);

                        try {
                            // An art URI is added only when stored art exists for the album id;
                            // the album id is appended to Constants.albumArtInAndroid and only the
                            // path part is kept, so id 42 gives that base path ending in /42,
                            // without the scheme.
                            if (StorageHelper.albumArtExistsForId(context,Constants.selectedSongToPlay.getAlbumId())) {

                                Log.d(TAG,"Load Song art uri");

                                metadataBuilder.putString(
                                        MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                                        ContentUris.withAppendedId(
                                                Uri.parse(Constants.albumArtInAndroid),
                                                Constants.selectedSongToPlay.getAlbumId()
                                        ).getPath());

                            }
                        } catch (Exception ignore) {

                        }

                        MediaMetadataCompat metadataCompat = metadataBuilder.build();

                        Constants.mediaSessionCompat.setMetadata(metadataCompat);

                        // Setting the metadata also switches the state to PLAYING through
                        // setMediaPlaybackState.
                        MusicPlayingHelper.setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);

                        Log.d(TAG,"setMetadata mediaSessionCompat");

                    }
                    catch (Exception e){

                        e.printStackTrace();

                    }

                }
            });


        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Tears down the shared session in order: callback cleared so no more transport events arrive,
     * then deactivated, released and the field nulled so setMediaPlaybackState becomes a no-op.
     */
    public static void stopMediaSession(){

        try{
            if(Constants.mediaSessionCompat != null){

                Constants.mediaSessionCompat.setCallback(null);
                Constants.mediaSessionCompat.setActive(false);
                Constants.mediaSessionCompat.release();
                Constants.mediaSessionCompat = null;
            }
        }
        catch (Exception e){

            e.printStackTrace();

        }
    }

    /**
     * Helper Type : UnRegistration Helper
     */
    public static void unregisterAudioManager(Context context) {

        Log.d(TAG,"unregisterAudioManager");

        try {
            if(earReceiver != null){

                context.getApplicationContext().unregisterReceiver(earReceiver);

                 earReceiver = null;

            }

        } catch (Exception ignore) {}

        try {

               //remoteControlClient
               if(remoteControlClient != null){

                   // Unregistering the client uses mAudioManager, so this step has to run before
                   // that field is nulled at the end.
                   mAudioManager.unregisterRemoteControlClient(remoteControlClient);
                   remoteControlClient = null;
               }


        } catch (Exception ignore) {}

             /*
             *  unload audio receivers
             */

        try {

            if(noisyReceiver != null){

                unregisterNoisy(context);
            }


        } catch (Exception ignore) {}

            try{

                // The listener and manager are nulled after abandoning focus, so the next
                // initAudioManager call builds a new manager and listener.
                mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);


                mOnAudioFocusChangeListener = null;

                mAudioManager = null;

            }
            catch(Exception ignore){

            }
        
    }
    
    /**
     * Does nothing when the context or receiver is null. If unregistering throws, the exception is
     * swallowed and noisyReceiver stays set, because it is nulled only after a successful
     * unregister.
     */
    public static void unregisterNoisy(Context context){

        try {
            if(context != null && noisyReceiver != null){

                context.getApplicationContext().unregisterReceiver(noisyReceiver);

                noisyReceiver = null;

                }

        } catch (Exception ignore) {

        }
        
    }


}
