/*
 * Builds the header shown above an inner song list for an album, artist, genre or playlist. It
 * inflates its child views and fills the title, song count and cover art from static Constants
 * state. It also wires the play-all and shuffle buttons, which copy the inner container's song
 * list into the playing list. initViewData is the entry point for each fragment type; for artists
 * it also builds a horizontal album strip, and that strip's taps come back through onItemClick and
 * onItemLongClick because this view is the grid adapter's listener. The code assumes its context
 * is a Main and that Constants are set before initViewData runs; exceptions are caught and
 * printed, so a failure leaves the header partly filled instead of crashing.
 */
package view.custom;

import com.google.android.material.button.MaterialButton;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alexfu.countdownview.R;
import com.pelvinix.music_pitcher.Main;
import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.UI.ImagesHelper;
import managers.UI.PlayerUiHelper;
import managers.audioFx.MediaActionHelper;
import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;
import managers.data.MusicEventsManager;
import managers.other.IntentManager;

import objects.Constants;
import objects.PlayList;
import objects.Song;

import view.adapters.grid.AlbumGridAdapter;
import view.adapters.list.AdvancedArrayAdapter;
import view.containers.CustomCardView;
import view.containers.ExtraViewContainer;
import view.containers.RecyclerContainer;

public class ListHeaderView extends RelativeLayout implements OnItemClickListener {

    /**
     * Log tag taken from the class name, used by the cover and album-strip methods.
     */
    private final String TAG = ListHeaderView.class.getName();

    private ImageView image;
    /**
     * Its parent view is hidden by every initViewData call and shown again only by
     * setViewAlbumCoverFromArtist, and only in portrait when artist text exists.
     */
    private ExpandableTextView expandableTextView;
    private TextView playlistTag, title, count, albumsTitle;
    private MaterialButton playAllList, shuffleAllList;

    // extra album list of an artist
    private CustomCardView albumsContainer;
    /**
     * Created anew by showExtraAlbumsRecycler each time the album list is rebuilt; scrollToAlbum
     * uses it to refresh the selected tile.
     */
    public AlbumGridAdapter albumListAdapter;
    /**
     * Holds song ids, one song standing for each album; onItemClick and scrollToAlbum turn an
     * entry back into its album through that song's album id.
     */
    public LinkedList<String> albumsList;
    public RecyclerView albumsRecycler;
    private AppCompatTextView allAlbums;
    public ExtraViewContainer extraViewContainer;

    /**
     * All three constructors end in init, so the same child views and click listeners exist
     * however the view is created, whether from XML or from code.
     */
    public ListHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ListHeaderView(Context context) {
        super(context);
        init();
    }

    public ListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void decideAllAlbumsLayout() {
        // With the list preference both the all-albums button and the strip wrap their content;
        // otherwise the button becomes a square of button_onright_size and the strip takes that
        // height. getDimension returns pixels as a float, and the int cast truncates it, so 48.75
        // becomes 48.
        if (Constants.localDataBase.getBoolean("album_as_list")) {
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) allAlbums.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            allAlbums.setLayoutParams(params);

            params = (android.widget.RelativeLayout.LayoutParams) albumsRecycler.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            albumsRecycler.setLayoutParams(params);
        } else {
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) allAlbums.getLayoutParams();
            params.height = (int) (getContext().getResources().getDimension(R.dimen.button_onright_size));
            params.width = (int) (getContext().getResources().getDimension(R.dimen.button_onright_size));
            allAlbums.setLayoutParams(params);

