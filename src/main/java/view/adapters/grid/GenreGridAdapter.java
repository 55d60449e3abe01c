/*
 * Shows genre names as list-style rows. Unlike the album and artist grids, each item is read as a
 * plain string from the songs list rather than as a Song. Binding sets that string as the title
 * and installs click, long-click and "more" handlers that hand the genre string to the listener.
 * Row size depends only on the mini flag because showAsList is always true, and the cover image is
 * always hidden.
 */
package view.adapters.grid;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alexfu.countdownview.R;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Song;

public class GenreGridAdapter extends AdvancedGridAdapter {



    public GenreGridAdapter (Context context, OnItemClickListener listener, int resource, LinkedList<String> objects) {
        // This three-argument parent constructor is used, so the resource argument goes no
        // further.
        super(context, listener, objects);
        mini = false;
    }

    public GenreGridAdapter (Context context, OnItemClickListener listener, int resource, LinkedList<String> objects, boolean mini) {
        super(context, listener, objects);
        this.mini = mini;
    }



    @Override
    public boolean showAsList () {
        // Always true, so in mini mode decideDimensions takes its list branch.
        return true;
    }

    @Override
    public void decideDimensions (View convertView, int position) {
        // Mini rows get a fixed height and width from dimension resources. Full rows wrap their
        // height, fill the parent's width, and have their margins and padding set to zero.
        if (mini) {
            if (!showAsList()) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) convertView.getLayoutParams();
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.button_onmiddle_size);
                convertView.setLayoutParams(layoutParams);

            } else {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) convertView.getLayoutParams();
                layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.alert_button_height);
                layoutParams.width = (int) getContext().getResources().getDimension(R.dimen.player_full_height);
                convertView.setLayoutParams(layoutParams);
            }
        } else {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) convertView.getLayoutParams();
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width =  RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.bottomMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            convertView.setLayoutParams(layoutParams);
            convertView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public String getSectionText (int position) {
        try {
            // First character of the genre name, so "Jazz" gives "J"; an empty string throws and
            // "" is returned.
            return getSimpleItem(position).substring(0, 1);
        } catch (Exception e) {e.printStackTrace();}
        return "";
    }

    public String getSimpleItem (int position) {
        // Returns the raw genre string stored at that position, with no Song lookup.
        return songs.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // The parent class binds first; the setOnClickListener calls below then replace any
            // click handlers on the same views, so taps report the genre string.
            super.onBindViewHolder(holder, position);
            Log.d("onBindViewHolder", getSimpleItem(position));
            holder.moreButtonAltContainer.setVisibility(mini ? View.GONE : View.VISIBLE);
            holder.songText.setText(getSimpleItem(position));
            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(GenreGridAdapter.this, position, getSimpleItem(position));
                    }
                }
            });
            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(GenreGridAdapter.this, position, getSimpleItem(position));
                    }
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });
            holder.moreButtonAlt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The "more" button sends the same long-click callback as a long press on
                        // the row.
                        listener.onItemLongClick(GenreGridAdapter.this, position, getSimpleItem(position));
                    }
                }
            });

        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.pelvinix.music_pitcher.R.layout.item_song_tile, parent, false);
        decideDimensions(view, viewType);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void setOneTimeViewAlbumCover (ImageView songAlbumArt, Song song) {
        // Genre rows never show an image, whatever the preferences are.
        songAlbumArt.setVisibility(View.GONE);
    }
}
