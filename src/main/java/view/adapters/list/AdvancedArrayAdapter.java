/*
 * Turns a list of song identifiers into RecyclerView rows. Each identifier is resolved once, in
 * the constructor, into a Song held in fullSongs, and row positions index that list. Binding a row
 * fills in the title, artist, queue number, Glide album art, selected-row highlight, visualiser
 * bars and bypass label. It reads shared state from Constants: the player, selectedSongToPlay,
 * primaryColor and localDataBase preferences. Every position is its own view type, so listeners
 * are attached once in onCreateViewHolder with that row's Song and forward to the
 * OnItemClickListener. The bypass label updates the UI and the player's pitch override from the
 * song's flag, then hands the song to SongsQueryManager.
 */
package view.adapters.list;

import static objects.Constants.currentlySelectedPlayList;
import static objects.Constants.localDataBase;
import static objects.Constants.player;
import static objects.Constants.primaryColor;
import static objects.Constants.selectedSongToPlay;
import static objects.Constants.whichPitch;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.l4digital.fastscroll.FastScroller;

import java.util.LinkedList;

import managers.UI.MediaBroadcastManager;
import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;
import managers.data.MusicPlayingHelper;
import managers.data.PlayListsManager;
import managers.data.SongsQueryManager;

import objects.Constants;
import objects.Song;

import view.containers.MaterialRippleRelativeLayout;
import view.custom.VisualiserBarsView;

public class AdvancedArrayAdapter extends RecyclerView.Adapter<AdvancedArrayAdapter.ViewHolder> implements FastScroller.SectionIndexer {

    private final String TAG = AdvancedArrayAdapter.class.getName();
    public Context context;
    /**
     * Raw identifiers as passed in: entries containing "http" are streaming playlist entries, all
     * others are looked up as song ids.
     */
    public LinkedList<String> songs;
    public OnItemClickListener listener;
    /**
     * Resolved songs, which can be shorter than songs because unresolved entries are skipped.
     * Every row position indexes this list, never songs.
     */
    public LinkedList<Song> fullSongs;

    /**
     * Delegates to the five-argument constructor with isArtistAlbum set to false.
     */
    public AdvancedArrayAdapter(final Context context, OnItemClickListener listener, int resource, LinkedList<String> objects) {
        this(context, listener, resource, objects, false);
    }

    public AdvancedArrayAdapter(final Context context, OnItemClickListener listener, int resource, LinkedList<String> objects, boolean isArtistAlbum) {
        // Context is assigned before the loop because the streaming lookup below calls
        // getContext().
        this.context = context;
        this.songs = objects;
        this.listener = listener;
        this.fullSongs = new LinkedList<>();

        // A null or empty list leaves fullSongs empty, so getItemCount returns 0.
        if (songs != null && !songs.isEmpty()) {
            for (int i = 0; i < songs.size(); i++) {
                Song song;
                // Any identifier containing "http" anywhere takes the streaming path. For example,
                // with identifiers [streaming entry, "42"], the first goes to
                // getStreamingPlaylistSong and the second to getSongFromId.
                if (songs.get(i).contains("http")) {
                    song = PlayListsManager.getStreamingPlaylistSong(getContext(), songs.get(i));
                } else {
                    song = ArrayHelper.getSongFromId(songs.get(i));
                }

                // Null results are dropped, which shifts later rows up: if the second of three
                // identifiers fails, the third becomes position 1.
                if (song != null) {
                    fullSongs.add(song);
                }
            }
        }
    }

    /**
     * Loads the string resource. When whichPitch equals the NONE or LOVE value, every "432" in it
     * becomes "528"; any other value returns the text unchanged.
     */
    private String getStringByVersion(int stringId) {
        String input = getContext().getString(stringId);

        if (whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            return input.replaceAll("432", "528");
        } else if(whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            return input.replaceAll("432", "528");
        }

        return input;
    }

