/*
 * Runs playback in the background as a foreground media browser service, turning integer action
 * codes from start intents into player commands and keeping one notification, id 9, in step with
 * the shared playback state in Constants. onStartCommand reads the "music_service_action" extra
 * and routes it to handlePlayer, MediaActionHelper.handlePlayState or doActionOnNotification,
 * which passes notification codes on to createNotification and buildNotification.
 * buildNotification picks either a MediaStyle notification (createNotificationStyleBase with
 * decideNotificationActions) or custom RemoteViews layouts (buildOldStyleNotification), and
 * setNotificationImage later posts either one again with album art loaded off the main thread. The
 * player reports back through the OnPlayerChangedListener methods, which forward events to
 * broadcasts and the media session. Most state lives in static Constants fields; the builder,
 * notification, layouts and icon ids here are overwritten by each build.
 */
package com.pelvinix.music_pitcher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.glidebitmappool.GlideBitmapPool;
import com.un4seen.bass.BASS;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import managers.UI.AlertHelper;
import managers.UI.MediaBroadcastManager;
import managers.audioFx.MediaActionHelper;
import managers.background.AsyncManager;
import managers.background.ThreadPoolManager;
import managers.callbacks.OnPlayerChangedListener;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.other.IntentManager;

import objects.Constants;

/**
 * Main class of playing audio in background
 * Contains notification building and actions
 * Provides with: play, stop, next song, previous song, shuffle, repeat
 * Provides with instances of BASS
 */
public class MusicService extends MediaBrowserServiceCompat implements OnPlayerChangedListener {
    /**
     * Besides logging, TAG is the user-visible name given to the notification channel on Android O
     * and later, and it is passed to the MusicPlayingHelper checks.
     */
    public static String TAG = MusicService.class.getName();
    /**
     * Resource ids for the shuffle, repeat and play buttons. The MediaStyle helpers store mipmap
     * ids here and the old-style path stores drawable ids, so each field holds whatever the last
     * decision chose until the next build overwrites it.
     */
    private int shuffle,repeat,play;
    /**
     * Last notification built. It is posted again when only the album art changes, onStartCommand
     * checks it to decide whether the foreground notification must be rebuilt, and
     * performExitForNoUsage sets it back to null.
     */
    private Notification notification;
    /**
     * Static flag that is true between onCreate and onDestroy. onStartCommand dispatches actions
     * and onTrackEnd advances songs only while it is true.
     */
    public static boolean isServiceActive = false;
    /**
     * Every build path creates a new builder, so actions added by one build never carry over into
     * the next.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Expanded and collapsed custom layouts for the old-style notification.
     * buildOldStyleNotificationBase creates them again each time, and the decide methods and
     * setNotificationImage then fill in buttons, texts and cover art.
     */
    private RemoteViews notificationLayout;
    private RemoteViews notificationSmallLayout;
    /**
     * True while a radio stream is loading. The LOAD update code sets it, and it is cleared
     * whenever a pause button is chosen, so during loading the MediaStyle notification shows pause
     * instead of play.
     */
    private boolean loading;
    public static PowerManager.WakeLock mWakeLock;


