/*
 * Handles every broadcast sent to the home-screen music widget and turns its button clicks into
 * playback actions. Each call first re-registers the widget's click listeners and creates the
 * shared LocalDataBase if it is missing. Then it reads the int extra "music_service_action" and
 * sends it on to MusicEventsManager, MusicService or the app's launcher activity. All playback
 * state is read from and written to static fields of Constants, such as songsList,
 * currentSongsList, selectedSongToPlay and player, so this receiver holds no state between
 * broadcasts. Widget deletions are handled separately and passed to onDeleted.
 */
package managers.UI;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvinix.music_pitcher.MusicService;

import java.util.List;

import managers.data.ArrayHelper;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.data.database.LocalDataBase;
import managers.other.IntentManager;

import objects.Constants;

public class MusicManagerWidget extends AppWidgetProvider {

	/**
	 * Log tag, also passed to MusicPlayingHelper.isRadioActive for its own logging.
	 */
	private static String TAG = "managers.UI.MusicManagerWidget";

	/**
	 * Launches the Main activity by explicit component in this package, shaped like a launcher
	 * tap; FLAG_ACTIVITY_NEW_TASK is needed because the context of a broadcast receiver is not an
	 * Activity.
	 */
	private void startMainActivity(Context ctx){
		Intent launchIntent = new Intent("android.intent.action.MAIN");
		launchIntent.addCategory("android.intent.category.LAUNCHER");
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.setComponent(new ComponentName(ctx.getPackageName(), "com.pelvinix.music_pitcher.Main"));
		ctx.startActivity(launchIntent);
	}