            params = (android.widget.RelativeLayout.LayoutParams) albumsRecycler.getLayoutParams();
            params.height = (int) (getContext().getResources().getDimension(R.dimen.button_onright_size));
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            albumsRecycler.setLayoutParams(params);
        }
    }

    /**
     * Loads a string resource and, when Constants.whichPitch equals the NONE or the LOVE value,
     * replaces every "432" in it with "528". For any other pitch value the text is returned
     * unchanged. Every title prefix below goes through this method, both for the text and for the
     * span length.
     */
    private String getStringByVersion(int resId) {
        String whichString = getContext().getString(resId);
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            whichString = whichString.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            whichString = whichString.replaceAll("432", "528");
        }
        return whichString;
    }

    private void init() {

        // Inflates the layout with this view as the parent, so every findViewById below searches
        // this header's own children.
        inflate(getContext(), com.pelvinix.music_pitcher.R.layout.view_list_header, this);

        expandableTextView = (ExpandableTextView) findViewById(com.pelvinix.music_pitcher.R.id.expand_text_view);
        title = (TextView) findViewById(androidx.work.R.id.title);
        count = (TextView) findViewById(com.pelvinix.music_pitcher.R.id.count);

        playAllList = (MaterialButton) findViewById(com.pelvinix.music_pitcher.R.id.play_all_list);
        shuffleAllList = (MaterialButton) findViewById(com.pelvinix.music_pitcher.R.id.shuffle_all_list);

        image = (ImageView) findViewById(com.airbnb.lottie.R.id.image);

        playlistTag = (TextView) findViewById(com.pelvinix.music_pitcher.R.id.list_tag);

        // extra album list
        albumsContainer = findViewById(com.pelvinix.music_pitcher.R.id.albums_container);
        allAlbums = findViewById(com.pelvinix.music_pitcher.R.id.all_albums);
        albumsTitle = findViewById(com.pelvinix.music_pitcher.R.id.albums_title);
        albumsRecycler = findViewById(com.pelvinix.music_pitcher.R.id.albums_recycler);

        // Design must run before the click listeners are set up, and both methods read allAlbums
        // and albumsRecycler, so the lookups above must come first.
        decideAllAlbumsDesign();
        decideAllAlbumsLayout();

        // Switches the artist page to the all-albums view: -1 is the value initViewData and
        // scrollToAlbum treat as "no single album selected".
        allAlbums.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 shows all albums of the selected artist
                Constants.currentlySelectedAlbumInArtist = -1L;
                ((Main) getContext()).artistsPage.setArtistListAdapter(
                        Constants.currentlySelectedArtist,
                        Constants.currentlySelectedAlbumInArtist,
                        true
                );
            }
        });

        playAllList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Copies the inner container's list and fragment type into the globals that
                    // playback reads; the cast fails unless the context is Main, and the catch
                    // then only prints the error.
                    Constants.currentSongsList = ((Main) getContext()).innerContainerView.localSongsList;
                    Constants.whichFragment = ((Main) getContext()).innerContainerView.tempWhichFragment;
                    Constants.playingSongsList = Constants.currentSongsList;
                    Constants.selectedSongToPlay = null;
                    // When shuffle is already on, shuffleEvent runs before playback starts, and
                    // the first entry of playingSongsList is played. An empty list makes get(0)
                    // throw, which the catch logs, so nothing plays.
                    if (Constants.isShuffle) {
                        MusicEventsManager.shuffleEvent(getContext(), true);
                    }
                    MediaActionHelper.playSong(getContext(), ArrayHelper.getSongFromId(Constants.playingSongsList.get(0)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        shuffleAllList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Constants.currentSongsList = ((Main) getContext()).innerContainerView.localSongsList;
                    Constants.whichFragment = ((Main) getContext()).innerContainerView.tempWhichFragment;
                    Constants.playingSongsList = Constants.currentSongsList;
                    Constants.selectedSongToPlay = null;
                    // Clears the shuffle flag before calling shuffleEvent, then plays the middle
                    // entry of songsShuffle as it stands after that call. With 7 ids the index is
                    // 7 / 2 = 3, the fourth song; with an empty list get(0) throws and is caught.
                    Constants.isShuffle = false;
                    MusicEventsManager.shuffleEvent(getContext(), true);
                    MediaActionHelper.playSong(getContext(), ArrayHelper.getSongFromId(Constants.songsShuffle.get(Constants.songsShuffle.size() / 2)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    /**
     * Walks the ContextWrapper chain through getBaseContext recursively until it reaches an
     * Activity. It returns null for a null context or for any context that is neither an Activity
     * nor a wrapper.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        }
        return null;
    }

    public void decideAllAlbumsDesign() {
        // A primary colour of 0 skips all tinting, leaving the layout's own backgrounds in place.
        if (Constants.primaryColor != 0) {
            // The drawable is wrapped so that DrawableCompat.setTint can apply the colour on every
            // API level; the button backgrounds are tinted directly, which needs API 21 or higher.
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), com.pelvinix.music_pitcher.R.drawable.white_stroke_thin_rounded));
            DrawableCompat.setTint(drawable, Constants.primaryColor);
            allAlbums.setBackground(drawable);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                playAllList.getBackground().setTint(Constants.primaryColor);
                shuffleAllList.getBackground().setTint(Constants.primaryColor);
            }
        }
    }

    /**
     * Fills the header for the given inner fragment type.
     *
     * @param whichFragment
     * @param mAdapter
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void initViewData(int whichFragment, AdvancedArrayAdapter mAdapter) {
        // Any exception not caught by an inner try stops the remaining steps here, so later parts
        // of the header keep their previous contents.
        try {
            decideAllAlbumsDesign();
            // The count shows the size of the global currentSongsList, not the adapter, for
            // example " (12)" for twelve songs.
            count.setText(" (" + Constants.currentSongsList.size() + ")");

            // hide expandable text view if there's no coming data
            try {
                ((View) expandableTextView.getParent()).setVisibility(GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Album, genre and playlist headers start from the first song's art; artist headers
            // skip this because setViewAlbumCoverFromArtist sets the image further down, and
            // playlist headers replace it again with their own cover.
            if (!(Constants.currentSongsList.isEmpty())) {
                if (whichFragment != Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                    setViewAlbumCover(ArrayHelper.getSongFromId(Constants.currentSongsList.get(0)));
                }
            }

            if (whichFragment == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                albumsContainer.setVisibility(GONE);
                try {
                    // The title is a prefix plus the album of the adapter's first item, and only
                    // the prefix is coloured. If the prefix were 7 characters long, the span would
                    // cover indices 0 to 7 and leave the album name in the default colour. An
                    // empty adapter throws here, and the title is left as it was.
                    Spannable spannable = new SpannableString(getStringByVersion(com.pelvinix.music_pitcher.R.string.album_title) + mAdapter.getItem(0).getAlbum());
                    spannable.setSpan(new ForegroundColorSpan(Constants.primaryColor),
                            0, getStringByVersion(com.pelvinix.music_pitcher.R.string.album_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setText(spannable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (whichFragment == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                // Any value above -1 means one album of the artist is selected, so its name is
                // shown; -1, set by the all-albums button, shows the play-all-albums text in white
                // instead.
                if (Constants.currentlySelectedAlbumInArtist > -1) {
                    try {
                        Spannable spannable = new SpannableString(getStringByVersion(com.pelvinix.music_pitcher.R.string.album_title) + mAdapter.getItem(0).getAlbum());
                        spannable.setSpan(new ForegroundColorSpan(Constants.primaryColor),
                                0, getStringByVersion(com.pelvinix.music_pitcher.R.string.album_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        title.setText(spannable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Spannable spannable = new SpannableString(getStringByVersion(com.pelvinix.music_pitcher.R.string.play_all_albums));
                        spannable.setSpan(new ForegroundColorSpan(Color.WHITE),
                                0, getStringByVersion(com.pelvinix.music_pitcher.R.string.play_all_albums).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        title.setText(spannable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // extra album list
                showExtraAlbumsRecycler();
                try {
                    setViewAlbumCoverFromArtist();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (whichFragment == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                albumsContainer.setVisibility(GONE);
                try {
                    // If reading the genre from the adapter's first item fails, the catch builds
                    // the same title from Constants.currentlySelectedGenre instead.
                    Spannable spannable = new SpannableString(getStringByVersion(com.pelvinix.music_pitcher.R.string.genre_title) + mAdapter.getItem(0).getGenre());
                    spannable.setSpan(new ForegroundColorSpan(Constants.primaryColor),
                            0, getStringByVersion(com.pelvinix.music_pitcher.R.string.genre_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setText(spannable);
                } catch (Exception e) {
                    try {
                        Spannable spannable = new SpannableString(getStringByVersion(com.pelvinix.music_pitcher.R.string.genre_title) + Constants.currentlySelectedGenre);
                        spannable.setSpan(new ForegroundColorSpan(Constants.primaryColor),
                                0, getStringByVersion(com.pelvinix.music_pitcher.R.string.genre_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        title.setText(spannable);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {
                albumsContainer.setVisibility(GONE);
                try {
                    String playListName = Constants.currentlySelectedPlayList.getName();
                    // The two reserved internal names are shown as localized, upper-cased labels;
                    // any other playlist name is shown as stored.
                    if (playListName.equals("PITCHER_FAVORITES_PLAYLIST")) {
                        playListName = getContext().getString(com.pelvinix.music_pitcher.R.string.favourites).toUpperCase();
                    }
                    if (playListName.equals("PITCHER_RECENTLY_PLAYLIST")) {
                        playListName = getContext().getString(com.pelvinix.music_pitcher.R.string.recent_playlist).toUpperCase();
                    }

                    Spannable spannable = new SpannableString(getStringByVersion(com.pelvinix.music_pitcher.R.string.playlist_title) + playListName);
                    spannable.setSpan(new ForegroundColorSpan(Constants.primaryColor),
                            0, getStringByVersion(com.pelvinix.music_pitcher.R.string.playlist_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setText(spannable);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the plain stored name is used without a coloured prefix; a null
                    // currentlySelectedPlayList throws again here, and the outer catch handles it.
                    title.setText(Constants.currentlySelectedPlayList.getName());
                }

                try {
                    // Passing null shows the icon for the playlist's type right away, before the
                    // async COMBINE_ALBUM_ART job is started.
                    setViewAlbumCoverFromBitmap(null);
                    IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.COMBINE_ALBUM_ART.getValue(), null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The type tag is shown only for playlists whose type is none of regular,
                    // play-next, favourites or recents; those four hide it.
                    if (!(Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.REGULAR.getValue()))
                            && !(Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue()))
                            && !(Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue()))
                            && !(Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.RECENTS.getValue()))) {
                        playlistTag.setVisibility(VISIBLE);
                        playlistTag.setText(Constants.currentlySelectedPlayList.getPlaylistType());
                        playlistTag.setVisibility(VISIBLE);
                    } else {
                        playlistTag.setVisibility(GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object object) {
        // for ArtistAlbumGrid only
        try {
            // The song at the tapped position stands for its album, and that album id becomes the
            // artist's selected album. The general album selection is reset to -1 before the
            // artist page reloads with the new filter.
            Constants.currentlySelectedAlbum = -1L;
            Constants.currentlySelectedAlbumInArtist =
                    ArrayHelper.getSongFromId(albumsList.get(position)).getAlbumId();

            ((Main) getContext()).artistsPage.setArtistListAdapter(
                    Constants.currentlySelectedArtist,
                    Constants.currentlySelectedAlbumInArtist,
                    true
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object object) {
        // for ArtistAlbumGrid only
        try {
            // The object is cast to Song for the context menu; a cast failure is caught and
            // printed. Returning true marks the long press as handled in every case.
            Song song = (Song) object;
            AlertHelper.showAlbumContextMenu(getContext(), null, song, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean scrollToAlbum() {
        Log.d(TAG, "albums in artist: " + Constants.currentlySelectedAlbumInArtist);
        // Turns the strip's ids into songs and looks up the position of the selected album among
        // them.
        int index =
                ArrayHelper.indexOfAlbum(
                        ArrayHelper.getSongsFromIds(albumsList),
                        Constants.currentlySelectedAlbumInArtist
                );

        Log.d(TAG, "Scroll albums to: " + index);
        // scroll to selected album
        if (index >= 0) {
            albumListAdapter.notifyItemChanged(index);
            albumsRecycler.scrollToPosition(index);
            return true;
        } else {
            return false;
        }
    }

    public void setExtraViewContainer(ExtraViewContainer container) {
        this.extraViewContainer = container;
    }

    public void setViewAlbumCover(final Song song) {
        Log.d(TAG, "setViewAlbumCover");
        image.setVisibility(View.VISIBLE);
        // A null song shows the generic playlist icon tinted with the primary colour.
        if (song == null) {
            try {
                Glide.with(getContext())
                        .load(com.pelvinix.music_pitcher.R.drawable.play_list_icon)
                        .centerCrop()
                        .into(image);
                // The tint is set only for the placeholder icon; the song-art branch clears any
                // earlier filter.
                image.setColorFilter(Constants.primaryColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Cancels any pending load into the image and drops an earlier tint, so that real
                // album art is not coloured; the error drawable shows if the art fails to load.
                Glide.with(getContext()).clear(image);
                image.clearColorFilter();
                Glide.with(getContext())
                        .load(song.getAlbumArtForDisplay())
                        .centerCrop()
                        .error(com.pelvinix.music_pitcher.R.mipmap.player_icon_small_color)
                        .into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setViewAlbumCoverFromArtist() {
        Log.d(TAG, "setViewAlbumCoverFromArtist: " + Constants.currentlySelectedArtist);
        image.setVisibility(View.VISIBLE);

        String[] extras = new String[2];
        boolean extrasExists = false;
        // Artist images are looked up by the lower-cased artist name; each entry is an array whose
        // index 0 is used as the image to load and whose index 1 as the text. A null selected
        // artist throws here, outside any catch in this method.
        if (ImagesHelper.artistImagesMap != null && ImagesHelper.artistImagesMap.containsKey(Constants.currentlySelectedArtist.toLowerCase())) {
            extras = ImagesHelper.artistImagesMap.get(Constants.currentlySelectedArtist.toLowerCase());
            extrasExists = true;
        }
        Log.d(TAG, "setViewAlbumCoverFromArtist extrasExists: " + extrasExists);

        Glide.with(getContext()).clear(image);
        image.clearColorFilter();

        // The artist image is used only when an entry exists and its first element is non-empty;
        // otherwise the branch below falls back to the first song's art.
        if (extrasExists && extras != null && extras[0] != null && extras[0].length() > 0) {
            Log.d(TAG, "setViewAlbumCoverFromArtist: " + extras[0]);

            // only in portrait
            if (PlayerUiHelper.getScreenOrientation(new WeakReference<>((Main) getContext())) == Configuration.ORIENTATION_PORTRAIT) {

                ((View) expandableTextView.getParent()).setVisibility(VISIBLE);

                // A main_theme_color of 0 picks the light overlay background; any other value
                // picks the dark one.
                if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                    expandableTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lighten_screen_very_light));
                } else {
                    expandableTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.darken_screen_very_light));
                }

                expandableTextView.setText(extras[1]);

                // If the text view is expanded, a click is simulated 200 ms later, so the panel is
                // shown collapsed after the new text is set.
                if (!expandableTextView.isCollapsed())
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            expandableTextView.performClick();
                        }
                    }, 200L);
            }

            try {
                Glide.with(getContext())
                        .load(extras[0])
                        .centerCrop()
                        .into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // no image found
            try {
                // Fallback cover: the art of the first song in currentSongsList; an empty list
                // throws and is caught, leaving the cleared image.
                Object albumArt = ArrayHelper.getSongFromId(Constants.currentSongsList.get(0)).getAlbumArtForDisplay();
                Glide.with(getContext())
                        .load(albumArt)
                        .centerCrop()
                        .error(com.pelvinix.music_pitcher.R.mipmap.player_icon_small_color)
                        .into(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setViewAlbumCoverFromBitmap(final byte[] image_byte) {
        Log.d(TAG, "try setViewAlbumCoverFromBitmap");
        try {
            // Non-null bytes are loaded with a transparent colour filter, so a leftover primary
            // tint does not colour the combined art; if decoding fails, the playlist icon shows.
            if (image_byte != null) {
                Log.d(TAG, "setViewAlbumCoverFromBitmap - " + image_byte.length);
                image.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.transparent));
                Glide.with(getContext())
                        .load(image_byte)
                        .centerCrop()
                        .error(com.pelvinix.music_pitcher.R.drawable.play_list_icon)
                        .into(image);
            } else {
                // Without bytes, the icon depends on the playlist type: play-next, favourites, or
                // the generic icon for every other case, including a null playlist.
                if (Constants.currentlySelectedPlayList != null &&
                        Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())) {
                    Log.d(TAG, "setViewAlbumCoverFromBitmap");
                    Glide.with(getContext())
                            .load(com.pelvinix.music_pitcher.R.drawable.play_list_next)
                            .centerCrop()
                            .into(image);
                } else if (Constants.currentlySelectedPlayList != null &&
                        Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())) {
                    Log.d(TAG, "setViewAlbumCoverFromBitmap");
                    Glide.with(getContext())
                            .load(com.pelvinix.music_pitcher.R.drawable.ic_favorite)
                            .centerCrop()
                            .into(image);
                } else {
                    Log.d(TAG, "setViewAlbumCoverFromBitmap");
                    Glide.with(getContext())
                            .load(com.pelvinix.music_pitcher.R.drawable.play_list_icon)
                            .centerCrop()
                            .into(image);
                }
                // All three fallback icons share the primary-colour tint.
                image.setColorFilter(Constants.primaryColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showExtraAlbumsRecycler() {
        try {
            // Reuse path: when a strip already exists for the same artist, which is judged by the
            // artist of its first song, both adapters are refreshed and the strip scrolls to the
            // selection. Only a successful scroll returns early; otherwise the list is rebuilt
            // below.
            if (albumsList != null && !albumsList.isEmpty() &&
                    ArrayHelper.getSongFromId(albumsList.get(0)).getArtist().equals(Constants.currentlySelectedArtist)) {
                Log.d(TAG, "same artist - " + Constants.currentlySelectedArtist);
                albumsContainer.setVisibility(VISIBLE);
                ((Main) getContext()).getInnerContainerView().songListAdapter.notifyDataSetChanged();
                albumListAdapter.notifyDataSetChanged();
                if (scrollToAlbum()) {
                    return;
                }
            }

            if (Constants.songsList != null && Constants.currentlySelectedArtist != null) {
                albumsContainer.setVisibility(VISIBLE);
                Log.d(TAG, "setArtistAlbumGridAdapter - " + Constants.currentlySelectedAlbumInArtist);
                albumsList = ArrayHelper.createArtistAlbumGridList(Constants.currentlySelectedArtist);

                // An artist with no albums leaves the header and switches the page back to the
                // artists list through PlayerUiHelper.setArtists.
                if (albumsList.isEmpty()) {
                    Log.d(TAG, "hide from inside");
                    PlayerUiHelper.setArtists(getContext(), Constants.TYPE_FRAGMENT.ARTISTS.getValue());
                    return;
                }

                // This view is passed as the adapter's click listener, so tile taps reach
                // onItemClick and onItemLongClick.
                albumListAdapter = new AlbumGridAdapter(getContext(), this, com.pelvinix.music_pitcher.R.layout.item_song_tile, albumsList, true);
                // With no item animator, notifyItemChanged in scrollToAlbum redraws the selected
                // tile without a change animation. The horizontal wrap-content layout manager lets
                // the strip size itself to its tiles.
                albumsRecycler.setItemAnimator(null);
                albumsRecycler.setLayoutManager(new RecyclerContainer.WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                albumsRecycler.setAdapter(albumListAdapter);

                // scroll to selected album
                scrollToAlbum();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
