/*
 * Shows one tile per artist with the same song-tile layout, switching between grid and list
 * styling on the stored artist_as_list flag. After the base bind it hides the alternate
 * more-button container, writes the artist name, toggles the visualizer and styles the text;
 * setOneTimeViewAlbumCover sets cover visibility before the base class handles the cover.
 * Preferences are read again on every call.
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

public class ArtistGridAdapter extends AdvancedGridAdapter {

    public ArtistGridAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<Song> songs) {
        super(context, listener, resource, songs, true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_tile, parent, false);
        // Only a staggered grid gets a randomized cover size per view type; list mode keeps the
        // layout's fixed size.
        if (!Constants.localDataBase.getBoolean("artist_as_list") && Constants.localDataBase.getBoolean("staggered_grid")) {
            super.randomizeCoverSize(viewHolder, viewType);
        }
        return new ViewHolder(viewHolder);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            super.onBindViewHolder(holder, position);
            // Artist tiles always hide the alternate more-button container, while album tiles show
            // it.
            holder.moreButtonAltContainer.setVisibility(View.GONE);
            holder.songText.setText(getItem(position).getArtist());


            if (MusicService.player != null && MusicService.player.isPlaying() && Constants.selectedSongToPlay != null
                    && Constants.selectedSongToPlay.getAlbum().equals(getItem(position).getAlbum())) {
                // In list mode the visualizer stays hidden even when the condition above matches.
                if (Constants.localDataBase.getBoolean("artist_as_list"))
                    hideVisualizer(holder);
                else
                    showVisualizer(holder);
            } else
                hideVisualizer(holder);
            // List mode uses a transparent, left-aligned label whose color follows the theme (0
            // light, otherwise dark); grid mode centers light text on a darkened strip.
            if (Constants.localDataBase.getBoolean("artist_as_list")) {
                holder.songText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.songText.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                if (Constants.localDataBase.getInt("main_theme_color") == 0)
                    holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                else
                    holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            } else {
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
        // is playing, otherwise its current visibility is kept.
        if (Constants.localDataBase.getBoolean("artist_as_list"))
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
            // The first character of the artist name is the section label; an empty or null artist
            // yields "".
            sec = getItem(position).getArtist().substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sec;
    }
}
