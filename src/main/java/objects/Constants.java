package objects;

import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.pelvinix.music_pitcher.AudioPlayer432;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import managers.data.database.LocalDataBase;

/**
 * The app's shared state and constants. Song lists hold song ids (Song.getId()), except songsList
 * and songsMap, which hold the songs themselves. A null list means it has not been built yet.
 */
public class Constants {

    // Shared handles
    public static LocalDataBase localDataBase;
    public static MediaSessionCompat mediaSessionCompat;
    public static AudioPlayer432 player;

    // Playback state
    public static Song selectedSongToPlay;
    public static boolean isShuffle = false;
    /**
     * 0 is off, 1 repeats the current song, 2 repeats the whole list.
     */
    public static int isRepeat = 0;
    /**
     * Holds the int value, so compare it with getValue(), not with the enum itself.
     */
    public static int whichPitch = SWITCH_PITCH.NONE.getValue();
    /**
     * Pitch shifts in semitones, as BASS_ATTRIB_TEMPO_PITCH takes them, from the usual A = 440 Hz
     * to A = 432 Hz (12 * log2(432 / 440)) and to 528 Hz (12 * log2(528 / 440)).
     */
    public static float pitch432Change = -0.3176665f;
    public static float pitch528Change = 3.1564129f;
    public static boolean onlyPreparePlayer = false;
    public static boolean autoPlay = false;
    public static boolean forcePlayAfterLoad = false;
    public static boolean playAfterAlbumSelect = false;
    public static boolean playAfterArtistSelect = false;
    public static boolean playAfterGenreSelect = false;
    public static boolean isEarphonesPlugged = false;
    public static String radioSongBeingPlayedTitle;

    // Songs, queues and playlists
    public static LinkedList<Song> songsList;
    /**
     * LinkedHashMap keeps the songs in insert order when iterated.
     */
    public static LinkedHashMap<String, Song> songsMap;
    public static LinkedList<String> currentSongsList;
    public static LinkedList<String> playingSongsList;
    public static LinkedList<String> selectedSongsList;
    public static LinkedList<String> queueList;
    public static LinkedList<String> songsShuffle;
    /**
     * Unlike the lists above, these start empty rather than null, so they can be used before any
     * scan.
     */
    public static LinkedList<String> recentSongsList = new LinkedList<>();
    public static LinkedList<PlayList> playLists = new LinkedList<>();

    // Navigation and selection
    public static int whichFragment = TYPE_FRAGMENT.ALL_SONGS.getValue();
    /**
     * -1 means no album is selected.
     */
    public static long currentlySelectedAlbum = -1;
    public static long currentlySelectedAlbumInArtist = -1;
    public static String currentlySelectedArtist;
    public static String currentlySelectedGenre;
    public static PlayList currentlySelectedPlayList;
    public static PlayList selectedPlayList;
    public static File currentFolder;
    public static boolean isInSD = false;
    public static boolean disableGestures = false;
    public static boolean isKeepScreen = false;
    public static boolean isActivityRunning = false;
    public static boolean forceUpdateWidget = false;
    public static boolean isInScreenShotMode = false;

    // Scanning
    public static boolean isScanning = false;
    public static boolean isScanningExtras = false;
    public static boolean searchingAlbums = false;
    public static boolean isFirstScan = false;

    // Tags and fixed strings
    public static final String albumTag = "album";
    public static final String artistTag = "artist";
    public static final String genreTag = "genre";
    public static final String artistAlbumTag = "artist_album";
    /**
     * MediaStore.UNKNOWN_STRING is what the media store writes for a missing tag, so an untagged
     * song compares equal to these defaults.
     */
    public static final String songTitleDefaultValue = MediaStore.UNKNOWN_STRING;
    public static final String songArtistDefaultValue = MediaStore.UNKNOWN_STRING;
    public static final String songAlbumDefaultValue = MediaStore.UNKNOWN_STRING;
    /**
     * Marks a path as a radio search query rather than a file or a stream url.
     */
    public static final String liveQueryPrefix = "live_query://";
    /**
     * Broadcasts are matched on this exact string, so senders and receivers must both use this
     * constant.
     */
    public static final String BROADCAST_INTENT_ACTION = "com.pelvinix.music_pitcher.INNER_BROADCAST";
    public static final String KEY_RECYCLER_STATE = "recycler_state";
    /**
     * The art of one album is this URI with the album id appended.
     */
    public static final String albumArtInAndroid = "content://media/external/audio/albumart";

