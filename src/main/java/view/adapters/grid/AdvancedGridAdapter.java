/*
 * Binds a list of song ids to tiles or list rows in a RecyclerView, loading album art with Glide,
 * animating a visualiser on the tile whose album is playing, and forwarding clicks to an
 * OnItemClickListener. Layout choices come from flags in Constants.localDataBase: album_as_list or
 * artist_as_list picks list versus grid, staggered_grid varies tile heights from the screen height
 * measured at construction, and main_theme_color and visualiser_select tune colours and the
 * visualiser. Because getItemViewType returns the position, each position gets its own holder
 * type, and onCreateViewHolder receives that position. Clearing Glide in onViewRecycled keeps late
 * image loads from landing in a reused view.
 */
package view.adapters.grid;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alexfu.countdownview.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.l4digital.fastscroll.FastScroller;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;

import objects.Constants;
import objects.Song;

import view.containers.CustomCardView;
import view.containers.MaterialRippleRelativeLayout;
import view.custom.VisualiserBarsView;

/**
 * Grid or list adapter over song ids. The row count comes from the id list, while bound items come
 * from fullSongs, which skips ids that did not resolve. The two lists can therefore differ in
 * length, in which case getItem resolves the id at the position directly.
 */
public class AdvancedGridAdapter extends RecyclerView.Adapter<AdvancedGridAdapter.ViewHolder> implements FastScroller.SectionIndexer {

    private Context context;
    /**
     * isArtists switches showAsList to the artist preference key; mini chooses the compact sizes
     * in decideDimensions and centred titles in list mode.
     */
    protected boolean isArtists, mini;
    public LinkedList<Song> fullSongs;
    protected LinkedList<String> songs;
    /**
     * Defaults kept when the screen size cannot be read; height is the base for the staggered tile
     * heights.
     */
    protected int width = 1920, height = 1080;
    protected OnItemClickListener listener;

    /**
     * Resolves every id up front and keeps only the songs that resolve, so fullSongs may end up
     * shorter than songs.
     */
    public AdvancedGridAdapter(Context context, OnItemClickListener listener, int id, LinkedList<String> songs, boolean isArtists) {
        this.context = context;
        this.listener = listener;
        this.songs = songs;
        this.isArtists = isArtists;
        fullSongs = new LinkedList<>();
        if (this.songs != null && !this.songs.isEmpty())
            for (int a = 0; a < this.songs.size(); a++) {
                Song song = ArrayHelper.getSongFromId(this.songs.get(a));
                if (song != null) fullSongs.add(song);
            }
        getScreenDimens();
    }

    /**
     * Leaves fullSongs empty, so getItem returns null for every position until fullSongs is filled
     * from outside, while getItemCount still counts the ids.
     */
    public AdvancedGridAdapter(Context context, OnItemClickListener listener, LinkedList<String> songs) {
        this.context = context;
        this.listener = listener;
        this.songs = songs;
        this.isArtists = isArtists;
        fullSongs = new LinkedList<>();
        getScreenDimens();
    }