    /**
     * Delegates to MediaBrowserServiceCompat so media browser clients can bind; onGetRoot then
     * decides whether a client gets a root.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Each addAction helper returns true only when its action was actually added.
     * decideNotificationActions counts these results to set the compact view, and an exception
     * leaves the action out and returns false.
     */
    private boolean addActionExit(){
        try {
            notificationBuilder.addAction(R.mipmap.ic_close, "exit", IntentManager.getExitPendingIntent(this));
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private boolean addActionShuffle(){
        try {
            // Shuffle is offered only when a song is selected and nothing is loading. Its pending
            // intent carries the SHUFFLE callback code back through onStartCommand into
            // createNotification.
            if (Constants.selectedSongToPlay != null && !loading) {
                if (Constants.isShuffle) {
                    Log.d(TAG, "Shuffle in foreground is - Enabled");
                    shuffle = R.mipmap.ic_shuffle_small;
                } else {
                    Log.d(TAG, "Shuffle in foreground is - Disabled");
                    shuffle = R.mipmap.ic_shuffle_small_disabled;
                }
                notificationBuilder.addAction(shuffle, "shuffle", IntentManager.getNotificationPendingIntent(new WeakReference<>(this), Constants.TYPE_CALLBACK.SHUFFLE.getValue()));
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private boolean addActionRepeat(){
        try {
            if (Constants.selectedSongToPlay != null && !loading) {
                // Constants.isRepeat of 1 picks the repeat-once icon and 2 the repeat icon. Any
                // other value, including 0, picks the disabled icon.
                if (Constants.isRepeat == 1) {
                    repeat = R.mipmap.ic_repeat_once_small;
                } else if (Constants.isRepeat == 2) {
                    repeat = R.mipmap.ic_repeat_small;
                } else {
                    repeat = R.mipmap.ic_repeat_small_disabled;
                }
                notificationBuilder.addAction(repeat, "repeat", IntentManager.getNotificationPendingIntent(new WeakReference<>(this), Constants.TYPE_CALLBACK.REPEAT.getValue()));
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private boolean addActionPlayPause(boolean playerActive,boolean radioActive, boolean radioPaused){
        try {
            // Shows pause when loading, when the player is active, or when radio is active and not
            // paused; otherwise play. Choosing pause clears loading. For example, with loading
            // true and nothing playing, this build shows pause, and the next build (with loading
            // now false and nothing playing) shows play.
            if ((loading || playerActive) || (radioActive && !radioPaused)){
                loading = false;
                notificationBuilder.addAction(R.mipmap.ic_pause_small, "pause", IntentManager.getNotificationPendingIntent(new WeakReference<>(this), Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue()));
            } else {
                notificationBuilder.addAction(R.mipmap.ic_play_small, "play", IntentManager.getNotificationPendingIntent(new WeakReference<>(this), Constants.TYPE_CALLBACK.PLAY_ACTION.getValue()));
            }
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private boolean addActionNext(){
        try {
            // Next and previous are added whether or not a song is selected, unlike shuffle and
            // repeat.
            notificationBuilder.addAction(R.mipmap.ic_next_small, "next", IntentManager.getNotificationPendingIntent(new WeakReference<>(this), Constants.TYPE_CALLBACK.NEXT_ACTION.getValue()));
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private boolean addActionPrev(){
        try {
            notificationBuilder.addAction(R.mipmap.ic_prev_small, "prev", IntentManager.getNotificationPendingIntent(new WeakReference<>(this), Constants.TYPE_CALLBACK.PREV_ACTION.getValue()));
            return true;
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the base of the old style notification with the custom layouts
     */
    private void buildOldStyleNotificationBase(){
        // Creates the builder and, on Android O and later, a silent channel whose id is the app
        // name after getStringByVersion. It then attaches both custom layouts, builds the
        // notification and enters the foreground under id 9. The buttons and texts in the layouts
        // are filled in afterwards by the two decide methods.
        try {
            if (Constants.selectedSongToPlay != null) {
                Log.d(TAG, "createNotificationBase - " + Constants.selectedSongToPlay.getTitle());
            }
            // These three flags are computed only for the log lines that follow. The old-style
            // buttons are decided later from the same helper calls.
            boolean playerActive = MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG);
            boolean radioActive =MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG);
            boolean radioPaused = MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay);
            Log.d(TAG, "playerActive - " + playerActive);
            Log.d(TAG, "radioActive - " + radioActive);
            Log.d(TAG,"radioPaused - " + radioPaused);
            Log.d(TAG,"loading - " + loading);
            try {
                // On Android O and later a notification must name an existing channel, so a
                // channel with the same id as the builder is created. The platform accepts a
                // repeated creation with an existing id, so rebuilding does not make duplicates.
                // Sound is nulled so that frequent rebuilds stay silent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder = new NotificationCompat.Builder(this, getStringByVersion(R.string.app_name));
                    NotificationChannel notificationChannel = new NotificationChannel(getStringByVersion(R.string.app_name), TAG, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setSound(null, null);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(notificationChannel);
                } else {
                    // Before Android O the channel id has no effect, and priority 0, the default
                    // priority, is set instead.
                    notificationBuilder = new NotificationCompat.Builder(this, getStringByVersion(R.string.app_name)).setPriority(0);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            notificationLayout = new RemoteViews(getPackageName(),R.layout.notification_layout);
            notificationSmallLayout = new RemoteViews(getPackageName(),R.layout.notification_layout_small);

            // Only a positive Constants.primaryColor is used as the accent; zero or a negative
            // value gives black. Ongoing and only-alert-once keep the notification from being
            // swiped away or from alerting again each time it is rebuilt.
            notificationBuilder.setSmallIcon(R.mipmap.player_icon_small).setColor((Constants.primaryColor>0)?Constants.primaryColor:Color.BLACK).setContentTitle(getStringByVersion(R.string.app_name)).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setPriority(0).setAutoCancel(false).setOnlyAlertOnce(true).setShowWhen(false).setOngoing(true);
            notificationBuilder.setContentIntent(IntentManager.getActivityPendingIntent(MusicService.this));
            try {
                // Falls back to the app name both when no song is selected and when reading the
                // title throws.
                notificationBuilder.setContentText((Constants.selectedSongToPlay != null) ? Constants.selectedSongToPlay.getTitle() : getStringByVersion(R.string.app_name));
            } catch (Exception e){
                e.printStackTrace();
                try {
                    notificationBuilder.setContentText(getStringByVersion(R.string.app_name));
                } catch (Exception e1){
                    e1.printStackTrace();
                }
            }
            // Both layouts are still blank at this point. The expanded view uses
            // notificationLayout and the collapsed view uses notificationSmallLayout.
            notificationBuilder.setCustomBigContentView(notificationLayout);
            notificationBuilder.setCustomContentView(notificationSmallLayout);
            notification = notificationBuilder.build();
            // Every startForeground and notify call in the class uses id 9, so each build replaces
            // the same notification instead of adding another.
            startForeground(9,notification);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the media style notification
     * @param bitmap Image for notification
     * @param forceUpdate currently unused
     */
    private void createNotificationStyleBase(Bitmap bitmap,boolean forceUpdate){
        // Builds and posts a MediaStyle notification. The title is the song title or the
        // radio_load text, the text is the artist, the info line is the album, the sub-text is the
        // bypass label, and the actions come from decideNotificationActions. The bitmap may be
        // null, as in the first post from setNotificationImage before the art is ready, and then
        // no large icon is set.
        try {
            if (Constants.selectedSongToPlay != null) {
                Log.d(TAG, "createNotificationStyleBase - " + Constants.selectedSongToPlay.getTitle());
            }
            boolean playerActive = MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG);
            if (Constants.player != null) {
                Constants.player.isPlayerPaused();
            }
            boolean radioActive = MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG);
            boolean radioPaused = MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay);
            Log.d(TAG, "playerActive - " + playerActive);
            Log.d(TAG, "radioActive - " + radioActive);
            Log.d(TAG,"radioPaused - " + radioPaused);
            Log.d(TAG,"loading - " + loading);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder = new NotificationCompat.Builder(this, getStringByVersion(R.string.app_name));
                    NotificationChannel notificationChannel = new NotificationChannel(getStringByVersion(R.string.app_name), TAG, NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setSound(null, null);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(notificationChannel);
                } else {
                    notificationBuilder = new NotificationCompat.Builder(this, getStringByVersion(R.string.app_name)).setPriority(0);
                }
            } catch (Exception e){
                // If creating the builder or channel throws, a plain builder is made so the steps
                // below still have one. If that also throws, the outer catch abandons this build.
                e.printStackTrace();
                try{
                    notificationBuilder = new NotificationCompat.Builder(this, getStringByVersion(R.string.app_name)).setPriority(0);
                } catch (Exception e1){
                    e1.printStackTrace();
                }
            }
            notificationBuilder.setSmallIcon(R.mipmap.player_icon_small).setColor((Constants.primaryColor>0)?Constants.primaryColor:Color.BLACK).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setPriority(0).setAutoCancel(false).setOnlyAlertOnce(true).setShowWhen(false).setOngoing(true).setContentTitle((Constants.selectedSongToPlay != null)?Constants.selectedSongToPlay.getTitle():getStringByVersion(R.string.radio_load));
            androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
            // Attaching the session token ties the notification to the media session for system
            // media controls. Without a session or token, the style is used unattached.
            if (Constants.mediaSessionCompat != null && Constants.mediaSessionCompat.getSessionToken() != null){
                mediaStyle.setMediaSession(Constants.mediaSessionCompat.getSessionToken());
            }
            mediaStyle.setShowCancelButton(true);
            // The cancel button uses the same exit pending intent from IntentManager that
            // addActionExit attaches.
            mediaStyle.setCancelButtonIntent(IntentManager.getExitPendingIntent(MusicService.this));
            notificationBuilder.setStyle(mediaStyle);
            notificationBuilder.setContentIntent(IntentManager.getActivityPendingIntent(MusicService.this));
            try {
                // With no song, the text is empty and the info line is the radio loading text. The
                // same values are used if a getter throws.
                notificationBuilder.setContentText((Constants.selectedSongToPlay != null)?Constants.selectedSongToPlay.getArtist():"");
                notificationBuilder.setContentInfo((Constants.selectedSongToPlay != null)?Constants.selectedSongToPlay.getAlbum():getStringByVersion(R.string.radio_load));
            } catch (Exception e){
                e.printStackTrace();
                try {
                    notificationBuilder.setContentText("");
                    notificationBuilder.setContentInfo(getStringByVersion(R.string.radio_load));
                } catch (Exception e1){
                    e1.printStackTrace();
                }
            }
            // Both labels are fetched once. A song with isOverride432 gets the bypass_440 label
            // and any other selected song gets bypass_432. With no song, no sub-text is set. A
            // null label triggers one more getStringByVersion call.
            String bypassText440 = getStringByVersion(R.string.bypass_440);
            String bypassText432 = getStringByVersion(R.string.bypass_432);
            try {
                if((Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.isOverride432())){
                    if (bypassText440 != null) {
                        notificationBuilder.setSubText(bypassText440);
                    } else {
                        notificationBuilder.setSubText(getStringByVersion(R.string.bypass_440));
                    }
                } else if ((Constants.selectedSongToPlay != null && (!Constants.selectedSongToPlay.isOverride432()))) {
                    if (bypassText432 != null) {
                        notificationBuilder.setSubText(bypassText432);
                    } else {
                        notificationBuilder.setSubText(getStringByVersion(R.string.bypass_432));
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            // Actions are added after all texts. How many are added decides which indices the
            // compact view shows.
            decideNotificationActions(mediaStyle,playerActive,radioActive,radioPaused);

            if (bitmap != null){
                notificationBuilder.setLargeIcon(bitmap);
            }
            notification = notificationBuilder.build();
            // startForeground keeps the service in the foreground with this notification, and
            // notify posts it again under the same id so an existing notification is refreshed.
            startForeground(9,notification);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(9, notification);
            Log.d(TAG,"notification created");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Decides which notification button to display
     * @param mediaStyle Configuration Settings
     * @param playerActive Is App playing currently
     * @param radioActive Is Radio playing currently
     * @param radioPaused Is Radio paused currently
     */
    private void decideNotificationActions(androidx.media.app.NotificationCompat.MediaStyle mediaStyle ,boolean playerActive,boolean radioActive, boolean radioPaused){
        // Builds one of three button sets. A playing song gets prev, play/pause, next, shuffle and
        // repeat. A non-radio state that is not playing gets prev, play/pause, next and exit.
        // Active radio gets only play/pause. In the first set playerActive is true, so
        // addActionPlayPause always picks pause and clears loading before shuffle and repeat read
        // that flag.
        try {
            boolean[] buttons = null;
            if (playerActive && !radioActive){
                buttons = new boolean[5];
                buttons[0] = addActionPrev();
                buttons[1] = addActionPlayPause(playerActive,radioActive, radioPaused);
                buttons[2] = addActionNext();
                buttons[3] = addActionShuffle();
                buttons[4] = addActionRepeat();
            } else if (!radioActive){
                buttons = new boolean[4];
                buttons[0] = addActionPrev();
                buttons[1] = addActionPlayPause(playerActive,radioActive, radioPaused);
                buttons[2] = addActionNext();
                buttons[3] = addActionExit();
            }
            // Both branches above need radioActive to be false, so this branch runs only when
            // buttons is still null.
            if (radioActive){
                buttons = new boolean[1];
                buttons[0] = addActionPlayPause(playerActive,radioActive, radioPaused);
            }
            // Only successful adds are counted, and a failed add leaves no action behind, so the
            // added actions sit at indices 0 to n-1. For example, a playing song whose shuffle and
            // repeat return false gives n = 3 and compact indices 0, 1, 2: prev, play/pause and
            // next.
            if (buttons != null && buttons.length > 0) {
                int buttonTrue = 0;
                for (boolean check : buttons) {
                    if (check) {
                        buttonTrue++;
                    }
                }
                // A count of 0 matches no case and leaves the compact view unset.
                switch (buttonTrue){
                    case 1:
                        mediaStyle.setShowActionsInCompactView(0);
                        break;
                    case 2:
                        mediaStyle.setShowActionsInCompactView(0,1);
                        break;
                    case 3:
                        mediaStyle.setShowActionsInCompactView(0,1,2);
                        break;
                    case 4:
                        mediaStyle.setShowActionsInCompactView(0,1,2,3);
                        break;
                    case 5:
                        mediaStyle.setShowActionsInCompactView(0,1,2,3,4);
                        break;
                }
            }
        } catch (RuntimeException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the old style notification with the custom layouts and posts it
     */
    private void buildOldStyleNotification() {
        // The steps must run in this order. The base creates the builder, layouts and notification
        // and enters the foreground. The buttons method chooses visibility and the play, shuffle
        // and repeat ids. The views method writes those ids and the texts into the layouts. Only
        // then is id 9 notified and the click listeners bound. Album art comes last, and only when
        // a song and both layouts exist.
        try {
            buildOldStyleNotificationBase();
            decideOldStyleNotificationButtons();
            decideOldStyleNotificationViews();
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(9, notification);
            IntentManager.setNotificationListeners(MusicService.this,notificationLayout,notificationSmallLayout);
            if (Constants.selectedSongToPlay != null && notificationSmallLayout != null && notificationLayout != null) {
                setNotificationImage();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks whether to use media style notification or get a specific support
     * returns true if phone uses it,false otherwise
     *
     */
    private boolean checkIfMediaStyleSupportAndRegularLockscreen(){
        // Gives false below API 21, for manufacturers huawei and symphony teleca (compared
        // lower-cased in the default locale), and when there is no session token or lockscreen_alt
        // is true. Only a live session token together with lockscreen_alt false gives true.
        // Anything that throws here, such as a null Constants.localDataBase, also gives false.
        try {
            if (Build.VERSION.SDK_INT < 21){
                return false;
            } else if (Build.MANUFACTURER.toLowerCase(Locale.getDefault()).equals("huawei")){
                return false;
            } else if (Build.MANUFACTURER.toLowerCase(Locale.getDefault()).equals("symphony teleca")) {
                return false;
            }else if (Constants.mediaSessionCompat != null && Constants.mediaSessionCompat.getSessionToken() != null && Constants.localDataBase.getBoolean("lockscreen_alt") == false){
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decides the old-style button states from the shared playback flags and stores the chosen
     * icons in the play, shuffle and repeat fields. decideOldStyleNotificationViews then copies
     * those fields into the layouts. Any exception cancels every notification through
     * removeNotification.
     */
    private void decideOldStyleNotificationButtons(){
        try {
            // For radio, next, previous, shuffle and repeat become INVISIBLE, which keeps their
            // space in the layout. Otherwise they are set VISIBLE.
            if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                try {
                    Log.d(TAG, "decideNotificationButtons");
                    notificationLayout.setViewVisibility(R.id.notification_repeat, View.VISIBLE);
                    notificationLayout.setViewVisibility(R.id.notification_shuffle, View.VISIBLE);
                    notificationLayout.setViewVisibility(R.id.notification_next, View.VISIBLE);
                    notificationSmallLayout.setViewVisibility(R.id.btn_next_small, View.VISIBLE);
                    notificationLayout.setViewVisibility(R.id.notification_previous, View.VISIBLE);
                    notificationSmallLayout.setViewVisibility(R.id.btn_previous_small, View.VISIBLE);
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                try {
                    Log.d(TAG, "decideNotificationButtons - radio");
                    notificationLayout.setViewVisibility(R.id.notification_repeat, View.INVISIBLE);
                    notificationLayout.setViewVisibility(R.id.notification_shuffle, View.INVISIBLE);
                    notificationLayout.setViewVisibility(R.id.notification_next, View.INVISIBLE);
                    notificationSmallLayout.setViewVisibility(R.id.btn_next_small, View.INVISIBLE);
                    notificationLayout.setViewVisibility(R.id.notification_previous, View.INVISIBLE);
                    notificationSmallLayout.setViewVisibility(R.id.btn_previous_small, View.INVISIBLE);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (Constants.player != null) {
                Log.d(TAG, "player is paused? " + Constants.player.isPlayerPaused());
            } else {
                Log.d(TAG, "player is null");
            }
            // Radio states are tested first, so while radio is active the player's own paused
            // state is not consulted. After that, a null or paused player gives play and anything
            // else gives pause. Each pause choice clears loading.
            if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                Log.d(TAG, "Radio Play in foreground is - Make Play");
                play = R.drawable.btn_play;
            } else if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && !MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                Log.d(TAG, "Radio Play in foreground is - Make Pause");
                loading = false;
                play = R.drawable.btn_pause;
            } else if (Constants.player == null || (Constants.player != null && Constants.player.isPlayerPaused())) {
                Log.d(TAG, "Play in foreground is - Make Play");
                play = R.drawable.btn_play;
            } else {
                Log.d(TAG, "Play in foreground is - Make Pause");
                loading = false;
                play = R.drawable.btn_pause;
            }
            // Old-style icons are drawables, unlike the mipmap ids the MediaStyle helpers put into
            // the same fields.
            if (Constants.isShuffle) {
                Log.d(TAG, "Shuffle in foreground is - Enabled");
                shuffle = R.drawable.btn_shuffle_focused;
            } else {
                Log.d(TAG, "Shuffle in foreground is - Disabled");
                shuffle = R.drawable.btn_shuffle;
            }
            // An isRepeat of 1 picks the repeat-once drawable, 2 the focused repeat drawable, and
            // any other value the plain repeat drawable.
            if (Constants.isRepeat == 1) {
                Log.d(TAG, "Repeat in foreground is - Repeat Once");
                repeat = R.drawable.img_btn_repeat_1;
            } else if (Constants.isRepeat == 2) {
                Log.d(TAG, "Repeat in foreground is - Enabled");
                repeat = R.drawable.btn_repeat_focused;
            } else {
                Log.d(TAG, "Repeat in foreground is - Disabled");
                repeat = R.drawable.btn_repeat;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            removeNotification();
        } catch (Exception e) {
            e.printStackTrace();
            removeNotification();
        }
    }

    /**
     * Copies the play, repeat and shuffle ids from decideOldStyleNotificationButtons into the
     * layouts, so it must run after that method. The collapsed layout receives only the play icon.
     * The bypass label follows the same isOverride432 rule as the MediaStyle sub-text. Title and
     * album are written to both layouts only when a song is selected.
     */
    private void decideOldStyleNotificationViews(){
        try {
            notificationLayout.setImageViewResource(R.id.notification_play, play);
            notificationSmallLayout.setImageViewResource(R.id.btn_play_small, play);
            notificationLayout.setImageViewResource(R.id.notification_repeat, repeat);
            notificationLayout.setImageViewResource(R.id.notification_shuffle,shuffle);
            if (Constants.selectedSongToPlay != null) {
                Log.d(TAG, "Bypass = " + Constants.selectedSongToPlay.isOverride432());
            }
            String bypassText440 = getStringByVersion(R.string.bypass_440);
            String bypassText432 = getStringByVersion(R.string.bypass_432);
            if (Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.isOverride432()) {
                if (bypassText440 != null) {
                    notificationLayout.setTextViewText(R.id.notification_bypass, bypassText440);
                } else {
                    notificationLayout.setTextViewText(R.id.notification_bypass, getStringByVersion(R.string.bypass_440));
                }
                if (bypassText440 != null) {
                    notificationSmallLayout.setTextViewText(R.id.bypass_note_small, bypassText440);
                } else {
                    notificationSmallLayout.setTextViewText(R.id.bypass_note_small, getStringByVersion(R.string.bypass_440));
                }
            } else if (Constants.selectedSongToPlay != null && (!Constants.selectedSongToPlay.isOverride432())) {
                if (bypassText432 != null) {
                    notificationLayout.setTextViewText(R.id.notification_bypass, bypassText432);
                } else {
                    notificationLayout.setTextViewText(R.id.notification_bypass, getStringByVersion(R.string.bypass_432));
                }
                if (bypassText432 != null) {
                    notificationSmallLayout.setTextViewText(R.id.bypass_note_small, bypassText432);
                } else {
                    notificationSmallLayout.setTextViewText(R.id.bypass_note_small, getStringByVersion(R.string.bypass_432));
                }
            }
            if (Constants.selectedSongToPlay != null) {
                notificationLayout.setTextViewText(R.id.notification_title, Constants.selectedSongToPlay.getTitle());
                notificationSmallLayout.setTextViewText(R.id.song_name_small, Constants.selectedSongToPlay.getTitle());
            }
            if (Constants.selectedSongToPlay != null) {
                notificationLayout.setTextViewText(R.id.album_name, Constants.selectedSongToPlay.getAlbum());
                notificationSmallLayout.setTextViewText(R.id.album_name_small, Constants.selectedSongToPlay.getAlbum());
            }
            try {
                // Reading widget_primary_color also updates Constants.primaryWidgetColor. A value
                // of 0 counts as no colour chosen and leaves the layout background unchanged. A
                // failed read is logged and skips only the colour.
                Constants.primaryWidgetColor = Constants.localDataBase.getInt("widget_primary_color");
                if (Constants.primaryWidgetColor != 0){
                    Log.d(TAG,"Constants.primaryWidgetColor - " + Constants.primaryWidgetColor);
                    notificationLayout.setInt(R.id.notification_bg, "setBackgroundColor", Constants.primaryWidgetColor);
                    notificationSmallLayout.setInt(R.id.notification_bg, "setBackgroundColor", Constants.primaryWidgetColor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes background notification
     */
    private void removeNotification(){
        // cancelAll removes every notification the app has posted, not only id 9. The bitmap pool
        // is shut down in the same step.
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            GlideBitmapPool.shutDown();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Performs all actions regarding notification
     * @param whichMode Action to take on notification
     */
    private void createNotification(int whichMode){
        // Handles a notification-related code. TYPE_CALLBACK codes (carried by the notification
        // actions) first perform the action through MusicEventsManager, MediaBroadcastManager or
        // MediaActionHelper. The matching TYPE_NOTIFICATION_UPDATE_CALLBACK codes mostly just
        // rebuild the notification. The chain is tested in order, so if two codes share a value,
        // only the first matching branch runs.
        try {
            Log.d(TAG,"createNotification - " + whichMode);
            // This runs before the song check, so even a call that then does nothing clears the
            // pool's memory.
            GlideBitmapPool.clearMemory();
            // Without a selected song that has a non-null title, no mode here changes playback or
            // the notification.
            if (Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.getTitle() != null) {
                if (whichMode == Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue() || whichMode == Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue()) {
                    Log.i(TAG, "Received Start Foreground");
                    buildNotification();
                } else if (whichMode == Constants.TYPE_CALLBACK.PLAY_ACTION.getValue()) {
                    Log.i(TAG, "Clicked Play, From Notification");
                    // With radio active, play is sent as a radio start broadcast; otherwise
                    // MusicEventsManager plays the song. In both cases the notification is rebuilt
                    // from the new state.
                    if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay,TAG)) {
                        MediaBroadcastManager.startRadio(MusicService.this);
                    } else {
                        MusicEventsManager.playEvent(MusicService.this,false);
                    }
                    buildNotification();
                } else if (whichMode == Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PLAY_ACTION.getValue()) {
                    Log.i(TAG, "Clicked Play");
                    // The update form of play also refreshes the media session metadata when radio
                    // is active.
                    if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                        MusicPlayingHelper.initMediaSessionMetadata(MusicService.this,null);
                    }
                    buildNotification();
                } else if (whichMode == Constants.TYPE_CALLBACK.PAUSE_ACTION.getValue()) {
                    Log.i(TAG, "Clicked Pause, From Notification");
                    // Pause follows the same split as play: radio gets pauseRadioEvent and
                    // anything else gets pauseEvent, followed by a rebuild.
                    if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                        MusicEventsManager.pauseRadioEvent(MusicService.this);
                    } else {
                        MusicEventsManager.pauseEvent(MusicService.this,false,false);
                    }
                    buildNotification();
                } else if (whichMode == Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PAUSE_ACTION.getValue()) {
                    Log.i(TAG, "Clicked Pause");
                    buildNotification();
                } else if (whichMode == Constants.TYPE_CALLBACK.NEXT_ACTION.getValue()) {
                    Log.i(TAG, "Clicked Next, From Notification");
                    // Unlike the other actions, next and previous call no buildNotification here.
                    MediaActionHelper.nextCommand(MusicService.this,false);
                } else if (whichMode == Constants.TYPE_CALLBACK.PREV_ACTION.getValue()) {
                    Log.i(TAG, "Clicked Previous");
                    MediaActionHelper.previousCommand(MusicService.this);
                } else if (whichMode == Constants.TYPE_CALLBACK.SHUFFLE.getValue()) {
                    Log.i(TAG, "Clicked Shuffle, From Notification");
                    MusicEventsManager.shuffleEvent(MusicService.this,false);
                    buildNotification();
                } else if (whichMode == Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.SHUFFLE.getValue()) {
                    Log.i(TAG, "Clicked Shuffle");
                    buildNotification();
                } else if (whichMode == Constants.TYPE_CALLBACK.REPEAT.getValue()) {
                    Log.i(TAG, "Clicked Repeat, From Notification");
                    MusicEventsManager.repeatEvent(MusicService.this,false);
                    buildNotification();
                } else if (whichMode == Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.REPEAT.getValue()) {
                    Log.i(TAG, "Clicked Repeat");
                    buildNotification();
                } else if (whichMode == Constants.TYPE_CALLBACK.BYPASS.getValue()) {
                    Log.i(TAG, "Clicked Bypass, From Notification");
                    MusicEventsManager.bypassEvent(MusicService.this,false);
                    buildNotification();
                } else if (whichMode == Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.BYPASS.getValue()) {
                    Log.i(TAG, "Clicked Bypass");
                    buildNotification();
                } else if (whichMode == Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.LOAD.getValue()) {
                    Log.i(TAG, "Radio Loading");
                    // Marks a stream as loading. In the MediaStyle path, addActionPlayPause then
                    // shows pause and clears the flag. The old-style path never reads the flag but
                    // clears it whenever it picks a pause icon.
                    loading = true;
                    buildNotification();
                } else if (whichMode == Constants.TYPE_CALLBACK.START_FOREGROUND.getValue()) {
                    Log.i(TAG, "Received Start Foreground");
                    buildNotification();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Performs multiple notification updates
     */
    private void buildNotification() {
        // With no song, the old-style path is taken, and it then skips album art. With a song,
        // devices that pass the MediaStyle check go through setNotificationImage, which posts the
        // MediaStyle notification itself; other devices use the old-style layouts. Any exception
        // also falls back to the old-style path.
        Log.d(TAG,"buildNotification");
        try {
            if (Constants.selectedSongToPlay == null){
                buildOldStyleNotification();
            } else {
                if (checkIfMediaStyleSupportAndRegularLockscreen() == true){
                    setNotificationImage();
                } else {
                    buildOldStyleNotification();
                }
            }
        }  catch (Exception e){
            e.printStackTrace();
            buildOldStyleNotification();
        }
    }

    /**
     * Setups a dummy background notification
     * required for android O and beyond
     */
    private void buildDummyNotification(){
        // Builds a minimal silent notification with no actions or custom views.
        // setNotificationImage uses it when no song is selected, and startForeGroundIfNeeded uses
        // it after a failed build. The text falls back to the literal 432 Player, which does not
        // pass through getStringByVersion.
        Log.d(TAG,"buildDummyNotification");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new NotificationCompat.Builder(this, getStringByVersion(R.string.app_name));
                NotificationChannel notificationChannel = new NotificationChannel(getStringByVersion(R.string.app_name), TAG, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(null, null);
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this, getStringByVersion(R.string.app_name));
                notificationBuilder.setPriority(0);
            }
            // Uses the same accent colour rule as the other builds: a positive primaryColor,
            // otherwise black.
            notificationBuilder.setSmallIcon(R.mipmap.player_icon_small).setColor((Constants.primaryColor>0)?Constants.primaryColor:Color.BLACK).setContentTitle(getStringByVersion(R.string.app_name)).setPriority(0).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setAutoCancel(false).setOnlyAlertOnce(true).setShowWhen(false).setNotificationSilent().setOngoing(true);
            notificationBuilder.setContentIntent(IntentManager.getActivityPendingIntent(MusicService.this));
            notificationBuilder.setContentText((Constants.selectedSongToPlay != null)?Constants.selectedSongToPlay.getTitle():"432 Player");
            notification = notificationBuilder.build();
            startForeground(9,notification);
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(9, notification);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets new image to notification based on album art of the current song
     */
    private void setNotificationImage(){
        // Synchronized on the service, so two calls cannot interleave their immediate posts and
        // task scheduling. The delayed work itself runs later, outside this lock.
        synchronized (this) {
            try {
                Log.d(TAG,"setNotificationImage");
                if (Constants.selectedSongToPlay != null) {
                    // When media style is used, posts it at once without art, so the foreground
                    // notification exists before the album art load, which may be slow.
                    if (checkIfMediaStyleSupportAndRegularLockscreen() == true) {
                        // When MediaStyle is used, the notification is posted at once without art,
                        // so the foreground notification exists before the album art load, which
                        // may be slow.
                        createNotificationStyleBase(null,false);
                    }
                    // The art is loaded on a pool thread after a delay of 300, and the
                    // notification is then changed on the main thread.
                    ThreadPoolManager.getThreadPoolManager().runDelayedTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Constants.selectedSongToPlay is read when the task runs, not
                                // when it was scheduled, so the art belongs to whichever song is
                                // current then. If the song became null, the exception is caught
                                // and nothing is posted.
                                final Bitmap bitmap = Constants.selectedSongToPlay.getThumbAlbumArtBitmap(MusicService.this);
                                ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Log.d(TAG,"try setAlbumArtBitmap");
                                            // The MediaStyle check runs again because the session
                                            // or the lockscreen setting can change during the
                                            // delay. The MediaStyle path cancels all notifications
                                            // and rebuilds with the bitmap, falling back to the
                                            // old-style layouts if that throws.
                                            if (checkIfMediaStyleSupportAndRegularLockscreen() == true) {
                                                try {
                                                    Log.d(TAG,"update AlbumArtBitmap");
                                                    removeNotification();
                                                    createNotificationStyleBase(bitmap,false);
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                    buildOldStyleNotification();
                                                }
                                            } else {
                                                // The old-style path only sets the cover on the
                                                // existing layouts and posts the stored notification
                                                // again under id 9.
                                                if (notificationLayout != null) {
                                                    notificationLayout.setImageViewBitmap(R.id.notification_cover, bitmap);
                                                }
                                                if (notificationSmallLayout != null) {
                                                    notificationSmallLayout.setImageViewBitmap(R.id.notification_cover_small, bitmap);
                                                }
                                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                notificationManager.notify(9, notification);
                                            }
                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    },300);
                } else {
                    buildDummyNotification();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves the foreground state and removes the notification,
     * on android O and beyond also stops the service
     */
    public void stopForeground(){
        // Called after the exit delay. Below Android O the service keeps running after this call,
        // just outside the foreground.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
                stopSelf();
            } else {
                stopForeground(true);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Setups a dummy background notification
     * required for android O and beyond
     */
    private void startForeGroundIfNeeded(){
        Log.d(TAG,"startForeGroundIfNeeded");
        // Only Android O and later build here, since those versions expect a service started
        // through startForegroundService to call startForeground promptly. The dummy notification
        // is the fallback if buildNotification throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                buildNotification();
            }catch (Exception e){
                e.printStackTrace();
                try {
                    buildDummyNotification();
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles all actions performed through app or notification app
     * @param whichMode Action to take
     */
    public void doActionOnNotification(final int whichMode) {
        // Handles first the codes that do not need a selected song: opening or raising the main
        // activity, album art results, an audio manager restart, lock screen show and hide, cast
        // events (only logged) and exit. Every other code goes to createNotification.
        try {
            Log.i(TAG,"doActionOnNotification in thread - " + whichMode);
            if (whichMode == Constants.TYPE_CALLBACK.MAIN_ACTION.getValue()) {
                Log.i(TAG, "Clicked Main");
                if (!MusicPlayingHelper.isRunning(MusicService.this)) {
                    IntentManager.startMainActivityFromScratch(MusicService.this);
                } else {
                    IntentManager.moveMainActivityToFront(MusicService.this);
                }
            } else if (whichMode == Constants.ASYNC_TYPE.ALBUM_ART_UPDATE.getValue()) {
                Log.i(TAG, "Received an Update After Album Art Finish");
                AlertHelper.albumArtSearchFinished(MusicService.this);
            } else if (whichMode == Constants.TYPE_CALLBACK.RESTART_AUDIO_MANAGER.getValue()) {
                Log.i(TAG, "Received Restart Audio Manager Intent");
                MusicPlayingHelper.initAudioManager(MusicService.this, true);
            } else if (whichMode == Constants.TYPE_CALLBACK.LOCKSCREEN_SHOW.getValue()) {
                Log.i(TAG, "Received Lock Screen Show Intent");
                MusicPlayingHelper.initMediaSessionMetadata(MusicService.this,null);
            } else if (whichMode == Constants.TYPE_CALLBACK.LOCKSCREEN_HIDE.getValue()) {
                Log.i(TAG, "Received Lock Screen Hide Intent");
                MusicPlayingHelper.pauseMediaSession();
            } else if (whichMode == Constants.TYPE_CALLBACK.CAST_DEVICE_SELECTED.getValue()) {
                Log.i(TAG, "Received Cast Device Intent");
            } else if (whichMode == Constants.TYPE_CALLBACK.CAST_DEVICE_CONNECT.getValue()) {
                Log.i(TAG, "Received Cast Device Connect Intent");
            } else if (whichMode == Constants.TYPE_CALLBACK.CAST_DEVICE_DISCONNECT.getValue()) {
                Log.i(TAG, "Received Cast Device Disconnect Intent");
            } else if (whichMode == Constants.TYPE_CALLBACK.EXIT.getValue() || whichMode == Constants.TYPE_CALLBACK.CLOSE_NOTIFICATION.getValue()) {
                Log.i(TAG, "Received Stop Foreground Intent");
                // On exit, playback is stopped and the BASS channel freed first. Song and UI state
                // are saved before performExitForNoUsage runs and before the selected song is
                // cleared. stopForeground runs only after a delay of 1500, so the notification
                // stays until then.
                BASS.BASS_ChannelStop(AudioPlayer432.channel);
                BASS.BASS_MusicFree(AudioPlayer432.channel);
                StorageHelper.saveLastSongState();
                StorageHelper.saveLastUIState();
                performExitForNoUsage();
                Constants.selectedSongToPlay = null;
                ThreadPoolManager.getThreadPoolManager().runDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        stopForeground();
                    }
                },1500);
            } else {
                Log.i(TAG, "notificationHandler");
                createNotification(whichMode);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 1.Loads Radio when it requires streaming resources
     * 2.Plays the song user touched on app
     */
    public void handlePlayer(){
        // Needs a selected song with a non-empty path. A null path throws and is caught. This
        // service becomes the player listener before playback starts, so the track callbacks below
        // come here. Live radio objects stream from the path, and anything else plays from
        // position 0.
        try {
            Log.d(TAG,"handlePlayer");
            if(Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.getPath().length() > 0){
                Log.d(TAG,"Play from: " + Constants.selectedSongToPlay.getPath());
                AudioPlayer432.setOnPlayerChangedListener(MusicService.this);
                if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                    MediaActionHelper.initStreaming(MusicService.this,Constants.selectedSongToPlay.getPath());
                } else {
                    MediaActionHelper.startPlaying(MusicService.this,Constants.selectedSongToPlay.getPath(),0L, MusicService.this);
                }
            } else {
                Log.d(TAG,"handlePlayer - no song");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Initializes media session and allows it to control all different possible
     * actions to notification
     */
    public void initMediaSessions(){
        try {
            // The shared session is created only while Constants.mediaSessionCompat is null, and
            // its token is handed to MediaBrowserServiceCompat. That class accepts a token only
            // once per service, which this null check respects. If creation returns null, no token
            // is set and a later call tries again.
            if (Constants.mediaSessionCompat == null) {
                Constants.mediaSessionCompat = MusicPlayingHelper.initMediaSession(new WeakReference<>(this));
                if (Constants.mediaSessionCompat == null){
                    return;
                }
                setSessionToken(Constants.mediaSessionCompat.getSessionToken());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            Log.d(TAG,"Service Created");
            // Marks the service active before anything else, which enables action dispatch in
            // onStartCommand and song advancing in onTrackEnd.
            isServiceActive = true;
            // The foreground notification is built before initMediaSessions. If no session exists
            // yet, checkIfMediaStyleSupportAndRegularLockscreen gives false, and a selected song
            // gets the old-style layouts on this first build.
            startForeGroundIfNeeded();
            // The audio manager is unregistered first, and only then are the session and service
            // essentials set up and the earphone and noisy receivers registered.
            MusicPlayingHelper.unregisterAudioManager(MusicService.this);
            initMediaSessions();
            MusicPlayingHelper.initMusicServiceEssentials(MusicService.this);
            MusicPlayingHelper.registerEarphonesReceiver(MusicService.this);
            MusicPlayingHelper.registerNoisyReceiver(MusicService.this);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            Log.d(TAG,"Destroy");
            // Each static database is closed in its own try, so a failure closing one does not
            // skip the other.
            try {
                if (SongsQueryManager.sqLiteDatabase != null) {
                    SongsQueryManager.sqLiteDatabase.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (AsyncManager.artistsSqLiteDatabase != null){
                    AsyncManager.artistsSqLiteDatabase.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isServiceActive = false;
            // The radio-stopped broadcast is sent only when a song, a running activity and a
            // player all exist. The media session is stopped before the superclass tears down the
            // service.
            if (Constants.selectedSongToPlay != null && Constants.isActivityRunning && Constants.player != null){
                MediaBroadcastManager.stoppedRadio(MusicService.this);
            }
            MusicPlayingHelper.stopMediaSession();
            super.onDestroy();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start intent is first offered to the media session's button handling, with
        // failures caught. The music_service_action extra is then dispatched only while the
        // service is active.
        try {
            if (isServiceActive){
                Log.d(TAG,"Service Started");
                MusicPlayingHelper.initMusicServiceEssentials(MusicService.this);
            } else {
                Log.d(TAG,"Service Started but supposed to be off");
            }
            try{
                MediaButtonReceiver.handleIntent(Constants.mediaSessionCompat, intent);
            } catch(Exception e){
                e.printStackTrace();
            }
            if (Constants.selectedSongToPlay != null) {
                Log.d(TAG,"Service Started - selectedSongToPlay not null");
            }
            if (isServiceActive && intent != null && intent.hasExtra("music_service_action")){
                // getIntExtra gives -1 when it cannot read the value as an int, and -1 is ignored.
                int whichMode = intent.getIntExtra("music_service_action", -1);
                Log.d(TAG,"Service Started extra: " + whichMode);
                if (whichMode != -1){
                    // EXIT and CLOSE_NOTIFICATION both become EXIT and return START_NOT_STICKY, so
                    // the system does not recreate the service after a user exit.
                    if (whichMode == Constants.TYPE_CALLBACK.EXIT.getValue() || whichMode == Constants.TYPE_CALLBACK.CLOSE_NOTIFICATION.getValue()){
                        doActionOnNotification(Constants.TYPE_CALLBACK.EXIT.getValue());
                        Log.d(TAG,"Service Started but needs to stop by user...");
                        return Service.START_NOT_STICKY;
                    }
                    // On Android O and later this rebuilds the foreground notification when an
                    // exit nulled it or none was built yet, before the action runs.
                    if (notification == null || notificationBuilder == null) {
                        startForeGroundIfNeeded();
                    }
                    if (whichMode ==  Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue()) {
                        GlideBitmapPool.clearMemory();
                        handlePlayer();
                        Log.d(TAG, "Service Started - handlePlayer()");
                    } else if (whichMode >= Constants.PLAY_STATE.PLAY.getValue() && whichMode <= Constants.PLAY_STATE.STOPPED.getValue()){
                        Log.d(TAG, "Service Started - handlePlayState()");
                        MediaActionHelper.handlePlayState(whichMode);
                    } else {
                        Log.d(TAG, "Service Started - doActionOnNotification()");
                        doActionOnNotification(whichMode);
                    }
                }
            } else if (intent != null){
                Log.d(TAG, "Service Started - other()");
                // A start intent without the extra while no activity is running is treated as an
                // exit. A null intent, as delivered on a sticky restart, matches no branch and
                // changes nothing.
                if (!Constants.isActivityRunning) {
                    doActionOnNotification(Constants.TYPE_CALLBACK.EXIT.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // the intent is null.
        return Service.START_STICKY;
    }

    @Override
    public void onTrackEnd(int sessionId) {
        try {
            Log.d(TAG, "onTrackEnd: " + sessionId);
            // When a track ends, the service advances to the next song with true as the second
            // argument, whereas the notification's next action passes false. Nothing happens once
            // the service is inactive.
            if (isServiceActive) {
                MediaActionHelper.nextCommand(MusicService.this,true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTrackPaused() {
        try {
            Log.d(TAG, "onTrackPaused");
            // Widgets and the UI are told about the pause first. Then the PAUSE play state goes
            // through the same handler that onStartCommand uses for PLAY_STATE codes.
            MediaBroadcastManager.pauseWidgets(MusicService.this,true, false);
            MediaBroadcastManager.pauseTrack(MusicService.this);
            MediaActionHelper.handlePlayState(Constants.PLAY_STATE.PAUSE.getValue());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTrackPitchOverride(boolean bypass,boolean force) {
        try {
            // bypass is only logged; force is passed on to the widget update.
            Log.d(TAG, "onTrackPitchOverride: " + bypass);
            MediaBroadcastManager.bypassWidgets(MusicService.this,force);
            MediaBroadcastManager.pitchTrack(MusicService.this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTrackStarted(boolean restartSongsUI,boolean updateNotification) {
        try {
            Log.d(TAG, "onTrackStarted");
            // updateNotification is passed to the widget update, and restartSongsUI decides
            // whether the player UI is told to continue. Session metadata is refreshed before the
            // start broadcast.
            MediaBroadcastManager.playWidgets(MusicService.this,updateNotification);
            if (restartSongsUI) {
                MediaBroadcastManager.continuePlayerUI(MusicService.this);
            }
            MusicPlayingHelper.initMediaSessionMetadata(MusicService.this,null);
            MediaBroadcastManager.startTrack(MusicService.this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Only this app's own package gets a browse root. Any other client gets null, which
        // MediaBrowserServiceCompat treats as a refused connection. The root id is the app name
        // after getStringByVersion.
        if (TextUtils.equals(clientPackageName, getPackageName())) {
            try {
                return new BrowserRoot(getStringByVersion(R.string.app_name), null);
            } catch (Exception e){
                e.printStackTrace();
                return new BrowserRoot(getString(R.string.app_name), null);
            }
        } else {
            return null;
        }
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        try {
            // Sends null for every parent, so clients receive no media items.
            result.sendResult(null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads a string resource and, when Constants.whichPitch equals the NONE or LOVE value,
     * replaces every 432 with 528, so a resource reading 432 Player becomes 528 Player. Other
     * pitch modes keep the text unchanged. Any exception returns the literal 432 Player. Since the
     * app name passes through here, the notification channel id also changes with the pitch mode.
     */
    private String getStringByVersion(int resId){
        try {
            String textStr = getString(resId);
            if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
                textStr = textStr.replaceAll("432", "528");
            } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
                textStr = textStr.replaceAll("432", "528");
            }
            return textStr;
        } catch (Exception e){
            e.printStackTrace();
        }
        return "432 Player";
    }

    /**
     * Calls MediaActionHelper.finish, unregisters the audio manager, broadcasts the exit and
     * updates widgets with the EXIT code. It also drops the stored notification, so the next
     * action through onStartCommand rebuilds the foreground notification first.
     */
    private void performExitForNoUsage(){
        try {
            MediaActionHelper.finish();
            MusicPlayingHelper.unregisterAudioManager(MusicService.this);
            MediaBroadcastManager.exitBroadcast(MusicService.this);
            IntentManager.startWidgetUiHelper(MusicService.this,Constants.TYPE_CALLBACK.EXIT.getValue());
            notification = null;
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
