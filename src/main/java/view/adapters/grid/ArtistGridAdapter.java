/*
 * Shows artist tiles in the grid. Each row is bound by the parent grid adapter, then titled with
 * the artist name, and its alternate "more" button is always hidden. When the "artist_as_list"
 * preference is off, the cover slot is filled by Glide. It uses the artist image from
 * ImagesHelper.artistImagesMap when one is found, and otherwise falls back to the song's album
 * art.
 */
package view.adapters.grid;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.LinkedList;

import managers.UI.ImagesHelper;
import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.Song;

public class ArtistGridAdapter extends AdvancedGridAdapter {

    /**
     * Tag for the debug log of the chosen thumbnail.
     */
    private String TAG = ArtistGridAdapter.class.getName();

    public ArtistGridAdapter (Context context, OnItemClickListener listener, int resource, LinkedList<String> objects) {
        super(context, listener, resource, objects, true);
        mini = false;
    }

    public ArtistGridAdapter (Context context, OnItemClickListener listener, int resource, LinkedList<String> objects, boolean mini) {
        super(context, listener, resource, objects, true);
        this.mini = mini;
    }

    @Override
    public String getSectionText (int position) {
        try {
            // First character of the artist name, so "Queen" gives "Q"; a null or empty name ends
            // in "".
            return getItem(position).getArtist().substring(0, 1);
        } catch (Exception e) {e.printStackTrace();}
        return "";
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            super.onBindViewHolder(holder, position);
            // Hidden in both full and mini mode, unlike the album grid, which only hides it in
            // mini mode.
            holder.moreButtonAltContainer.setVisibility(View.GONE);
            holder.songText.setText(getItem(position).getArtist());
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_tile, parent, false);
        decideDimensions(view, viewType);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void setOneTimeViewAlbumCover (ImageView songAlbumArt, Song song) {
        if (Constants.localDataBase.getBoolean("artist_as_list")) {
            songAlbumArt.setVisibility(View.GONE);
        } else {
            songAlbumArt.setVisibility(View.VISIBLE);
            try {
                // Defaults to empty strings, so a missing map entry fails the length check below
                // and the album art is used.
                String[] artistObject = new String[] {"", ""};
                // The map is keyed by the lower-cased artist name, so "ABBA" and "Abba" share one
                // entry. A null map skips the lookup.
                if (ImagesHelper.artistImagesMap != null && ImagesHelper.artistImagesMap.containsKey(song.getArtist().toLowerCase())) {
                    artistObject = ImagesHelper.artistImagesMap.get(song.getArtist().toLowerCase());
                }
                // Prefer the artist image when one is known, otherwise fall back to the album art
                Object artistThumb = song.getAlbumArtForDisplay();
                // These null checks cover a key that maps to null or to an array whose first slot
                // is null.
                if (artistObject != null && artistObject[0] != null && artistObject[0].length() > 0) {
                    artistThumb = artistObject[0];
                }


                Log.d(TAG, "Artist thumb: " + artistThumb);

                // Staggered tiles are center-cropped, while the regular grid keeps the image's own
                // fit and caches both source and resized data on disk.
                if (Constants.localDataBase.getBoolean("staggered_grid")) {
                    // Clearing first stops a recycled view from showing or receiving the image of
                    // an earlier request.
                    Glide.with(getContext()).clear(songAlbumArt);
                    Glide.with(getContext()).load(artistThumb)
                            .thumbnail(.1f)
                            .error(R.mipmap.player_icon_small_color)
                            .centerCrop()
                            .into(songAlbumArt);
                } else {
                    Glide.with(getContext()).clear(songAlbumArt);
                    Glide.with(getContext()).load(artistThumb)
                            .thumbnail(.1f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .error(R.mipmap.player_icon_small_color)
                            .into(songAlbumArt);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
