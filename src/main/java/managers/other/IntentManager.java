/*
 * Builds and sends the intents that drive the music player. Notification and widget buttons are
 * wired to pending intents that carry an integer "music_service_action" extra, sent to
 * MusicService or broadcast to MusicManagerWidget. Other helpers start MusicService, open the Main
 * activity or an image picker, and queue background work on AsyncManager and AlbumCoversAutoFind.
 * Apart from getActivityPendingIntent, each pending intent uses the callback's own value as its
 * request code, which keeps the system from merging intents that differ only in their extras. The
 * play/pause target is chosen from the shared playback state in Constants and MusicPlayingHelper
 * as it stands at call time. Most methods lock IntentManager.class, and many print and swallow any
 * exception.
 */
package managers.other;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;
import java.util.List;

import managers.UI.MusicManagerWidget;
import managers.UI.PlayerUiHelper;
import managers.background.AsyncManager;
import managers.data.MusicPlayingHelper;

import objects.Constants;

/**
 * All members are static and the class keeps no state besides TAG. Most methods lock on
 * IntentManager.class, so concurrent callers run them one at a time. Because Java monitors are
 * reentrant, a locked method may call another locked one, as startMusicServiceWithExtra does with
 * startMusicService.
 */
public class IntentManager {

    /**
     * Full class name, used as the log tag and also passed as the second argument to
     * MusicPlayingHelper's isSomethingPlaying and isRadioActive.
     */
    private static String TAG = IntentManager.class.getName();

