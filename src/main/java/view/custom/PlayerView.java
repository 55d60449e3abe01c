/*
 * Builds the music player panel: it inflates the player layout, binds each control to a field,
 * tints them from the theme colors and wires their clicks to the music event managers, the radio
 * page and the host activity. Which controls show depends on shared static state in Constants,
 * mainly selectedSongToPlay, player and localDataBase, so the same view switches between song mode
 * and radio mode. Callers push data in through initDurations, setPlayingText and updateRadio.
 * Every click handler casts getContext() to Main, so the view must be inflated inside that
 * activity or a ClassCastException is thrown on the first tap.
 */
package view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.audioFx.MediaActionHelper;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.data.TimeUtilities;

import objects.Constants;
import objects.Song;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import view.containers.ExpandableLayout;
import view.containers.ExtraViewContainer;
import view.containers.SlidingUpPanelLayout;

public class PlayerView extends RelativeLayout {

    /**
     * Passed to every isRadioActive call and log line; its value is the fully qualified class
     * name.
     */
    private String TAG = PlayerView.class.getName();

    /**
     * Null until setExtraViewContainer is called; it is handed as-is to the new-playlist dialog.
     */
    private ExtraViewContainer extraViewContainer;

    // Expandable layout related
    public ExpandableLayout expandableLayout;

    // Player related
    public TextView rate, kbps;
    /**
     * Bound in initRadio with a maximum of 100 and left invisible; no code in this class changes
     * it afterwards.
     */
    public ProgressBar radioProgressBar;
    public AppCompatTextView bypass;
    /**
     * songDetailsContainer opens the sliding panel when tapped; songNameContainer is hidden
     * together with the album cover in mini mode.
     */
    private LinearLayout songDetailsContainer, playerRegularLayout, player_layout, songNameContainer;

    public TextView albumName;
    public TextView lyrics;
    public ImageView albumCover;
    public TextView songCurrentDurationLabel, songTotalDurationLabel, songLabel;
    /**
     * Its max and progress come from initDurations, so they use the same unit as the values given
     * to microSecondsToTimer.
     */
    public DiscreteSeekBar songProgressBar;

    // Layer 1 (no LinearLayout - Parent)
    public ImageView hidePlayerDetails;

    // Layer 2 (Regular player LinearLayout)
    public ImageButton btnPlay, btnNext, btnPrevious,
            btnRepeat, btnShuffle, btnPlaylist;

    /**
     * Created only when a pro or subscription flag is set at the moment the listeners are wired,
     * and then only with the next and previous buttons.
     */
    private MediaActionHelper mediaActionHelper;

    // full player
    private boolean fullPlayer;

    /**
     * Without attributes, fullPlayer stays false.
     */
    public PlayerView(Context context) {
        super(context);
        init();
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init runs before the attribute is read, so everything built in init sees fullPlayer as
        // false.
        init();
        if (attrs != null) {
            // Reads the ExpandableLayout styleable; index 0 is its first attribute, defaulting to
            // false when absent.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);

            fullPlayer = typedArray.getBoolean(0, false);

            // Returns the TypedArray to the system pool; it must not be touched after this.
            typedArray.recycle();
        }
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);

            fullPlayer = typedArray.getBoolean(0, false);

