/*
 * Drives the expanded player screen. It finds the views, forwards play, repeat, shuffle and bypass
 * taps to the matching buttons of the small bottom PlayerView, and keeps both players' icons,
 * texts, colors, cover art, favorite state and waveform in step with the shared playback state
 * held in Constants. Most public methods read Constants.selectedSongToPlay and Constants.player,
 * branch on whether a live radio stream or a local file is active, and call setViews lazily when a
 * view field is still null, so they can run before the layout is wired. initDetails, radioStartUI
 * and radioStopUI are the entry points that chain the update steps for a new item, a radio start
 * or a radio stop. Seeking flows from the small player's DiscreteSeekBar or from the AudioWaveView
 * into onProgressChanged, which turns a 0 to 100 percentage back into a player position, while
 * waveform bytes are read on a thread-pool thread and attached by posting back to the view.
 */
package fragments;

import android.app.Fragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.alexfu.countdownview.R;
import com.pelvinix.music_pitcher.AudioPlayer432;
import com.pelvinix.music_pitcher.Main;
import com.bumptech.glide.Glide;

import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import managers.UI.PlayerUiHelper;
import managers.audioFx.MediaActionHelper;
import managers.background.AnalyticsHelper;
import managers.background.ThreadPoolManager;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.data.PlayListsManager;
import managers.data.StorageHelper;
import managers.data.TimeUtilities;

import objects.Constants;
import objects.StreamingPlaylistItem;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import rm.com.audiowave.AudioWaveView;
import rm.com.audiowave.OnProgressListener;

import view.containers.CustomCardView;
import view.containers.ExpandableLayout;
import view.containers.InnerContainerView;
import view.containers.SlidingUpPanelLayout;
import view.custom.LyricsView;
import view.custom.NextSongView;
import view.custom.PlayerView;
import view.pages.RadioPage;

/**
 * Implements OnProgressListener so drag and progress callbacks from the waveform reach
 * onProgressChanged, onStartTracking and onStopTracking. Implements OnGlobalLayoutListener so
 * onResume can schedule one setViews call after the next layout pass.
 */