    /**
     * Works from the song's current isOverride432 flag. When it is false, the label shows
     * bypass_440 in gray and the player override is set to true. When it is true, the label shows
     * bypass_432 in the theme text color and the override is set to false. The player is touched
     * only if this song is selectedSongToPlay.
     */
    private void performOverrideOnSong(final ViewHolder holder, final int position, Song song) {
        if (!song.isOverride432()) {
            holder.overrideSong.setText(getStringByVersion(R.string.bypass_440));
            holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
            // If selectedSongToPlay is null, or the context is not a Main, the exception is
            // printed and the player step is skipped. The label change above has already been
            // applied.
            try {
                if (song.getId().equalsIgnoreCase(selectedSongToPlay.getId())) {
                    if (player != null) {
                        player.setOverridePitch(true, true);
                        // For a live radio object, pitchRadio is also called after the player
                        // override changes.
                        if (MusicPlayingHelper.isLiveRadioObject(selectedSongToPlay)) {
                            MediaBroadcastManager.pitchRadio(getContext());
                        }
                    } else {
                        ((Main) getContext()).bigPlayerFragment.handleSmallPlayerSongBypassUi(true, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.overrideSong.setText(getStringByVersion(R.string.bypass_432));
            // A main_theme_color of 0 selects background_light text; any other value selects
            // background_dark.
            if (localDataBase.getInt("main_theme_color") == 0) {
                holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            } else {
                holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            }
            try {
                if (song.getId().equalsIgnoreCase(selectedSongToPlay.getId())) {
                    if (player != null) {
                        player.setOverridePitch(false, true);

                        if (MusicPlayingHelper.isLiveRadioObject(selectedSongToPlay)) {
                            MediaBroadcastManager.pitchRadio(getContext());
                        }
                    } else {
                        ((Main) getContext()).bigPlayerFragment.handleSmallPlayerSongBypassUi(true, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs in both branches, even when the player step threw, because those exceptions are
        // caught above.
        SongsQueryManager.updateSongOverride(getContext(), song);
    }

    /**
     * When hide_album_art is set, the art container is hidden and the bars are stopped. Otherwise
     * the container is shown, and the bars start only while the player is playing this song's id.
     * setSongSelected runs next and has the final say on the bars.
     */
    private void setSongData(ViewHolder holder, Song song) {

        if (localDataBase.getBoolean("hide_album_art")) {
            hideVisualizer(holder);
            holder.songAlbumArtContainer.setVisibility(View.GONE);
        } else {
            if (player != null && player.isPlayerPlaying()) {
                if (song != null && song.getId() != null && song.getId().equals(selectedSongToPlay.getId())) {
                    showVisualizer(holder);
                }

                holder.songAlbumArtContainer.setVisibility(View.VISIBLE);
            } else {
                holder.songAlbumArtContainer.setVisibility(View.VISIBLE);
            }
        }

        holder.songText.setText(song.getTitle());
        holder.songArtist.setText(song.getArtist());

        // A positive queue id is shown as text, so 3 shows "3". Zero or negative hides the view
        // and clears its text.
        if (song.getQueueId() > 0) {
            holder.songQueue.setVisibility(View.VISIBLE);
            holder.songQueue.setText("" + song.getQueueId());
        } else {
            holder.songQueue.setVisibility(View.GONE);
            holder.songQueue.setText("");
        }
    }

    /**
     * Sets the label from the given flag with no effect on the player: true shows bypass_440 in
     * gray, false shows bypass_432 in the theme color.
     */
    private void setSongOverrideUI(ViewHolder holder, boolean isOverride) {
        if (isOverride) {
            holder.overrideSong.setText(getStringByVersion(R.string.bypass_440));
            holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
        } else {
            holder.overrideSong.setText(getStringByVersion(R.string.bypass_432));
            if (localDataBase.getInt("main_theme_color") == 0) {
                holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            } else {
                holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            }
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Positions past fullSongs throw IndexOutOfBoundsException; the callers here catch it.
     */
    public Song getItem(int position) {
        return fullSongs.get(position);
    }

    /**
     * The count comes from fullSongs, not songs, so entries that failed to resolve get no row and
     * every position has a Song.
     */
    @Override
    public int getItemCount() {
        if (fullSongs != null && !fullSongs.isEmpty())
            return fullSongs.size();

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type. RecyclerView then reuses a
        // holder only for the same position, and onCreateViewHolder receives the position as its
        // viewType argument.
        return position;
    }

    @Override
    public String getSectionText(int position) {
        try {
            // Section text is the first character of the title, so "Blue" gives "B". A null or
            // empty title throws, and the method returns "".
            return getItem(position).getTitle().substring(0, 1);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return "";
    }

    public void hideVisualizer(ViewHolder holder) {
        try {
            // Failures while stopping the bars are printed and ignored.
            holder.visualiserBarsView.stopBars();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        try {
            // The order matters: setSongData may start the bars, then setSongSelected stops or
            // keeps them. An exception at any step skips the remaining steps for this row.
            final Song song = getItem(position);

            setSongData(holder, song);
            setSongSelected(holder, song);
            setSongOverrideUI(holder, song.isOverride432());
            setOneTimeViewAlbumCover(holder.songAlbumArt, song);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
        // The position parameter is really the view type, which equals the adapter position
        // through getItemViewType. So getItem fetches this row's song, and every listener below
        // captures that Song once.
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        final ViewHolder viewHolder = new ViewHolder(viewItem, position);
        final Song song = getItem(position);

        if (currentlySelectedPlayList != null) {
            // Only logs; this has no effect on the row.
            Log.d(TAG, "Song Date: " + song.lastAdded);
        }

        viewHolder.overrideSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                performOverrideOnSong(viewHolder, position, song);
            }
        });

        viewHolder.songMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes this adapter, the row position and the captured Song.
                    listener.onItemClick(AdvancedArrayAdapter.this, position, song);
                }
            }
        });

        // A long press and both more buttons all call onItemLongClick. Returning true consumes the
        // long press, so no click follows it.
        viewHolder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(AdvancedArrayAdapter.this, position, song);
                }

                return true;
            }
        });

        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(AdvancedArrayAdapter.this, position, song);
                }
            }
        });