    // Colours; 0 means not chosen, and the bottom and widget colours then fall back
    public static int primaryColor = 0xFF3F51B5;
    public static int primaryBottomColor = 0;
    public static int primaryWidgetColor = 0;

    // Licensing and limits
    public static boolean proActivated = false;
    public static boolean subscriptionActivated = false;
    public static int stationsMax = 100;
    public static int trialStationsMax = 10;

    // Storage paths
    public static File mainPath = Environment.getExternalStorageDirectory();
    public static File mostParentPath = Environment.getExternalStorageDirectory();
    /**
     * Has no default and stays null until it is set.
     */
    public static File mostParentSDPath;
    /**
     * Built once when the class loads, so later changes to mainPath do not move it. m3uFolderFile
     * stays tied to this starting folder as well.
     */
    public static File mainFolderFile = new File(Environment.getExternalStorageDirectory(), "music_pitcher");
    public static File m3uFolderFile = new File(mainFolderFile, "m3u");

    // MediaStore queries
    public static String[] mediaWithPathExtensionsProjection = {
            MediaStore.Audio.AudioColumns._ID,
            MediaStore.Audio.AudioColumns.DATA,
            MediaStore.Audio.AudioColumns.SIZE,
            MediaStore.Audio.AudioColumns.TITLE,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.Audio.AudioColumns.TRACK,
            MediaStore.Audio.AudioColumns.BOOKMARK
    };
    /**
     * Must stay declared before mediaExtensionsMimeSelection: static fields initialize in order,
     * and the selection reads this array's length.
     */
    public static String[] mediaExtensionsMimeArgs = {
            "audio/mpeg", "audio/mp4", "audio/aac", "audio/flac", "audio/x-flac", "audio/ogg",
            "application/ogg", "audio/opus", "audio/wav", "audio/x-wav", "audio/x-aiff", "audio/x-ms-wma"
    };
    /**
     * One ? per mime type, e.g. 12 types give "mime_type IN (?,?,…,?)" with 12 marks. Pass
     * mediaExtensionsMimeArgs as the selection args so the counts match.
     */
    public static String mediaExtensionsMimeSelection = MediaStore.Files.FileColumns.MIME_TYPE
            + " IN (" + TextUtils.join(",", Collections.nCopies(mediaExtensionsMimeArgs.length, "?")) + ")";
    /**
     * Slot 0 holds the LIKE pattern of the folder last queried.
     */
    public static String[] mediaWithPathExtensionsArgs = new String[1];
    /**
     * Each entry includes the leading dot and is lower case.
     */
    public static String[] mediaExtensions = {
            ".mp3", ".m4a", ".aac", ".flac", ".ogg", ".oga", ".opus", ".wav", ".wma", ".aiff", ".amr"
    };
    public static String[] imageExtensions = {".jpg", ".jpe", ".png", ".gif", ".bmp"};

    // UI
    public static final int NUM_PAGES = 7;

    /**
     * Commands sent to the service, the widget and the activity. PLAY_STATE values lie below them
     * and TYPE_NOTIFICATION_UPDATE_CALLBACK values above, since the service tells them apart by
     * value alone.
     */
    public enum TYPE_CALLBACK {
        /**
         * Values run from 100 to 146 without gaps. A new command fits at 147, still below the 200
         * of TYPE_NOTIFICATION_UPDATE_CALLBACK.
         */
        MAIN_ACTION(100), PLAY_ACTION(101), PAUSE_ACTION(102), NEXT_ACTION(103), PREV_ACTION(104),
        SHUFFLE(105), REPEAT(106), BYPASS(107), EXIT(108), CLOSE_NOTIFICATION(109),
        UPDATE_ACTION(110), HANDLE_PLAYER(111), START_FOREGROUND(112), NEW_PLAYER(113),
        ALBUM_COVER(114), TITLE(115), EXTRAS(116), TRACK_STARTED(117), TRACK_PAUSED(118),
        TRACK_END(119), TRACK_PITCH(120), RADIO_START(121), RADIO_STARTED(122), RADIO_STOP(123),
        RADIO_STOPPED(124), RADIO_PITCH(125), RADIO_VOTED(126), RADIO_DATA(127),
        RADIO_DATA_CHANGED(128), RADIO_SEARCH(129), RADIO_SELECTED(130), RADIO_TOP(131),
        RADIO_FAV_LOADED(132), RADIO_FAV_CHANGE(133), RADIO_REC_LOADED(134), RADIO_REC_CHANGE(135),
        RE_SCAN(136), LOADED_FILES(137), SHOW_META(138), ADD_REMOVE_QUEUE(139),
        CHANGE_VISUALISER(140), LOCKSCREEN_SHOW(141), LOCKSCREEN_HIDE(142),
        RESTART_AUDIO_MANAGER(143), CAST_DEVICE_SELECTED(144), CAST_DEVICE_CONNECT(145),
        CAST_DEVICE_DISCONNECT(146);

