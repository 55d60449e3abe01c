package managers.UI;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import managers.audioFx.MediaActionHelper;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.other.IntentManager;

import objects.Constants;
import objects.MediaFolder;

/**
 * Static helpers that publish player and scan events: in-process broadcasts to the UI, and intents
 * to widgets and the music service. Every broadcast uses the same intent action,
 * Constants.BROADCAST_INTENT_ACTION, so receivers tell events apart only by which extra key is
 * present and its value.
 */
public class MediaBroadcastManager {

    private static final String TAG = MediaBroadcastManager.class.getName();

    public static void artSearchUIBroadcast(Context context, String albumArtUrl) {
        Log.d(TAG, "artSearchUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.ALBUM_ART_SEARCH.getValue(), albumArtUrl);
    }

    public static void artUpdateUIBroadcast(Context context, String externalPath) {
        Log.d(TAG, "artUpdateUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.ALBUM_ART_UPDATE.getValue(), externalPath);
    }

    /**
     * Method to send broadcast to artist UI about album art search result
     *
     * @param context context
     * @param refresh boolean value passed to the UI
     */
    public static void artistArtSearchUIBroadcast(Context context, boolean refresh) {
        Log.d(TAG, "artistArtSearchUIBroadcast");
        // The flag travels as "inner_async_callback_boolean"; the receiver decides what to do
        // based on this value.
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.ARTIST_ALBUM_ART_SEARCH.getValue(), refresh);
    }

    /**
     * Method to send broadcast to artist UI about album art update result
     *
     * @param context      context
     * @param externalPath path to new album art
     */
    public static void artistArtUpdateUIBroadcast(Context context, String externalPath) {
        Log.d(TAG, "artistArtUpdateUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.ARTIST_ALBUM_ART_UPDATE.getValue(), externalPath);
    }

    public static void bypassBroadcast(Context context) {
        Log.d(TAG, "bypassBroadcast");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.BYPASS.getValue());
    }

    /**
     * Method to send intent to service, that we press to bypass in widget
     *
     * @param context            {@link Context}
     * @param updateNotification should the notification be updated
     */
    public static void bypassWidgets(Context context, boolean updateNotification) {
        Log.d(TAG, "bypassWidgets");
        // The widgets always get BYPASS. The music service is started only when the notification
        // must also reflect the change.
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.BYPASS.getValue());
        if (updateNotification) {
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.BYPASS.getValue());
        }
    }

    public static void combinedPlaylistAlbumsUIBroadcast(Context context, byte[] data) {
        Log.d(TAG, "combinedPlaylistAlbumsUIBroadcast");
        // The raw bytes travel as "inner_async_callback_bytes". Intent extras are bounded by the
        // binder transaction limit only when they cross processes, and local broadcasts stay
        // in-process.
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.COMBINE_ALBUM_ART.getValue(), data);
    }

    /**
     * Method to update widgets with the current track and its album cover
     *
     * @param context {@link Context}
     */
    public static void continuePlayerUI(Context context) {
        // The order matters here. newPlayerUI sends PLAY_ACTION and then BYPASS to the widgets,
        // and only afterwards is ALBUM_COVER requested. If no player exists, only ALBUM_COVER is
        // sent.
        newPlayerUI(context);
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.ALBUM_COVER.getValue());
    }

    public static void endedTrack(Context context) {
        Log.d(TAG, "endedTrack");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.TRACK_END.getValue());
    }

    public static void exitBroadcast(Context context) {
        Log.d(TAG, "exitBroadcast");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.EXIT.getValue());
    }

    /**
     * Method to send broadcast to UI about scan result
     *
     * @param context context
     */
    public static void filesSongScanUIBroadcast(Context context, LinkedList<String> tempLocalSongsList,
                                                LinkedList<MediaFolder> tempDirectoryList) {
        Log.d(TAG, "filesSongScanUIBroadcast");
        // Null lists are replaced with empty ones so the list overload of sendAsyncInnerBroadcast
        // can copy them without throwing. The UI then receives an empty result instead of no
        // broadcast at all.
        if (tempLocalSongsList == null) {
            tempLocalSongsList = new LinkedList<>();
        }
        if (tempDirectoryList == null) {
            tempDirectoryList = new LinkedList<>();
        }
        // This call uses the overload that takes the songs list and the directories list, which
        // adds two array extras.
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.FILES_SCAN.getValue(), tempLocalSongsList, tempDirectoryList);
    }

    public static void finisSongsExtrasUIBroadcast(Context context, boolean refresh) {
        Log.d(TAG, "finisSongsExtrasUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.SONGS_EXTRA_SCAN.getValue(), refresh);
    }

    public static void lyricsScanUIBroadcast(Context context, String lyricsText) {
        Log.d(TAG, "lyricsScanUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.LYRICS_LOAD.getValue(), lyricsText);
    }

    public static void lyricsSearchUIBroadcast(Context context, String lyricsText) {
        Log.d(TAG, "lyricsSearchUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.LYRICS_SEARCH.getValue(), lyricsText);
    }

    public static void lyricsUpdateUIBroadcast(Context context, String lyricsText) {
        Log.d(TAG, "lyricsUpdateUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.LYRICS_UPDATE.getValue(), lyricsText);
    }

    public static void newPlayerBroadcast(Context context) {
        Log.d(TAG, "newPlayerBroadcast");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.NEW_PLAYER.getValue());
    }

    /**
     * Method to update widgets with the new song
     *
     * @param context {@link Context}
     */
    public static void newPlayerUI(Context context) {
        try {
            // Widgets are only touched when a player exists. The try block also covers the title
            // lookup on selectedSongToPlay; any exception is printed and the widget intents that
            // were not yet sent are skipped.
            if (Constants.player != null) {
                Log.i(TAG, "Play Song in Service - " + Constants.selectedSongToPlay.getTitle());
                IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
                IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.BYPASS.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void nextSongUIBroadcast(Context context, String nextSongId) {
        Log.d(TAG, "nextSongUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.LOAD_NEXT_SONG.getValue(), nextSongId);
    }

    public static void pauseBroadcast(Context context) {
        Log.d(TAG, "pauseBroadcast");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());
    }

    public static void pauseTrack(Context context) {
        Log.d(TAG, "pauseTrack");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.TRACK_PAUSED.getValue());
    }

    /**
     * Method to send intent to service, that we press to pause in widget
     *
     * @param context            {@link Context}
     * @param updateNotification should the notification be updated
     * @param closeNotification  should the notification be closed
     */
    public static void pauseWidgets(Context context, boolean updateNotification, boolean closeNotification) {
        Log.d(TAG, "pauseWidgets");

        // The widgets are told first, and then, depending on the flags, the service is asked to
        // change the notification.
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());
        // The branches are exclusive. When updateNotification is true, closeNotification is
        // ignored, so the notification is never both updated and closed by one call.
        if (updateNotification) {
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PAUSE_ACTION.getValue());
        } else if (closeNotification) {
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_CALLBACK.CLOSE_NOTIFICATION.getValue());
        }
    }

    public static void pitchRadio(Context context) {
        Log.d(TAG, "pitchRadio");
        // The radio event is recorded before the UI is told about the pitch change.
        MusicEventsManager.bypassRadioEvent(context);
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_PITCH.getValue());
    }

    public static void pitchTrack(Context context) {
        Log.d(TAG, "pitchTrack");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.TRACK_PITCH.getValue());
    }

    public static void playBroadcast(Context context) {
        Log.d(TAG, "playBroadcast");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
    }

    /**
     * Method to send intent to service, that we press to play in widget
     *
     * @param context            {@link Context}
     * @param updateNotification should the notification be updated
     */
    public static void playWidgets(Context context, boolean updateNotification) {
        Log.d(TAG, "playWidgets");
        // The widgets always get PLAY_ACTION. The service is asked to refresh the notification
        // only if updateNotification is true.
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
        if (updateNotification) {
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PLAY_ACTION.getValue());
        }
    }

    public static void radioFavouritesUIBroadcast(Context context) {
        Log.d(TAG, "radioFavouritesUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.RADIO_FAV_INSERT.getValue());
    }

    public static void radioRecentsUIBroadcast(Context context) {
        Log.d(TAG, "radioRecentsUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.RADIO_RECENT_INSERT.getValue());
    }

    public static void radioScanUIBroadcast(Context context) {
        Log.d(TAG, "radioScanUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.RADIO_SCAN.getValue());
    }

    public static void repeatBroadcast(Context context) {
        Log.d(TAG, "repeatBroadcast");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.REPEAT.getValue());
    }

    /**
     * Method to send intent to service, that we press to enable repeat in widget
     *
     * @param context            {@link Context}
     * @param updateNotification should the notification be updated
     */
    public static void repeatWidgets(Context context, boolean updateNotification) {
        Log.d(TAG, "repeatWidgets");
        // The widgets always get REPEAT, and the notification is refreshed only on request.
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.REPEAT.getValue());
        if (updateNotification) {
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.REPEAT.getValue());
        }
    }

    /**
     * Method to send broadcast that a re-scan is needed
     *
     * @param context {@link Context}
     */
    public static void restartBroadcast(Context context) {
        Log.d(TAG, "restartBroadcast");
        // RE_SCAN asks listeners to rebuild their data, and it carries no payload.
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RE_SCAN.getValue());
    }

    public static void selectSongUIBroadcast(Context context, int index) {
        Log.d(TAG, "selectSongUIBroadcast");
        // The index travels as the int extra "inner_async_callback_int".
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.SONG_SELECT.getValue(), index);
    }

    /**
     * Method to send async local broadcast
     *
     * @param context Context
     * @param action  ASYNC_TYPE
     */
    public static void sendAsyncInnerBroadcast(Context context, int action) {
        // Any exception is only printed, never rethrown, so a caller cannot tell whether the
        // broadcast went out. The same holds for every send method below.
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + action);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            // Async events use the key "callback_async_callback_action", while sendInnerBroadcast
            // uses "inner_callback_action". A receiver checks which key is present to decide
            // whether the value is an ASYNC_TYPE or a TYPE_CALLBACK code.
            intent.putExtra("callback_async_callback_action", action);
            // LocalBroadcastManager delivers only inside this app's process, so other apps never
            // see these intents.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to send async local broadcast with an int value
     *
     * @param context Context
     * @param action  ASYNC_TYPE
     */
    public static void sendAsyncInnerBroadcast(Context context, int action, int intObject) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + action);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("callback_async_callback_action", action);
            intent.putExtra("inner_async_callback_int", intObject);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to send async local broadcast with a String value
     *
     * @param context Context
     * @param action  ASYNC_TYPE
     */
    public static void sendAsyncInnerBroadcast(Context context, int action, String stringObject) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + action);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("callback_async_callback_action", action);
            intent.putExtra("inner_async_callback_string", stringObject);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to send async local broadcast with songs and directories lists
     *
     * @param context Context
     * @param action  ASYNC_TYPE
     */
    public static void sendAsyncInnerBroadcast(Context context, int action, List<String> songs, LinkedList<MediaFolder> directories) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + action);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("callback_async_callback_action", action);
            // putStringArrayListExtra and putParcelableArrayListExtra only accept ArrayList, so
            // the lists are copied here. MediaFolder therefore has to be Parcelable. A null list
            // would make the ArrayList constructor throw; the catch would swallow that and no
            // broadcast would be sent.
            intent.putStringArrayListExtra("inner_async_callback_array", new ArrayList<>(songs));
            intent.putParcelableArrayListExtra("inner_async_callback_second_array", new ArrayList<>(directories));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to send async local broadcast with a boolean value
     *
     * @param context       Context
     * @param action        ASYNC_TYPE
     * @param booleanObject boolean value to send
     */
    public static void sendAsyncInnerBroadcast(Context context, int action, boolean booleanObject) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + action);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("callback_async_callback_action", action);
            intent.putExtra("inner_async_callback_boolean", booleanObject);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to send async local broadcast with a byte array
     *
     * @param context Context
     * @param action  ASYNC_TYPE
     */
    public static void sendAsyncInnerBroadcast(Context context, int action, byte[] data) {
        try {
            Log.d(TAG, "sendAsyncInnerBroadcast - " + action);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("callback_async_callback_action", action);
            intent.putExtra("inner_async_callback_bytes", data);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to send local broadcast
     *
     * @param context Context
     * @param action  TYPE_CALLBACK
     */
    public static void sendInnerBroadcast(Context context, int action) {
        try {
            Log.d(TAG, "sendInnerBroadcast - " + action);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_callback_action", action);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to send local broadcast with int values
     *
     * @param context    Context
     * @param action     TYPE_CALLBACK
     * @param intsExtra  int values to send
     */
    public static void sendInnerBroadcast(Context context, int action, int[] intsExtra) {
        try {
            Log.d(TAG, "sendInnerBroadcast (with ints) - " + action);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_callback_action", action);
            // The int array is carried as "extra_ints" alongside the TYPE_CALLBACK code.
            intent.putExtra("extra_ints", intsExtra);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to send local broadcast with String values
     *
     * @param context  Context
     * @param action   TYPE_CALLBACK
     * @param strExtra array with String data
     */
    public static void sendInnerBroadcast(Context context, int action, String[] strExtra) {
        try {
            Log.d(TAG, "sendInnerBroadcast (with str) - " + action);
            Intent intent = new Intent(Constants.BROADCAST_INTENT_ACTION);
            intent.putExtra("inner_callback_action", action);
            // The string array is carried as "extra_strings" alongside the TYPE_CALLBACK code.
            intent.putExtra("extra_strings", strExtra);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shuffleBroadcast(Context context) {
        Log.d(TAG, "shuffleBroadcast");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.SHUFFLE.getValue());
    }

    /**
     * Method to send intent to service, that we press to shuffle in widget
     *
     * @param context            {@link Context}
     * @param updateNotification should the notification be updated
     */
    public static void shuffleWidgets(Context context, boolean updateNotification) {
        Log.d(TAG, "shuffleWidgets");
        // The widgets always get SHUFFLE, and the notification is refreshed only on request.
        IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.SHUFFLE.getValue());
        if (updateNotification) {
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.SHUFFLE.getValue());
        }
    }

    public static void songScanUIBroadcast(Context context) {
        Log.i(TAG, "songScanUIBroadcast");
        try {
            // The scan result is broadcast only while the app is open; when it is closed the event
            // is dropped. Exceptions from the open-app check are printed and ignored.
            if (MusicPlayingHelper.checkIfAppOpened(context)) {
                sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.SONG_SCAN.getValue());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Method to start radio, by broadcast if the app is open or directly otherwise
     *
     * @param context Context
     */
    public static void startRadio(Context context) {
        Log.d(TAG, "startRadio");
        // When the app is open, the UI starts the radio in response to the RADIO_START broadcast.
        // When it is not, playback starts directly, but only if the selected item is a live radio
        // object. Otherwise nothing happens.
        if (MusicPlayingHelper.checkIfAppOpened(context)) {
            Log.d(TAG, "activity active");
            sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_START.getValue());
        } else {
            if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                Log.d(TAG, "activity not active");
                MediaActionHelper.playSong(context, Constants.selectedSongToPlay);
            }
        }
    }

    public static void startRadioBroadcast(Context context) {
        Log.d(TAG, "startRadioBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.START_PLAYING_RADIO.getValue());
    }

    public static void startTrack(Context context) {
        Log.d(TAG, "startTrack");
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.TRACK_STARTED.getValue());
    }

    public static void startedRadio(Context context) {
        Log.d(TAG, "startedRadio");
        // The radio-started event is recorded first, and then RADIO_STARTED is broadcast to the
        // UI.
        MusicEventsManager.startedRadioEvent(context);
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_STARTED.getValue());
    }

    /**
     * Method to stop radio streaming
     *
     * @param context {@link Context}
     */
    public static void stopRadio(Context context) {
        Log.d(TAG, "stopRadio");
        // This stops streaming directly through MediaActionHelper rather than by broadcast, so it
        // works whether or not the UI is listening.
        MediaActionHelper.stopStreaming(context, true);
    }

    public static void stoppedRadio(Context context) {
        Log.d(TAG, "stoppedRadio");
        // The radio-stopped event is recorded first, and then RADIO_STOPPED is broadcast to the
        // UI.
        MusicEventsManager.stoppedRadioEvent(context);
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_STOPPED.getValue());
    }

    public static void updateSongListPitchUIBroadcast(Context context, boolean booleanObject) {
        Log.d(TAG, "updateSongListPitchUIBroadcast");
        sendAsyncInnerBroadcast(context, Constants.ASYNC_TYPE.SONG_LIST_PITCH.getValue(), booleanObject);
    }

    public static void votedRadio(Context context, String streamingPlaylistId, int position) {
        Log.d(TAG, "votedRadio");
        // The receiver reads "extra_strings" by position: index 0 is the streaming playlist id and
        // index 1 is the position, stored as decimal text. For example, position 3 is sent as "3".
        sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RADIO_VOTED.getValue(), new String[] {streamingPlaylistId, String.valueOf(position)});
    }

}