        viewHolder.moreButtonAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(AdvancedArrayAdapter.this, position, song);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        try {
            if (holder != null) {
                final ImageView imageView = holder.songAlbumArt;

                if (imageView != null) {
                    // Clearing the Glide request first stops a late load from landing on the
                    // recycled view; the image is then emptied.
                    Glide.with(getContext()).clear(imageView);
                    imageView.setImageDrawable(null);
                    imageView.setImageBitmap(null);
                }
            }

            super.onViewRecycled(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears any earlier request for this view, then loads the display art with full disk caching.
     * A thumbnail at 5% of the target size shows first, and player_icon_small_color is used if
     * loading fails. Errors are printed and ignored.
     */
    public void setOneTimeViewAlbumCover(ImageView songAlbumArt, Song song) {

        try {

            final Object data = song.getAlbumArtForDisplay();

            Log.d(TAG, "Song image in adapter: " + data);

            Glide.with(getContext()).clear(songAlbumArt);
            RequestBuilder request = Glide.with(getContext())
                    .load(song.getAlbumArtForDisplay())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).thumbnail(0.05f)
                    .error(R.mipmap.player_icon_small_color);
            request.into(songAlbumArt);


        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }


    /**
     * A row counts as selected when its id or its path equals selectedSongToPlay's. A selected row
     * gets a tinted rounded background, light text and a cleared queue number. Any other row gets
     * theme-based text and icons, a transparent rounded background and stopped bars.
     */
    public void setSongSelected(ViewHolder holder, Song song) {
        if (song != null && selectedSongToPlay != null && (song.getId().equals(selectedSongToPlay.getId()) || song.getPath().equals(selectedSongToPlay.getPath()))) {
            Log.d(TAG, "setSongSelected: " + song.getTitle());
            holder.songQueue.setText("");
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.white_rounded));
            // primaryColor is blended half-and-half (ratio 0.5) with one of two fixed colors,
            // chosen by whether main_theme_color is 0.
            DrawableCompat.setTint(drawable, ColorUtils.blendARGB(primaryColor, (localDataBase.getInt("main_theme_color") == 0 ? -16777216 : -1), 0.5f));
            holder.songMainLayout.setBackground(drawable);
            holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));

