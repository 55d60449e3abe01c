/*
 * Static helpers that tell other app components about player and scan events along two paths. The
 * sendInnerBroadcast and sendAsyncInnerBroadcast overloads build an Intent with
 * Constants.BROADCAST_INTENT_ACTION and send it through LocalBroadcastManager. Each Intent carries
 * an action code under "inner_callback_action" or "inner_async_callback_action", plus at most two
 * typed payload extras, and the named wrappers pick the code and payload. The widget methods and
 * newPlayerUI instead go through IntentManager to the widget helper and, when asked, the music
 * service. Shared state is read from Constants statics and MusicService.player, and the send
 * methods catch and print any exception rather than propagating it.
 */
package managers.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.glidebitmappool.GlideBitmapFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import managers.data.MusicPlayingHelper;
import managers.data.StorageHelper;
import managers.other.IntentManager;

import objects.Constants;
import objects.MediaFolder;
import objects.Song;

public class MusicUiManager {

    private static final String TAG = MusicUiManager.class.getName();

    /**
     * newPlayerUI only acts when the service player is initialized, but the album cover refresh
     * below is requested every time, even with no player.
     */
    public static void continuePlayerUI(Context context) {

        newPlayerUI(context);

        // Album Art
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.ALBUM_COVER.getValue());
    }

    /**
     * Returns null when no song is selected. Otherwise it tries the song's album art through
     * StorageHelper, passing isWidgetClass through, and falls back to a bundled icon. It returns
     * null only if that fallback decode throws.
     */
    public static Bitmap getCurrentSongBitmap(Context context, boolean isWidgetClass) {

        Bitmap bitmap = null;

        try {
            if (Constants.selectedSongToPlay == null)
                return null;
            // Failures while loading the art URI are swallowed here so the fallback below still
            // runs.
            try {
                Uri albumArtURI = Constants.selectedSongToPlay.getAlbumArtUri();
                bitmap = StorageHelper.getBitmap(context, context.getContentResolver(), albumArtURI, isWidgetClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null bitmap, whether the image is missing or the load threw, is replaced with the
            // bundled player icon decoded at 100 by 100.
            if (bitmap != null)
                Log.d(TAG, "Song Art - " + bitmap.getByteCount());
            else
                bitmap = GlideBitmapFactory.decodeResource(context.getResources(), R.drawable.player_icon_small_color, 100, 100);
        } catch (Exception e) {
            // Reached only if the fallback decode or the selected-song check throws; the caller
            // then gets null.
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Removes duplicates from the shared song list, then notifies the UI with no payload.
     */
    public static void songScanUIBroadcast(Context context) {
        Log.i(TAG, "songScanUIBroadcast");
        try {
            // LinkedHashSet keeps the first occurrence of each song, by Song's equals and
            // hashCode, in its original order: [A, B, A, C] becomes [A, B, C]. Constants.songsList
            // is then replaced by a new list, so any holder of the old reference keeps the old
            // contents.
            Set<Song> hashSetResult = new LinkedHashSet<>(Constants.songsList);
            Constants.songsList = new LinkedList<>(hashSetResult);
            // The deduplication above happens even when this check fails; only the broadcast is
            // skipped.
            if (MusicPlayingHelper.checkIfAppOpened(context))
                sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.SONG_SCAN.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no playlist is selected. A null list makes the LinkedHashSet constructor
     * throw, which is caught, so no broadcast is sent in that case.
     */
    public static void playlistSongScanUIBroadcast(Context context, LinkedList<Song> songsAlreadyInPlaylist) {
        Log.i(TAG, "playlistSongScanUIBroadcast");
        try {
            if (Constants.selectedPlayList != null) {

                //Remove Duplicates
                Set<Song> hashSet = new LinkedHashSet<>(songsAlreadyInPlaylist);
                // Only the parameter is rebound, so the caller's own list keeps its duplicates.
                songsAlreadyInPlaylist = new LinkedList<>(hashSet);

                // The broadcast is sent only while the app is open; otherwise the deduplicated
                // list is dropped.
                if (MusicPlayingHelper.checkIfAppOpened(context))
                    sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.PLAYLIST_SCAN.getValue(), songsAlreadyInPlaylist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike playlistSongScanUIBroadcast, this skips both the app-open check and deduplication.
     */
    public static void playlistCreationSongScanUIBroadcast(Context context, LinkedList<Song> songsAlreadyInPlaylist) {

        Log.d(TAG, "playlistCreationSongScanUIBroadcast");

        // Substituting an empty list matters because the array overload copies the list into an
        // ArrayList. A null would throw there and be caught, so nothing would be sent.
        if (songsAlreadyInPlaylist == null)
            songsAlreadyInPlaylist = new LinkedList<>();

        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.PLAYLIST_CREATION_SCAN.getValue(), songsAlreadyInPlaylist);
    }

    /**
     * Both lists get the same null-to-empty substitution, so the receiver always gets two array
     * extras, possibly empty, under separate keys.
     */
    public static void filesSongScanUIBroadcast(Context context, LinkedList<Song> tempLocalSongsList, LinkedList<MediaFolder> tempDirectoryList) {

        Log.d(TAG, "filesSongScanUIBroadcast");

        if (tempLocalSongsList == null)
            tempLocalSongsList = new LinkedList<>();

        if (tempDirectoryList == null)
            tempDirectoryList = new LinkedList<>();

        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.FILES_SCAN.getValue(), tempLocalSongsList, tempDirectoryList);
    }

    /**
     * The index travels as the int extra "inner_async_callback_int".
     */
    public static void selectSongUIBroadcast(Context context, int index) {

        Log.d(TAG, "selectSongUIBroadcast");

        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.SONG_SELECT.getValue(), index);
    }

    public static void radioScanUIBroadcast(Context context) {

        Log.d(TAG, "radioScanUIBroadcast");

        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.RADIO_SCAN.getValue());
    }

    /**
     * The path travels as the string extra "inner_async_callback_string"; the lyrics and
     * art-search methods below use the same key.
     */
    public static void nextSongUIBroadcast(Context context, String path) {

        Log.d(TAG, "nextSongUIBroadcast");

        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.LOAD_NEXT_SONG.getValue(), path);
    }

    /**
     * fromFinish travels as the boolean extra "inner_async_callback_boolean".
     */
    public static void updateSongListPitchUIBroadcast(Context context, boolean fromFinish) {

        Log.d(TAG, "updateSongListPitchUIBroadcast");

        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.SONG_LIST_PITCH.getValue(), fromFinish);
    }

    public static void lyricsScanUIBroadcast(Context context, String lyrics) {

        Log.d(TAG, "lyricsScanUIBroadcast");

        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.LYRICS_LOAD.getValue(), lyrics);
    }

    public static void lyricsUpdateUIBroadcast(Context context, String lyrics) {

        Log.d(TAG, "lyricsUpdateUIBroadcast");

        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.LYRICS_UPDATE.getValue());
    }

    public static void lyricsSearchUIBroadcast(Context context, String lyrics) {

        Log.d(TAG, "lyricsSearchUIBroadcast");

        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.LYRICS_SEARCH.getValue(), lyrics);
    }

    public static void artSearchUIBroadcast(Context context, String path) {

        Log.d(TAG, "artSearchUIBroadcast");

        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.ALBUM_ART_SEARCH.getValue(), path);
    }

    public static void artUpdateUIBroadcast(Context context) {

        Log.d(TAG, "artUpdateUIBroadcast");

        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.ALBUM_ART_UPDATE.getValue());
    }

    /**
     * Sends nothing when the "hide_recent" flag is set or the list is null. The flag is read first
     * and outside any try, so Constants.localDataBase must be initialized before this is called.
     */
    public static void scanRecentUIBroadcast(Context context, LinkedList<Song> recentList) {

        if (!Constants.localDataBase.getBoolean("hide_recent")) {

            if (recentList == null)
                return;

            Log.d(TAG, "scanRecentUIBroadcast");

            sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.RECENT_INSERT.getValue(), recentList);
        }
    }

    /**
     * The raw bytes travel under "inner_async_callback_bytes".
     */
    public static void combinedPlaylistAlbumsUIBroadcast(Context context, byte[] bytes) {

        Log.d(TAG, "combinedPlaylistAlbumsUIBroadcast");

        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.COMBINE_ALBUM_ART.getValue(), bytes);
    }

    /**
     * Acts only when the service player exists and reports itself initialized. The widget helper
     * then gets the play callback followed by the bypass callback. A null selected song throws on
     * the log line, which is caught, so neither widget call is made.
     */
    public static void newPlayerUI(Context context) {

        try {
            if (MusicService.player != null && MusicService.player.isInitialized()) {

                Log.i(TAG, "Play Song in Service - " + Constants.selectedSongToPlay.getTitle());

                IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());

                IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.BYPASS.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This wrapper and those below send only an "inner_callback_action" code with no payload.
     * Receivers tell these apart from async events by that extra key, since both share one action
     * string.
     */
    public static void newPlayerBroadcast(Context context) {

        Log.d(TAG, "newPlayerBroadcast");

        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.NEW_PLAYER.getValue());
    }

    public static void exitBroadcast(Context context) {
        Log.d(TAG, "exitBroadcast");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.EXIT.getValue());
    }

    public static void playBroadcast(Context context) {
        Log.d(TAG, "playBroadcast");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
    }

    public static void pauseBroadcast(Context context) {
        Log.d(TAG, "pauseBroadcast");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());
    }

    public static void bypassBroadcast(Context context) {
        Log.d(TAG, "bypassBroadcast");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.BYPASS.getValue());
    }

    public static void repeatBroadcast(Context context) {
        Log.d(TAG, "repeatBroadcast");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.REPEAT.getValue());
    }

    public static void shuffleBroadcast(Context context) {
        Log.d(TAG, "shuffleBroadcast");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.SHUFFLE.getValue());
    }

    /**
     * The restart request is sent as the RE_SCAN code.
     */
    public static void restartBroadcast(Context context) {
        Log.d(TAG, "restartBroadcast");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RE_SCAN.getValue());
    }

    // Main Actions
    public static void sendInnerBroadcast(Context context, int callbackQuery) {
        try {
            Log.d(TAG, "sendInnerBroadcast - " + callbackQuery);
            // Same action string as the async helpers, so a receiver must check which extra key is
            // present to tell the two kinds apart.
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_callback_action", callbackQuery);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ASync Empty
    public static void sendAsyncInnerBroadcast(Context context, int asyncCallbackQuery) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + asyncCallbackQuery);
            // With no payload extra, the receiver must take any data it needs from elsewhere, such
            // as the shared Constants lists.
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_async_callback_action", asyncCallbackQuery);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ASync Int
    public static void sendAsyncInnerBroadcast(Context context, int asyncCallbackQuery, int intObject) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + asyncCallbackQuery);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_async_callback_action", asyncCallbackQuery);
            // Receivers read the int under this key; the code alone does not say which payload
            // type to expect.
            intent.putExtra("inner_async_callback_int", intObject);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ASync String
    public static void sendAsyncInnerBroadcast(Context context, int asyncCallbackQuery, String stringObject) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + asyncCallbackQuery);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_async_callback_action", asyncCallbackQuery);
            // Each payload type has its own key, so a receiver must read the key that matches the
            // action code.
            intent.putExtra("inner_async_callback_string", stringObject);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ASync boolean
    public static void sendAsyncInnerBroadcast(Context context, int asyncCallbackQuery, boolean booleanObject) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + asyncCallbackQuery);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_async_callback_action", asyncCallbackQuery);
            intent.putExtra("inner_async_callback_boolean", booleanObject);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ASync Bytes
    public static void sendAsyncInnerBroadcast(Context context, int asyncCallbackQuery, byte[] bytesObject) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + asyncCallbackQuery);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_async_callback_action", asyncCallbackQuery);
            // A byte array is attached as is, with no size check.
            intent.putExtra("inner_async_callback_bytes", bytesObject);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ASync Array
    public static void sendAsyncInnerBroadcast(Context context, int asyncCallbackQuery, LinkedList<Song> songList) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + asyncCallbackQuery);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_async_callback_action", asyncCallbackQuery);
            // putParcelableArrayListExtra takes an ArrayList of Parcelable elements, hence the
            // copy from the LinkedList. A null songList throws here and is caught, so nothing is
            // sent.
            intent.putParcelableArrayListExtra("inner_async_callback_array", new ArrayList<>(songList));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ASync Directories
    public static void sendAsyncInnerBroadcast(Context context, int asyncCallbackQuery, LinkedList<Song> songList, LinkedList<MediaFolder> directoryList) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + asyncCallbackQuery);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_async_callback_action", asyncCallbackQuery);
            // Songs and folders go under separate keys, so a receiver reads both arrays for a
            // FILES_SCAN event.
            intent.putParcelableArrayListExtra("inner_async_callback_array", new ArrayList<>(songList));
            intent.putParcelableArrayListExtra("inner_async_callback_second_array", new ArrayList<>(directoryList));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The widget helper is always told; the music service is started with the notification-update
     * play code only when the flag is set.
     */
    public static void playWidgets(Context context, boolean needNotificationUpdate) {

        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());

        if (needNotificationUpdate)
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PLAY_ACTION.getValue());
    }

    /**
     * needNotificationUpdate takes precedence: when both flags are true, only the update is sent.
     * The removal path passes TYPE_CALLBACK.CLOSE_NOTIFICATION, not a notification-update code.
     */
    public static void pauseWidgets(Context context, boolean needNotificationUpdate, boolean needNotificationRemove) {

        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());

        if (needNotificationUpdate)
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PAUSE_ACTION.getValue());
        else if (needNotificationRemove)
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_CALLBACK.CLOSE_NOTIFICATION.getValue());
    }

    /**
     * Follows the same pattern as playWidgets: the widget update is always sent and the
     * notification update is optional.
     */
    public static void bypassWidgets(Context context, boolean needNotificationUpdate) {

        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.BYPASS.getValue());

        if (needNotificationUpdate)
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.BYPASS.getValue());
    }

    public static void shuffleWidgets(Context context, boolean needNotificationUpdate) {

        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.SHUFFLE.getValue());

        if (needNotificationUpdate)
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.SHUFFLE.getValue());
    }

    /**
     * Repeat state follows the same pattern: the widget helper is always told, and the service
     * gets the REPEAT update code only when needNotificationUpdate is true.
     */
    public static void repeatWidgets(Context context, boolean needNotificationUpdate) {

        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.REPEAT.getValue());

        if (needNotificationUpdate)
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.REPEAT.getValue());
    }
}