public class BigPlayerFragment extends Fragment implements OnProgressListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Used in every log message and also passed as the caller tag to the MusicPlayingHelper
     * checks.
     */
    private final static String TAG = "fragments.BigPlayerFragment";
    /**
     * Public so other classes can write stream details into them; this file only looks them up in
     * setViews.
     */
    public TextView carKbps;
    public TextView carRate;
    public TextView carExtension;
    private ImageView nextBig;
    /**
     * Toggled by the lyrics button; while it is visible, handleBigPlayerLyricsUI reloads it for
     * each new song.
     */
    public LyricsView songLyricsView;
    public ExpandableLayout bigInnerContainerExpandableLayout;
    public InnerContainerView bigInnerContainerView;
    public NextSongView nextSongView;
    /**
     * Null until a local file is first shown. Every initWaves run replaces it with a fresh
     * instance, so a reference held elsewhere may point at a wave that is no longer in the layout.
     */
    public AudioWaveView audioWaveView;
    public AppCompatTextView lyricsBig;
    private ImageView previousBig;
    private ImageButton playBig;
    private ImageView keepScreenBig;
    private ImageButton repeatBig;
    private ImageButton shuffleBig;
    /**
     * The small bottom player. Big-player taps on play, repeat, shuffle and bypass are forwarded
     * to its buttons with performClick, and its seek bar drives the wave.
     */
    private PlayerView playerView;
    private AppCompatTextView bypassBig;
    private CustomCardView carDetailsContainer;
    private TextView carFromText;
    private TextView carTimeText;
    private TextView carDurationText;
    private TextView carSongText;
    private TextView carAlbumText;
    private TextView carTagsText;
    private View mRootView;
    /**
     * Holds at most one wave view, because each insertion first calls removeAllViews. In radio
     * mode its parent is hidden, not the container itself.
     */
    private RelativeLayout playerBigSeekContainer;
    /**
     * Last color passed to decideSecondaryColorsAccordingToSong. A value of 0 means none has been
     * set yet, and initWaves then leaves the new wave untinted.
     */
    private int secondaryColor;
    private ImageView songBigCover;
    private ImageView songCover;
    /**
     * Created in setOnClicks only when pro or a subscription is active, and rebuilt every time
     * setOnClicks runs.
     */
    private MediaActionHelper mediaActionHelper;

    /**
     * Calls isRadioActive, whose result is not used here, then applies the radio or local
     * visibility through showHideButtonsLayout.
     */
    private void decideAlphas() {
        MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG);
        showHideButtonsLayout();
    }

    /**
     * Loads a string resource and rewrites every literal 432 in it to 528 when the pitch mode
     * equals NONE or LOVE; any other mode returns the resource text unchanged. For example, a
     * label reading Bypass 432 becomes Bypass 528 in NONE mode. replaceAll treats its pattern as a
     * regex, and plain digits match literally.
     */
    private String getStringByVersion(int resId) {

        String tempString = getString(resId);

        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            tempString = tempString.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            tempString = tempString.replaceAll("432", "528");
        }
        return tempString;
    }

    /**
     * Empties the wave container through post, so the removal runs on the container's UI thread
     * and this can be called from any thread. The outer try only guards the post call itself.
     */
    private void hideWave() {
        try {
            if (playerBigSeekContainer != null) {
                playerBigSeekContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d(TAG, "Remove audioWave");
                            playerBigSeekContainer.removeAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the small player's repeat and shuffle icons from storage, then wires the small
     * player's seek bar to the wave and to seeking, and finally hands the small player to the
     * activity. It runs on every setViews call, so the listener is replaced each time.
     */
    private void initPlayersAndButtons() {

        handleSmallPlayerRepeatButtonUi();
        handleSmallPlayerShuffleUi();

        try {
            playerView.songProgressBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                    try {

                        if (Constants.player != null) {

                            // Turns the seek bar value into a percentage of the track length. With
                            // progress 30000 and a duration of 120000, tempProgress is 30000 /
                            // 120000 * 100 = 25. The duration goes through String.valueOf and
                            // parseFloat to become a float before the division.
                            float tempProgress = progress / Float.parseFloat(String.valueOf(AudioPlayer432.getDuration())) * 100;

                            // The 0 to 100 check keeps values that are not a percentage, such as
                            // those produced by a zero duration, off the wave.
                            if (audioWaveView != null && tempProgress >= 0 && tempProgress <= 100) {

                                audioWaveView.setProgress(tempProgress);

                            }
                            // Passes the percentage to this fragment's own OnProgressListener
                            // method. That method converts it back to a position and seeks only
                            // when fromUser is true, so programmatic updates of the bar never
                            // cause a seek.
                            BigPlayerFragment.this.onProgressChanged(tempProgress, fromUser);
                        } else {
                            // Without a player, the raw bar value is used as the wave percentage
                            // and no seek happens.
                            if (audioWaveView != null && progress >= 0 && progress <= 100) {
                                audioWaveView.setProgress(progress);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

            ((Main) getActivity()).setBottomPlayer(playerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the current wave. It does nothing when no wave exists yet or the fragment is detached,
     * so callers may run it before initWaves.
     */
    private void initProgressDesign(final int primaryColor) {
        try {

            if (audioWaveView == null || getActivity() == null) {
                return;
            }
            audioWaveView.setWaveColor(primaryColor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh AudioWaveView for the current local file and swaps it into the container. The
     * playback check runs twice, once before scheduling and again inside the pool task, because
     * the song or player may change before the task starts. If the second check fails, the wave is
     * removed instead. Nothing is scheduled while the container has not been found.
     */
    private void initWaves() {

        if (playerBigSeekContainer != null) {

            Log.d(TAG, "initWaves");

            if (Constants.player != null && Constants.selectedSongToPlay != null && !MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {

                ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            if (Constants.player != null && Constants.selectedSongToPlay != null && !MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {

                                Log.d(TAG, "initWaves in thread");

                                // The view and its dimensions are set up on the pool thread; only
                                // attaching it to the layout is posted back through the container.
                                // Each run replaces the field, so later color and progress calls
                                // reach the newest wave.
                                audioWaveView = new AudioWaveView(getActivity());
                                audioWaveView.setChunkHeight((int) getActivity().getResources().getDimension(R.dimen.margins_icon_top));
                                audioWaveView.setChunkWidth((int) getActivity().getResources().getDimension(R.dimen.divider_small));
                                audioWaveView.setMinChunkHeight((int) getActivity().getResources().getDimension(R.dimen.margins_light_theme));
                                audioWaveView.setChunkSpacing((int) getActivity().getResources().getDimension(R.dimen.divider_small));
                                audioWaveView.setChunkRadius((int) getActivity().getResources().getDimension(R.dimen.divider_small));
                                audioWaveView.setChunkSpacing((int) getActivity().getResources().getDimension(R.dimen.divider_small));

                                // Registers this fragment so drags on the wave reach
                                // onProgressChanged, onStartTracking and onStopTracking.
                                audioWaveView.setOnProgressListener(BigPlayerFragment.this);
                                // Uses the unblended secondaryColor.
                                // decideSecondaryColorsAccordingToSong tints an already existing
                                // wave with a lighter blend instead.
                                if (secondaryColor != 0) {
                                    initProgressDesign(secondaryColor);
                                }

                                // Build the wave from the first bytes of the file
                                try (RandomAccessFile file = new RandomAccessFile(Constants.selectedSongToPlay.getPath(), "r")) {

                                    // Only the first 8192 bytes of the file feed the wave, so its
                                    // shape reflects the start of the file rather than the whole
                                    // track. readFully throws EOFException for a shorter file; the
                                    // catch below logs it, and no wave is attached.
                                    final byte[] fileByteArray = new byte[8192];
                                    file.readFully(fileByteArray);

                                    // The view changes are posted so they run on the container's
                                    // UI thread. removeAllViews runs before addView so the
                                    // container holds a single wave.
                                    playerBigSeekContainer.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Log.d(TAG, "setScaledData: " + fileByteArray.length);
                                                audioWaveView.setScaledData(fileByteArray);
                                                playerBigSeekContainer.removeAllViews();
                                                playerBigSeekContainer.addView(audioWaveView);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                hideWave();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

    }

    /**
     * Clears the container and rebuilds the wave, but only when a player exists and the selected
     * item is not a live radio stream; otherwise the container is left as it is. The clearing runs
     * in a posted task before initWaves schedules its background read.
     */
    private void refreshWave() {
        try {
            // only for local audio
            if (Constants.player != null && Constants.selectedSongToPlay != null && !MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                if (playerBigSeekContainer != null) {
                    playerBigSeekContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.d(TAG, "Refresh audioWave");
                                playerBigSeekContainer.removeAllViews();
                                initWaves();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the click handlers for the big player's controls, starting with the favorites
     * toggle for both radio stations and local songs. Several handlers simply forward to the
     * matching small-player button, so both players share one toggle path.
     */
    private void setOnClicks() {

        try {
            View favorites = mRootView.findViewById(com.pelvinix.music_pitcher.R.id.car_favorites);
            favorites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.d(TAG, "Save Remove Favorites");

                    if (Constants.selectedSongToPlay == null) {
                        return;
                    }

                    if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {

                        // A radio favorite is keyed by the stationuuid of the station RadioPage
                        // holds as current, not by the selected song.
                        StreamingPlaylistItem clickedItem = RadioPage.currentStreamingPlaylistItem;

                        // An absent or empty favorites list can only gain the station, so the
                        // station is added without a lookup.
                        if (Constants.localDataBase.getList("favourite_radio_stations") == null || Constants.localDataBase.getList("favourite_radio_stations").isEmpty()) {
                            StorageHelper.putFavouriteRadioStation(getActivity(), clickedItem, ((Main) getActivity()).radioPage);
                        } else {

                            // Copies the stored list into a LinkedList before it is searched.
                            List<String> favouriteStationPaths = new LinkedList<>(Constants.localDataBase.getList("favourite_radio_stations"));
                            Log.d(TAG, "showRadioContextMenu");
                            Log.d(TAG, "favouriteStationPaths: " + favouriteStationPaths.size());

                            String clickedItemJsonId = clickedItem.getItemJson().optString("stationuuid");

                            // A present uuid removes the station and an absent one adds it, so
                            // each tap flips the state.
                            if (favouriteStationPaths.contains(clickedItemJsonId)) {
                                Log.d(TAG, "favouriteStationPaths contains");
                                StorageHelper.removeFavouriteRadioStation(getActivity(), clickedItem, ((Main) getActivity()).radioPage);
                            } else {
                                Log.d(TAG, "favouriteStationPaths not contains");
                                StorageHelper.putFavouriteRadioStation(getActivity(), clickedItem, ((Main) getActivity()).radioPage);
                            }

                        }

                    } else if (Constants.selectedSongToPlay != null) {
                        // Local songs are stored in the reserved PITCHER_FAVORITES_PLAYLIST and
                        // toggled by song id, after which initFavorites redraws the heart. Only
                        // this branch redraws the icon here.
                        if (PlayListsManager.isSongInFavorites(getActivity(), Constants.selectedSongToPlay.getId())) {
                            PlayListsManager.removeSongFromPlaylist(getActivity(), "PITCHER_FAVORITES_PLAYLIST", Constants.selectedSongToPlay.getId());
                        } else {
                            PlayListsManager.insertSongToPlayList(getActivity(), "PITCHER_FAVORITES_PLAYLIST", Constants.selectedSongToPlay.getId());
                        }
                        initFavorites();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        lyricsBig.setOnClickListener(new View.OnClickListener() {

            public void onClick(View views) {

                Log.d(TAG, "Show Lyrics");

                if (Constants.selectedSongToPlay != null) {
                    // The lyrics button toggles the view. When the lyrics are shown, the sliding
                    // panel's scrollable view is pointed at the lyrics container so scrolling
                    // there moves the lyrics.
                    if (songLyricsView.getVisibility() == View.VISIBLE) {
                        songLyricsView.hideLyrics();
                    } else {
                        songLyricsView.showLyrics(Constants.selectedSongToPlay, false);
                        ((Main) getActivity()).slidingLayout.setScrollableView(songLyricsView.lyricsInnerContainer);
                    }
                }
            }

        });

        repeatBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                // Forwards to the small player's repeat button, so the repeat cycling lives in a
                // single handler.
                playerView.btnRepeat.performClick();
            }
        });

        // The starting icon reflects the shared keep-screen flag before any tap.
        if (Constants.isKeepScreen)
            keepScreenBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.screen_keep);
        else
            keepScreenBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.screen_dont_keep_light);

        keepScreenBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap changes the window's FLAG_KEEP_SCREEN_ON, the icon and the shared
                // Constants.isKeepScreen flag together, then shows a toast whose text passes
                // through getStringByVersion.
                if (Constants.isKeepScreen) {
                    keepScreenBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.screen_dont_keep_light);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Constants.isKeepScreen = false;
                    PlayerUiHelper.showSpecialToast(getActivity(), getStringByVersion(com.pelvinix.music_pitcher.R.string.dont_keep_screen_on));
                } else {
                    keepScreenBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.screen_keep);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Constants.isKeepScreen = true;
                    PlayerUiHelper.showSpecialToast(getActivity(), getStringByVersion(com.pelvinix.music_pitcher.R.string.keep_screen_on));
                }
            }
        });

        // MediaActionHelper receives the next and previous buttons only for pro or subscription
        // users.
        if (Constants.proActivated || Constants.subscriptionActivated) {
            mediaActionHelper = new MediaActionHelper(nextBig, previousBig);
        }

        nextBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next and previous go straight to MusicEventsManager instead of through the small
                // player.
                MusicEventsManager.nextEvent(getActivity());
            }
        });

        playBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() == null) {
                    return;
                }
                // Delegated to the small player's play button.
                playerView.btnPlay.performClick();
            }
        });

        previousBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MusicEventsManager.previousEvent(getActivity());
            }
        });

        shuffleBig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                playerView.btnShuffle.performClick();
            }
        });
        bypassBig.setOnClickListener(new View.OnClickListener() {

            public void onClick(View views) {
                if (getActivity() == null) {
                    return;
                }
                // Delegated to the small player's bypass view.
                playerView.bypass.performClick();
            }
        });

    }

    /**
     * Looks up every view from mRootView, sets the lyrics button's visibility by orientation, then
     * rewires the listeners. Many update methods call it lazily when a view field is still null,
     * and initDetails, radioStopUI and onGlobalLayout call it unconditionally; repeated calls find
     * the same views again and replace the listeners. If mRootView is missing, the exception is
     * caught and the fields stay null.
     */
    private void setViews() {

        try {

            playerView = (PlayerView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.player_footer);

            carDetailsContainer = (CustomCardView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.details_container);
            songLyricsView = (LyricsView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.lyrics_view);
            carFromText = (TextView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.car_from_text);
            carSongText = (TextView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.carSong_Text);
            carAlbumText = (TextView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.carArtist_Text);
            carTagsText = (TextView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.radio_tags);
            carRate = (TextView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.big_rate);
            carKbps = (TextView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.big_kbps);
            carExtension = (TextView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.big_extension);
            carTimeText = (TextView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.carTime_Text);
            carDurationText = (TextView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.carDuration_Text);
            bypassBig = (AppCompatTextView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.carBypass_Indicator);
            songBigCover = (ImageView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.carModeImage);
            songCover = (ImageView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.small_image);
            lyricsBig = (AppCompatTextView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.lyrics_button);
            keepScreenBig = (ImageView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.keep_screen_image);
            repeatBig = (ImageButton) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.carRepeat_Button);
            previousBig = (ImageButton) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.carPrevious_Button);
            playBig = (ImageButton) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.carPlay_Button);
            nextBig = (ImageButton) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.carNext_Button);
            shuffleBig = (ImageButton) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.carShuffle_Button);
            playerBigSeekContainer = (RelativeLayout) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.wave_container);
            nextSongView = (NextSongView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.next_song);
            bigInnerContainerExpandableLayout = (ExpandableLayout) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.big_inner_container_expandable_layout);
            bigInnerContainerView = (InnerContainerView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.big_inner_container);

            // In portrait, the lyrics button is made visible only for a selected item that is not
            // radio, and its current visibility is kept otherwise. In landscape it is always
            // hidden.
            int orientation = PlayerUiHelper.getScreenOrientation(new WeakReference<Main>((Main) getActivity()));

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                if (Constants.selectedSongToPlay != null && !MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG))
                    lyricsBig.setVisibility(View.VISIBLE);
            } else {
                lyricsBig.setVisibility(View.GONE);
            }

            // Listeners are wired only after all lookups, because they dereference playerView and
            // the button fields.
            initPlayersAndButtons();

            setOnClicks();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the layout between radio mode and local-file mode. Radio hides track navigation,
     * repeat, shuffle, lyrics and the next-song row, shows the station tags, and makes the wave's
     * parent INVISIBLE so it keeps its space. Local mode shows all of these and asks the next-song
     * view to pick its content, but only in portrait and only when a player exists.
     */
    private void showHideButtonsLayout() {

        if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            nextBig.setVisibility(View.INVISIBLE);
            previousBig.setVisibility(View.INVISIBLE);
            repeatBig.setVisibility(View.INVISIBLE);
            // Shuffle is GONE while its neighbours are INVISIBLE, so shuffle alone gives up its
            // space.
            shuffleBig.setVisibility(View.GONE);
            lyricsBig.setVisibility(View.GONE);

            carTagsText.setVisibility(View.VISIBLE);
            ((View) playerBigSeekContainer.getParent()).setVisibility(View.INVISIBLE);
            ((RelativeLayout) nextSongView.getParent()).setVisibility(View.GONE);
        } else {
            nextBig.setVisibility(View.VISIBLE);
            previousBig.setVisibility(View.VISIBLE);
            repeatBig.setVisibility(View.VISIBLE);
            shuffleBig.setVisibility(View.VISIBLE);
            lyricsBig.setVisibility(View.VISIBLE);

            carTagsText.setVisibility(View.GONE);
            ((View) playerBigSeekContainer.getParent()).setVisibility(View.VISIBLE);

            // This branch needs a selected song and a player, and it repeats the radio check;
            // otherwise the next-song row is hidden.
            if (Constants.selectedSongToPlay != null && Constants.player != null && !MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {

                int orientation = PlayerUiHelper.getScreenOrientation(new WeakReference<Main>((Main) getActivity()));

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    nextSongView.decideNextSong();
                }
            } else {
                ((RelativeLayout) nextSongView.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the song's primary color to the title, the album and both time texts.
     */
    public void decidePrimaryColorsAccordingToSong(int primary) {
        Log.d(TAG, "decidePrimaryColorsAccordingToSong");

        try {

            carSongText.setTextColor(primary);
            carAlbumText.setTextColor(primary);
            carDurationText.setTextColor(primary);
            carTimeText.setTextColor(primary);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the color for later waves, tints every control icon and label, and tints the current
     * wave with a lighter version.
     */
    public void decideSecondaryColorsAccordingToSong(int secondary) {

        Log.d(TAG, "decideSecondaryColorsAccordingToSong");

        try {

            this.secondaryColor = secondary;
            nextBig.setColorFilter(secondary);

            nextBig.setColorFilter(secondary);
            previousBig.setColorFilter(secondary);
            bypassBig.setTextColor(secondary);
            lyricsBig.setTextColor(secondary);
            repeatBig.setColorFilter(secondary);
            shuffleBig.setColorFilter(secondary);
            playBig.setColorFilter(secondary);
            keepScreenBig.setColorFilter(secondary);
            ImageView nextListIcon = (ImageView) nextSongView.findViewById(com.pelvinix.music_pitcher.R.id.next_playlist);
            nextListIcon.setColorFilter(secondary);

            // blendARGB moves each channel 75% of the way toward white. For pure red 0xFFFF0000,
            // green and blue become 0.75 * 255 = 191.25, truncated to 191, which gives 0xFFFFBFBF.
            int translucent = ColorUtils.blendARGB(secondary, Color.WHITE, 0.75f);

            initProgressDesign(translucent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the big bypass label from the player's bypass state; nothing changes without a player
     * or a selected song. The strings pass through getStringByVersion, so the 432 label may read
     * 528.
     */
    public void handleBigPlayerBypassButton() {

        try {

            if (bypassBig == null) {

                setViews();
            }

            if (Constants.player != null) {

                boolean isBypassedPitch = Constants.player.isBypassedPitch();

                if (Constants.selectedSongToPlay != null) {

                    if (isBypassedPitch) {

                        bypassBig.setText(getStringByVersion(com.pelvinix.music_pitcher.R.string.bypass_440));

                    } else {
                        bypassBig.setText(getStringByVersion(com.pelvinix.music_pitcher.R.string.bypass_432));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the song-played analytics event, then reloads lyrics for the new song if the lyrics
     * view is open; otherwise it clears the shared gesture flag. With no selected song the
     * getTitle call throws, so only a log line is written and neither step runs.
     */
    public void handleBigPlayerLyricsUI() {

        try {
            AnalyticsHelper.SongPlayedEvent(getActivity(), Constants.selectedSongToPlay.getTitle(), Constants.selectedSongToPlay.getArtist());

            if (songLyricsView != null && songLyricsView.getVisibility() == View.VISIBLE) {
                songLyricsView.showLyrics(Constants.selectedSongToPlay, false);
            } else {
                Constants.disableGestures = false;
            }

        } catch (Exception e) {
            try {
                Log.d("Playing Button", e.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Picks the big play button's icon, and the order of the checks decides ties. Anything playing
     * shows pause; otherwise a paused radio shows play; otherwise an existing, unpaused player
     * shows pause. Every remaining case shows play, whatever checkPlayer is.
     */
    public void handleBigPlayerPlayButtonUi(boolean checkPlayer) {

        try {

            // Holds the isRadioActive result; together with tempIsPause it selects the
            // paused-radio case.
            boolean initiallyPlaying = MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG);
            boolean tempIsPause = MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay);
            // isPlaying only means that a player object exists. isPause reads the player's paused
            // state and is false when there is no player.
            boolean isPlaying = Constants.player != null;
            boolean isPause = Constants.player != null && Constants.player.isPlayerPaused();

            // The playback state is read first, then the views are looked up lazily if the
            // fragment has not wired them yet.
            if (playBig == null) {

                setViews();
            }

            if (MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {
                playBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_pause);
            } else if (initiallyPlaying && tempIsPause) {
                playBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_play);
            } else if (isPlaying && !isPause) {
                playBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_pause);

            } else if (checkPlayer) {
                playBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_play);

            } else {
                playBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_play);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors the shared repeat mode on the big button. The values 1 and 2 each pick their own
     * icon, and any other value shows the plain repeat icon.
     */
    public void handleBigPlayerRepeatButton() {

        try {

            if (repeatBig == null) {

                setViews();
            }

            if (Constants.isRepeat == 1) {
                repeatBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.img_btn_repeat_1);

            } else if (Constants.isRepeat == 2) {
                repeatBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_repeat_focused);
            } else {
                repeatBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_repeat);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides drawing the shuffle icon, this refreshes the next-song row. That happens only for an
     * item that is not radio while the panel is fully EXPANDED, and it also points the panel's
     * scrolling at the inner container's recycler. In every other case the next-song row is
     * hidden.
     */
    public void handleBigPlayerShuffleButton() {

        try {

            Log.d(TAG, "handleBigPlayerShuffleButton");

            if (getActivity() == null) {
                return;
            }

            if (shuffleBig == null) {

                setViews();
            }

            if (!MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)
                    && ((Main) getActivity()).slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {

                ((Main) getActivity()).slidingLayout.setScrollableView(bigInnerContainerView.recycler);

                nextSongView.decideNextSong();

            } else {
                ((RelativeLayout) nextSongView.getParent()).setVisibility(View.GONE);
            }
            if (Constants.isShuffle) {
                shuffleBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_shuffle_focused);
            } else {
                shuffleBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_shuffle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the title, the album and, for radio, the station tags on the big player. It requires
     * a selected song, because the first line runs outside any try and throws when none is set.
     * The title marquee is configured once, after layout.
     */
    public void handleBigPlayerTextUI() {

        carSongText.setText(Constants.selectedSongToPlay.getTitle());// song title

        try {

            carSongText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    try {
                        // Fixes the layout width to one pixel below the measured width.
                        // setSelected(true) is what lets a marquee scroll, and a repeat limit of
                        // -1 repeats it indefinitely.
                        int width = carSongText.getMeasuredWidth();
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) carSongText.getLayoutParams();
                        params.width = width - 1;
                        carSongText.setLayoutParams(params);

                        carSongText.setSelected(true);
                        carSongText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        carSongText.setSingleLine(true);
                        carSongText.setMarqueeRepeatLimit(-1);

                        // Removing the listener makes the setup run once per call, while each call
                        // to this method adds a new listener.
                        carSongText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        carAlbumText.setText(Constants.selectedSongToPlay.getAlbum());// song album

        if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
            // The tags come from the station RadioPage holds as current, not from the selected
            // song.
            StreamingPlaylistItem clickedItem = RadioPage.currentStreamingPlaylistItem;
            carTagsText.setText(clickedItem.getItemTags());
        }
    }

    /**
     * Sets the small player's play or pause icon with the same ordered checks as
     * handleBigPlayerPlayButtonUi and shows or hides the next-song row. It then updates the big
     * button and asks the activity to refresh the full player 200 ms later. pauseIt matters only
     * in the fall-through cases and is passed on as checkPlayer.
     */
    public void handleSmallPlayerPlayButtonUi(boolean pauseIt) {

        try {

            Log.d(TAG, "handleSmallPlayerPlayButtonUi: " + pauseIt);

            boolean initiallyPlaying = MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG);
            boolean tempIsPause = MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay);
            boolean isPlaying = Constants.player != null;
            boolean isPause = Constants.player != null && Constants.player.isPlayerPaused();

            Log.d(TAG, "Radio active: " + initiallyPlaying);
            Log.d(TAG, "Radio paused: " + tempIsPause);
            Log.d(TAG, "Player active: " + isPlaying);
            Log.d(TAG, "Player paused: " + isPause);

            if (MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {
                playerView.btnPlay.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_pause);
                Log.d(TAG, "btn_pause");

            } else if (initiallyPlaying && tempIsPause) {
                // A paused radio stream has no next song, so the row is hidden.
                playerView.btnPlay.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_play);
                ((RelativeLayout) nextSongView.getParent()).setVisibility(View.GONE);
                Log.d(TAG, "btn_play");
            } else if (isPlaying && !isPause) {
                playerView.btnPlay.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_pause);
                // The next-song row is shown only in portrait; in landscape its visibility is left
                // unchanged.
                int orientation = PlayerUiHelper.getScreenOrientation(new WeakReference<Main>((Main) getActivity()));
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ((RelativeLayout) nextSongView.getParent()).setVisibility(View.VISIBLE);
                }
                Log.d(TAG, "btn_pause");

            } else if (pauseIt) {
                playerView.btnPlay.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_play);
                // Stopped or paused local playback still shows the next-song row when a player
                // exists.
                if (isPlaying) {
                    int orientation = PlayerUiHelper.getScreenOrientation(new WeakReference<Main>((Main) getActivity()));
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ((RelativeLayout) nextSongView.getParent()).setVisibility(View.VISIBLE);
                    }
                }
                Log.d(TAG, "btn_play");
            } else {
                playerView.btnPlay.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_play);
                if (isPlaying) {
                    int orientation = PlayerUiHelper.getScreenOrientation(new WeakReference<Main>((Main) getActivity()));
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ((RelativeLayout) nextSongView.getParent()).setVisibility(View.VISIBLE);
                    }
                }
                Log.d(TAG, "btn_play");
            }

            // The big player is updated after the small one, so both end on the same icon.
            handleBigPlayerPlayButtonUi(pauseIt);

            //Recall once
            if (getActivity() != null) {
                // Posted 200 ms later on the details card. Any failure inside it, such as
                // getActivity returning null by then, is swallowed.
                carDetailsContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((Main) getActivity()).setFullPlayer();
                        } catch (Exception e) {
                        }
                    }
                }, 200);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the repeat mode from local storage into the shared Constants.isRepeat, draws it on
     * the small player's button while attached, then on the big button. It runs from
     * initPlayersAndButtons and initDetails, so each of them starts from the stored value.
     */
    public void handleSmallPlayerRepeatButtonUi() {
        try {

            Constants.isRepeat = Constants.localDataBase.getInt("repeat");

            if (getActivity() != null) {

                if (Constants.isRepeat == 1) {
                    playerView.btnRepeat.setImageResource(com.pelvinix.music_pitcher.R.drawable.img_btn_repeat_1);

                } else if (Constants.isRepeat == 2) {
                    playerView.btnRepeat.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_repeat_focused);
                } else {
                    playerView.btnRepeat.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_repeat);
                }
            }
            handleBigPlayerRepeatButton();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the repeat update, for shuffle: the stored boolean replaces Constants.isShuffle
     * before both buttons are drawn. handleBigPlayerShuffleButton also refreshes the next-song
     * row.
     */
    public void handleSmallPlayerShuffleUi() {
        try {
            Constants.isShuffle = Constants.localDataBase.getBoolean("shuffle");

            if (!Constants.isShuffle) {
                playerView.btnShuffle.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_shuffle);
            } else {
                Log.d("handleShuffleUi", "Try Shuffle");
                playerView.btnShuffle.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_shuffle_focused);

            }
            handleBigPlayerShuffleButton();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the small bypass label and its weight. With initiallyOn, initiallyPlaying decides the
     * label instead of the player's state; otherwise isBypassedPitch decides it. The 440 label is
     * drawn normal and the 432 label bold. Adapters are notified even when there is no player.
     */
    public void handleSmallPlayerSongBypassUi(boolean initiallyOn, boolean initiallyPlaying) {

        try {

            if (Constants.player != null) {

                boolean isBypassedPitch = Constants.player.isBypassedPitch();

                Log.d(TAG, "handleSmallPlayerSongBypassUi: " + isBypassedPitch);

                if (initiallyOn) {

                    if (initiallyPlaying) {

                        playerView.bypass.setText(getStringByVersion(com.pelvinix.music_pitcher.R.string.bypass_440));// bypass mode
                        playerView.bypass.setTypeface(null, Typeface.NORMAL);

                    } else {
                        playerView.bypass.setText(getStringByVersion(com.pelvinix.music_pitcher.R.string.bypass_432));
                        playerView.bypass.setTypeface(null, Typeface.BOLD);
                    }

                } else {
                    if (isBypassedPitch) {

                        playerView.bypass.setText(getStringByVersion(com.pelvinix.music_pitcher.R.string.bypass_440));// bypass mode
                        playerView.bypass.setTypeface(null, Typeface.NORMAL);

                    } else {
                        playerView.bypass.setText(getStringByVersion(com.pelvinix.music_pitcher.R.string.bypass_432));
                        playerView.bypass.setTypeface(null, Typeface.BOLD);
                    }
                }
                // The big label follows the player's actual bypass state, not the initially flags.
                handleBigPlayerBypassButton();
            }

            PlayerUiHelper.notifyAllAdapters(new WeakReference<Main>(((Main) getActivity())));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the small texts, then the big ones. A failure on the small player is swallowed so
     * the big texts still update, and nothing happens without a selected song.
     */
    public void handleSmallPlayerTextUI() {

        try {
            if (Constants.selectedSongToPlay != null) {

                try {

                    playerView.setPlayingText(Constants.selectedSongToPlay.getTitle(), Constants.selectedSongToPlay.getAlbum());
                } catch (Exception e) {
                }
                handleBigPlayerTextUI();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Entry point for showing a newly selected item. It looks up all views again first, because
     * every later step depends on them, and reveals the details card once a song exists. It then
     * refreshes the source line, lyrics, play, bypass, repeat and shuffle state, cover art, radio
     * or local layout, wave and favorite icon, in that order.
     */
    public void initDetails() {

        Log.d(TAG, "initDetails");
        setViews();

        // These logs run only when a song is selected.
        if (Constants.selectedSongToPlay != null) {
            Log.d(TAG, "title: " + Constants.selectedSongToPlay.getTitle());
            Log.d(TAG, "artist: " + Constants.selectedSongToPlay.getArtist());
        }

        if (Constants.selectedSongToPlay != null && carDetailsContainer != null && carDetailsContainer.getVisibility() != View.VISIBLE) {
            carDetailsContainer.setVisibility(View.VISIBLE);
        }
        setFrom();
        handleBigPlayerLyricsUI();
        handleSmallPlayerPlayButtonUi(false);
        handleSmallPlayerSongBypassUi(false, false);
        handleSmallPlayerRepeatButtonUi();
        handleSmallPlayerShuffleUi();
        setOneTimeViewAlbumCover();
        decideAlphas();
        refreshWave();
        initFavorites();
    }

    /**
     * Formats both values with microSecondsToTimer, so callers pass microseconds. The views are
     * looked up lazily if the time text is not set yet.
     */
    public void initDurations(long played, long duration) {
        try {

            if (carTimeText == null) {

                setViews();
            }
            String playedS = (TimeUtilities.microSecondsToTimer(played));
            String durationS = (TimeUtilities.microSecondsToTimer(duration));

            carDurationText.setText(playedS);// current
            carTimeText.setText(durationS);// end

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the heart for the current item. A favorite gets the filled heart, full opacity and the
     * stored primary_color tint; anything else gets the empty heart at 75% alpha, tinted with the
     * platform's light background color. Radio stations are checked by stationuuid against the
     * stored list, and local songs against the favorites playlist.
     */
    public void initFavorites() {

        Log.d(TAG, "initFavorites");

        try {

            ImageView carFavorites = (ImageView) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.car_favorites);

            if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {

                StreamingPlaylistItem clickedItem = RadioPage.currentStreamingPlaylistItem;

                if (Constants.localDataBase.getList("favourite_radio_stations") != null && Constants.localDataBase.getList("favourite_radio_stations").size() > 0) {
                    Log.d(TAG, "initFavorites has favorites: " + Constants.localDataBase.getList("favourite_radio_stations").size());
                    String clickedItemJsonId = clickedItem.getItemJson().optString("stationuuid");
                    if (Constants.localDataBase.getList("favourite_radio_stations").contains(clickedItemJsonId)) {

                        Log.d(TAG, "initFavorites contains");
                        carFavorites.setAlpha(1.0f);
                        // The tint is cleared before the image changes and set again afterwards,
                        // so the final tint matches the chosen state.
                        carFavorites.clearColorFilter();
                        carFavorites.setImageResource(com.pelvinix.music_pitcher.R.drawable.ic_favorite);
                        carFavorites.setColorFilter(Constants.localDataBase.getInt("primary_color"));

                    } else {
                        Log.d(TAG, "initFavorites not contains");
                        carFavorites.setAlpha(.75f);
                        carFavorites.clearColorFilter();
                        carFavorites.setImageResource(com.pelvinix.music_pitcher.R.drawable.ic_favorite_empty);
                        carFavorites.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.background_light));
                    }

                } else {
                    carFavorites.setAlpha(.75f);
                    carFavorites.clearColorFilter();
                    carFavorites.setImageResource(com.pelvinix.music_pitcher.R.drawable.ic_favorite_empty);
                    carFavorites.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.background_light));
                }

            } else if (Constants.selectedSongToPlay != null && PlayListsManager.isSongInFavorites(getActivity(), Constants.selectedSongToPlay.getId())) {
                carFavorites.setAlpha(1.0f);
                carFavorites.clearColorFilter();
                carFavorites.setImageResource(com.pelvinix.music_pitcher.R.drawable.ic_favorite);
                carFavorites.setColorFilter(Constants.localDataBase.getInt("primary_color"));
            } else {
                carFavorites.setAlpha(.75f);
                carFavorites.clearColorFilter();
                carFavorites.setImageResource(com.pelvinix.music_pitcher.R.drawable.ic_favorite_empty);
                carFavorites.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.background_light));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Darkens the primary color halfway toward black for the footer background. For example,
     * 0xFF4080C0 becomes 0xFF204060: each color channel is halved while alpha stays at 0xFF.
     */
    public void initFooterDesign(int primaryColor) {

        try {

            int detailsBack = ColorUtils.blendARGB(primaryColor, Color.BLACK, 0.5f);

            LinearLayout detailsBackground = (LinearLayout) mRootView.findViewById(com.pelvinix.music_pitcher.R.id.footer_container);
            detailsBackground.setBackgroundColor(detailsBack);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Applies the same half-black blend to the details card.
     */
    public void initHeaderDesign(int primaryColor) {

        try {

            int detailsBack = ColorUtils.blendARGB(primaryColor, Color.BLACK, 0.5f);

            carDetailsContainer.setBackColor(detailsBack);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only inflates the layout; views are looked up later through setViews. attachToRoot is false
     * because the fragment system adds the returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mRootView = inflater.inflate(com.pelvinix.music_pitcher.R.layout.fragment_big_player, container, false);
        return mRootView;
    }

    /**
     * Runs once, after the first layout pass that follows onResume. It calls setViews only when
     * the root view, an activity, a selected song and a player all exist, and removes the listener
     * in either case, so each onResume leads to at most one call.
     */
    @Override
    public void onGlobalLayout() {

        if (mRootView != null && getActivity() != null && Constants.selectedSongToPlay != null && Constants.player != null) {


            setViews();
        }

        mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    /**
     * Converts a 0 to 100 wave percentage back to a player position and seeks, for user drags
     * only. With progress 25 and a duration of 120000, position is 0.25 * 120000 = 30000. After
     * the seek, the shared play state is set to PLAY.
     */
    @Override
    public void onProgressChanged(float progress, boolean fromUser) {
        try {

            if (fromUser && Constants.player != null) {
                Log.d(TAG, "onProgressChanged: " + progress);

                long position = (long) ((progress / 100) * Float.parseFloat(String.valueOf(AudioPlayer432.getDuration())));

                Constants.player.seekTo(position, fromUser);
                MediaActionHelper.handlePlayState(Constants.PLAY_STATE.PLAY.getValue());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers for one layout callback each time the fragment resumes; onGlobalLayout removes it
     * again.
     */
    @Override
    public void onResume() {

        super.onResume();

        Log.d(TAG, "onResume");

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

    }

    /**
     * Sets the shared gesture flag while the wave is being dragged; onStopTracking clears it.
     */
    @Override
    public void onStartTracking(float progress) {
        Constants.disableGestures = true;

    }

    @Override
    public void onStopTracking(float progress) {
        Constants.disableGestures = false;
    }

    /**
     * Switches the views to a radio stream that is starting. It closes the lyrics, shows the pause
     * icon at once, applies the radio layout and removes the wave. It then refreshes the texts,
     * the play state, the cover and the small player's radio details.
     */
    public void radioStartUI() {

        try {
            if (Constants.selectedSongToPlay != null) {
                Log.d(TAG, "radioStartUI");
                Log.d(TAG, "title:" + Constants.selectedSongToPlay.getTitle());
                Log.d(TAG, "artist:" + Constants.selectedSongToPlay.getArtist());
                Log.d(TAG, "link:" + Constants.selectedSongToPlay.getAlbumArtLink());
            }

            if (repeatBig == null) {

                setViews();
            }

            songLyricsView.hideLyrics();

            // The pause icon is set before the state-based update below, which may replace it.
            playBig.setImageResource(com.pelvinix.music_pitcher.R.drawable.btn_pause);

            decideAlphas();
            hideWave();
            handleSmallPlayerTextUI(); // set small and large texts
            handleSmallPlayerPlayButtonUi(false);
            setOneTimeViewAlbumCover();
            playerView.updateRadio(Constants.selectedSongToPlay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the views to local-file mode after a stream stops. It looks up the views again,
     * applies the layout for the current item, rebuilds the wave if a local file is loaded, and
     * redraws the play icons with pauseIt true.
     */
    public void radioStopUI() {

        try {

            Log.d(TAG, "radioStopUI");

            setViews();

            decideAlphas();

            refreshWave();

            handleSmallPlayerPlayButtonUi(true);

            //Recall once
            if (getActivity() != null) {
                // handleSmallPlayerPlayButtonUi has already posted the same delayed call, so
                // setFullPlayer runs twice about 200 ms later; exceptions inside are ignored.
                carDetailsContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((Main) getActivity()).setFullPlayer();
                        } catch (Exception e) {
                        }
                    }
                }, 200);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the "playing from" line. The source type defaults to all songs and is taken from the
     * inner container only when that container is visible and its song list holds the current id.
     * A live radio item takes precedence and shows the radio label with the stream path. Any
     * exception, including one from a null playlist or folder, leaves the previous text in place.
     */
    public void setFrom() {

        try {

            int playingFragment = Constants.TYPE_FRAGMENT.ALL_SONGS.getValue();

            if (((Main) getActivity()).getInnerContainerView().getVisibility() == View.VISIBLE) {
                if (((Main) getActivity()).getInnerContainerView().localSongsList != null && ((Main) getActivity()).getInnerContainerView().localSongsList.contains(Constants.selectedSongToPlay.getId())) {
                    playingFragment = ((Main) getActivity()).getInnerContainerView().tempWhichFragment;
                }
            }

            Log.d(TAG, "playingFragment - " + playingFragment);

            String nowPlaying = getStringByVersion(com.pelvinix.music_pitcher.R.string.playing_from_all);

            if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                nowPlaying = getStringByVersion(com.pelvinix.music_pitcher.R.string.radio_playing1) + " " + Constants.selectedSongToPlay.getPath();

            } else if (playingFragment == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                nowPlaying = getStringByVersion(com.pelvinix.music_pitcher.R.string.playing_from_album) + " "
                        + Constants.selectedSongToPlay.getAlbum();
            } else if (playingFragment == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {

                nowPlaying = getStringByVersion(com.pelvinix.music_pitcher.R.string.playing_from_artist) + " "
                        + Constants.selectedSongToPlay.getArtist();

                // Inside an artist, a selected album, meaning an index above -1, switches the line
                // to that album.
                if (Constants.currentlySelectedAlbumInArtist > -1) {
                    nowPlaying = getStringByVersion(com.pelvinix.music_pitcher.R.string.playing_from_album) + " "
                            + Constants.selectedSongToPlay.getAlbum();
                }
            } else if (playingFragment == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                nowPlaying = getStringByVersion(com.pelvinix.music_pitcher.R.string.playing_from_genre) + " "
                        + Constants.selectedSongToPlay.getGenre();
            } else if (playingFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {

                // The two reserved playlist names are shown as localized, upper-cased labels
                // instead of their raw values.
                String playListname = Constants.currentlySelectedPlayList.getName();
                if (playListname.equals("PITCHER_FAVORITES_PLAYLIST")) {
                    playListname = getActivity().getString(com.pelvinix.music_pitcher.R.string.favourites).toUpperCase();
                } else if (playListname.equals("PITCHER_RECENTLY_PLAYLIST")) {
                    playListname = getActivity().getString(com.pelvinix.music_pitcher.R.string.recent_playlist).toUpperCase();
                }
                nowPlaying = getStringByVersion(com.pelvinix.music_pitcher.R.string.playing_from_playlist) + " " + playListname;

            } else if (playingFragment == Constants.TYPE_FRAGMENT.FOLDERS.getValue()) {
                nowPlaying = getStringByVersion(com.pelvinix.music_pitcher.R.string.playing_from_folder) + " "
                        + Constants.currentFolder.getName();

            }

            carFromText.setText(nowPlaying);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the same album art into the big cover, the small cover and the small player's cover,
     * with the app icon as the error image. It returns early when there is no song, or before
     * setViews has found songBigCover.
     */
    public void setOneTimeViewAlbumCover() {

        Log.d(TAG, "setOneTimeViewAlbumCover");

        if (Constants.selectedSongToPlay == null) {
            Log.d(TAG, "song is null");
            return;
        }

        if (songBigCover == null) {
            Log.d(TAG, "songBigCover is null");
            return;
        }

        try {

            // Clearing first cancels any earlier request on each target, so a slower previous load
            // cannot overwrite the new art.
            Glide.with(getActivity()).clear(songBigCover);
            Glide.with(getActivity()).clear(songCover);
            Glide.with(getActivity()).clear(playerView.albumCover);

            Glide.with(getActivity())
                    .load(Constants.selectedSongToPlay.getAlbumArtForDisplay())
                    .error(com.pelvinix.music_pitcher.R.mipmap.player_icon_small_color)
                    .into(songBigCover);
            Glide.with(getActivity())
                    .load(Constants.selectedSongToPlay.getAlbumArtForDisplay())
                    .centerCrop()
                    .error(com.pelvinix.music_pitcher.R.mipmap.player_icon_small_color)
                    .into(songCover);
            // thumbnail(0.5f) first shows a half-resolution version of the same image while the
            // full one loads.
            Glide.with(getActivity())
                    .load(Constants.selectedSongToPlay.getAlbumArtForDisplay())
                    .centerCrop()
                    .thumbnail(0.5f)
                    .error(com.pelvinix.music_pitcher.R.mipmap.player_icon_small_color)
                    .into(playerView.albumCover);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
