/*
 * Shows songs for building a playlist by reusing AdvancedArrayAdapter's row handling and replacing
 * only how a song's selection state is drawn. The base class is created with its last flag set to
 * false, and setSongSelected paints each row as selected or not according to the theme.
 */
package view.adapters.list;

import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.Song;

public class PlaylistCreationListAdapter extends AdvancedArrayAdapter {
    private final String TAG = PlaylistCreationListAdapter.class.getName();

    public PlaylistCreationListAdapter (Context context, OnItemClickListener listener, int layoutResourceId, LinkedList<String> items) {
        super(context, listener, layoutResourceId, items, false);
    }

    @Override
    public void setSongSelected (ViewHolder holder, Song item) {
        // A selected song gets the primary colour as its background and light text, its queue
        // label is emptied, and its album cover is set through setOneTimeViewAlbumCover.
        if (item.isSelected()) {
            Log.d(TAG, "setSongSelected: " + item.getTitle());

            holder.songQueue.setText("");

            holder.songMainLayout.setBackgroundColor(Constants.primaryColor);
            holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));

            setOneTimeViewAlbumCover(holder.songAlbumArt, item);
        } else {
            // Unselected rows follow the theme: a main_theme_color of 0 picks light text and light
            // icons, and any other value picks dark ones.
            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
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

            // The background goes back to transparent so a reused row that was once selected loses
            // its highlight.
            holder.songMainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        }

        // This runs in both the selected and the unselected case.
        hideVisualizer(holder);
    }
}