            if (player != null && player.isPlayerPlaying()) {
                // The id is checked again because a row may have matched on path alone; such a row
                // keeps its bars stopped.
                if (song.getId().equals(selectedSongToPlay.getId())) {
                    showVisualizer(holder);
                } else {
                    hideVisualizer(holder);
                }
            } else {
                hideVisualizer(holder);
            }
        } else {
            if (localDataBase.getInt("main_theme_color") == 0) {
                holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                holder.moreButton.setImageResource(R.drawable.ic_arrow_down);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button);
            } else {
                holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                holder.moreButton.setImageResource(R.drawable.ic_arrow_down_black);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button_black);
            }

            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.trans_rounded));
            holder.songMainLayout.setBackground(drawable);

            hideVisualizer(holder);
        }
    }

    public void showVisualizer(ViewHolder holder) {
        try {
            // The bars animate only when visualiser_select is 0; any other value stops them.
            if (localDataBase.getInt("visualiser_select") == 0) {
                holder.visualiserBarsView.animateBars();
            } else {
                hideVisualizer(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds every row view once, when the holder is created. Because each holder serves a single
     * position, the preference choices made here stay fixed for that holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout songAlbumArtContainer;
        ImageView songAlbumArt;
        AppCompatTextView songText;
        AppCompatTextView songArtist;
        AppCompatTextView songQueue;
        VisualiserBarsView visualiserBarsView;
        MaterialRippleRelativeLayout songMainLayout;
        LinearLayout moreContainer;
        ImageView moreButton;
        MaterialRippleRelativeLayout moreAltContainer;
        ImageView moreButtonAlt;
        AppCompatTextView overrideSong;
        AppCompatTextView track_number;

        public ViewHolder(View convertView, int position) {
            super(convertView);

            songText = (AppCompatTextView) convertView.findViewById(R.id.songTitle);
            songArtist = (AppCompatTextView) convertView.findViewById(R.id.songArtist);
            songAlbumArtContainer = (RelativeLayout) convertView.findViewById(R.id.song_icon_container);
            songAlbumArt = (ImageView) convertView.findViewById(R.id.song_icon);
            songAlbumArt.setBackgroundColor(primaryColor);
            visualiserBarsView = (VisualiserBarsView) convertView.findViewById(R.id.play_visualiser);
            songQueue = (AppCompatTextView) convertView.findViewById(R.id.songQueue);
            track_number = (AppCompatTextView) convertView.findViewById(R.id.track_number);
            // The track number starts hidden; AlbumArtistArrayAdapter makes it visible when
            // binding.
            track_number.setVisibility(View.GONE);
            overrideSong = (AppCompatTextView) convertView.findViewById(R.id.bypassSong);
            moreButton = (ImageView) convertView.findViewById(R.id.more);
            songMainLayout = (MaterialRippleRelativeLayout) convertView.findViewById(R.id.song_rl);
            moreContainer = (LinearLayout) convertView.findViewById(R.id.more_container);
            moreAltContainer = (MaterialRippleRelativeLayout) convertView.findViewById(R.id.more_alt_container);
            moreButtonAlt = (ImageView) convertView.findViewById(R.id.more_alt);

            // hide_bypass decides which of the two more-button containers is shown; exactly one of
            // them is ever visible.
            if (localDataBase.getBoolean("hide_bypass")) {
                moreContainer.setVisibility(View.GONE);
                moreAltContainer.setVisibility(View.VISIBLE);
            } else {
                moreContainer.setVisibility(View.VISIBLE);
                moreAltContainer.setVisibility(View.GONE);
            }

            if (localDataBase.getInt("main_theme_color") == 0) {
                moreButton.setImageResource(R.drawable.ic_arrow_down);
                moreButtonAlt.setImageResource(R.drawable.more_button);
            } else {
                moreButton.setImageResource(R.drawable.ic_arrow_down_black);
                moreButtonAlt.setImageResource(R.drawable.more_button_black);
            }
        }
    }
}