            typedArray.recycle();
        }
    }

    /**
     * GONE removes the cover and title from layout entirely, which is how the panel shrinks in
     * mini mode; the button group is then re-evaluated for the current song or radio. Any
     * exception is printed and swallowed.
     */
    private void decidePlayerHeight() {
        try {

            if (!fullPlayer) {
                albumCover.setVisibility(View.GONE);
                songNameContainer.setVisibility(View.GONE);
            } else {
                albumCover.setVisibility(View.VISIBLE);
                songNameContainer.setVisibility(View.VISIBLE);
            }

            showHideButtonsLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a string resource and replaces "432" with "528" for the NONE and LOVE pitch modes.
     */
    private String getStringByVersion(int id) {
        String returnString = getContext().getString(id);

        // NONE and LOVE both replace every "432" with "528", e.g. "Tuned to 432Hz" becomes "Tuned
        // to 528Hz"; any other pitch value returns the resource text unchanged. replaceAll treats
        // "432" as a regex, which here matches literally.
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            returnString = returnString.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            returnString = returnString.replaceAll("432", "528");
        }

        return returnString;
    }

    private void init() {
        // Inflating first attaches view_player as children of this view, so every findViewById
        // below can find its target.
        inflate(getContext(), R.layout.view_player, this);

        // init expandable UI elements
        expandableLayout = (ExpandableLayout) findViewById(R.id.player_expandable_layout);

        if (player_layout == null) {
            player_layout = (LinearLayout) findViewById(R.id.player_layout);
        }

        // player layout background by theme
        if (Constants.localDataBase.getInt("main_theme_color") == 0) {
            player_layout.setBackgroundColor(ContextCompat.getColor(getContext(),
                    com.alexfu.countdownview.R.color.darken_screen_light));
        } else {
            player_layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lighten_screen_light));
        }

        if (albumCover == null) {
            albumCover = (ImageView) findViewById(R.id.albumCover);
        }

        // init the player UI
        if (songLabel == null) {
            songLabel = (TextView) findViewById(R.id.songName);
        }

        if (albumName == null) {
            albumName = (TextView) findViewById(R.id.album_name);
        }

        if (songProgressBar == null) {
            songProgressBar = (DiscreteSeekBar) findViewById(R.id.songProgressBar);
        }

        if (lyrics == null) {
            lyrics = (TextView) findViewById(R.id.lyrics);
        }

        if (songCurrentDurationLabel == null) {
            songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        }

        if (songTotalDurationLabel == null) {
            songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        }

        if (bypass == null) {
            bypass = (AppCompatTextView) findViewById(R.id.bypass);
        }

        if (songDetailsContainer == null) {
            songDetailsContainer = (LinearLayout) findViewById(R.id.songDetails_ll);
        }
        if (songNameContainer == null) {
            songNameContainer = (LinearLayout) findViewById(R.id.song_name_ll);
        }

        // Layer 1 (no LinearLayout - Parent)
        if (hidePlayerDetails == null) {
            hidePlayerDetails = (ImageView) findViewById(R.id.hide_player_details);
        }

        // Layer 2 (Regular player LinearLayout)
        if (btnPlay == null) {
            btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        }

        if (btnNext == null) {
            btnNext = (ImageButton) findViewById(R.id.btnNext);
        }

        if (btnPrevious == null) {
            btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        }

        if (btnRepeat == null) {
            btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
        }

        if (btnShuffle == null) {
            btnShuffle = (ImageButton) findViewById(R.id.btnShuffle);
        }

        if (btnPlaylist == null) {
            btnPlaylist = (ImageButton) findViewById(R.id.btnPlaylist);
        }

        if (playerRegularLayout == null) {
            playerRegularLayout = (LinearLayout) findViewById(R.id.playerRegularLayout);
        }

        if (rate == null) {
            rate = (TextView) findViewById(R.id.rate);
        }

        if (kbps == null) {
            kbps = (TextView) findViewById(R.id.kbps);
        }

        // init radio
        initRadio();

        initPlayerColor();

        //init MediaControllers
        initMediaControllersOnClicks();

        showHideRadioPlayer();

    }

    private void initMediaControllersOnClicks() {

        // Expands the sliding panel
        songDetailsContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Main) getContext()).slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        // Shortcut from MiniPlayer to Lyrics
        lyrics.setOnClickListener(new OnClickListener() {
            // Delegates to the big player's lyrics button, so the behavior is whatever that
            // button's listener does; bigPlayerFragment must already exist on Main.
            @Override
            public void onClick(View v) {
                ((Main) getContext()).bigPlayerFragment.lyricsBig.performClick();
            }
        });

        // Go To Selected Song Album
        albumCover.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the radio active it opens the station page; otherwise it opens the album of
                // the selected song. With neither, the tap does nothing.
                if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                    PlayerUiHelper.goSelectedRadioStation(new WeakReference<Main>((Main) getContext()), null);
                } else if (Constants.selectedSongToPlay != null) {
                    PlayerUiHelper.goSelectedSongAlbum(new WeakReference<Main>((Main) getContext()),
                            Constants.selectedSongToPlay, true);
                }
            }
        });

        // (miniplayer view)
        hidePlayerDetails.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the stored mini_player flag and fullPlayer with it, so decidePlayerHeight
                // shows or hides the cover and title.
                if (Constants.localDataBase.getBoolean("mini_player")) {

                    Constants.localDataBase.putBoolean("mini_player", false);
                    fullPlayer = true;

                } else {

                    Constants.localDataBase.putBoolean("mini_player", true);
                    fullPlayer = false;

                }

                // Also re-evaluates the button group, so the toggle corrects button visibility
                // too.
                decidePlayerHeight();
            }
        });

        // Play\Pause button click
        btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "Play in player");

                // The checks are ordered: paused radio starts, playing radio stops, a paused local
                // player resumes, a playing one pauses, and a missing player starts playback. A
                // player that exists but is neither paused nor playing gets no action.
                if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) &&
                        MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                    ((Main) getContext()).radioPage.startRadioByService(false);
                } else if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) &&
                        !MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                    ((Main) getContext()).radioPage.stopRadioByService();
                } else if (Constants.player != null && Constants.player.isPlayerPaused()) {
                    MusicEventsManager.playEvent(getContext(), true);

                } else if (Constants.player != null && Constants.player.isPlayerPlaying()) {
                    MusicEventsManager.pauseEvent(getContext(), true, false);

                } else if (Constants.player == null) {
                    MusicEventsManager.playEvent(getContext(), true);
                }
            }
        });

        // Checked once, when the listeners are wired; turning on pro later has no effect on this
        // view instance.
        if (Constants.proActivated || Constants.subscriptionActivated) {
            mediaActionHelper = new MediaActionHelper(btnNext, btnPrevious);
        }

        // next button click
        btnNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicEventsManager.nextEvent(getContext());
            }
        });

        // previous button click
        btnPrevious.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicEventsManager.previousEvent(getContext());
            }
        });

        // Change Repeat mode
        btnRepeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicEventsManager.repeatEvent(getContext(), true);
            }
        });

        // Toggle shuffle
        btnShuffle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is chosen from isShuffle before shuffleEvent runs, so while
                // isShuffle is true the toast reads "Shuffle is OFF".
                PlayerUiHelper.showSpecialToast(getContext(),
                        Constants.isShuffle ? "Shuffle is OFF" : "Shuffle is ON");

                MusicEventsManager.shuffleEvent(getContext(), true);
            }
        });

        // By pass
        bypass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // After the bypass event, the app's lists are told to redraw so they reflect the
                // new state.
                MusicEventsManager.bypassEvent(getContext(), true);

                // notify adapters in the app
                PlayerUiHelper.notifyAdaptersSpecific(new WeakReference<Main>(((Main) getContext())));
            }
        });

        // Create a new playlist
        btnPlaylist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // extraViewContainer may still be null here if the setter was never called.
                AlertHelper.createEmptyPlayList(getContext(), extraViewContainer, true);
            }
        });
    }

    private void initRadio() {
        // radio
        radioProgressBar = (ProgressBar) findViewById(R.id.progressBar2);
        // Progress for this bar is therefore measured out of 100.
        radioProgressBar.setMax(100);
        radioProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * btnNext's current visibility acts as the marker for the whole group, so each branch runs
     * only when it would change something. Radio hides the controls but keeps their space, a
     * selected song shows them, and no song hides the buttons and removes the seek bar and labels.
     * Trace: after the no-song branch btnNext is INVISIBLE, so if radio then starts the first
     * branch is skipped and the seek bar stays GONE rather than INVISIBLE.
     */
    private void showHideButtonsLayout() {

        if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) &&
                btnNext.getVisibility() != View.INVISIBLE) {

            btnNext.setVisibility(View.INVISIBLE);
            btnPrevious.setVisibility(View.INVISIBLE);
            btnRepeat.setVisibility(View.INVISIBLE);
            btnShuffle.setVisibility(View.INVISIBLE);

            songProgressBar.setVisibility(View.INVISIBLE);
            songCurrentDurationLabel.setVisibility(View.INVISIBLE);
            songTotalDurationLabel.setVisibility(View.INVISIBLE);

        } else if (Constants.selectedSongToPlay != null &&
                !MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)
                && btnNext.getVisibility() != View.VISIBLE) {

            btnNext.setVisibility(View.VISIBLE);
            btnPrevious.setVisibility(View.VISIBLE);
            btnRepeat.setVisibility(View.VISIBLE);
            btnShuffle.setVisibility(View.VISIBLE);

            songProgressBar.setVisibility(View.VISIBLE);
            songCurrentDurationLabel.setVisibility(View.VISIBLE);
            songTotalDurationLabel.setVisibility(View.VISIBLE);

        } else if (Constants.selectedSongToPlay == null && btnNext.getVisibility() == View.VISIBLE) {

            btnNext.setVisibility(View.INVISIBLE);
            btnPrevious.setVisibility(View.INVISIBLE);
            btnRepeat.setVisibility(View.INVISIBLE);
            btnShuffle.setVisibility(View.INVISIBLE);

            songProgressBar.setVisibility(View.GONE);
            songCurrentDurationLabel.setVisibility(View.GONE);
            songTotalDurationLabel.setVisibility(View.GONE);

        }

    }

    /**
     * The long values are cast to int, keeping only the low 32 bits, so durations above
     * Integer.MAX_VALUE wrap. Both labels go through microSecondsToTimer, and any exception is
     * printed and swallowed.
     */
    public void initDurations(long totalDuration, long currentDuration) {

        try {
            // set max values
            songProgressBar.setMax((int) totalDuration);
            songProgressBar.setProgress((int) currentDuration);

            // Displaying Total Duration time
            songTotalDurationLabel.setText("" + TimeUtilities.microSecondsToTimer(totalDuration));
            // Displaying time completed playing
            songCurrentDurationLabel.setText("" + TimeUtilities.microSecondsToTimer(currentDuration));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * primaryBottomColor wins whenever it is non-zero; otherwise primaryColor is used.
     */
    public void initFirstButtonsLayout() {
        int init = Constants.primaryColor;
        if (Constants.primaryBottomColor != 0) {
            init = Constants.primaryBottomColor;
        }
        initFirstButtonsLayout(init);
    }

    public void initFirstButtonsLayout(int color) {
        // Mixes the color halfway toward white, channel by channel: black 0xFF000000 becomes
        // 0xFF7F7F7F, since 255 × 0.5 = 127.5 truncates to 127. The same tint is applied to all
        // seven icons.
        int newColor = ColorUtils.blendARGB(color, Color.WHITE, (float) 0.5);
        btnPlay.setColorFilter(newColor);
        btnNext.setColorFilter(newColor);
        btnPrevious.setColorFilter(newColor);
        btnRepeat.setColorFilter(newColor);
        btnShuffle.setColorFilter(newColor);
        btnPlaylist.setColorFilter(newColor);
        hidePlayerDetails.setColorFilter(newColor);
    }

    /**
     * Called from init, and public so the colors can be reapplied after the theme colors change.
     */
    public void initPlayerColor() {
        initFirstButtonsLayout();
        initProgressDesign();
    }

    public void initProgressDesign() {
        try {

            int init = Constants.primaryColor;
            if (Constants.primaryBottomColor != 0) {
                init = Constants.primaryBottomColor;
            }

            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                // A 75% blend toward white for theme 0, or toward black otherwise. Example: red
                // 0xFFFF0000 with theme 0 gives red 255, green 0 × 0.25 + 255 × 0.75 = 191, blue
                // 191, so 0xFFFFBFBF.
                init = ColorUtils.blendARGB(init, Color.WHITE, (float) 0.75);
            } else {
                init = ColorUtils.blendARGB(init, Color.BLACK, (float) 0.75);
            }

            // The value popup is turned off, and the thumb uses the same color in its normal and
            // pressed states.
            songProgressBar.setIndicatorPopupEnabled(false);
            songProgressBar.setThumbColor(init, init);

            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                songProgressBar.setScrubberColor(init);

                songProgressBar.setTrackColor(ContextCompat.getColor(getContext(),
                        android.R.color.background_light));
            } else {
                songProgressBar.setScrubberColor(init);

                songProgressBar.setTrackColor(ContextCompat.getColor(getContext(),
                        android.R.color.background_dark));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the try block, so the track ends up background_light in both themes, and also
        // when the try threw.
        songProgressBar.setTrackColor(ContextCompat.getColor(getContext(),
                android.R.color.background_light));
    }

    public void setExtraViewContainer(ExtraViewContainer extraViewContainer) {
        this.extraViewContainer = extraViewContainer;
    }

    /**
     * Only stores the flag; the layout changes only when decidePlayerHeight runs, which here
     * happens on the hide-details tap.
     */
    public void setFullPlayer(boolean fullPlayer) {
        this.fullPlayer = fullPlayer;
    }

    /**
     * Radio \ Playing label
     *
     * @param str   the title to show
     * @param album the album to show
     */
    public void setPlayingText(String str, String album) {
        // The text is set at once. The marquee setup waits for the next layout pass, when the
        // label has a measured width; that width minus one pixel becomes a fixed width.
        // setSelected(true) is needed for a TextView marquee to scroll, and -1 repeats it
        // indefinitely.
        songLabel.setText(str);

        try {
            ViewTreeObserver vto2 = songLabel.getViewTreeObserver();
            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        int width = songLabel.getMeasuredWidth() - 1;

                        // This cast requires the label's parent to be a LinearLayout; a failure is
                        // caught by the inner catch and the marquee is not set up.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) songLabel
                                .getLayoutParams();
                        layoutParams.width = width;
                        songLabel.setLayoutParams(layoutParams);
                        songLabel.setSelected(true);
                        songLabel.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        songLabel.setSingleLine(true);
                        songLabel.setMarqueeRepeatLimit(-1);
                        // Removing the listener makes it run once per call; each setPlayingText
                        // call registers a fresh one and re-sets both click listeners.
                        songLabel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        songLabel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((Main) getContext()).slidingLayout
                                        .setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            }
                        });

                        albumName.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                songLabel.performClick();
                            }
                        });

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }

        // The album text is set immediately, not inside the layout listener.
        albumName.setText(album);
    }

    /**
     * super is never called, so the view's own visibility stays unchanged; VISIBLE expands the
     * inner layout, and both INVISIBLE and GONE collapse it.
     */
    @Override
    public void setVisibility(final int visibility) {
        if (visibility == View.VISIBLE) {
            Log.i(TAG, "Animate Visible");
            expandableLayout.expand();
        } else {
            Log.i(TAG, "Animate Gone");
            expandableLayout.collapse();
        }
    }

    /**
     * Entry point used by init and updateRadio to bring the button group in line with the current
     * song or radio state.
     */
    public void showHideRadioPlayer() {

        MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG);

        // decide which of the buttons we show and which of it we don't show
        showHideButtonsLayout();
    }

    /**
     * A null song is ignored. getTitle() must be non-null because its length is read directly; an
     * empty title, or an album that is null or empty, falls back to the radio_playing_title
     * resource after the pitch-based text replacement.
     */
    public void updateRadio(Song song) {

        if (song == null) {
            return;
        }

        Log.d(TAG, "updateRadio - " + song.getTitle());

        showHideRadioPlayer();

        // set title - the title we show
        setPlayingText(song.getTitle().length() > 0 ? song.getTitle()
                : getStringByVersion(R.string.radio_playing_title), song.getAlbum() != null && song.getAlbum().length() > 0
                ? song.getAlbum() : getStringByVersion(R.string.radio_playing_title));
    }
}
