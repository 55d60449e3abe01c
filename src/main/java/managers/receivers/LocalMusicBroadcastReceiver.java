/*
 * Routes the app's internal broadcasts carrying Constants.BROADCAST_INTENT_ACTION to UI updates on
 * the Main activity. Two families are told apart by extras: an "inner_callback_action" code for
 * player, radio, cast and rescan events, and a "callback_async_callback_action" code for results
 * of background work such as scans, lyrics and album art, whose payload travels in the
 * inner_async_callback string, boolean or bytes extras. Each code is compared with an enum's
 * getValue in an if-else chain, and the branches act through the weakly held activity and the
 * shared fields of Constants.
 */
package managers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.pelvinix.music_pitcher.AudioPlayer432;
import com.pelvinix.music_pitcher.Main;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.audioFx.MediaActionHelper;
import managers.data.MusicPlayingHelper;
import managers.data.StorageHelper;

import objects.Constants;
import objects.Constants.ASYNC_TYPE;
import objects.Constants.TYPE_CALLBACK;

import view.containers.SlidingUpPanelLayout;

public class LocalMusicBroadcastReceiver
        extends BroadcastReceiver {

    public static String TAG = BroadcastReceiver.class.getName();

    /**
     * Held weakly so the receiver does not keep the activity alive; once it is collected, get()
     * returns null and any branch calling through it throws a NullPointerException that the outer
     * catch absorbs.
     */
    private WeakReference<Main> mainWeakReference;

    /**
     * Only stores the reference; the receiver does not register itself.
     */
    public LocalMusicBroadcastReceiver(WeakReference<Main> mainWeakReferenceP) {
        mainWeakReference = mainWeakReferenceP;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Both null checks come before equals, so an intent without an action returns quietly
            // instead of throwing.
            if (intent == null) {
                return;
            }
            if (intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(Constants.BROADCAST_INTENT_ACTION)) {
                int callbackActionInsideListener;
                // The inner-callback extra is tested first, so an intent carrying both extras is
                // handled only as an inner callback.
                if (intent.hasExtra("inner_callback_action")) {

                    // Since the extra is known to exist, the -1 default comes back only if it was
                    // stored as something other than an int.
                    callbackActionInsideListener = intent.getIntExtra(
                            "inner_callback_action", -1);

                    // Either array is null when its extra was not sent; strings is read only by
                    // the RADIO_VOTED branch.
                    int ints[] = intent.getIntArrayExtra(
                            "extra_ints");

                    String[] strings = intent.getStringArrayExtra(
                            "extra_strings");

                    if (callbackActionInsideListener == TYPE_CALLBACK.EXIT.getValue()) {

                        Log.d(TAG, "onReceive - EXIT");
                        // Finishing the activity is the whole response to EXIT.
                        mainWeakReference.get().finish();

                    } else if (callbackActionInsideListener == Constants.TYPE_CALLBACK.NEW_PLAYER.getValue()) {
                        Log.d(TAG, "onReceive - NEW_PLAYER");
                        // The unbraced if governs only the nested player check, so saveLastUIState
                        // runs for radio and song alike; for a song with a player, Main is
                        // registered as the UI listener before playToggle and the bypass refresh.
                        if (!MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay))
                            if (Constants.player != null) {
                                AudioPlayer432.setOnPlayerUIChangedListener(mainWeakReference.get());
                                mainWeakReference.get().playToggle();
                                mainWeakReference.get().bigPlayerFragment.handleSmallPlayerSongBypassUi(false, false);
                            }

                        StorageHelper.saveLastUIState();


                    }
                    // PLAY ACTIONS
                    else if (callbackActionInsideListener == TYPE_CALLBACK.PLAY_ACTION.getValue()) {

                        Log.d(TAG, "onReceive - PLAY_ACTION");

                        // Radio takes precedence: for a live radio object only the radio UI
                        // starts; otherwise the same listener, toggle and bypass steps as
                        // NEW_PLAYER run, without saving UI state.
                        if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                            mainWeakReference.get().radioPage.startRadioUI(true);
                        } else if (Constants.player != null) {
                            AudioPlayer432.setOnPlayerUIChangedListener(mainWeakReference.get());
                            mainWeakReference.get().playToggle();
                            mainWeakReference.get().bigPlayerFragment.handleSmallPlayerSongBypassUi(false, false);
                        }


                    }
                    // PAUSE ACTIONS
                    else if (callbackActionInsideListener == TYPE_CALLBACK.PAUSE_ACTION.getValue()) {
                        Log.d(TAG, "onReceive - PAUSE_ACTION");
                        // Only radio has a pause response here; a pause broadcast while a song is
                        // selected leaves the UI unchanged.
                        if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                            mainWeakReference.get().radioPage.stopRadioUI();
                        }

                    }
                    // BYPASS ACTION
                    else if (callbackActionInsideListener == Constants.TYPE_CALLBACK.BYPASS.getValue()) {
                        // BYPASS is only logged.
                        Log.d(TAG, "onReceive - BYPASS");

                    }
                    // REPEAT ACTION
                    else if (callbackActionInsideListener == TYPE_CALLBACK.REPEAT.getValue()) {
                        Log.d(TAG, "onReceive - REPEAT");
                        // Only the small player's repeat button is redrawn.
                        mainWeakReference.get().bigPlayerFragment.handleSmallPlayerRepeatButtonUi();

                    }
                    // SHUFFLE ACTION
                    else if (callbackActionInsideListener == TYPE_CALLBACK.SHUFFLE.getValue()) {
                        Log.d(TAG, "onReceive - SHUFFLE");
                        // Only the small player's shuffle control is redrawn.
                        mainWeakReference.get().bigPlayerFragment.handleSmallPlayerShuffleUi();

                    }
                    // TRACK_STARTED ACTION
                    else if (callbackActionInsideListener == TYPE_CALLBACK.TRACK_STARTED.getValue()) {
                        Log.d(TAG, "onReceive - TRACK_STARTED");
                        // Unlike PLAY_ACTION, no UI listener is registered before toggling.
                        mainWeakReference.get().playToggle();
                        mainWeakReference.get().bigPlayerFragment.handleSmallPlayerSongBypassUi(false, false);

                    }
                    // TRACK_END ACTION
                    else if (callbackActionInsideListener == TYPE_CALLBACK.TRACK_END.getValue()) {
                        Log.d(TAG, "onReceive - TRACK_END");
                        // A finished track advances through the shared next command, passing true.
                        MediaActionHelper.nextCommand(mainWeakReference.get(), true);

                    }
                    // TRACK_PAUSED ACTION
                    else if (callbackActionInsideListener == TYPE_CALLBACK.TRACK_PAUSED.getValue()) {
                        Log.d(TAG, "onReceive - TRACK_PAUSED");
                        // Only the activity's pause toggle runs; the player is not called here.
                        mainWeakReference.get().pauseToggle();

                    }
                    // TRACK_PITCH ACTION
                    else if (callbackActionInsideListener == TYPE_CALLBACK.TRACK_PITCH.getValue()) {
                        Log.d(TAG, "onReceive - TRACK_PITCH");
                        mainWeakReference.get().bigPlayerFragment.handleSmallPlayerSongBypassUi(false, false);
                    }
                    // RADIO_START
                    else if (callbackActionInsideListener == TYPE_CALLBACK.RADIO_START.getValue()) {
                        Log.d(TAG, "onReceive - RADIO_START");
                        // This service callback passes false, while the START_PLAYING_RADIO async
                        // result below passes true.
                        mainWeakReference.get().radioPage.startRadioByService(false);
                    }
                    // RADIO_STOP
                    else if (callbackActionInsideListener == TYPE_CALLBACK.RADIO_STOP.getValue()) {
                        Log.d(TAG, "onReceive - RADIO_STOP");
                        // Stopping is delegated whole to the radio page.
                        mainWeakReference.get().radioPage.stopRadioByService();
                    }
                    // RADIO_PITCH
                    else if (callbackActionInsideListener == TYPE_CALLBACK.RADIO_PITCH.getValue()) {
                        Log.d(TAG, "onReceive - RADIO_PITCH");
                        // The bypass UI is redrawn with true and the station's isOverride432
                        // value; a null selectedSongToPlay throws and ends in the outer catch.
                        mainWeakReference.get().bigPlayerFragment
                                .handleSmallPlayerSongBypassUi(true,
                                        Constants.selectedSongToPlay.isOverride432());
                    }
                    // RADIO_STARTED
                    else if (callbackActionInsideListener == TYPE_CALLBACK.RADIO_STARTED.getValue()) {
                        // The radio UI is started first, then any loading progress is stopped,
                        // then the bypass controls are redrawn for the station.
                        Log.d(TAG, "onReceive - RADIO_STARTED");
                        mainWeakReference.get().radioPage.startRadioUI(true);
                        mainWeakReference.get().radioPage.stopProgressIfNeeded();
                        mainWeakReference.get().bigPlayerFragment
                                .handleSmallPlayerSongBypassUi(true, Constants.selectedSongToPlay.isOverride432());
                    }
                    // RADIO_STOPPED
                    else if (callbackActionInsideListener == TYPE_CALLBACK.RADIO_STOPPED.getValue()) {
                        Log.d(TAG, "onReceive - RADIO_STOPPED");
                        // Only the radio page's UI is switched to stopped.
                        mainWeakReference.get().radioPage.stopRadioUI();
                    }
                    // RADIO_VOTED
                    else if (callbackActionInsideListener == TYPE_CALLBACK.RADIO_VOTED.getValue()) {

                        // strings[0] is read for the log, so a missing or empty extra_strings
                        // throws here and the outer catch ends handling before continueLoad runs.
                        Log.d(TAG, "onReceive - RADIO_VOTED: " + strings[0]);

                        mainWeakReference.get()
                                .radioPage.continueLoad(TYPE_CALLBACK.RADIO_VOTED.getValue(),
                                strings);

                    }
                    // RE_SCAN
                    else if (callbackActionInsideListener == TYPE_CALLBACK.RE_SCAN.getValue()) {
                        Log.d(TAG, "onReceive - RE_SCAN");

                        // A rescan rebuilds the whole activity through recreate rather than
                        // refreshing single views.
                        mainWeakReference.get().recreate();

                    }
                    // CAST_DEVICE_SELECTED
                    else if (callbackActionInsideListener == TYPE_CALLBACK.CAST_DEVICE_SELECTED.getValue()) {
                        Log.d(TAG, "onReceive - CAST_DEVICE_SELECTED");

                        // Cast setup on the menu view is redone once a device is chosen.
                        mainWeakReference.get().menuView.initCast();

                    }
                } else if (intent.hasExtra("callback_async_callback_action")) {
                    // The -1 default follows the same rule as the inner code: it comes back only
                    // if the extra is not an int.
                    int typeCallback = intent.getIntExtra("callback_async_callback_action", -1);

                    // SONG_SCAN
                    if (typeCallback == ASYNC_TYPE.SONG_SCAN.getValue()) {
                        Log.d(TAG, "onReceive - SONG_SCAN");

                        // The weak reference is passed on rather than the activity.
                        PlayerUiHelper.finishScanningMedia(mainWeakReference);
                        // RADIO_SCAN
                    } else if (typeCallback == ASYNC_TYPE.RADIO_SCAN.getValue()) {
                        // RADIO_SCAN is only logged.
                        Log.d(TAG, "onReceive - RADIO_SCAN");

                        // LYRICS_LOAD
                    } else if (typeCallback == ASYNC_TYPE.LYRICS_LOAD.getValue()) {
                        Log.d(TAG, "onReceive - LYRICS_LOAD");

                        String lyrics = intent.getStringExtra("inner_async_callback_string");

                        // Lyrics go to whichever lyrics view can show them: the big player's when
                        // the sliding panel is expanded, otherwise the metadata view's if one
                        // exists; with neither, the result is dropped.
                        if (mainWeakReference.get().slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            mainWeakReference.get().bigPlayerFragment.songLyricsView.finishExistingLyricsLoad(lyrics);
                        } else {
                            if (mainWeakReference.get().extraViewContainer.getMetaDataView() != null)
                                mainWeakReference.get().extraViewContainer.getMetaDataView().songLyricsView.finishExistingLyricsLoad(lyrics);
                        }
                        // LYRICS_SEARCH
                    } else if (typeCallback == ASYNC_TYPE.LYRICS_SEARCH.getValue()) {
                        Log.d(TAG, "onReceive - LYRICS_SEARCH");

                        String lyrics = intent.getStringExtra("inner_async_callback_string");
                        // Search results always go to the big player's lyrics view, whatever the
                        // panel state.
                        mainWeakReference.get().bigPlayerFragment.songLyricsView.finishLookingForLyricsOnline(lyrics);
                        // LYRICS_UPDATE
                    } else if (typeCallback == ASYNC_TYPE.LYRICS_UPDATE.getValue()) {
                        Log.d(TAG, "onReceive - LYRICS_UPDATE");

                        String language = intent.getStringExtra("inner_async_callback_string");
                        // The string here is treated as a language and also goes only to the big
                        // player's lyrics view.
                        mainWeakReference.get().bigPlayerFragment.songLyricsView.finishUpdatingLyrics(language);
                        // SONG_SELECT
                    } else if (typeCallback == ASYNC_TYPE.SONG_SELECT.getValue()) {
                        Log.d(TAG, "onReceive - SONG_SELECT");

                        intent.getIntExtra("inner_async_callback_int", -1);
                        // FILES_SCAN
                    } else if (typeCallback == ASYNC_TYPE.FILES_SCAN.getValue()) {
                        Log.d(TAG, "onReceive - FILES_SCAN");

                        mainWeakReference.get().foldersPage.finishDirectoryLoading(intent);
                        // LOAD_NEXT_SONG
                    } else if (typeCallback == ASYNC_TYPE.LOAD_NEXT_SONG.getValue()) {
                        Log.d(TAG, "onReceive - LOAD_NEXT_SONG");

                        String nextSongLine = intent.getStringExtra("inner_async_callback_string");
                        // The next-song text is applied only while that view is visible; otherwise
                        // it is discarded.
                        if (mainWeakReference.get().bigPlayerFragment.nextSongView.getVisibility() == View.VISIBLE) {
                            mainWeakReference.get().bigPlayerFragment.nextSongView.finishDecidingNextSong(mainWeakReference, nextSongLine);
                        }
                        // ALBUM_ART_SEARCH
                    } else if (typeCallback == ASYNC_TYPE.ALBUM_ART_SEARCH.getValue()) {
                        try {
                            Log.d(TAG, "onReceive - ALBUM_ART_SEARCH");

                            String status = intent.getStringExtra("inner_async_callback_string");
                            // The literal "FINISHED" ends the search with an alert; any other
                            // value, null included, is passed to the metadata view.
                            if (status != null && status.equals("FINISHED")) {
                                if (status != null && status.equals("FINISHED")) {
                                    AlertHelper.albumArtSearchFinished(mainWeakReference.get());
                                }
                            } else {
                                mainWeakReference.get().extraViewContainer.getMetaDataView()
                                        .finishLookingOnlineForAlbumArt(status);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // ARTIST_ALBUM_ART_SEARCH
                    } else if (typeCallback == ASYNC_TYPE.ARTIST_ALBUM_ART_SEARCH.getValue()) {
                        try {
                            Log.d(TAG, "onReceive - ARTIST_ALBUM_ART_SEARCH");
                            // Defaults to false, so a sender that omits the boolean leaves the
                            // artist grid as it is.
                            boolean refreshArtists = intent.getBooleanExtra(
                                    "inner_async_callback_boolean", false);

                            Log.d(TAG, "refresh artists? - " + refreshArtists);

                            if (refreshArtists) {
                                try {
                                    // The grid is rebuilt only when the inner artist page is not
                                    // showing; the list is replaced with an empty LinkedList
                                    // before restartViews, so the restart begins from an empty
                                    // list.
                                    if (Constants.whichFragment != Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                                        mainWeakReference.get().artistsPage.localSongsGrid = new LinkedList<>();
                                        mainWeakReference.get().artistsPage.restartViews();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // RADIO_FAV_INSERT
                    } else if (typeCallback == ASYNC_TYPE.RADIO_FAV_INSERT.getValue()) {
                        Log.d(TAG, "onReceive - RADIO_FAV_INSERT");

                        // A new radio favourite refreshes the favourites on both the radio page
                        // and the big player.
                        mainWeakReference.get().radioPage.initFavouritesIfNeeded();
                        mainWeakReference.get().bigPlayerFragment.initFavorites();

                        // RADIO_RECENT_INSERT
                    } else if (typeCallback == ASYNC_TYPE.RADIO_RECENT_INSERT.getValue()) {
                        Log.d(TAG, "onReceive - RADIO_RECENT_INSERT");

                        // Recents are refreshed on the radio page only.
                        mainWeakReference.get().radioPage.initRecentsIfNeeded();
                        // ALBUM_ART_UPDATE
                    } else if (typeCallback == ASYNC_TYPE.ALBUM_ART_UPDATE.getValue()) {
                        Log.d(TAG, "onReceive - ALBUM_ART_UPDATE");

                        String type = intent.getStringExtra("inner_async_callback_string");

                        mainWeakReference.get().extraViewContainer.getMetaDataView()
                                .newArtworkFromLocalOrNetwork(type);
                        // ARTIST_ALBUM_ART_UPDATE
                    } else if (typeCallback == ASYNC_TYPE.ARTIST_ALBUM_ART_UPDATE.getValue()) {
                        Log.d(TAG, "onReceive - ARTIST_ALBUM_ART_UPDATE");

                        String artistName = intent.getStringExtra("inner_async_callback_string");

                    } else if (typeCallback == ASYNC_TYPE.SONG_LIST_PITCH.getValue()) {
                        Log.d(TAG, "onReceive - SONG_LIST_PITCH");

                        boolean refreshAlbumArt = intent.getBooleanExtra(
                                "inner_async_callback_boolean", false);

                        // The boolean, false when absent, is handed to the helper together with
                        // the weak reference.
                        PlayerUiHelper.handleSongListBypasses(mainWeakReference, refreshAlbumArt);
                    } else if (typeCallback == ASYNC_TYPE.COMBINE_ALBUM_ART.getValue()) {
                        Log.d(TAG, "onReceive - COMBINE_ALBUM_ART");

                        byte[] bytes = intent.getByteArrayExtra(
                                "inner_async_callback_bytes");

                        // bytes is null when the extra is absent and is passed on as it is.
                        mainWeakReference.get().playListPage.setViewAlbumCoverFromBitmap(bytes);

                        // START_PLAYING_RADIO
                    } else if (typeCallback == ASYNC_TYPE.START_PLAYING_RADIO.getValue()) {
                        Log.d(TAG, "onReceive - START_PLAYING_RADIO");

                        // The async start passes true, unlike the RADIO_START callback above.
                        mainWeakReference.get().radioPage.startRadioByService(true);

                    } else if (typeCallback == ASYNC_TYPE.SONGS_EXTRA_SCAN.getValue()) {
                        Log.d(TAG, "onReceive - SONGS_EXTRA_SCAN");

                        boolean needsRefresh = intent.getBooleanExtra(
                                "inner_async_callback_boolean", false);

                        // Adapters are refreshed only when neither a scan nor an extras scan is
                        // running and the sender asked for it; for example, needsRefresh true
                        // while isScanningExtras is still true takes the else branch. The loading
                        // indicator is hidden in both branches.
                        if (!Constants.isScanning
                                && !Constants.isScanningExtras
                                && needsRefresh) {
                            Log.d(TAG, "SONGS_EXTRA_SCAN needsRefresh");
                            PlayerUiHelper.notifyAllAdaptersAlbumRefresh(mainWeakReference);
                            mainWeakReference.get().toolbarHeaderView.hideLoadingIndicatorContainer();

                        } else {
                            Log.d(TAG, "SONGS_EXTRA_SCAN no need to Refresh");
                            mainWeakReference.get().toolbarHeaderView.hideLoadingIndicatorContainer();
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure in a branch, including a null activity reference, is logged and stops
            // handling of this intent.
            e.printStackTrace();
        }
    }
}
