/*
 * Static handlers that turn media actions (play, pause, stop, next, previous, shuffle, repeat,
 * pitch bypass, radio start and stop) into changes on shared state held in Constants: the player,
 * the selected song and the song id lists. Other components are then notified through
 * MediaBroadcastManager, MediaActionHelper and IntentManager. Local playback events act on
 * Constants.player directly, while most radio events are passed on as broadcasts or service
 * starts. When nothing is selected or the player is gone, play builds the id lists and starts the
 * first song. Shuffle and repeat settings are also written to the local database.
 */
package managers.data;

import android.content.Context;
import android.util.Log;

import com.pelvinix.music_pitcher.MusicService;

import managers.UI.MediaBroadcastManager;
import managers.audioFx.MediaActionHelper;
import managers.other.IntentManager;

import objects.Constants;

public class MusicEventsManager {

  private static String TAG = MusicEventsManager.class.getCanonicalName();

  /**
   * Toggles the selected song's override432 flag and hands the new value to the player. A live
   * radio object is also told to change pitch. Nothing happens unless both a selected song and a
   * player exist, and any exception is printed and swallowed.
   */
  public static void bypassEvent(Context context, boolean updateNotification) {
    Log.d(TAG, "bypassEvent");

    try {
      if (Constants.selectedSongToPlay != null && Constants.player != null) {
        if (Constants.selectedSongToPlay.isOverride432()) {
          Constants.selectedSongToPlay.setOverride432(false);
        } else {
          Constants.selectedSongToPlay.setOverride432(true);
        }

        // This call must come after the toggle so the player gets the new value; e.g. false
        // becomes true, then setOverridePitch(true, updateNotification) runs.
        Constants.player.setOverridePitch(Constants.selectedSongToPlay.isOverride432(), updateNotification);
        if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
          MediaBroadcastManager.pitchRadio(context);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void bypassRadioEvent(Context context) {
    Log.d(TAG, "bypassRadioEvent");

    MediaBroadcastManager.bypassWidgets(context, true);
  }

  public static void nextEvent(Context context) {
    Log.d(TAG, "nextEvent");

    MediaActionHelper.nextCommand(context, false);
  }

  /**
   * Pauses only when a player exists; with no player the call just logs.
   */
  public static void pauseEvent(Context context, boolean updateNotification, boolean closeNotification) {
    Log.d(TAG, "pauseEvent");

    if (Constants.player != null) {
      Constants.player.pause();
      Log.d(TAG, "pause player");
    }
  }

  public static void pauseRadioEvent(Context context) {
    Log.d(TAG, "pauseRadioEvent");

    MediaBroadcastManager.stopRadio(context);
  }

  private static void playCompletelyNewSongAndPlayer(Context context) {
    playCompletelyNewSongAndPlayer(context, false);
  }

  /**
   * If the songs list is empty or the service is inactive, the service is started. Otherwise an
   * empty currentSongsList is rebuilt from songsList ids. An empty playingSongsList then takes
   * that same list. The first id is played unless a song id is saved, no song is selected and
   * ignoreSavedSong is false.
   */
  private static void playCompletelyNewSongAndPlayer(Context context, boolean ignoreSavedSong) {
    if ((Constants.songsList == null || Constants.songsList.isEmpty()) || !MusicService.isServiceActive) {

      Log.d(TAG, "service is off");
      IntentManager.startMusicService(context, TAG);
    } else if (Constants.currentSongsList == null || Constants.currentSongsList.isEmpty()) {
      /**
       * set ids from songs
       * */
      Constants.currentSongsList = ArrayHelper.getIdsFromSongs(Constants.songsList);
    }
    /**
     * when we have no playing ids list
     * */
    if (Constants.playingSongsList == null || Constants.playingSongsList.isEmpty()) {
      // This is an assignment of the reference, so both fields now point to one list object, and
      // changes to one show in the other.
      Constants.playingSongsList = Constants.currentSongsList;
    }
    /**
     * when we don't have Ids list
     * */
    if (Constants.currentSongsList == null) {
      Log.d(TAG, "currentSongsList is null");
    } else if (Constants.currentSongsList.isEmpty()) {
      Log.d(TAG, "currentSongsList is empty");
    } else if (Constants.currentSongsList != null && !Constants.currentSongsList.isEmpty()) {
      /**
       * a song id is stored in the db but no song is selected - don't do anything,
       * otherwise play the first song of the list
       * */
      if (!ignoreSavedSong && Constants.selectedSongToPlay == null && Constants.localDataBase.getString("song_id") != null &&
          Constants.localDataBase.getString("song_id").length() > 0) {
        Log.d(TAG, "we have song from localDataBase - " + Constants.localDataBase.getString("song_id"));
        // With a saved id and no selection nothing is played here. playEvent passes
        // ignoreSavedSong true so it gets past this return.
        return;
      }
      Log.d(TAG, "we dont have song from localDataBase - play first song possible");
      // Set before playSong so the flag is already true while that call runs.
      Constants.forceUpdateWidget = true;
      MediaActionHelper.playSong(context, ArrayHelper.getSongFromId(Constants.currentSongsList.get(0)));
    }
  }

  /**
   * Acts only when there is no player or it is paused, and the selected song is not active radio.
   * No selection plays the first song. A selection without a player clears it and restarts from
   * the list. An existing player resumes with startPlaying.
   */
  public static void playEvent(Context context, boolean updateNotification) {
    Log.d(TAG, "playEvent");
    try {
      if ((Constants.player == null || Constants.player.isPlayerPaused()) && !MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
        /**
         * no song selected yet - play first song
         * */
        if (Constants.selectedSongToPlay == null) {
          Log.d(TAG, "Play First Song");

          playCompletelyNewSongAndPlayer(context);
        } else if (Constants.player == null && Constants.selectedSongToPlay != null) {
          Log.w(TAG, "play Event and reset song - " + Constants.selectedSongToPlay.getPath());
          // The old selection is dropped so a song is chosen again from currentSongsList. The true
          // argument skips the saved-id early return.
          Constants.selectedSongToPlay = null;
          playCompletelyNewSongAndPlayer(context, true);
        } else if (Constants.player != null) {
          Log.w(TAG, "play Event - " + Constants.selectedSongToPlay.getPath());
          if (Constants.player != null) {
            Constants.player.startPlaying();
            Log.d(TAG, "startPlayingRadio player");
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void playRadioEvent(Context context) {
    Log.d(TAG, "playRadioEvent");

    MediaBroadcastManager.startRadio(context);
  }

  public static void previousEvent(Context context) {
    Log.d(TAG, "previousEvent");
    MediaActionHelper.previousCommand(context);
  }

  public static void repeatEvent(Context context, boolean updateNotification) {
    Log.d(TAG, "repeatEvent");
    // cycles through the repeat modes 0, 1, 2
    if (Constants.isRepeat < 2) {
      Constants.isRepeat++;
    } else {
      Constants.isRepeat = 0;
    }
    // The new mode is stored under the key "repeat"; e.g. from 2 the value wraps to 0 and 0 is
    // stored.
    Constants.localDataBase.putInt("repeat", Constants.isRepeat);
    // The in-app broadcast goes out only when checkIfAppOpened is true, but widgets are updated
    // either way.
    if (MusicPlayingHelper.checkIfAppOpened(context)) {
      MediaBroadcastManager.repeatBroadcast(context);
    }
    MediaBroadcastManager.repeatWidgets(context, updateNotification);
  }

  public static void shuffleEvent(Context context, boolean updateNotification) {
    try {
      Log.d(TAG, "shuffleEvent");
      // The flag is flipped and saved first so it already holds the new value when
      // handleShuffleArray runs.
      Constants.isShuffle = !Constants.isShuffle;
      Constants.localDataBase.putBoolean("shuffle", Constants.isShuffle);
      ArrayHelper.handleShuffleArray(context);
      if (MusicPlayingHelper.checkIfAppOpened(context)) {
        MediaBroadcastManager.shuffleBroadcast(context);
      }
      MediaBroadcastManager.shuffleWidgets(context, updateNotification);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends update requests to the widget helper and the music service, refreshes the play and
   * bypass widgets and the player UI, then calls initMediaSessionMetadata with null.
   */
  public static void startedRadioEvent(Context context) {
    Log.d(TAG, "startedRadioEvent");

    IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue());
    IntentManager.startMusicServiceWithSpecificUpdate(context, Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue(), TAG);
    MediaBroadcastManager.playWidgets(context, true);
    MediaBroadcastManager.bypassWidgets(context, true);
    MediaBroadcastManager.continuePlayerUI(context);
    MusicPlayingHelper.initMediaSessionMetadata(context, null);
  }

  public static void stopEvent(Context context, boolean updateNotification, boolean closeNotification) {
    Log.d(TAG, "stopEvent");

    if (Constants.player != null) {
      Constants.player.pause();
      // Pause runs before stopPlaying, and neither runs when no player exists.
      Constants.player.stopPlaying();
    }
  }

  /**
   * Sends the same two update requests as startedRadioEvent, without the widget, UI or metadata
   * calls.
   */
  public static void stoppedRadioEvent(Context context) {
    Log.d(TAG, "stoppedRadioEvent");

    IntentManager.startWidgetUiHelper(context, Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue());
    IntentManager.startMusicServiceWithSpecificUpdate(context, Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue(), TAG);
  }
}