	/**
	 * Asks for up to Integer.MAX_VALUE running tasks and moves each one whose base activity name
	 * contains the package string to the front, together with home; if none match, nothing
	 * happens.
	 */
	protected void moveToFront(Context C){
		ActivityManager am = (ActivityManager) C.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);
		for (int i = 0; i < taskList.size(); i++) {
			if (taskList.get(i).baseActivity.toShortString().contains("com.pelvinix.music_pitcher")) {
				am.moveTaskToFront(taskList.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        // Runs on every broadcast, including deletions, so the widget's click listeners are set
        // again even after the process was restarted.
        IntentManager.setWidgetListeners(context);

		// Creates the database with the application context so it outlives this receiver call; the
		// play branch below reads the shuffle and repeat settings from it.
		if(Constants.localDataBase == null){
			Constants.localDataBase	= new LocalDataBase(context.getApplicationContext());
		}

        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            Log.d(TAG, "Widget DELETED");
            // A deletion broadcast carries a single widget id; the INVALID_APPWIDGET_ID default
            // skips onDeleted when the extra is absent.
            int mAppWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[]{mAppWidgetId});
            }
        } else {

            // Widget Clicks
            if (intent != null && intent.hasExtra("music_service_action")) {
                final int intentAction = intent.getIntExtra("music_service_action", -1);
                Log.d(TAG, "intentAction - " + intentAction);

                // Play Action
                if (intentAction == Constants.TYPE_CALLBACK.PLAY_ACTION.getValue()) {

                    // Widget Play Button was Clicked
                    try {

                        // Service was completely closed
                        if (Constants.songsList == null) {
                            Log.d(TAG, "Widget Play - Service was completely closed");
                            if (!MusicService.isServiceActive) {
                                IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PLAY_ACTION.getValue());
                            }
                        } else {
                            // Populate CurrentSongsList with songsList
                            if (Constants.currentSongsList == null || Constants.currentSongsList.isEmpty()) {
                                Log.d(TAG, "Widget Play - currentSongsList was empty");
                                Constants.currentSongsList = ArrayHelper.getIdsFromSongs(Constants.songsList);
                            }

                            // Play Songs List
                            if (Constants.currentSongsList.size() > 0) {
                                Log.d(TAG, "Widget Play - Normal Play");
                                // Shuffle and repeat are reloaded from the database before any
                                // play decision, so the saved settings win over whatever the
                                // static fields held.
                                Constants.isShuffle = Constants.localDataBase.getBoolean("shuffle");
                                Constants.isRepeat = Constants.localDataBase.getInt("repeat");

                                if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && !MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                                    MusicEventsManager.pauseRadioEvent(context);
                                } else if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                                    MusicEventsManager.playRadioEvent(context);
                                } else if (Constants.player != null && Constants.player.isPlayerPlaying()) {
                                    MusicEventsManager.pauseEvent(context, true, false);
                                } else if (Constants.selectedSongToPlay == null) {
                                    Constants.forcePlayAfterLoad = true;
                                    Constants.playingSongsList = Constants.currentSongsList;
                                    ArrayHelper.handleShuffleArray(context);
                                    MusicEventsManager.playEvent(context, true);
                                } else {
                                    MusicEventsManager.playEvent(context, true);
                                }
                            } else if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) || !Constants.currentSongsList.isEmpty()) {
                                // Radio Playing
                                if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && !MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                                    MusicEventsManager.pauseRadioEvent(context);
                                } else if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                                    // A paused radio in this branch is resumed through
                                    // MediaBroadcastManager.startedRadio, not through
                                    // playRadioEvent as above.
                                    MediaBroadcastManager.startedRadio(context);
                                }
                            } else {

                                // currentSongsList is still empty
                                if (Constants.currentSongsList.isEmpty()) {
                                    Log.d(TAG, "Widget Play - currentSongsList still empty");
                                    // With no songs and no radio there is nothing to play, so the
                                    // app's task is brought to the front instead.
                                    moveToFront(context);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // Player Options Buttons Clicked
                    if (intentAction == Constants.TYPE_CALLBACK.NEXT_ACTION.getValue()) {
                        try {
                            if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                                if (Constants.currentSongsList.size() > 0) {
                                    Log.d(TAG, "Widget Next");
                                    MusicEventsManager.nextEvent(context);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (intentAction == Constants.TYPE_CALLBACK.PREV_ACTION.getValue()) {
                        try {
                            if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                                if (Constants.currentSongsList.size() > 0) {
                                    Log.d(TAG, "Widget Previous");
                                    MusicEventsManager.previousEvent(context);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        if (intentAction == Constants.TYPE_CALLBACK.SHUFFLE.getValue()) {
                            try {
                                if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                                    if (Constants.currentSongsList.size() > 0) {
                                        Log.d(TAG, "Widget Shuffle");
                                        MusicEventsManager.shuffleEvent(context, true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (intentAction == Constants.TYPE_CALLBACK.REPEAT.getValue()) {
                            try {
                                if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                                    if (Constants.currentSongsList.size() > 0) {
                                        Log.d(TAG, "Widget Repeat");
                                        MusicEventsManager.repeatEvent(context, true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (intentAction == Constants.TYPE_CALLBACK.BYPASS.getValue()) {
                            try {
                                if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                                    if (Constants.currentSongsList.size() > 0) {
                                        Log.d(TAG, "Widget Bypass");
                                        MusicEventsManager.bypassEvent(context, true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (intentAction == Constants.TYPE_CALLBACK.MAIN_ACTION.getValue()) {
                            // The main widget area opens the app: it starts Main when
                            // MusicPlayingHelper reports the app is not running, and otherwise
                            // only brings its task forward.
                            if (!MusicPlayingHelper.isRunning(context)) {
                                Log.w(TAG, "Widget Main (Was not running)");
                                startMainActivity(context);
                            } else {
                                Log.i(TAG, "Widget Main (Was running)");
                                moveToFront(context);
                            }
                        }
                    }
                }

                // The base AppWidgetProvider dispatch runs only for broadcasts with the action
                // extra, after the click has been handled; other broadcasts, apart from deletions,
                // reach it only through this path.
                super.onReceive(context, intent);
            }
        }
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // onUpdate builds no views; it logs the player state and sets the click listeners again,
        // and the widget contents are drawn by WidgetUiHelper.updateWidget.
        if (Constants.player != null) {
            Log.d(TAG, "Is Playing - " + Constants.player.isPlayerPlaying());
        }
        IntentManager.setWidgetListeners(context);
    }
}