    /**
     * Uses request code 0; getExitPendingIntent uses its own code for the same MusicService
     * component, so FLAG_UPDATE_CURRENT on one does not rewrite the extra of the other.
     */
    public static PendingIntent getActivityPendingIntent(final Context context) {
        Intent notificationIntent = new Intent(context.getApplicationContext(), MusicService.class);
        notificationIntent.putExtra("music_service_action", Constants.TYPE_CALLBACK.MAIN_ACTION.getValue());
        // FLAG_UPDATE_CURRENT keeps a single system-held PendingIntent for this request code and
        // intent, and replaces its extras with the ones set here instead of creating a new one.
        return PendingIntent.getService(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Its request code differs from getActivityPendingIntent's, so each keeps its own action extra.
     */
    public static PendingIntent getExitPendingIntent(final Context context) {
        Intent stopIntent = new Intent(context.getApplicationContext(), MusicService.class);
        stopIntent.putExtra("music_service_action", Constants.TYPE_CALLBACK.EXIT.getValue());
        return PendingIntent.getService(context, Constants.TYPE_CALLBACK.EXIT.getValue(), stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null when action matches none of the six handled callbacks, so callers must check
     * the result. serviceRef.get() is read several times and must stay non-null for the whole
     * call.
     */
    public static PendingIntent getNotificationPendingIntent(final WeakReference<MusicService> serviceRef, int action) {
        synchronized (IntentManager.class) {
        // ComponentName needs the service's package name, so a cleared weak reference makes this
        // line throw NullPointerException before any branch is tried.
        ComponentName serviceName = new ComponentName(serviceRef.get(), MusicService.class);
        // Each branch builds the same explicit service intent; only the action value changes, and
        // it is used both as the extra and as the request code. For example, PAUSE_ACTION yields a
        // PendingIntent keyed by PAUSE_ACTION's value whose extra is that same value, so the extra
        // delivered to MusicService is the callback that was tapped.
        if (action == Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue()) {
            Intent intent = new Intent(serviceRef.get().getApplicationContext(), MusicService.class);
            intent.putExtra("music_service_action", Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());
            intent.setComponent(serviceName);
            PendingIntent pendingIntent = PendingIntent.getService(serviceRef.get(), Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return pendingIntent;
        } else if (action == Constants.TYPE_CALLBACK.PLAY_ACTION.getValue()) {
            Intent intent = new Intent(serviceRef.get().getApplicationContext(), MusicService.class);
            intent.putExtra("music_service_action", Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
            intent.setComponent(serviceName);
            PendingIntent pendingIntent = PendingIntent.getService(serviceRef.get(), Constants.TYPE_CALLBACK.PLAY_ACTION.getValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return pendingIntent;
        } else if (action == Constants.TYPE_CALLBACK.NEXT_ACTION.getValue()) {
            Intent intent = new Intent(serviceRef.get().getApplicationContext(), MusicService.class);
            intent.putExtra("music_service_action", Constants.TYPE_CALLBACK.NEXT_ACTION.getValue());
            intent.setComponent(serviceName);
            PendingIntent pendingIntent = PendingIntent.getService(serviceRef.get(), Constants.TYPE_CALLBACK.NEXT_ACTION.getValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return pendingIntent;
        } else if (action == Constants.TYPE_CALLBACK.PREV_ACTION.getValue()) {
            Intent intent = new Intent(serviceRef.get().getApplicationContext(), MusicService.class);
            intent.putExtra("music_service_action", Constants.TYPE_CALLBACK.PREV_ACTION.getValue());
            intent.setComponent(serviceName);
            PendingIntent pendingIntent = PendingIntent.getService(serviceRef.get(), Constants.TYPE_CALLBACK.PREV_ACTION.getValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return pendingIntent;
        } else if (action == Constants.TYPE_CALLBACK.SHUFFLE.getValue()) {
            Intent intent = new Intent(serviceRef.get().getApplicationContext(), MusicService.class);
            intent.putExtra("music_service_action", Constants.TYPE_CALLBACK.SHUFFLE.getValue());
            intent.setComponent(serviceName);
            PendingIntent pendingIntent = PendingIntent.getService(serviceRef.get(), Constants.TYPE_CALLBACK.SHUFFLE.getValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return pendingIntent;
        } else if (action == Constants.TYPE_CALLBACK.REPEAT.getValue()) {
            Intent intent = new Intent(serviceRef.get().getApplicationContext(), MusicService.class);
            intent.putExtra("music_service_action", Constants.TYPE_CALLBACK.REPEAT.getValue());
            intent.setComponent(serviceName);
            PendingIntent pendingIntent = PendingIntent.getService(serviceRef.get(), Constants.TYPE_CALLBACK.REPEAT.getValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return pendingIntent;
        }
        return null;
        }
    }

    public static void moveMainActivityToFront(final Context context) {
        synchronized (IntentManager.class) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for as many tasks as the system will report. Since Android
            // 5.0 this list is limited to the caller's own tasks.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
            for (int i = 0; i < tasks.size(); i++) {
                // Matches the package text inside the base activity's short component string, so
                // every matching task is moved, not just the first. Because they are moved in list
                // order, the last match ends up in front.
                if (tasks.get(i).baseActivity.toShortString().contains("com.pelvinix.music_pitcher")) {
                    am.moveTaskToFront(tasks.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);

                }
            }

        } catch (SecurityException e) {
            // Without the task reordering permission, moveTaskToFront throws SecurityException; it
            // is printed and the method returns, and tasks already moved stay moved. Other
            // exception types are not caught here.
            e.printStackTrace();
        }
        }
    }

    public static void setNotificationListeners(Context context, RemoteViews view, RemoteViews smallView) {
        synchronized (IntentManager.class) {
            try {
            // Logging only; the null check is needed because Constants.player can be null here.
            if (Constants.player != null) {
                Log.d(TAG, "MusicService.player.isPlayerPaused() - " + Constants.player.isPlayerPaused());
            }
            // The play button target is the first matching case. Anything playing gets PAUSE; an
            // active, paused radio gets PLAY; a non-null player that is not paused gets PAUSE only
            // if it reports playing; everything else gets PLAY. Example: with no radio, a paused
            // player and nothing playing, all earlier tests fail and the last branch binds
            // PLAY_ACTION.
            if (MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {
                Intent intent = new Intent(context.getApplicationContext(), MusicService.class);
                intent.putExtra("music_service_action", Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());
                // Shares its request code with the PAUSE intent built by
                // getNotificationPendingIntent. Both target MusicService with no action or data,
                // so FLAG_UPDATE_CURRENT makes them the same PendingIntent.
                PendingIntent prevPendingIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                view.setOnClickPendingIntent(R.id.notification_play, prevPendingIntent);
                smallView.setOnClickPendingIntent(R.id.btn_play_small, prevPendingIntent);
                Log.d(TAG, "Radio Next Play/Pause action is - pause");
            } else if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                Intent intent = new Intent(context.getApplicationContext(), MusicService.class);
                intent.putExtra("music_service_action", Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
                PendingIntent prevPendingIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                view.setOnClickPendingIntent(R.id.notification_play, prevPendingIntent);
                smallView.setOnClickPendingIntent(R.id.btn_play_small, prevPendingIntent);
                Log.d(TAG, "Radio Next Play/Pause action is - play");
            } else if (Constants.player != null && (Constants.player == null || !Constants.player.isPlayerPaused())) {
                // If the player is neither paused nor playing, neither view's play button is bound
                // in this call, so the passed views keep whatever click intent they already carry
                // for it.
                if (Constants.player != null && Constants.player.isPlayerPlaying()) {

                    Intent intent = new Intent(context.getApplicationContext(), MusicService.class);
                    intent.putExtra("music_service_action", Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue());
                    PendingIntent prevPendingIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    view.setOnClickPendingIntent(R.id.notification_play, prevPendingIntent);
                    smallView.setOnClickPendingIntent(R.id.btn_play_small, prevPendingIntent);
                    Log.d(TAG, "Next Play/Pause action is - pause");
                }
            } else {
                Intent intent = new Intent(context.getApplicationContext(), MusicService.class);
                intent.putExtra("music_service_action", Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());
                PendingIntent prevPendingIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                view.setOnClickPendingIntent(R.id.notification_play, prevPendingIntent);
                smallView.setOnClickPendingIntent(R.id.btn_play_small, prevPendingIntent);
                Log.d(TAG, "Next Play/Pause action is - play");
            }

            // Shuffle and repeat are bound only on the large view; the small view gets no intent
            // for them from this method.
            Intent shuffle = new Intent(context.getApplicationContext(), MusicService.class);
            shuffle.putExtra("music_service_action", Constants.TYPE_CALLBACK.SHUFFLE.getValue());
            PendingIntent shufflePendingIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.SHUFFLE.getValue(), shuffle, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.notification_shuffle, shufflePendingIntent);

            Intent repeat = new Intent(context.getApplicationContext(), MusicService.class);
            repeat.putExtra("music_service_action", Constants.TYPE_CALLBACK.REPEAT.getValue());
            PendingIntent repeatPendingIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.REPEAT.getValue(), repeat, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.notification_repeat, repeatPendingIntent);

            // Tapping the cover on either view sends MAIN_ACTION to MusicService rather than
            // opening an activity directly; getActivityPendingIntent builds the same intent under
            // request code 0.
            Intent main = new Intent(context.getApplicationContext(), MusicService.class);
            main.putExtra("music_service_action", Constants.TYPE_CALLBACK.MAIN_ACTION.getValue());
            PendingIntent mainPendingIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.MAIN_ACTION.getValue(), main, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.notification_cover, mainPendingIntent);
            smallView.setOnClickPendingIntent(R.id.notification_cover, mainPendingIntent);


            // Previous and next are bound only when no radio is active. During radio playback,
            // this call leaves those buttons on both views without a new intent.
            if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                Intent prev = new Intent(context.getApplicationContext(), MusicService.class);
                prev.putExtra("music_service_action", Constants.TYPE_CALLBACK.PREV_ACTION.getValue());
                PendingIntent prevPendingIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.PREV_ACTION.getValue(), prev, PendingIntent.FLAG_UPDATE_CURRENT);
                view.setOnClickPendingIntent(R.id.notification_previous, prevPendingIntent);
                smallView.setOnClickPendingIntent(R.id.btn_previous_small, prevPendingIntent);


                Intent nextIntent = new Intent(context.getApplicationContext(), MusicService.class);
                nextIntent.putExtra("music_service_action", Constants.TYPE_CALLBACK.NEXT_ACTION.getValue());
                PendingIntent nextPendingIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.NEXT_ACTION.getValue(), nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                view.setOnClickPendingIntent(R.id.notification_next, nextPendingIntent);
                smallView.setOnClickPendingIntent(R.id.btn_next_small, nextPendingIntent);
            }

            // Uses the same component, extra and request code as getExitPendingIntent, so both
            // resolve to one system PendingIntent. The clear button exists only on the large view.
            Intent exit = new Intent(context.getApplicationContext(), MusicService.class);
            exit.putExtra("music_service_action", Constants.TYPE_CALLBACK.EXIT.getValue());
            PendingIntent exitPendingIntent = PendingIntent.getService(context, Constants.TYPE_CALLBACK.EXIT.getValue(), exit, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.notification_clear, exitPendingIntent);

        } catch (Exception e) {
            // Any exception stops binding at the step that failed. Buttons later in the method
            // keep their previous intents, and the caller is not told.
            e.printStackTrace();
        }
        }
    }

    public static void setWidgetListeners(final Context context) {
        synchronized (IntentManager.class) {
            try {
            int i = 0;
            int len;

            // One RemoteViews is built and reused for every widget id. Each
            // setOnClickPendingIntent is followed by updateAppWidget, which sends the whole view
            // with all the bindings made so far.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            ComponentName cn = new ComponentName(context, MusicManagerWidget.class);
            // When no widget of this provider is placed, the id array is empty, the loop is
            // skipped, and nothing is sent.
            int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(cn);
            for (i = 0, len = appWidgetIds.length; i < len; i++) {
                int appWidgetId = appWidgetIds[i];

                Intent playIntent = new Intent(context, MusicManagerWidget.class);
                playIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                playIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                playIntent.putExtra("music_service_action", Constants.TYPE_CALLBACK.PLAY_ACTION.getValue());

                // These are broadcasts to MusicManagerWidget, not service intents. The request
                // codes match the callback values used for MusicService elsewhere, but
                // getBroadcast and getService intents are kept apart by the system. The play
                // button is always bound to PLAY_ACTION here, whatever the playback state.
                remoteViews.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(context, Constants.TYPE_CALLBACK.PLAY_ACTION.getValue(), playIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);

                // Next and previous are bound only when no radio is active. Otherwise this
                // RemoteViews has no click intent for them, and updateAppWidget sends it without
                // one.
                if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                    Intent nextIntent = new Intent(context, MusicManagerWidget.class);
                    playIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    playIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                    nextIntent.putExtra("music_service_action", Constants.TYPE_CALLBACK.NEXT_ACTION.getValue());

                    remoteViews.setOnClickPendingIntent(R.id.btnNext, PendingIntent.getBroadcast(context, Constants.TYPE_CALLBACK.NEXT_ACTION.getValue(), nextIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                    AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);

                    Intent prevIntent = new Intent(context, MusicManagerWidget.class);
                    playIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    playIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                    prevIntent.putExtra("music_service_action", Constants.TYPE_CALLBACK.PREV_ACTION.getValue());

                    remoteViews.setOnClickPendingIntent(R.id.btnPrevious, PendingIntent.getBroadcast(context, Constants.TYPE_CALLBACK.PREV_ACTION.getValue(), prevIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                    AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);
                }

                Intent shuffleIntent = new Intent(context, MusicManagerWidget.class);
                playIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                playIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                shuffleIntent.putExtra("music_service_action", Constants.TYPE_CALLBACK.SHUFFLE.getValue());

                // Shuffle and repeat are bound for every widget, regardless of radio state.
                remoteViews.setOnClickPendingIntent(R.id.btnShuffle, PendingIntent.getBroadcast(context, Constants.TYPE_CALLBACK.SHUFFLE.getValue(), shuffleIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);


                Intent repeatIntent = new Intent(context, MusicManagerWidget.class);
                playIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                playIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                repeatIntent.putExtra("music_service_action", Constants.TYPE_CALLBACK.REPEAT.getValue());

                remoteViews.setOnClickPendingIntent(R.id.btnRepeat, PendingIntent.getBroadcast(context, Constants.TYPE_CALLBACK.REPEAT.getValue(), repeatIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);

                Intent mainActIntent = new Intent(context, MusicManagerWidget.class);
                playIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                playIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                mainActIntent.putExtra("music_service_action", Constants.TYPE_CALLBACK.MAIN_ACTION.getValue());

                // Tapping the album cover broadcasts MAIN_ACTION to the widget provider, under the
                // same request code pattern as the other buttons.
                remoteViews.setOnClickPendingIntent(R.id.albumCover, PendingIntent.getBroadcast(context, Constants.TYPE_CALLBACK.MAIN_ACTION.getValue(), mainActIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    }

    public static void startAlbumFindService(final Context context) {
        synchronized (IntentManager.class) {
            try {
            Intent mainActIntent = new Intent(context.getApplicationContext(), AlbumCoversAutoFind.class);

            // The work is queued through AlbumCoversAutoFind.enqueueWork rather than started
            // directly. The intent carries no extras, so the job gets nothing beyond its
            // component.
            AlbumCoversAutoFind.enqueueWork(context, mainActIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    }

    public static void startAsyncManager(final Context context, final int callbackAction, final String[] params, final boolean[] booleans_params) {

        // Unlike most methods here, this one does not take the class lock. params and
        // booleans_params may be null, as startUISongsScan passes them, and are put into the
        // extras as given.
        try {
            Intent msgIntent = new Intent(context.getApplicationContext(), AsyncManager.class);
            msgIntent.putExtra("inner_async_callback_action", callbackAction);
            msgIntent.putExtra("inner_async_callback_strings", params);
            msgIntent.putExtra("inner_async_callback_booleans", booleans_params);
            AsyncManager.enqueueWork(context, msgIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void startForegroundService(final Context context, final Intent intent) {
        // From API 26, a background app may not use startService, so startForegroundService is
        // used. The started service must then call startForeground within a few seconds, or the
        // system raises an error.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startImagePickActivity(final Activity context, final int RESULT_LOAD_IMG) {
        synchronized (IntentManager.class) {
            try {
            // Without the permission this only asks for it with STORAGE_PERMISSION_CODE and returns. The
            // picker is not opened, so the caller must retry after the permission result.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Main.STORAGE_PERMISSION_CODE);

            } else {
                Log.d(TAG, "Has Permission");
                // ACTION_PICK on the external images URI lets the user choose one image. The
                // result returns to the activity's onActivityResult with RESULT_LOAD_IMG as the
                // request code.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                context.startActivityForResult(i, RESULT_LOAD_IMG);
            }
        } catch (Exception e) {
            try {
                // The toast has its own try so that a failure while showing it does not escape the
                // outer catch block; the original exception is still printed afterwards.
                Toast.makeText(context, context.getString(R.string.permission_error), Toast.LENGTH_LONG).show();
            } catch (Exception er) {
                er.printStackTrace();
            }
            e.printStackTrace();
        }
        }
    }

    public static void startMainActivity(final Context context, final Uri scheme) {
        synchronized (IntentManager.class) {
            try {
            Intent intent = new Intent(context, Main.class);
            // CLEAR_TOP with NEW_TASK reuses a running Main and finishes any activities above it.
            // NEW_TASK also lets a non-activity context, such as a service, start the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The uri is attached as the intent data only when given; with a null scheme, this
            // behaves like startMainActivityFromScratch.
            if (scheme != null) {
                Log.e(TAG, "has intent");
                intent.setData(scheme);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    }

    public static void startMainActivityFromScratch(final Context context) {
        synchronized (IntentManager.class) {
            try {
            Intent intent = new Intent(context, Main.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    }

    public static void startMusicService(final Context context, final String FROM_TAG) {
        synchronized (IntentManager.class) {
            try {
            // FROM_TAG is used only for this log line.
            Log.i(TAG, "startMusicService - " + FROM_TAG);
            Intent intentService = new Intent(context.getApplicationContext(), MusicService.class);
            // No music_service_action extra is set, so the service receives a start intent without
            // an action.
            startForegroundService(context.getApplicationContext(), intentService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    }

    public static void startMusicServiceWithExtra(final Context context, final int flag) {
        synchronized (IntentManager.class) {
            try {
            // When the service is running, the flag is delivered. When it is not, the flag is
            // dropped, and the service is started without it only if a song is selected; with no
            // song selected, nothing happens.
            if (MusicService.isServiceActive) {
                Log.i(TAG, "startMusicServiceWithExtra: " + flag);
                Intent intentService = new Intent(context.getApplicationContext(), MusicService.class);
                intentService.putExtra("music_service_action", flag);
                startForegroundService(context.getApplicationContext(), intentService);
            } else {
                if (Constants.selectedSongToPlay != null) {
                    startMusicService(context, TAG);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    }

    public static void startMusicServiceWithSpecificUpdate(final Context context, final int flag, final String FROM_TAG) {
        synchronized (IntentManager.class) {
            try {
            // When the service is not running, nothing is sent or started, unlike
            // startMusicServiceWithExtra.
            if (MusicService.isServiceActive) {
                Log.i(TAG, "startMusicServiceWithSpecificUpdate from " + FROM_TAG);
                Intent intentService = new Intent(context.getApplicationContext(), MusicService.class);
                intentService.putExtra("music_service_action", flag);
                startForegroundService(context.getApplicationContext(), intentService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    }

    public static void startUISongsScan(final WeakReference<Main> mainWeakReference) {
        try {
            // A scan is queued only when none is running, Main is still reachable and the song
            // list is null or empty. Any other case, including a cleared reference, goes to
            // finishScanningMedia with the same reference. Example: a list already holding ten
            // songs skips the scan even while Main is alive.
            if (!Constants.isScanning && mainWeakReference.get() != null && (Constants.songsList == null || Constants.songsList.isEmpty())) {
                Log.i(TAG, "startUISongsScan");
                // SONG_SCAN is queued with null string and boolean arrays, so AsyncManager
                // receives those extras as null.
                startAsyncManager(mainWeakReference.get(), Constants.ASYNC_TYPE.SONG_SCAN.getValue(), null, null);
            } else {
                Log.i(TAG, "dont startUISongsScan");
                PlayerUiHelper.finishScanningMedia(mainWeakReference);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startWidgetUiHelper(final Context context, final int callbackAction) {
        synchronized (IntentManager.class) {
            try {
            Log.d(TAG, "Has Permission");
            Intent msgIntent = new Intent(context.getApplicationContext(), AsyncManager.class);
            // Sets only the inner_widget_callback_action key, not the three inner_async_callback
            // keys that startAsyncManager puts on intents for the same AsyncManager queue.
            msgIntent.putExtra("inner_widget_callback_action", callbackAction);
            AsyncManager.enqueueWork(context, msgIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
    }
}
