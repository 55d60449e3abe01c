/*
 * Shows album tiles in the grid. Each row is first bound by the parent grid adapter, and then its
 * title is replaced with the song's album name. In mini mode the container of the alternate "more"
 * button is hidden. Before the parent class loads the cover, its visibility is set from the
 * "album_as_list" preference.
 */
package view.adapters.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.Song;

public class AlbumGridAdapter extends AdvancedGridAdapter {

    public AlbumGridAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<String> objects) {
        // ArtistGridAdapter passes true for this final flag; the album grid passes false.
        super(context, listener, resource, objects, false);
        mini = false;
    }

    public AlbumGridAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<String> objects, boolean mini) {
        super(context, listener, resource, objects, false);
        this.mini = mini;
    }

    @Override
    public String getSectionText (int position) {
        try {
            // Section text is the first character of the album name, so "Abbey Road" gives "A". A
            // null or empty album throws, and the catch below turns that into "".
            return getItem(position).getAlbum().substring(0, 1);
        } catch (Exception e) {e.printStackTrace();}
        return "";
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // The parent class binds first so that the album name and the button visibility set
            // here overwrite whatever it wrote.
            super.onBindViewHolder(holder, position);
            holder.moreButtonAltContainer.setVisibility(mini ? View.GONE : View.VISIBLE);
            holder.songText.setText(getItem(position).getAlbum());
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
        // The preference is read on every bind, so a change takes effect the next time a row is
        // bound.
        if (Constants.localDataBase.getBoolean("album_as_list")) {
            songAlbumArt.setVisibility(View.GONE);
        } else {
            songAlbumArt.setVisibility(View.VISIBLE);
        }
        super.setOneTimeViewAlbumCover(songAlbumArt, song);
    }
}
