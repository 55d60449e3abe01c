/*
 * Shows one tile per album, reusing the song-tile layout and switching between a grid look and a
 * list look on the stored album_as_list flag. onCreateViewHolder may randomize the cover size for
 * a staggered grid; onBindViewHolder runs the base bind, then sets the album name, the visualizer
 * and the text styling; setOneTimeViewAlbumCover adjusts cover visibility before delegating to the
 * base class. Preferences are read again on every call, so a changed setting appears once rows are
 * re-created or re-bound.
 */
package view.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.Song;

public class AlbumGridAdapter extends AdvancedGridAdapter {


    public AlbumGridAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<Song> songs) {
        super(context, listener, resource, songs, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_tile, parent, false);
        // Cover size is randomized only for a staggered grid; list mode or a plain grid keeps the
        // layout's size.
        if (!Constants.localDataBase.getBoolean("album_as_list") && Constants.localDataBase.getBoolean("staggered_grid")) {
            super.randomizeCoverSize(viewHolder, viewType);
        }
        return new ViewHolder(viewHolder);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            super.onBindViewHolder(holder, position);
            holder.moreButtonAltContainer.setVisibility(View.VISIBLE);
            holder.songText.setText(getItem(position).getAlbum());

            // The visualizer marks the album of the song currently playing, and only in grid mode;
            // in list mode, or when nothing plays or no song is selected, it is hidden.
            if (MusicService.player != null && MusicService.player.isPlaying() && Constants.selectedSongToPlay != null 
                    && Constants.selectedSongToPlay.getAlbum().equals(getItem(position).getAlbum())) {
                if (Constants.localDataBase.getBoolean("album_as_list"))
                    hideVisualizer(holder);
                else
                    showVisualizer(holder);
            } else
                hideVisualizer(holder);
            if (Constants.localDataBase.getBoolean("album_as_list")) {
                int padding = (int) getContext().getResources().getDimension(R.dimen.padding_medium);
                holder.moreButtonAltContainer.setPadding(padding, padding, padding, padding);
                holder.songText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.songText.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

                // In list mode theme value 0 gets light text and any other value dark text; grid
                // tiles always use light text over a darkened strip.
                if (Constants.localDataBase.getInt("main_theme_color") == 0)
                    holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                else
                    holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            } else {
                holder.moreButtonAltContainer.setPadding(0, 0, 0, 0);
                holder.songText.setGravity(Gravity.CENTER);
                holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));

                holder.songText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.darken_screen_light));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void setOneTimeViewAlbumCover(ViewHolder holder, Song song) {
        // List mode always hides the cover; in grid mode it is made visible only while the player
        // is playing, otherwise its visibility stays as it was when the base method runs.
        if (Constants.localDataBase.getBoolean("album_as_list"))
            holder.songAlbumArt.setVisibility(View.GONE);
        else {
            if (MusicService.player != null && MusicService.player.isPlaying())
                holder.songAlbumArt.setVisibility(View.VISIBLE);
        }

        super.setOneTimeViewAlbumCover(holder, song);
    }


    @Override
    public String getSectionText(int position) {
        String sec = "";
        try {
            // The first character of the album name is the section label; an empty or null album
            // yields "".
            sec = getItem(position).getAlbum().substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sec;
    }
}
