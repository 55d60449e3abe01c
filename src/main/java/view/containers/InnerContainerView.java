/*
 * Shows the inner song list for one album, artist, genre or playlist, or the up-next queue, under
 * a header that holds a play menu and a sort panel. The album, artist, genre and playlist setters
 * follow the same steps. Each builds the song-id list into localSongsList and publishes it through
 * shared Constants fields. It creates an adapter only when none is held, then calls setHeaderView,
 * which calls initMenu, initMenuDesign and initMenuOnClicks in that order. commitSort applies sort
 * choices stored in Constants.localDataBase by clearing the adapter and re-running the matching
 * setter. tempWhichFragment records which kind is showing, and hide() resets it to -1 together
 * with the list and the adapter.
 */
package view.containers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.AudioPlayer432;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.UI.ImagesHelper;
import managers.UI.PlayerUiHelper;
import managers.audioFx.MediaActionHelper;
import managers.background.ThreadPoolManager;
import managers.callbacks.MusicCallback;
import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.data.PlayListsManager;
import managers.other.IntentManager;

import objects.Constants;
import objects.PlayList;
import objects.Song;

import view.adapters.grid.AdvancedGridAdapter;
import view.adapters.grid.AlbumGridAdapter;
import view.adapters.list.AdvancedArrayAdapter;
import view.adapters.list.AlbumArtistArrayAdapter;
import view.adapters.list.GenreSongsListAdapter;
import view.adapters.list.PlayListSongsListAdapter;
import view.adapters.list.SongListAdapter;
import view.custom.PlaylistCreationView;
import view.custom.ProLabelView;
import view.custom.VisualiserBarsView;

public class InnerContainerView extends RelativeLayout implements OnItemClickListener, MusicCallback {

    /**
     * Log tag. It is also passed to MusicPlayingHelper.isSomethingPlaying and to
     * Main.selectCurrentSongInRelevantList as the caller's name.
     */
    private static String TAG = "view.containers.InnerContainerView";
    /**
     * Recycler state that restoreState hands to RecyclerContainer.restoreState. Nothing in this
     * class assigns it, so it holds whatever outside code stored there.
     */
    public Bundle bundleRecyclerViewState;
    public RecyclerContainer recycler;
    /**
     * Adapter currently shown. The album, artist, genre and playlist setters build a new one only
     * while this is null or the recycler has none. That is why commitSort and hide() set it to
     * null before a rebuild.
     */
    public RecyclerView.Adapter<?> songListAdapter;
    public TextView addAllToPlaylist;
    public TextView addToPlaylist;
    public TextView deletePlaylist;
    public TextView rearrangePlaylist;
    /**
     * Song ids of the list on screen. It is handed by reference to Constants.currentSongsList and
     * playingSongsList when playback starts, and it is null after hide().
     */
    public LinkedList<String> localSongsList;
    public ImageView back;
    public ImageView sort;
    /**
     * Constants.TYPE_FRAGMENT value of the content shown. It is set by each setter except
     * setNextListAdapter and read by the menu, sort and click code. It is -1 after hide().
     */
    public int tempWhichFragment;
    public LinearLayout toolbarHeader;
    public ProLabelView equalizerPro;
    private ImageView action;
    private ImageView equalizer;
    private ImageView playlistAction;
    private TextView sort2;
    private TextView sort3;
    private TextView sort4;
    private TextView playAll;
    private TextView shuffleAll;
    private TextView pitchEntireList;
    private TextView arrangeBy;
    private TextView arrangedBy;
    private LinearLayout arrangeContainer;
    private LinearLayout menuContainer;
    /**
     * The four sort rows, indexed 0 to 3. init() fills the array after sort1 to sort4 are looked
     * up, and initMenuDesign decides what each index means for the current kind.
     */
    private TextView[] sorts;
    private TextView sort1;
    private TextView title;
    private ExpandableLayout expandableLayout;
    private ExpandableLayout expandableSortLayout;
    /**
     * Closes an open header panel when a press lands outside it. dispatchTouchEvent is the only
     * caller.
     */
    private OnTouchOutsideViewListener mOnTouchOutsideViewListener;
    private VisualiserBarsView visualiserBarsView;

    /**
     * All three constructors hand over to init(), which inflates the layout and wires the fixed
     * listeners.
     */
    public InnerContainerView(Context context) {
        super(context);
        init();
    }