        private final int value;

        TYPE_CALLBACK(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Tells the service to redraw its notification after the app already acted.
     */
    public enum TYPE_NOTIFICATION_UPDATE_CALLBACK {
        /**
         * Values run from 200 to 205.
         */
        PLAY_ACTION(200), PAUSE_ACTION(201), SHUFFLE(202), REPEAT(203), BYPASS(204), LOAD(205);

        private final int value;

        TYPE_NOTIFICATION_UPDATE_CALLBACK(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Pages of the main pager (0 to 6) and the inner lists opened from them.
     */
    public enum TYPE_FRAGMENT {
        /**
         * Each inner list is its page value times ten, e.g. ALBUMS 1 gives ALBUMS_INNER 10, so no
         * inner value collides with pages 0 to 6.
         */
        ALL_SONGS(0), ALBUMS(1), ARTISTS(2), GENRES(3), PLAYLISTS(4), FOLDERS(5), RADIO(6),
        ALBUMS_INNER(10), ARTISTS_INNER(20), GENRES_INNER(30), PLAYLISTS_INNER(40);

        private final int value;

        TYPE_FRAGMENT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Background tasks run by AsyncManager and the results it broadcasts.
     */
    public enum ASYNC_TYPE {
        /**
         * Values run from 300 to 322, clear of the callback ranges 100 to 146 and 200 to 205.
         */
        SONG_SCAN(300), FILES_SCAN(301), RADIO_SCAN(302), SONG_SELECT(303), LYRICS_LOAD(304),
        LYRICS_SEARCH(305), LYRICS_UPDATE(306), LOAD_NEXT_SONG(307), RECENT_INSERT(308),
        RADIO_FAV_INSERT(309), RADIO_RECENT_INSERT(310), ALBUM_ART_SEARCH(311),
        ALBUM_ART_UPDATE(312), ARTIST_ALBUM_ART_SEARCH(313), ARTIST_ALBUM_ART_UPDATE(314),
        SONG_LIST_PITCH(315), SONG_LIST_SHUFFLE(316), COMBINE_ALBUM_ART(317),
        SONGS_EXTRA_SCAN(318), START_PLAYING_RADIO(319), PLAYLIST_SCAN(320),
        PLAYLIST_CREATION_SCAN(321), SONG_LOCK_SCREEN(322);

        private final int value;

        ASYNC_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Media session states. They form one range from PLAY to STOPPED.
     */
    public enum PLAY_STATE {
        /**
         * PLAY 10 has the same value as TYPE_FRAGMENT.ALBUMS_INNER, so the two must not share one
         * int channel.
         */
        PLAY(10), PAUSE(11), NEXT(12), PREVIOUS(13), STOPPED(14);

        private final int value;

        PLAY_STATE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Ids of the fixed playlists. They are negative so they never meet a media store or database
     * id, nor -1, which means not found.
     */
    public enum PLAYLIST_IDS {
        /**
         * The next free id going down is -6.
         */
        CREATE(-2), FAVORITES(-3), RECENTS(-4), PLAY_NEXT(-5);

        private final int value;

        PLAYLIST_IDS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Pitch mode kept in whichPitch: NONE and LOVE play at 528 Hz, PURE at 432 Hz.
     */
    public enum SWITCH_PITCH {
        /**
         * whichPitch holds one of these values, 0 to 2.
         */
        NONE(0), LOVE(1), PURE(2);

        private final int value;

        SWITCH_PITCH(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The older name of SWITCH_PITCH, with the same values.
     */
    public enum WHICH_PITCH {
        /**
         * Built from the SWITCH_PITCH values, so the two stay equal if those change. It has no
         * entry for PURE.
         */
        NONE(SWITCH_PITCH.NONE.getValue()), LOVE(SWITCH_PITCH.LOVE.getValue());

        private final int value;

        WHICH_PITCH(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