    /**
     * Needs the context to be an Activity; any other context throws inside the try and the 1920 by
     * 1080 defaults stay.
     */
    private void getScreenDimens() {
        try {
            Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Four cases: a mini grid tile is a square of button_onmiddle_size, a mini list row wraps its
     * height at player_full_height wide, a full grid tile is a square of size_icon with margins
     * and padding reset, and a full list row fills the width and wraps its height. Only the full
     * grid case applies staggered heights, after the square is set, so randomizeCoverSize
     * overrides just the height.
     */
    public void decideDimensions(View divider, int position) {
        try {
            if (mini) {
                if (!showAsList()) {
                    RecyclerView.LayoutParams dividerLayout = (RecyclerView.LayoutParams) divider.getLayoutParams();
                    dividerLayout.height = (int) getContext().getResources().getDimension(R.dimen.button_onmiddle_size);
                    dividerLayout.width = (int) getContext().getResources().getDimension(R.dimen.button_onmiddle_size);
                    divider.setLayoutParams(dividerLayout);
                } else {
                    RecyclerView.LayoutParams dividerLayout = (RecyclerView.LayoutParams) divider.getLayoutParams();
                    dividerLayout.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                    dividerLayout.width = (int) getContext().getResources().getDimension(R.dimen.player_full_height);
                    divider.setLayoutParams(dividerLayout);
                }
            } else {
                if (!showAsList()) {
                    RecyclerView.LayoutParams dividerLayout = (RecyclerView.LayoutParams) divider.getLayoutParams();
                    dividerLayout.height = (int) getContext().getResources().getDimension(R.dimen.size_icon);
                    dividerLayout.width = (int) getContext().getResources().getDimension(R.dimen.size_icon);
                    dividerLayout.bottomMargin = 0;
                    dividerLayout.topMargin = 0;
                    dividerLayout.leftMargin = 0;
                    dividerLayout.topMargin = 0;
                    divider.setLayoutParams(dividerLayout);
                    divider.setPadding(0, 0, 0, 0);
                    if (Constants.localDataBase.getBoolean("staggered_grid")) randomizeCoverSize(divider, position);
                } else {
                    RecyclerView.LayoutParams dividerLayout = (RecyclerView.LayoutParams) divider.getLayoutParams();
                    dividerLayout.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                    dividerLayout.width = RecyclerView.LayoutParams.MATCH_PARENT;
                    dividerLayout.bottomMargin = 0;
                    dividerLayout.topMargin = 0;
                    dividerLayout.leftMargin = 0;
                    dividerLayout.topMargin = 0;
                    divider.setLayoutParams(dividerLayout);
                    divider.setPadding(0, 0, 0, 0);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Example: with 5 ids where the second fails to resolve, fullSongs has 4 entries, so position
     * 3 looks up the fourth id directly instead of taking fullSongs.get(3), which would be the
     * fifth id's song; a position at or past the id count gives null.
     */
    public Song getItem(int position) {
        if (fullSongs == null || fullSongs.isEmpty()) return null;
        if (songs != null && fullSongs.size() != songs.size())
            return position < songs.size() ? ArrayHelper.getSongFromId(songs.get(position)) : null;
        if (fullSongs.size() <= position) return null;
        return fullSongs.get(position);
    }

    @Override
    public int getItemCount() {
        if (songs == null || songs.isEmpty()) return 0;
        return songs.size();
    }

    /**
     * One view type per position stops RecyclerView reusing a holder across positions and passes
     * the position on to onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public LinkedList<String> getItems() {
        if (songs == null) return new LinkedList<>();
        else return songs;
    }

    @Override
    public String getSectionText(int position) {
        // An empty section label means the fast scroller shows no text while dragging.
        return "";
    }

    public void hideVisualizer(ViewHolder holder) {
        try {
            holder.visualiserBarsView.stopBars();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            setOneTimeViewAlbumCover(holder.songAlbumArt, getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Constants.player != null && Constants.player.isPlayerPlaying() && Constants.selectedSongToPlay != null && getItem(position) != null
                    && Constants.selectedSongToPlay.getAlbumId() == getItem(position).getAlbumId()) {
                if (showAsList()) hideVisualizer(holder);
                else showVisualizer(holder);
            } else hideVisualizer(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listeners capture the position from bind time; the more button reports a long click,
        // the same as a long press on the tile.
        holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (listener != null) listener.onItemClick(AdvancedGridAdapter.this, position, getItem(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    if (listener != null) listener.onItemLongClick(AdvancedGridAdapter.this, position, getItem(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press so the plain click does not fire as well.
                return true;
            }
        });
        holder.moreButtonAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (listener != null) listener.onItemLongClick(AdvancedGridAdapter.this, position, getItem(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public AdvancedGridAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        int res = com.pelvinix.music_pitcher.R.layout.item_song_tile;

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(res, viewGroup, false);
        return new ViewHolder(view, i);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        try {
            if (holder != null) {
                ImageView imageView = holder.songAlbumArt;
                if (imageView != null) {
                    // Cancels any pending load before clearing the drawable, otherwise a request
                    // started for the old position could finish into this reused view.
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
     * Checks run in order and the first match wins; positions matching none keep the height set
     * before the call. With height 1080: position 0 gets 180, 6 (even) 270, 9 180, 25 135, 49 216,
     * 121 154, while 1 or 13 stay unchanged. The layout params must be StaggeredGridLayoutManager
     * params.
     */
    public void randomizeCoverSize(View divider, int position) {
        RecyclerView.LayoutParams dividerLayout = (StaggeredGridLayoutManager.LayoutParams) divider.getLayoutParams();
        if (position == 0) {
            dividerLayout.height = height / 6;
            divider.setLayoutParams(dividerLayout);
            return;
        }
        if (position % 2 == 0) {
            dividerLayout.height = height / 4;
            divider.setLayoutParams(dividerLayout);
            return;
        }
        if (position % 3 == 0) {
            dividerLayout.height = height / 6;
            divider.setLayoutParams(dividerLayout);
            return;
        }
        if (position % 5 == 0) {
            dividerLayout.height = height / 8;
            divider.setLayoutParams(dividerLayout);
            return;
        }
        if (position % 7 == 0) {
            dividerLayout.height = height / 5;
            divider.setLayoutParams(dividerLayout);
            return;
        }
        if (position % 11 == 0) {
            dividerLayout.height = height / 7;
            divider.setLayoutParams(dividerLayout);
            return;
        }
    }

    /**
     * Staggered mode crops to fill the varied tile heights; otherwise both source and transformed
     * images are cached on disk. Both paths show a tenth-size thumbnail first and the app icon on
     * error; a null song throws inside the try and leaves the view cleared.
     */
    public void setOneTimeViewAlbumCover(ImageView songAlbumArt, Song song) {
        try {
            if (Constants.localDataBase.getBoolean("staggered_grid")) {
                Glide.with(getContext()).clear(songAlbumArt);
                Glide.with(getContext()).load(song.getAlbumArtForDisplay())
                        .thumbnail(0.1f)
                        .error(com.pelvinix.music_pitcher.R.mipmap.player_icon_small_color)
                        .centerCrop()
                        .into(songAlbumArt);
            } else {
                Glide.with(getContext()).clear(songAlbumArt);
                Glide.with(getContext()).load(song.getAlbumArtForDisplay())
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(com.pelvinix.music_pitcher.R.mipmap.player_icon_small_color)
                        .into(songAlbumArt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Albums read album_as_list and artists read artist_as_list; the grid is used whenever the
     * matching flag is false.
     */
    public boolean showAsList() {
        if (!isArtists && Constants.localDataBase.getBoolean("album_as_list")) {
            return true;
        } else if (isArtists && Constants.localDataBase.getBoolean("artist_as_list")) {
            return true;
        }
        return false;
    }


    public void showVisualizer(ViewHolder holder) {
        try {
            // Only visualiser style 0 animates the bars; any other choice hides them.
            if (Constants.localDataBase.getInt("visualiser_select") == 0) holder.visualiserBarsView.animateBars();
            else hideVisualizer(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CustomCardView songTitleLayout;
        RelativeLayout songMainLayout;
        AppCompatTextView songText;
        ImageView songAlbumArt, moreButtonAlt;
        MaterialRippleRelativeLayout moreButtonAltContainer;
        VisualiserBarsView visualiserBarsView;

        /**
         * Styles are fixed when the holder is created: with main_theme_color 0 the text is light,
         * otherwise list rows use dark text and tiles light, and the more icon is tinted light in
         * both. List rows get bold text on a transparent title background, grid tiles normal text
         * on a darkened one.
         */
        public ViewHolder(View itemView, final int position) {
            super(itemView);
            songMainLayout = itemView.findViewById(com.pelvinix.music_pitcher.R.id.song_rl);
            songTitleLayout = itemView.findViewById(com.pelvinix.music_pitcher.R.id.song_title_container);
            songText = itemView.findViewById(com.pelvinix.music_pitcher.R.id.songTitle);
            songAlbumArt = itemView.findViewById(com.pelvinix.music_pitcher.R.id.song_icon);
            visualiserBarsView = itemView.findViewById(com.pelvinix.music_pitcher.R.id.play_visualiser);
            moreButtonAlt = itemView.findViewById(com.pelvinix.music_pitcher.R.id.more_alt);
            moreButtonAltContainer = itemView.findViewById(com.pelvinix.music_pitcher.R.id.more_alt_container);
            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                moreButtonAlt.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.background_light), PorterDuff.Mode.MULTIPLY);
            } else {
                songText.setTextColor(ContextCompat.getColor(getContext(), showAsList() ? android.R.color.background_dark : android.R.color.background_light));
                moreButtonAlt.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.background_light), PorterDuff.Mode.MULTIPLY);
            }
            if (showAsList()) {
                songText.setGravity(mini ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
                songText.setTypeface(null, Typeface.BOLD);
                songTitleLayout.setBackColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            } else {
                songText.setTypeface(null, Typeface.NORMAL);
                songTitleLayout.setBackColor(ContextCompat.getColor(getContext(), R.color.darken_screen_light));
            }
        }
    }
}
