/*
 * Fills a RecyclerView with tiles from item_recent_tile, one per Song, each showing the album name
 * and album art. The nested ViewHolder caches the tile's views. onBindViewHolder sets the text,
 * starts the Glide art load, and wires tap and long press to the optional OnItemClickListener,
 * passing the adapter, the position and the Song.
 */
package view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.Song;

import view.containers.MaterialRippleRelativeLayout;
import view.custom.SquareImageView;

public class RecentGridAdapter extends RecyclerView.Adapter<RecentGridAdapter.ViewHolder> {
    private static final String TAG = RecentGridAdapter.class.getName();
    private LinkedList<Song> mSongs;
    private Context context;

    /**
     * May be null; taps then only write the log line.
     */
    private OnItemClickListener listener = null;

    public RecentGridAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<Song> objects) {
        this.context = context;
        mSongs = objects;
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView songText;
        SquareImageView songPhoto;
        MaterialRippleRelativeLayout songMainLayout;

        /**
         * Instantiates a new view holder.
         *
         * @param convertView the convert view
         */
        public ViewHolder(View convertView) {
            super(convertView);
            songText = (TextView) convertView.findViewById(R.id.songTitle);
            songPhoto = (SquareImageView) convertView.findViewById(R.id.songIcon);
            // Set once per inflation, so the primary colour fills the square while art loads or
            // when the art is transparent.
            songPhoto.setBackgroundColor(Constants.primaryColor);
            songMainLayout = (MaterialRippleRelativeLayout) convertView.findViewById(R.id.song_rl);
        }

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_tile, parent, false);
        final ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // The tile text is the song's album name from getAlbum, not its title.
            holder.songText.setText(getItem(position).getAlbum());
            setOneTimeViewAlbumCover(holder, getItem(position));
            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Clicked on Recent");
                    if (listener != null) {
                        listener.onItemClick(RecentGridAdapter.this, position, getItem(position));
                    }
                }
            });

            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    Log.d(TAG, "Clicked on Recent");
                    if (listener != null) {
                        listener.onItemLongClick(RecentGridAdapter.this, position, getItem(position));
                    }
                    // Consuming the long press stops a tap from firing as well.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null; unlike the rearrangeable adapter, there is no null check
        // here.
        return mSongs.size();
    }

    public Song getItem(int position) {
        return mSongs.get(position);
    }

    public Context getContext() {
        return context;
    }


    public void setOneTimeViewAlbumCover(ViewHolder holder, Song song) {
        try {
            // The placeholder shows while loading and the error image on failure. The signature
            // keys Glide's cache, so art with a changed signature is fetched again; any exception
            // thrown while starting the load is printed.
            Glide.with(getContext()).load(song.getAlbumArtUri()).signature(song.getSignature())
                    .placeholder(R.drawable.player_icon_small)
                    .error(R.drawable.player_icon_small_color)
                    .dontAnimate()
                    .into(
                            holder.songPhoto);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
