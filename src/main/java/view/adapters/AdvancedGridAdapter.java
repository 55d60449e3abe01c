/*
 * Shows songs as cover tiles in a RecyclerView and forwards taps, long presses and the more button
 * to an OnItemClickListener with the bound position. The constructor reads the display size into
 * width and height, which randomizeCoverSize uses to pick tile heights. A cover loads through
 * Glide on every bind, and load failures are caught so the click listeners are still attached.
 */
package view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;
import com.l4digital.fastscroll.FastScroller;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.Song;

import view.containers.MaterialRippleRelativeLayout;
import view.custom.VisualiserBarsView;

public class AdvancedGridAdapter extends RecyclerView.Adapter<AdvancedGridAdapter.ViewHolder> implements FastScroller.SectionIndexer {
    private Context context;
    private LinkedList<Song> mSongs;
    protected OnItemClickListener listener;

    /**
     * Defaults used when the display size cannot be read; getScreenDimens replaces them in the
     * constructor.
     */
    protected int width = 1920;
    protected int height = 1080;

    public AdvancedGridAdapter(final Context context, final OnItemClickListener listener, int resource, final LinkedList<Song> objects, final boolean isArtists) {
        this.context = context;
        this.listener = listener;
        this.mSongs = objects;
        getScreenDimens();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int position) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_tile, parent, false);
        final ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Cover loading is wrapped on its own, so a failure there does not stop the listeners
        // below from being set.
        try {
            setOneTimeViewAlbumCover(holder, getItem(position));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(AdvancedGridAdapter.this, position, getItem(position));
            }
        });

        holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null)
                    listener.onItemLongClick(AdvancedGridAdapter.this, position, getItem(position));
                return true;
            }
        });

        // The more button reports a long click, the same callback as a long press on the tile.
        holder.moreButtonAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemLongClick(AdvancedGridAdapter.this, position, getItem(position));
            }
        });
    }

    /**
     * sets the tile height from the screen height, divided by the
     * first matching divisor of the position
     *
     * @param view
     * @param position
     */
    public void randomizeCoverSize(View view, int position) {
        // The view must be laid out by a StaggeredGridLayoutManager; other layout params make this
        // cast throw, and nothing here catches it.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        // Checks run in order and the first match wins. With height 1080: position 0 gives 270,
        // and 6 gives 540 because 2 is tested before 3. Position 9 gives 360, 25 gives 216, 49
        // gives 154 after integer division, and 121 gives 98. Positions such as 1 or 13 match none
        // and keep their current height.
        if (position == 0) {
            layoutParams.height = height / 4;
            view.setLayoutParams(layoutParams);
        } else if (position % 2 == 0) {
            layoutParams.height = height / 2;
            view.setLayoutParams(layoutParams);
        } else if (position % 3 == 0) {
            layoutParams.height = height / 3;
            view.setLayoutParams(layoutParams);
        } else if (position % 5 == 0) {
            layoutParams.height = height / 5;
            view.setLayoutParams(layoutParams);
        } else if (position % 7 == 0) {
            layoutParams.height = height / 7;
            view.setLayoutParams(layoutParams);
        } else if (position % 11 == 0) {
            layoutParams.height = height / 11;
            view.setLayoutParams(layoutParams);
        }
    }

    public void showVisualizer(final ViewHolder holder) {
        try {
            // visualiser_select 0 animates the bars; any other value stops them.
            if (Constants.localDataBase.getInt("visualiser_select") == 0) {
                holder.visualiserBarsView.animateBars();
            } else {
                hideVisualizer(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideVisualizer(final ViewHolder holder) {
        try {
            holder.visualiserBarsView.stopBars();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getSectionText(int i) {
        return "";
    }

    public int getItemCount() {
        // Null and empty lists both count as zero tiles.
        int itemCount = 0;
        if (mSongs != null && !mSongs.isEmpty())
            itemCount = mSongs.size();
        return itemCount;
    }

    public Song getItem(int position) {
        Song song = null;
        // Returns null for a null or empty list or for a position at or past the end; the cover
        // load then throws inside its try.
        if (mSongs != null && !mSongs.isEmpty() && mSongs.size() > position)
            song = mSongs.get(position);
        return song;
    }

    public Context getContext() {
        return this.context;
    }

    public void setOneTimeViewAlbumCover(ViewHolder holder, Song song) {
        try {
            // The cover loads here with no hide_album_art check. The signature keys Glide's cache,
            // so a changed signature reloads the cover.
            Glide.with(getContext()).load(song.getAlbumArtUri()).signature(song.getSignature())
                    .placeholder(R.drawable.player_icon_small)
                    .error(R.drawable.player_icon_small_color)
                    .dontAnimate()
                    .into(holder.songAlbumArt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout songMainLayout;
        TextView songText;
        ImageView songAlbumArt;
        VisualiserBarsView visualiserBarsView;
        ImageView moreButtonAlt;
        MaterialRippleRelativeLayout moreButtonAltContainer;

        public ViewHolder(View convertView) {
            super(convertView);
            // Views are looked up once per holder, and the cover background is set to the primary
            // colour.
            songMainLayout = (RelativeLayout) convertView.findViewById(R.id.song_rl);
            songText = (TextView) convertView.findViewById(R.id.songTitle);
            songAlbumArt = (ImageView) convertView.findViewById(R.id.songIcon);
            visualiserBarsView = (VisualiserBarsView) convertView.findViewById(R.id.play_visualiser);
            songAlbumArt.setBackgroundColor(Constants.primaryColor);

            moreButtonAlt = (ImageView) convertView.findViewById(R.id.more_alt);
            moreButtonAltContainer = (MaterialRippleRelativeLayout) convertView.findViewById(R.id.more_alt_container);
        }
    }


    //endregion

    //region dimens
    private void getScreenDimens() {
        try {
            // Requires an Activity context: any other context makes the cast throw, and the 1920
            // by 1080 defaults stay. getSize reports the size available to the app, in pixels.
            Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion
}