    public InnerContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public InnerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Loads a string resource and returns it with every "432" replaced by "528" when
     * Constants.whichPitch equals the NONE or LOVE value of SWITCH_PITCH; for any other pitch the
     * text comes back unchanged. pitchEntireList compares its current label with a value from this
     * method, so that check only matches labels produced the same way.
     */
    private String getStringByVersion(int id) {
        String stringId = getContext().getString(id);
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            stringId = stringId.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            stringId = stringId.replaceAll("432", "528");
        }
        return stringId;
    }

    /**
     * Inflates view_inner_container into this layout and finds the header, visualiser, recycler,
     * icons, sort rows, panels and menu entries. The guarded lookups assign only fields that are
     * still null. The sorts array must be built after sort1 to sort4 are found, because the sort
     * listeners index it.
     */
    private void init() {
        inflate(getContext(), R.layout.view_inner_container, this);
        if (toolbarHeader == null) {
            toolbarHeader = (LinearLayout) findViewById(R.id.inner_recycler_header);
        }
        if (visualiserBarsView == null) {
            visualiserBarsView = (VisualiserBarsView) findViewById(R.id.play_visualiser);
        }
        if (recycler == null) {
            recycler = (RecyclerContainer) findViewById(R.id.inner_recycler_container);
        }
        if (back == null) {
            back = (ImageView) findViewById(R.id.back);
        }
        if (sort == null) {
            sort = (ImageView) findViewById(R.id.sort_list);
        }
        if (title == null) {
            title = (TextView) findViewById(R.id.title);
        }
        if (equalizer == null) {
            equalizer = (ImageView) findViewById(R.id.equalizer_inner);
        }
        if (equalizerPro == null) {
            equalizerPro = (ProLabelView) findViewById(R.id.equalizer_pro);
        }
        if (action == null) {
            action = (ImageView) findViewById(R.id.action);
        }
        if (playlistAction == null) {
            playlistAction = (ImageView) findViewById(R.id.playlist_action);
        }
        if (sort1 == null) {
            sort1 = (TextView) findViewById(R.id.sort_1);
        }
        if (sort2 == null) {
            sort2 = (TextView) findViewById(R.id.sort_2);
        }
        if (sort3 == null) {
            sort3 = (TextView) findViewById(R.id.sort_3);
        }
        if (sort4 == null) {
            sort4 = (TextView) findViewById(R.id.sort_4);
        }
        // The array holds the four rows in display order, so sorts[0] is sort_1 and sorts[3] is
        // sort_4.
        sorts = new TextView[]{sort1, sort2, sort3, sort4};
        expandableLayout = (ExpandableLayout) findViewById(R.id.list_header_expandable_layout);
        expandableSortLayout = (ExpandableLayout) findViewById(R.id.list_sort_expandable_layout);
        menuContainer = (LinearLayout) findViewById(R.id.header_menu);
        playAll = (TextView) findViewById(R.id.play_all);
        shuffleAll = (TextView) findViewById(R.id.shuffle_all);
        pitchEntireList = (TextView) findViewById(R.id.pitch_entire_list);
        arrangeContainer = (LinearLayout) findViewById(R.id.arrange_by_container);
        arrangeBy = (TextView) findViewById(R.id.arrange_by);
        arrangedBy = (TextView) findViewById(R.id.arranged_by);
        rearrangePlaylist = (TextView) findViewById(R.id.rearrange_playlist);
        addAllToPlaylist = (TextView) findViewById(R.id.add_all_to_playlist);
        addToPlaylist = (TextView) findViewById(R.id.add_to_playlist);
        deletePlaylist = (TextView) findViewById(R.id.delete_playlist);

        // The pro label on the equalizer shows only while neither a pro purchase nor a
        // subscription is active. setNextListAdapter repeats this same check each time it runs.
        if (!Constants.proActivated && !Constants.subscriptionActivated) {
            equalizerPro.setVisibility(View.VISIBLE);
        } else {
            equalizerPro.setVisibility(View.GONE);
        }

        // Outside-touch handler. When the play menu is open, it clicks action, whose handler
        // toggles the menu shut and resets the icon. The sort panel is collapsed whether or not
        // the menu was open. Exceptions are only printed.
        mOnTouchOutsideViewListener = new OnTouchOutsideViewListener() {
            @Override
            public void onTouchOutside(View view, MotionEvent event) {
                try {
                    if (expandableLayout != null && expandableLayout.isExpanded()) {
                        action.performClick();
                    }
                    expandableSortLayout.collapse();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Tints the back arrow with the primary color from the start. initMenu reapplies the tint
        // only while adaptive_colors is off.
        back.setColorFilter(Constants.primaryColor);

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Opening the sort panel first closes the play menu and shows the more icon again, so the
        // action icon never shows close while the menu is shut.
        sort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expandableLayout.collapse();
                expandableSortLayout.toggle();
                action.setImageResource(R.drawable.more_button);
            }
        });

        // Without pro or a subscription, the equalizer opens the subscription view instead of the
        // equalizer controls. Both views come from the Activity's extra view container.
        equalizer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Constants.proActivated && !Constants.subscriptionActivated) {
                    getExtraViewContainer().initSubscriptionView();
                } else {
                    try {
                        getExtraViewContainer().initEqualizerControlsView(equalizer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Both panels start closed, which matches the more_button icon that initMenu later puts on
        // the action button.
        expandableLayout.setExpanded(false);
        expandableSortLayout.setExpanded(false);
    }


    /**
     * Styling run by every setter. It tints the gradient background with the primary color at half
     * alpha through MULTIPLY and starts or stops the visualiser bars from the visualiser_select
     * preference. It then colours the four header icons white when main_theme_color is 0 and black
     * for any other value. initMenu later recolours the same icons from Android's light and dark
     * background colours.
     */
    private void initDesign() {
        try {
            // Setting a new background resource and tinting it can fail, for example when
            // getBackground() returns null. The failure is printed and the rest of the styling
            // still runs.
            recycler.setBackgroundResource(R.drawable.gradient);
            recycler.getBackground().setColorFilter(ImagesHelper.adjustAlpha(0.5f, Constants.primaryColor), PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Preference value 1 turns the visualiser on; any other value counts as off.
        if (Constants.localDataBase.getInt("visualiser_select") == 1) {
            showVisualizer();
        } else {
            hideVisualizer();
        }

        if (Constants.localDataBase.getInt("main_theme_color") == 0) {
            equalizer.setColorFilter(Color.WHITE);
            action.setColorFilter(Color.WHITE);
            playlistAction.setColorFilter(Color.WHITE);
            sort.setColorFilter(Color.WHITE);
        } else {
            equalizer.setColorFilter(Color.BLACK);
            action.setColorFilter(Color.BLACK);
            playlistAction.setColorFilter(Color.BLACK);
            sort.setColorFilter(Color.BLACK);
        }
    }

    /**
     * Stops the bars only when nothing is playing; while a song plays they are left as they are. A
     * failure in the playing check is printed and ignored.
     */
    public void hideVisualizer() {
        try {
            if (!MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {
                visualiserBarsView.stopBars();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates the bars only when visualiser_select is 1, something is playing, and AudioPlayer432
     * reports a session id other than -1. With the preference on but nothing playing, the bars are
     * left untouched; with the preference off, they are stopped.
     */
    public void showVisualizer() {
        try {
            if (Constants.localDataBase.getInt("visualiser_select") == 1) {
                if (MusicPlayingHelper.isSomethingPlaying(Constants.selectedSongToPlay, TAG)) {
                    if (AudioPlayer432.getSessionId() != -1) {
                        visualiserBarsView.animateBars();
                    } else {
                        visualiserBarsView.stopBars();
                    }
                }
            } else {
                visualiserBarsView.stopBars();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the header click handlers for one content kind. kind is captured as a final value,
     * so the handlers keep acting on the kind given here until initMenu runs again. Each new
     * setOnClickListener call replaces the listener that was on that view.
     */
    private void initMenuOnClicks(final int kind, final AdvancedArrayAdapter adapter) {

        // On the playlist screen, playlistAction opens the dialog that inserts songs from now
        // playing into a playlist. The source is the global queue for the play-next type and
        // localSongsList for any other type. Each variant also closes both panels and resets the
        // action icon. For kinds other than playlists, playlistAction keeps whatever listener it
        // already had.
        if (kind == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue() && Constants.currentlySelectedPlayList != null && Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())) {
            playlistAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertHelper.showInsertSongsFromNowPlayingToPlayList(getContext(), null, Constants.queueList);
                    expandableLayout.collapse();
                    expandableSortLayout.collapse();
                    action.setImageResource(R.drawable.more_button);
                }
            });
        } else if (kind == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue() && Constants.currentlySelectedPlayList != null && Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.RECENTS.getValue())) {
            playlistAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertHelper.showInsertSongsFromNowPlayingToPlayList(getContext(), null, localSongsList);
                    expandableLayout.collapse();
                    expandableSortLayout.collapse();
                    action.setImageResource(R.drawable.more_button);
                }
            });
        } else if (kind == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {
            playlistAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertHelper.showInsertSongsFromNowPlayingToPlayList(getContext(), null, localSongsList);
                    expandableLayout.collapse();
                    expandableSortLayout.collapse();
                    action.setImageResource(R.drawable.more_button);
                }
            });
        }

        // Toggles the play menu. The icon is chosen from the state before the toggle: an open menu
        // gets the more icon as it closes, and a closed menu gets the close icon as it opens. The
        // sort panel is collapsed on every click.
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (expandableLayout.isExpanded()) {
                        action.setImageResource(R.drawable.more_button);
                    } else {
                        action.setImageResource(R.drawable.close_white_cropped);
                    }
                    expandableLayout.toggle();
                    expandableSortLayout.collapse();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // With shuffle on, MusicEventsManager.shuffleEvent is fired first. onItemClick(null, -1,
        // null) then takes its play-all branch, which publishes localSongsList and plays its first
        // id. The final performClick runs the action handler, which toggles the play menu.
        playAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Constants.isShuffle) {
                        MusicEventsManager.shuffleEvent(getContext(), true);
                    }
                    onItemClick(null, -1, null);
                    action.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Clears the selected song and the shuffle flag before calling shuffleEvent with true. It
        // then plays the id at the middle of Constants.songsShuffle: with 10 ids that is index 10
        // / 2 = 5, and with 7 ids integer division gives index 3.
        shuffleAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Constants.selectedSongToPlay = null;
                    Constants.isShuffle = false;
                    MusicEventsManager.shuffleEvent(getContext(), true);
                    MediaActionHelper.playSong(getContext(), ArrayHelper.getSongFromId(Constants.songsShuffle.get(Constants.songsShuffle.size() / 2)));
                    action.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Moves the stored sort key of the current kind one step along a fixed cycle. Albums and
        // albums inside an artist go name, date, number, then back to name. Whole artists go name,
        // date, number, album tag, then name. Genres and playlists go name, date, artist tag,
        // album tag, then name. A stored value outside the cycle stays unchanged. initMenuDesign
        // shows the next step of the cycle as the arrangeBy label.
        arrangeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (kind == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                        if (Constants.localDataBase.getString("sort_inner_album_by").equalsIgnoreCase("name")) {
                            Constants.localDataBase.putString("sort_inner_album_by", "date");
                        } else if (Constants.localDataBase.getString("sort_inner_album_by").equalsIgnoreCase("number")) {
                            Constants.localDataBase.putString("sort_inner_album_by", "name");
                        } else if (Constants.localDataBase.getString("sort_inner_album_by").equalsIgnoreCase("date")) {
                            Constants.localDataBase.putString("sort_inner_album_by", "number");
                        }
                    } else if (kind == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                        // Inside an artist, a selected album (id above -1) has its own key with
                        // the three-step album cycle. The whole artist uses the four-step cycle
                        // under a separate key.
                        if (Constants.currentlySelectedAlbumInArtist > -1) {
                            if (Constants.localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("name")) {
                                Constants.localDataBase.putString("sort_inner_artist_album_by", "date");
                            } else if (Constants.localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("number")) {
                                Constants.localDataBase.putString("sort_inner_artist_album_by", "name");
                            } else if (Constants.localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("date")) {
                                Constants.localDataBase.putString("sort_inner_artist_album_by", "number");
                            }
                        } else {
                            if (Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("name")) {
                                Constants.localDataBase.putString("sort_inner_artist_by", "date");
                            } else if (Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("number")) {
                                Constants.localDataBase.putString("sort_inner_artist_by", Constants.albumTag);
                            } else if (Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("date")) {
                                Constants.localDataBase.putString("sort_inner_artist_by", "number");
                            } else if (Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase(Constants.albumTag)) {
                                Constants.localDataBase.putString("sort_inner_artist_by", "name");
                            }
                        }
                    } else if (kind == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                        if (Constants.localDataBase.getString("sort_inner_genre_by").equalsIgnoreCase("name")) {
                            Constants.localDataBase.putString("sort_inner_genre_by", "date");
                        } else if (Constants.localDataBase.getString("sort_inner_genre_by").equalsIgnoreCase("date")) {
                            Constants.localDataBase.putString("sort_inner_genre_by", Constants.artistTag);
                        } else if (Constants.localDataBase.getString("sort_inner_genre_by").equalsIgnoreCase(Constants.artistTag)) {
                            Constants.localDataBase.putString("sort_inner_genre_by", Constants.albumTag);
                        } else if (Constants.localDataBase.getString("sort_inner_genre_by").equalsIgnoreCase(Constants.albumTag)) {
                            Constants.localDataBase.putString("sort_inner_genre_by", "name");
                        }
                    } else if (kind == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {
                        if (Constants.localDataBase.getString("sort_inner_playlist_by").equalsIgnoreCase("name")) {
                            Constants.localDataBase.putString("sort_inner_playlist_by", "date");
                        } else if (Constants.localDataBase.getString("sort_inner_playlist_by").equalsIgnoreCase("date")) {
                            Constants.localDataBase.putString("sort_inner_playlist_by", Constants.artistTag);
                        } else if (Constants.localDataBase.getString("sort_inner_playlist_by").equalsIgnoreCase(Constants.artistTag)) {
                            Constants.localDataBase.putString("sort_inner_playlist_by", Constants.albumTag);
                        } else if (Constants.localDataBase.getString("sort_inner_playlist_by").equalsIgnoreCase(Constants.albumTag)) {
                            Constants.localDataBase.putString("sort_inner_playlist_by", "name");
                        }
                    }
                    // commitSort applies the new key before initMenuDesign reads it to relabel the
                    // rows and collapse both panels. performClick then runs the action handler.
                    commitSort();
                    initMenuDesign();
                    action.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Row 0 always stores "name". For artists, the key written depends on whether an album
        // inside the artist is selected. After storing, commitSort applies the order,
        // initMenuDesign dims this row, and the sort panel closes.
        sorts[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (kind == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                        Constants.localDataBase.putString("sort_inner_album_by", "name");
                    } else if (kind == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                        Constants.localDataBase.putString(Constants.currentlySelectedAlbumInArtist > -1 ? "sort_inner_artist_album_by" : "sort_inner_artist_by", "name");
                    } else if (kind == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                        Constants.localDataBase.putString("sort_inner_genre_by", "name");
                    } else if (kind == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {
                        Constants.localDataBase.putString("sort_inner_playlist_by", "name");
                    }
                    commitSort();
                    initMenuDesign();
                    expandableSortLayout.collapse();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Row 1 stores "number" for albums and artists but "date" for genres and playlists. This
        // matches the Track and Date Added labels that initMenuDesign gives it.
        sorts[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (kind == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                        Constants.localDataBase.putString("sort_inner_album_by", "number");
                    } else if (kind == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                        Constants.localDataBase.putString(Constants.currentlySelectedAlbumInArtist > -1 ? "sort_inner_artist_album_by" : "sort_inner_artist_by", "number");
                    } else if (kind == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                        Constants.localDataBase.putString("sort_inner_genre_by", "date");
                    } else if (kind == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {
                        Constants.localDataBase.putString("sort_inner_playlist_by", "date");
                    }
                    commitSort();
                    initMenuDesign();
                    expandableSortLayout.collapse();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Row 2 stores "date" for albums and artists and the artist tag for genres and playlists,
        // matching its Date Added and Artist labels.
        sorts[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (kind == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                        Constants.localDataBase.putString("sort_inner_album_by", "date");
                    } else if (kind == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                        Constants.localDataBase.putString(Constants.currentlySelectedAlbumInArtist > -1 ? "sort_inner_artist_album_by" : "sort_inner_artist_by", "date");
                    } else if (kind == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                        Constants.localDataBase.putString("sort_inner_genre_by", Constants.artistTag);
                    } else if (kind == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {
                        Constants.localDataBase.putString("sort_inner_playlist_by", Constants.artistTag);
                    }
                    commitSort();
                    initMenuDesign();
                    expandableSortLayout.collapse();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The fourth option writes a key only for whole artists, genres and playlists.
        sorts[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Artists always get the whole-artist key here, because initMenuDesign hides
                    // this row while an album inside the artist is selected.
                    if (kind == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                        Constants.localDataBase.putString("sort_inner_artist_by", Constants.albumTag);
                    } else if (kind == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                        Constants.localDataBase.putString("sort_inner_genre_by", Constants.albumTag);
                    } else if (kind == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {
                        Constants.localDataBase.putString("sort_inner_playlist_by", Constants.albumTag);
                    }
                    commitSort();
                    initMenuDesign();
                    expandableSortLayout.collapse();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Publishes localSongsList as the current list, then flips the label between the
        // bypass_432_all and bypass_440_all strings, comparing without regard to case. Leaving the
        // first label starts the SONG_LIST_PITCH async task with true; otherwise the task gets
        // false. The big player fragment's bypass UI receives the same flag.
        pitchEntireList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Constants.currentSongsList = localSongsList;
                    if (pitchEntireList.getText().toString().equalsIgnoreCase(getStringByVersion(R.string.bypass_432_all))) {
                        pitchEntireList.setText(getStringByVersion(R.string.bypass_440_all));
                        IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.SONG_LIST_PITCH.getValue(), null, new boolean[]{true});
                        ((Main) getContext()).bigPlayerFragment.handleSmallPlayerSongBypassUi(true, true);
                    } else {
                        pitchEntireList.setText(getStringByVersion(R.string.bypass_432_all));
                        IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.SONG_LIST_PITCH.getValue(), null, new boolean[]{false});
                        ((Main) getContext()).bigPlayerFragment.handleSmallPlayerSongBypassUi(true, false);
                    }
                    action.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Asks Main's playlist page to show its rearrange mode. If the context is not a Main, the
        // cast throws and the catch prints it.
        rearrangePlaylist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((Main) getContext()).playListPage.showPlaylistRearrange();
                    action.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // For albums, artists and genres, the whole localSongsList goes to the
        // insert-into-playlist dialog; nothing opens when that list is null or empty. On the
        // playlist screen, the creation dialog opens on the selected playlist instead, with false
        // as its last flag.
        addToPlaylist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (kind == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue() || kind == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue() || kind == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                        if (localSongsList != null && !localSongsList.isEmpty()) {
                            AlertHelper.showInsertSongsToPlayList(getContext(), null, localSongsList);
                        }
                    } else {
                        getExtraViewContainer().initPlaylistCreationDialog(addToPlaylist, Constants.currentlySelectedPlayList, false);
                    }
                    action.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Collects ids only on the playlist screen: the global queue for a play-next playlist and
        // localSongsList for any other type. The ids are copied into a new ArrayList. On other
        // kinds the list stays empty, so no dialog opens and only the menu toggle runs.
        addAllToPlaylist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ArrayList<String> selectedSongs = new ArrayList<>();
                    if (kind == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue() && !Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())) {
                        selectedSongs.addAll(localSongsList);
                    } else if (kind == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue() && Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())) {
                        selectedSongs.addAll(Constants.queueList);
                    }
                    if (!selectedSongs.isEmpty()) {
                        AlertHelper.showInsertSongsToPlayList(getContext(), null, selectedSongs);
                    }
                    action.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Deletes the selected playlist by name and id through AlertHelper, passing true. With no
        // playlist selected, only the menu toggle runs.
        deletePlaylist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Constants.currentlySelectedPlayList != null) {
                        AlertHelper.deletePlayList(getContext(), Constants.currentlySelectedPlayList.getName(), Constants.currentlySelectedPlayList.getId(), true);
                    }
                    action.performClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Prepares the header each time content is shown. It makes the header visible, shows action,
     * hides playlistAction, resets the icon and closes both panels. It recolours icons and menu
     * text: when main_theme_color is 0 the menu is dark with light text, otherwise light with dark
     * text. Finally it calls initMenuDesign for labels and initMenuOnClicks to rebind listeners
     * with the current tempWhichFragment.
     */
    public void initMenu(final AdvancedArrayAdapter adapter) {
        try {
            final int kind = tempWhichFragment;
            recycler.listHeaderView.setVisibility(View.VISIBLE);
            ((View) action.getParent()).setVisibility(View.VISIBLE);
            ((View) playlistAction.getParent()).setVisibility(View.GONE);
            action.setImageResource(R.drawable.more_button);
            expandableLayout.collapse();
            expandableSortLayout.collapse();
            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                menuContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                action.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.background_light));
                playlistAction.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.background_light));
                sort.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.background_light));
                equalizer.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.background_light));
                addAllToPlaylist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            } else {
                menuContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                action.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                playlistAction.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                sort.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                equalizer.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                addAllToPlaylist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            }
            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                playAll.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                shuffleAll.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                pitchEntireList.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                rearrangePlaylist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                addToPlaylist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                deletePlaylist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                arrangeBy.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                arrangedBy.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                sort1.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                sort2.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                sort3.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                sort4.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            } else {
                playAll.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                shuffleAll.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                pitchEntireList.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                rearrangePlaylist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                addToPlaylist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                deletePlaylist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                arrangeBy.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                arrangedBy.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                sort1.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                sort2.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                sort3.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                sort4.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            }
            // The back arrow keeps the primary color only while adaptive_colors is off; otherwise
            // its tint is left to other code.
            if (!Constants.localDataBase.getBoolean("adaptive_colors")) {
                back.setColorFilter(Constants.primaryColor);
            }
            initMenuDesign();
            initMenuOnClicks(kind, adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Labels the sort rows for the current kind and marks the stored choice. That row gets alpha
     * 0.5 and the others 1. arrangedBy names the current order, and arrangeBy names the next step
     * of the arrange-by cycle. For albums with "number" stored, row 1 dims, arrangedBy reads
     * sorted_by plus " Track", and arrangeBy reads sort_by plus " Name". A stored value that
     * matches no branch leaves texts and alphas as they were.
     */
    public void initMenuDesign() {
        try {
            final int kind = tempWhichFragment;
            recycler.listHeaderView.setVisibility(View.VISIBLE);
            action.setImageResource(R.drawable.more_button);
            ((View) action.getParent()).setVisibility(View.VISIBLE);
            ((View) playlistAction.getParent()).setVisibility(View.GONE);
            expandableLayout.collapse();
            expandableSortLayout.collapse();
            // Albums offer three orders, so row 3 is hidden.
            if (kind == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                sorts[3].setVisibility(View.GONE);
                sorts[0].setText(getStringByVersion(R.string.sort_by) + " Name");
                sorts[1].setText(getStringByVersion(R.string.sort_by) + " Track");
                sorts[2].setText(getStringByVersion(R.string.sort_by) + " Date Added");
                if (Constants.localDataBase.getString("sort_inner_album_by").equalsIgnoreCase("name")) {
                    arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Name");
                    arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Date Added");
                    sorts[0].setAlpha(0.5f);
                    sorts[1].setAlpha(1f);
                    sorts[2].setAlpha(1f);
                    sorts[3].setAlpha(1f);
                } else if (Constants.localDataBase.getString("sort_inner_album_by").equalsIgnoreCase("number")) {
                    arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Track");
                    arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Name");
                    sorts[0].setAlpha(1f);
                    sorts[1].setAlpha(0.5f);
                    sorts[2].setAlpha(1f);
                    sorts[3].setAlpha(1f);
                } else if (Constants.localDataBase.getString("sort_inner_album_by").equalsIgnoreCase("date")) {
                    arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Date Added");
                    arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Track");
                    sorts[0].setAlpha(1f);
                    sorts[1].setAlpha(1f);
                    sorts[2].setAlpha(0.5f);
                    sorts[3].setAlpha(1f);
                }
            } else if (kind == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                // An album inside an artist gets the same three orders as a plain album, read from
                // its own key.
                if (Constants.currentlySelectedAlbumInArtist > -1) {
                    sorts[3].setVisibility(View.GONE);
                    sorts[0].setText(getStringByVersion(R.string.sort_by) + " Name");
                    sorts[1].setText(getStringByVersion(R.string.sort_by) + " Track");
                    sorts[2].setText(getStringByVersion(R.string.sort_by) + " Date Added");
                    if (Constants.localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("name")) {
                        arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Name");
                        arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Date Added");
                        sorts[0].setAlpha(0.5f);
                        sorts[1].setAlpha(1f);
                        sorts[2].setAlpha(1f);
                        sorts[3].setAlpha(1f);
                    } else if (Constants.localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("number")) {
                        arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Track");
                        arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Name");
                        sorts[0].setAlpha(1f);
                        sorts[1].setAlpha(0.5f);
                        sorts[2].setAlpha(1f);
                        sorts[3].setAlpha(1f);
                    } else if (Constants.localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("date")) {
                        arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Date Added");
                        arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Track");
                        sorts[0].setAlpha(1f);
                        sorts[1].setAlpha(1f);
                        sorts[2].setAlpha(0.5f);
                        sorts[3].setAlpha(1f);
                    }
                } else {
                    // A whole artist adds Album as a fourth order. Row 3 is made visible again
                    // because an earlier album view may have hidden it.
                    sorts[3].setVisibility(View.VISIBLE);
                    sorts[0].setText(getStringByVersion(R.string.sort_by) + " Name");
                    sorts[1].setText(getStringByVersion(R.string.sort_by) + " Track");
                    sorts[2].setText(getStringByVersion(R.string.sort_by) + " Date Added");
                    sorts[3].setText(getStringByVersion(R.string.sort_by) + " Album");
                    if (Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("name")) {
                        arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Name");
                        arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Date Added");
                        sorts[0].setAlpha(0.5f);
                        sorts[1].setAlpha(1f);
                        sorts[2].setAlpha(1f);
                        sorts[3].setAlpha(1f);
                    } else if (Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("number")) {
                        arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Track");
                        arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Album");
                        sorts[0].setAlpha(1f);
                        sorts[1].setAlpha(0.5f);
                        sorts[2].setAlpha(1f);
                        sorts[3].setAlpha(1f);
                    } else if (Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("date")) {
                        arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Date Added");
                        arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Track");
                        sorts[0].setAlpha(1f);
                        sorts[1].setAlpha(1f);
                        sorts[2].setAlpha(0.5f);
                        sorts[3].setAlpha(1f);
                    } else if (Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase(Constants.albumTag)) {
                        arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Album");
                        arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Name");
                        sorts[0].setAlpha(1f);
                        sorts[1].setAlpha(1f);
                        sorts[2].setAlpha(1f);
                        sorts[3].setAlpha(0.5f);
                    }
                }
                // Only the artist and playlist branches recolour arrangeBy here; initMenu has
                // already coloured it for every kind.
                if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                    arrangeBy.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                } else {
                    arrangeBy.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                }
            } else if (kind == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                // Genres have four orders: name, date, artist tag and album tag in rows 0 to 3.
                sorts[3].setVisibility(View.VISIBLE);
                sorts[0].setText(getStringByVersion(R.string.sort_by) + " Name");
                sorts[1].setText(getStringByVersion(R.string.sort_by) + " Date Added");
                sorts[2].setText(getStringByVersion(R.string.sort_by) + " Artist");
                sorts[3].setText(getStringByVersion(R.string.sort_by) + " Album");
                if (Constants.localDataBase.getString("sort_inner_genre_by").equalsIgnoreCase("name")) {
                    arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Name");
                    arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Date Added");
                    sorts[0].setAlpha(0.5f);
                    sorts[1].setAlpha(1f);
                    sorts[2].setAlpha(1f);
                    sorts[3].setAlpha(1f);
                } else if (Constants.localDataBase.getString("sort_inner_genre_by").equalsIgnoreCase("date")) {
                    arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Date Added");
                    arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Artist");
                    sorts[0].setAlpha(1f);
                    sorts[1].setAlpha(0.5f);
                    sorts[2].setAlpha(1f);
                    sorts[3].setAlpha(1f);
                } else if (Constants.localDataBase.getString("sort_inner_genre_by").equalsIgnoreCase(Constants.artistTag)) {
                    arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Artist");
                    arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Album");
                    sorts[0].setAlpha(1f);
                    sorts[1].setAlpha(1f);
                    sorts[2].setAlpha(0.5f);
                    sorts[3].setAlpha(1f);
                } else if (Constants.localDataBase.getString("sort_inner_genre_by").equalsIgnoreCase(Constants.albumTag)) {
                    arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Album");
                    arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Name");
                    sorts[0].setAlpha(1f);
                    sorts[1].setAlpha(1f);
                    sorts[2].setAlpha(1f);
                    sorts[3].setAlpha(0.5f);
                }
            } else if (kind == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {
                sorts[3].setVisibility(View.VISIBLE);
                // Row 0 reads Default but stores "name". initSelectedPlaylistSongs skips sorting
                // only for that value, which keeps the playlist's own order.
                sorts[0].setText(getStringByVersion(R.string.sort_by) + " Default");
                sorts[1].setText(getStringByVersion(R.string.sort_by) + " Date Added");
                sorts[2].setText(getStringByVersion(R.string.sort_by) + " Artist");
                sorts[3].setText(getStringByVersion(R.string.sort_by) + " Album");
                if (Constants.localDataBase.getString("sort_inner_playlist_by").equalsIgnoreCase("name")) {
                    arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Default");
                    arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Date Added");
                    sorts[0].setAlpha(0.5f);
                    sorts[1].setAlpha(1f);
                    sorts[2].setAlpha(1f);
                    sorts[3].setAlpha(1f);
                } else if (Constants.localDataBase.getString("sort_inner_playlist_by").equalsIgnoreCase("date")) {
                    arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Date Added");
                    arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Artist");
                    sorts[0].setAlpha(1f);
                    sorts[1].setAlpha(0.5f);
                    sorts[2].setAlpha(1f);
                    sorts[3].setAlpha(1f);
                } else if (Constants.localDataBase.getString("sort_inner_playlist_by").equalsIgnoreCase(Constants.artistTag)) {
                    arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Artist");
                    arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Album");
                    sorts[0].setAlpha(1f);
                    sorts[1].setAlpha(1f);
                    sorts[2].setAlpha(0.5f);
                    sorts[3].setAlpha(1f);
                } else if (Constants.localDataBase.getString("sort_inner_playlist_by").equalsIgnoreCase(Constants.albumTag)) {
                    arrangedBy.setText(getStringByVersion(R.string.sorted_by) + " Album");
                    arrangeBy.setText(getStringByVersion(R.string.sort_by) + " Default");
                    sorts[0].setAlpha(1f);
                    sorts[1].setAlpha(1f);
                    sorts[2].setAlpha(1f);
                    sorts[3].setAlpha(0.5f);
                }
                if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                    arrangeBy.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                } else {
                    arrangeBy.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                }
                // Play-next and recents playlists swap the action button for playlistAction.
                // initMenu hid playlistAction earlier in the same pass, so this branch is the one
                // that shows it.
                if (Constants.currentlySelectedPlayList != null && (Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue()) || Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.RECENTS.getValue()))) {
                    ((View) action.getParent()).setVisibility(View.GONE);
                    ((View) playlistAction.getParent()).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a playlist's ids, for example a, b, a, c, and keeps a, b, c. Unless the stored
     * playlist key is "name", it sorts them with ArrayHelper.sortPlayListSongs. It then shows them
     * through setPlayListInnerListAdapter, which relies on localSongsList being filled first. A
     * null argument only logs, and the previous list and adapter stay in place.
     */
    public void initSelectedPlaylistSongs(LinkedList<String> songsAlreadyInPlaylist) {
        try {
            Log.d(TAG, "initPlaylistSongs");
            if (songsAlreadyInPlaylist != null) {
                Log.d(TAG, "Songs in Playlist - " + songsAlreadyInPlaylist.size());
                localSongsList = new LinkedList<String>(songsAlreadyInPlaylist);
                // Drop duplicate song ids while keeping their order
                LinkedHashSet<String> listToSet = new LinkedHashSet<String>(localSongsList);
                localSongsList = new LinkedList<String>(listToSet);
                if (!Constants.localDataBase.getString("sort_inner_playlist_by").equalsIgnoreCase("name")) {
                    localSongsList = ArrayHelper.sortPlayListSongs(localSongsList);
                }
                setPlayListInnerListAdapter();
                // The refresh is a pool task that posts back to this view's UI thread, where
                // notifyDataSetChanged must run. The list is checked again inside the post because
                // hide() may have cleared it in the meantime.
                ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (localSongsList == null || localSongsList.isEmpty()) {
                                return;
                            }
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (localSongsList == null || localSongsList.isEmpty()) {
                                            return;
                                        }
                                        Log.d(TAG, "Song in Playlist - " + localSongsList.get(0));
                                        songListAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Log.d(TAG, "Empty Playlist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when a setter was asked to start playback once its list is built. It clears all three
     * play-after flags so the next setter does not play again, then publishes localSongsList as
     * the current and playing list. Next it rebuilds the shuffle order and plays the first id. An
     * empty list makes get(0) throw, and the exception is printed.
     */
    private void playAfterListCreated() {
        try {
            Constants.playAfterArtistSelect = false;
            Constants.playAfterAlbumSelect = false;
            Constants.playAfterGenreSelect = false;
            Constants.currentSongsList = localSongsList;
            Constants.playingSongsList = Constants.currentSongsList;
            ArrayHelper.handleShuffleArray(getContext());
            MediaActionHelper.playSong(getContext(), ArrayHelper.getSongFromId(localSongsList.get(0)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until an Activity turns up. It returns
     * null when the context is null or the chain ends without an Activity.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    /**
     * One-shot start. When Constants.autoPlay is set and the list has ids, it clears the flag,
     * publishes the list, rebuilds the shuffle order, plays the first id and returns true. The
     * setters call selectSong only when this returns false.
     */
    public boolean autoPlay() {
        if (Constants.autoPlay && localSongsList != null && !localSongsList.isEmpty()) {
            Constants.autoPlay = false;
            Constants.currentSongsList = localSongsList;
            Constants.playingSongsList = Constants.currentSongsList;
            ArrayHelper.handleShuffleArray(getContext());
            MediaActionHelper.playSong(getContext(), ArrayHelper.getSongFromId(localSongsList.get(0)));
            return true;
        }
        return false;
    }

    /**
     * Applies the stored sort key of the current kind. Albums (selected id above 0), artists and
     * genres sort Constants.currentSongsList with ArrayHelper.sortInnerList. Then songListAdapter
     * is nulled so the matching setter, which builds an adapter only when none is held, creates a
     * fresh one. A failed sort is printed and the rebuild still happens. Playlists re-enter the
     * selected playlist through PlayListsManager.enterPlaylist. Without a selection, nothing is
     * done.
     */
    public void commitSort() {
        try {
            Log.d(TAG, "commitSort - tempWhichFragment: " + tempWhichFragment);
            if (tempWhichFragment == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue() && Constants.currentlySelectedAlbum > 0) {
                try {
                    Constants.currentSongsList = ArrayHelper.sortInnerList(Constants.currentSongsList, Constants.localDataBase.getString("sort_inner_album_by"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                songListAdapter = null;
                setAlbumsListAdapter(Constants.currentlySelectedAlbum);
                Log.d(TAG, "commitSort - create album adapter again");
            } else if (tempWhichFragment == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue() && Constants.currentlySelectedArtist != null) {
                try {
                    if (Constants.currentlySelectedAlbumInArtist > -1) {
                        Constants.currentSongsList = ArrayHelper.sortInnerList(Constants.currentSongsList, Constants.localDataBase.getString("sort_inner_artist_album_by"));
                    } else {
                        Constants.currentSongsList = ArrayHelper.sortInnerList(Constants.currentSongsList, Constants.localDataBase.getString("sort_inner_artist_by"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                songListAdapter = null;
                // The false argument lets the artist setter reuse its rule of building an adapter
                // only when songListAdapter is null, which the line above guarantees.
                setArtistListAdapter(Constants.currentlySelectedArtist, Constants.currentlySelectedAlbumInArtist, false);
                Log.d(TAG, "commitSort - create artist adapter again");
            } else if (tempWhichFragment == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue() && Constants.currentlySelectedGenre != null) {
                try {
                    Constants.currentSongsList = ArrayHelper.sortInnerList(Constants.currentSongsList, Constants.localDataBase.getString("sort_inner_genre_by"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                songListAdapter = null;
                setGenresListAdapter(Constants.currentlySelectedGenre);
                Log.d(TAG, "commitSort - create genre adapter again");
            } else if (tempWhichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue() && Constants.currentlySelectedPlayList != null) {
                PlayListsManager.enterPlaylist(getContext(), Constants.currentlySelectedPlayList.getId(), false, true);
                Log.d(TAG, "commitSort - create artist adapter again");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MusicCallback hook that this view leaves empty.
     */
    @Override
    public void continueLoad(int which, Object listSize) {
    }

    /**
     * On each press, checks the play menu first and the sort panel only if the menu is shut. If
     * the open panel's global visible rectangle does not contain the raw screen point, the
     * outside-touch listener is called. The event still goes to super, so the touched child
     * receives it too.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mOnTouchOutsideViewListener != null && expandableLayout != null && expandableLayout.isExpanded()) {
                Rect outRect = new Rect();
                expandableLayout.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    mOnTouchOutsideViewListener.onTouchOutside(expandableLayout, ev);
                }
            } else if (mOnTouchOutsideViewListener != null && expandableSortLayout != null && expandableSortLayout.isExpanded()) {
                Rect outRect = new Rect();
                expandableSortLayout.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    mOnTouchOutsideViewListener.onTouchOutside(expandableSortLayout, ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reaches Main's extraViewContainer through the Activity found by scanForActivity. Any
     * failure, such as no Activity or one of another class, is printed and null is returned, so
     * callers must expect null.
     */
    public ExtraViewContainer getExtraViewContainer() {
        ExtraViewContainer extraViewContainer = null;
        try {
            extraViewContainer = ((Main) scanForActivity(getContext())).extraViewContainer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extraViewContainer;
    }

    /**
     * Throws when getExtraViewContainer returns null. onItemClick calls it inside its try block.
     */
    public PlaylistCreationView getPlaylistCreationView() {
        return getExtraViewContainer().getPlaylistCreationView();
    }

    /**
     * Resets the kind to -1 and drops the list and adapter, so the next setter builds a new
     * adapter. Going GONE also re-enables Main's sliding menu through the setVisibility override.
     */
    public void hide() {
        Log.d(TAG, "hide");
        tempWhichFragment = -1;
        localSongsList = null;
        songListAdapter = null;
        setVisibility(View.GONE);
    }

    /**
     * Forwards the back arrow to the hosting Activity's back handling. A missing Activity makes
     * the call throw, and the exception is printed.
     */
    public void onBackPressed() {
        try {
            scanForActivity(getContext()).onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Java precedence reads the test as adapter == null || i == -1 || (object == null &&
     * localSongsList != null). Any of these plays the whole list from its first id; playAll uses
     * this path with (null, -1, null). A row tap on an array adapter either adds the song to the
     * open playlist-creation view or plays the tapped song with localSongsList as the playing
     * list. A grid tap goes to PlayerUiHelper with the artist-album tag.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int i, Object object) {
        try {
            if (adapter == null || i == -1 || object == null && localSongsList != null) {
                Constants.whichFragment = tempWhichFragment;
                Constants.currentSongsList = localSongsList;
                Constants.playingSongsList = Constants.currentSongsList;
                ArrayHelper.handleShuffleArray(getContext());
                // The selected song is cleared before playSong so play-all starts fresh from the
                // first id of the list.
                Constants.selectedSongToPlay = null;
                MediaActionHelper.playSong(getContext(), ArrayHelper.getSongFromId(localSongsList.get(0)));
            } else if (adapter instanceof AdvancedArrayAdapter) {
                int id = i;
                // While the playlist-creation view is visible, taps collect songs into it by
                // position and id instead of playing them.
                if (getPlaylistCreationView() != null && getPlaylistCreationView().getVisibility() == View.VISIBLE) {
                    getPlaylistCreationView().addSong(id, ((Song) object).getId());
                } else {
                    if (getContext() != null) {
                        Constants.whichFragment = tempWhichFragment;
                        Constants.currentSongsList = localSongsList;
                        Constants.playingSongsList = Constants.currentSongsList;
                        ArrayHelper.handleShuffleArray(getContext());
                        MediaActionHelper.playSong(getContext(), (Song) object);
                    }
                }
            } else if (adapter instanceof AdvancedGridAdapter) {
                PlayerUiHelper.performGridViewClick(new WeakReference<>((Main) getContext()), i, Constants.artistAlbumTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a context menu. Array adapters get the song menu, built with songListAdapter rather
     * than the adapter passed in and a flag that is true only on the playlist screen; album grids
     * get the album menu. It returns true in every case, so the long press is always consumed.
     */
    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int i, Object object) {
        if (adapter instanceof GenreSongsListAdapter) {
            try {
                Song song = (Song) object;
                AlertHelper.showSongContextMenu(new WeakReference<>((Main) getContext()), null, song, i, (AdvancedArrayAdapter) songListAdapter, tempWhichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (adapter instanceof AdvancedArrayAdapter) {
            try {
                Song song = (Song) object;
                AlertHelper.showSongContextMenu(new WeakReference<>((Main) getContext()), null, song, i, (AdvancedArrayAdapter) songListAdapter, tempWhichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (adapter instanceof AlbumGridAdapter) {
            try {
                Song song = (Song) object;
                AlertHelper.showAlbumContextMenu(getContext(), null, song, i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Hands the stored bundle back to the recycler; a null recycler skips the call, and failures
     * are printed.
     */
    public void restoreState() {
        try {
            if (recycler != null) {
                recycler.restoreState(bundleRecyclerViewState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the recycler to save its own state; it does not write bundleRecyclerViewState.
     */
    public void saveState() {
        try {
            if (recycler != null) {
                recycler.saveState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Main to highlight the current song. It acts only when a song is selected and a list is
     * loaded.
     */
    public void selectSong() {
        if (Constants.selectedSongToPlay != null && localSongsList != null) {
            Log.d(TAG, "selectSong");
            ((Main) scanForActivity(getContext())).selectCurrentSongInRelevantList(TAG);
        }
    }

    /**
     * Shows the songs of album id. With a song library and id above -1, it builds the album's ids
     * and clears the artist, artist-album and genre selections. An empty list falls back to the
     * albums screen; otherwise the list is published, an adapter is built only when none is held,
     * and the header is set up. Playback follows: play-after-album-select plays the first id, else
     * autoPlay, else selectSong. Any exception also falls back to the albums screen.
     */
    public void setAlbumsListAdapter(final long id) {
        try {
            Log.d(TAG, "setAlbumsListAdapter");
            initDesign();
            setVisibility(View.VISIBLE);
            title.setText(getStringByVersion(R.string.header_album));
            sort.setVisibility(View.VISIBLE);
            tempWhichFragment = Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue();
            if (Constants.songsList != null && id > -1) {
                Log.d(TAG, "setAlbumListAdapter - " + id);
                localSongsList = ArrayHelper.createAlbumList(id);
                Constants.currentlySelectedAlbumInArtist = -1;
                Constants.currentlySelectedArtist = null;
                Constants.currentlySelectedGenre = null;
                if (localSongsList == null || localSongsList.isEmpty()) {
                    Log.d(TAG, "hide from inside");
                    PlayerUiHelper.setAlbums(getContext(), true);
                    return;
                } else {
                    Constants.currentSongsList = localSongsList;
                    if (recycler.getAdapter() == null || songListAdapter == null) {
                        Log.d(TAG, "reload");
                        songListAdapter = new AlbumArtistArrayAdapter(getContext(), this, R.layout.item_song, localSongsList, Constants.albumTag);
                        recycler.showRecycler(songListAdapter);
                        // A fresh adapter also re-expands the app bar at once, without animation,
                        // so the header shows from the top.
                        recycler.appBarLayout.setExpanded(true, false);
                    }
                    // setHeaderView must run after songListAdapter is set, because initMenu
                    // receives it and the list header is bound to the same adapter on the next
                    // line.
                    setHeaderView();
                    recycler.setListHeaderView(Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue(), this, (AlbumArtistArrayAdapter) songListAdapter, getExtraViewContainer());
                    Log.d(TAG, "setAlbumListAdapter - list created");
                }
            }
            // This is also reached when songsList is null or id is -1, so whichFragment and the
            // playback step run without a new list.
            Constants.whichFragment = Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue();
            if (Constants.playAfterAlbumSelect) {
                playAfterListCreated();
            } else if (!autoPlay()) {
                selectSong();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "hide from inside");
            PlayerUiHelper.setAlbums(getContext(), true);
        }
    }

    /**
     * Shows an artist's songs, limited to one album when albumId is above -1. forceSetAdapter lets
     * the list be built even when songsList or artist is null, and it forces a new adapter even
     * when one is held. The method clears the album and genre selections but not the artist ones.
     * An empty list returns to the artists screen, and exceptions are only printed.
     */
    public void setArtistListAdapter(final String artist, final long albumId, boolean forceSetAdapter) {
        try {
            Log.d(TAG, "setArtistListAdapter");
            initDesign();
            setVisibility(View.VISIBLE);
            sort.setVisibility(View.VISIBLE);
            tempWhichFragment = Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue();
            if (forceSetAdapter || Constants.songsList != null && artist != null) {
                Log.d(TAG, "setArtistListAdapter - " + artist);
                Log.d(TAG, "setArtistListAdapter - " + albumId);
                localSongsList = ArrayHelper.createArtistList(artist, albumId);
                Constants.currentlySelectedAlbum = -1;
                Constants.currentlySelectedGenre = null;
                if (localSongsList == null || localSongsList.isEmpty()) {
                    Log.d(TAG, "hide from inside");
                    PlayerUiHelper.setArtists(getContext(), Constants.TYPE_FRAGMENT.ARTISTS.getValue());
                    return;
                } else {
                    Constants.currentSongsList = localSongsList;
                    if (artist != null) {
                        // The artist_title prefix is coloured with the primary color and the name
                        // keeps the default colour. With an 8-character prefix, the span covers
                        // positions 0 to 8. A null artist leaves the previous title.
                        Spannable spannable = new SpannableString(
                                getStringByVersion(R.string.artist_title)
                                        + artist);
                        spannable.setSpan(
                                new ForegroundColorSpan(Constants.primaryColor), 0,
                                getStringByVersion(R.string.artist_title).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        title.setText(spannable);
                    }
                    if (forceSetAdapter || recycler.getAdapter() == null || songListAdapter == null) {
                        Log.d(TAG, "reload");
                        songListAdapter = new AlbumArtistArrayAdapter(getContext(), this, R.layout.item_song, localSongsList, Constants.artistTag);
                        recycler.showRecycler(songListAdapter);
                        recycler.appBarLayout.setExpanded(true, false);
                    }
                    setHeaderView();
                    recycler.setListHeaderView(Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue(), this, (AdvancedArrayAdapter) songListAdapter, getExtraViewContainer());
                }
            }
            Constants.whichFragment = Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue();
            if (Constants.playAfterArtistSelect) {
                playAfterListCreated();
            } else if (!autoPlay()) {
                selectSong();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a genre's songs. Unlike albums and artists, only a null list returns to the genres
     * screen; an empty list still gets an adapter and a header. The album and artist selections
     * are cleared, and exceptions fall back to the genres screen.
     */
    public void setGenresListAdapter(final String id) {
        try {
            Log.d(TAG, "setGenresListAdapter");
            initDesign();
            setVisibility(View.VISIBLE);
            title.setText(getStringByVersion(R.string.header_genre));
            sort.setVisibility(View.VISIBLE);
            tempWhichFragment = Constants.TYPE_FRAGMENT.GENRES_INNER.getValue();
            if (Constants.songsList != null && id != null) {
                Log.d(TAG, "setGenresListAdapter - " + id);
                localSongsList = ArrayHelper.createInnerGenreList(getContext(), id);
                Constants.currentlySelectedAlbum = -1;
                Constants.currentlySelectedAlbumInArtist = -1;
                Constants.currentlySelectedArtist = null;
                if (localSongsList == null) {
                    Log.d(TAG, "hide from inside");
                    PlayerUiHelper.setGenres(getContext(), true);
                    return;
                } else {
                    Constants.currentSongsList = localSongsList;
                    if (recycler.getAdapter() == null || songListAdapter == null) {
                        Log.d(TAG, "reload");
                        songListAdapter = new GenreSongsListAdapter(getContext(), this, R.layout.item_song, localSongsList);
                        recycler.showRecycler(songListAdapter);
                        recycler.appBarLayout.setExpanded(true, false);
                    }
                    setHeaderView();
                    recycler.setListHeaderView(Constants.TYPE_FRAGMENT.GENRES_INNER.getValue(), this, (GenreSongsListAdapter) songListAdapter, getExtraViewContainer());
                    Log.d(TAG, "setGenresListAdapter - list created");
                }
            }
            Constants.whichFragment = Constants.TYPE_FRAGMENT.GENRES_INNER.getValue();
            if (Constants.playAfterGenreSelect) {
                playAfterListCreated();
            } else if (!autoPlay()) {
                selectSong();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "hide from inside");
            PlayerUiHelper.setGenres(getContext(), true);
        }
    }

    /**
     * Sets the add-to-playlist label and runs initMenu, then picks which menu rows and header
     * buttons show for the current kind. initMenu runs first because it hides playlistAction, and
     * the choices below override that.
     */
    public void setHeaderView() {
        Log.d(TAG, "setListHeaderView");
        try {
            if (tempWhichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {
                addToPlaylist.setText(getStringByVersion(R.string.add_to_this_playlist));
                initMenu((PlayListSongsListAdapter) songListAdapter);
                // REGULAR playlists show all four menu rows. Recents and play-next show only
                // add-all. Favorites show all but delete. Any other type leaves the rows as they
                // were and makes playlistAction's parent INVISIBLE, which keeps its space in the
                // layout.
                if (Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.REGULAR.getValue())) {
                    ((View) playlistAction.getParent()).setVisibility(View.VISIBLE);
                    addAllToPlaylist.setVisibility(View.VISIBLE);
                    addToPlaylist.setVisibility(View.VISIBLE);
                    rearrangePlaylist.setVisibility(View.VISIBLE);
                    deletePlaylist.setVisibility(View.VISIBLE);
                } else if (Constants.currentlySelectedPlayList != null && Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.RECENTS.getValue())) {
                    ((View) playlistAction.getParent()).setVisibility(View.VISIBLE);
                    addAllToPlaylist.setVisibility(View.VISIBLE);
                    addToPlaylist.setVisibility(View.GONE);
                    rearrangePlaylist.setVisibility(View.GONE);
                    deletePlaylist.setVisibility(View.GONE);
                } else if (Constants.currentlySelectedPlayList != null && Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())) {
                    ((View) playlistAction.getParent()).setVisibility(View.VISIBLE);
                    addAllToPlaylist.setVisibility(View.VISIBLE);
                    addToPlaylist.setVisibility(View.GONE);
                    rearrangePlaylist.setVisibility(View.GONE);
                    deletePlaylist.setVisibility(View.GONE);
                } else if (Constants.currentlySelectedPlayList != null && Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())) {
                    ((View) playlistAction.getParent()).setVisibility(View.VISIBLE);
                    addAllToPlaylist.setVisibility(View.VISIBLE);
                    addToPlaylist.setVisibility(View.VISIBLE);
                    rearrangePlaylist.setVisibility(View.VISIBLE);
                    deletePlaylist.setVisibility(View.GONE);
                } else {
                    ((View) playlistAction.getParent()).setVisibility(View.INVISIBLE);
                }
            } else {
                // Albums, artists and genres show only add-to-playlist, labelled as adding the
                // folder. initMenu gets the adapter cast to its real type, and any adapter that is
                // neither genre nor playlist is treated as the album-artist adapter.
                addToPlaylist.setText(getStringByVersion(R.string.add_folder_to_playlist));
                if (songListAdapter instanceof GenreSongsListAdapter) {
                    initMenu((GenreSongsListAdapter) songListAdapter);
                } else if (songListAdapter instanceof PlayListSongsListAdapter) {
                    initMenu((PlayListSongsListAdapter) songListAdapter);
                } else {
                    initMenu((AlbumArtistArrayAdapter) songListAdapter);
                }
                ((View) action.getParent()).setVisibility(View.VISIBLE);
                ((View) playlistAction.getParent()).setVisibility(View.GONE);
                addAllToPlaylist.setVisibility(View.GONE);
                addToPlaylist.setVisibility(View.VISIBLE);
                rearrangePlaylist.setVisibility(View.GONE);
                deletePlaylist.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the up-next list: the global queue when it has ids, otherwise
     * Constants.currentSongsList, with duplicates removed in order. It hides the list header and
     * sort control, shows playlistAction in place of action, and always builds a new
     * SongListAdapter. It leaves tempWhichFragment and Constants.whichFragment unchanged. An empty
     * result or any exception hides the view.
     */
    public void setNextListAdapter() {
        try {
            Log.d(TAG, "setNextListAdapter");
            initDesign();
            setVisibility(View.VISIBLE);
            // The two-argument setExpanded closes both panels without animation.
            expandableLayout.setExpanded(false, false);
            expandableSortLayout.setExpanded(false, false);
            ((View) action.getParent()).setVisibility(View.GONE);
            ((View) playlistAction.getParent()).setVisibility(View.VISIBLE);
            sort.setVisibility(View.INVISIBLE);
            if (!Constants.proActivated && !Constants.subscriptionActivated) {
                equalizerPro.setVisibility(View.VISIBLE);
            } else {
                equalizerPro.setVisibility(View.GONE);
            }
            playlistAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertHelper.showInsertSongsFromNowPlayingToPlayList(getContext(), null, localSongsList);
                }
            });
            recycler.listHeaderView.setVisibility(View.GONE);
            title.setText(getContext().getString(R.string.whats_next));
            if (Constants.queueList != null && !Constants.queueList.isEmpty()) {
                // The queue is taken by reference, but the copy below replaces localSongsList, so
                // removing duplicates never changes the queue itself.
                localSongsList = Constants.queueList;
            } else {
                localSongsList = Constants.currentSongsList;
            }
            // A queue of x, y, x yields x, y. A null source makes the LinkedHashSet constructor
            // throw, and the catch then hides the view.
            LinkedHashSet<String> listToSet = new LinkedHashSet<String>(localSongsList);
            localSongsList = new LinkedList<String>(listToSet);
            Log.d(TAG, "setNextListAdapter - " + localSongsList.size());
            if (localSongsList == null || localSongsList.isEmpty()) {
                Log.d(TAG, "hide from inside");
                hide();
                return;
            } else {
                songListAdapter = new SongListAdapter(getContext(), this, R.layout.item_song, localSongsList);
                recycler.showRecycler(songListAdapter);
                Log.d(TAG, "setNextListAdapter - list created");
            }
            if (!autoPlay()) {
                selectSong();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "hide from inside");
            hide();
        }
    }

    /**
     * Shows the selected playlist. A play-next playlist uses the global queue, created empty when
     * null, and hides the sort control. Any other playlist needs localSongsList, normally filled
     * by initSelectedPlaylistSongs, and is skipped while the list or the selection is null. Both
     * paths publish the list as current, build an adapter only when none is held and set up the
     * header. The regular path binds the playlist header view, not the list header view.
     */
    public void setPlayListInnerListAdapter() {
        Log.d(TAG, "setPlayListInnerListAdapter");
        initDesign();
        setVisibility(View.VISIBLE);
        title.setText(getStringByVersion(R.string.header_playlists));
        tempWhichFragment = Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue();
        if (Constants.currentlySelectedPlayList != null && Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())) {
            sort.setVisibility(View.INVISIBLE);
            // Creating the queue here lets the adapter and later clicks share one list object with
            // the rest of the player.
            if (Constants.queueList == null) {
                Constants.queueList = new LinkedList<String>();
            }
            Constants.currentSongsList = Constants.queueList;
            Constants.whichFragment = Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue();
            Log.d(TAG, "enterPlaylist - " + Constants.queueList.size());
            try {
                if (recycler.getAdapter() == null || songListAdapter == null) {
                    Log.d(TAG, "reload");
                    songListAdapter = new PlayListSongsListAdapter(getContext(), this, R.layout.item_song, Constants.queueList);
                    recycler.showRecycler(songListAdapter);
                    recycler.appBarLayout.setExpanded(true, false);
                }
                setHeaderView();
                recycler.setListHeaderView(Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue(), this, (PlayListSongsListAdapter) songListAdapter, getExtraViewContainer());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (localSongsList != null && Constants.currentlySelectedPlayList != null) {
                Log.d(TAG, "setListAdapter - " + localSongsList.size());
                sort.setVisibility(View.VISIBLE);
                try {
                    Constants.currentSongsList = localSongsList;
                    Constants.whichFragment = Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue();
                    if (recycler.getAdapter() == null || songListAdapter == null) {
                        Log.d(TAG, "reload");
                        songListAdapter = new PlayListSongsListAdapter(getContext(), this, R.layout.item_song, localSongsList);
                        recycler.showRecycler(songListAdapter);
                        recycler.appBarLayout.setExpanded(true, false);
                    }
                    setHeaderView();
                    recycler.setPlayListHeaderView(Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue(), this, (PlayListSongsListAdapter) songListAdapter, getExtraViewContainer());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This is set after setHeaderView, so it replaces the listener that initMenuOnClicks gave
        // playlistAction. It offers whatever localSongsList holds at click time.
        playlistAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.showInsertSongsFromNowPlayingToPlayList(getContext(), null, localSongsList);
                expandableLayout.collapse();
                expandableSortLayout.collapse();
                action.setImageResource(R.drawable.more_button);
            }
        });
        if (!autoPlay()) {
            selectSong();
        }
    }

    /**
     * Passes album cover bytes straight to the list header; this view does not read them.
     */
    public void setViewAlbumCoverFromBitmap(byte[] byteArray) {
        recycler.listHeaderView.setViewAlbumCoverFromBitmap(byteArray);
    }

    /**
     * Every visibility change also toggles Main's sliding menu: it is disabled while this view is
     * VISIBLE and enabled for GONE or INVISIBLE. If the context is not a Main, the cast throws.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            ((Main) getContext()).slidingMenuLayer.setSlidingEnabled(false);
        } else {
            ((Main) getContext()).slidingMenuLayer.setSlidingEnabled(true);
        }
    }

    /**
     * Callback for a press outside an open header panel, given that panel and the press event.
     */
    public interface OnTouchOutsideViewListener {

        void onTouchOutside(View view, MotionEvent event);
    }

}
