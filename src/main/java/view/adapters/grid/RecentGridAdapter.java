/*
 * Shows recently played songs as tiles. The list holds song ids, and getItem resolves an id to a
 * Song through ArrayHelper each time it is called. Binding sets the album name as the tile's text,
 * loads the album art with Glide, and installs click and long-click handlers that hand the
 * resolved Song to the listener. Every row uses item_recent_tile, and the holder sizes the photo
 * square when it is created.
 */
package view.adapters.grid;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;

import objects.Constants;
import objects.Song;

import view.containers.MaterialRippleRelativeLayout;

public class RecentGridAdapter extends RecyclerView.Adapter<RecentGridAdapter.ViewHolder> {

    private static final String TAG = RecentGridAdapter.class.getName();
    private Context context;
    private OnItemClickListener listener;
    private LinkedList<String> mSongs;

    public RecentGridAdapter (Context context, OnItemClickListener listener, int resource, LinkedList<String> objects) {
        this.context = context;
        // The caller's list is kept as is, not copied, so later changes to it appear after the
        // adapter is notified.
        this.mSongs = objects;
        this.listener = listener;
    }


    public Context getContext() {
        return context;
    }

    public Song getItem(int position) {

        // The id is looked up again on every call, so each bind resolves the same song several
        // times and each click resolves it once more.
        return ArrayHelper.getSongFromId(mSongs.get(position));
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.songText.setVisibility(View.VISIBLE);
            // The tile text is the album name, not the song title; a failed lookup is caught by
            // the outer try.
            holder.songText.setText(getItem(position).getAlbum());
            setOneTimeViewAlbumCover(holder, getItem(position));

            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "Clicked on Recent");
                    if (listener != null) {
                        // The id at the bound position is resolved at click time, so the Song
                        // delivered matches whatever the list holds there when the tap happens.
                        listener.onItemClick(RecentGridAdapter.this, position, getItem((position)));
                    }
                }
            });

            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.d(TAG, "Clicked on Recent");
                    if (listener != null) {
                        listener.onItemLongClick(RecentGridAdapter.this, position, getItem((position)));
                    }
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });

        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_tile, parent, false);
        return new ViewHolder(view);
    }

    public void setOneTimeViewAlbumCover (ViewHolder holder, Song song) {
        try {
            // Clearing first stops a recycled tile from showing an earlier cover or receiving a
            // late result from an earlier request.
            Glide.with(getContext()).clear(holder.songPhoto);
            // If the album art fails to load, the app's small player icon is shown instead.
            Glide.with(getContext()).load(song.getAlbumArtForDisplay())
                    .error(R.mipmap.player_icon_small_color)
                    .into(holder.songPhoto);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView songText;
        MaterialRippleRelativeLayout songMainLayout;
        ImageView songPhoto;

        public ViewHolder(View convertView) {
            super(convertView);
            songText = convertView.findViewById(R.id.songTitle);
            songPhoto = convertView.findViewById(R.id.song_icon);
            // The primary color fills the photo area behind the image while it loads or where the
            // image has no content.
            songPhoto.setBackgroundColor(Constants.primaryColor);
            songMainLayout = convertView.findViewById(R.id.song_rl);
            // The photo is made a square with the player_half_height dimension on each side. Its
            // layout params must be RelativeLayout params, or the cast throws.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) songPhoto.getLayoutParams();
            layoutParams.height = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.player_half_height);
            layoutParams.width = (int) getContext().getResources().getDimension(com.alexfu.countdownview.R.dimen.player_half_height);
            songPhoto.setLayoutParams(layoutParams);
        }
    }
}
