/*
 * Shows a playlist's songs in a RecyclerView whose rows can be dragged to reorder them. The
 * constructor turns each string entry of songs into a Song, keeps only the entries that resolve in
 * fullSongs, and records in songIndexes where each one came from in songs. Binding reads fullSongs
 * by position and styles each row from settings in Constants.localDataBase and the player state
 * held in Constants. A long press starts a drag through the OnStartDragListener, and onItemMove
 * then swaps entries in both lists so that songs, the caller's own list, ends up in the new order.
 */
package view.adapters.list;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.LinkedList;

import managers.data.ArrayHelper;
import managers.data.PlayListsManager;

import objects.Constants;
import objects.Song;

import view.containers.MaterialRippleRelativeLayout;
import view.custom.VisualiserBarsView;
import view.dragDropHelper.ItemSelectorViewHolder;
import view.dragDropHelper.ItemTouchHelperAdapter;
import view.dragDropHelper.OnStartDragListener;

public class RearrangeableAdapter extends RecyclerView.Adapter<RearrangeableAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {


    private final String TAG = RearrangeableAdapter.class.getName();

    private Context context;
    /**
     * The same list object the caller passed in, not a copy, so moves made here reorder the
     * caller's list in place.
     */
    public LinkedList<String> songs;
    /**
     * Resolved songs in display order; RecyclerView positions index this list, not songs.
     */
    public LinkedList<Song> fullSongs;
    // Index in songs of each entry of fullSongs, so a move swaps the matching entries of songs.
    private final LinkedList<Integer> songIndexes = new LinkedList<>();

    private OnStartDragListener dragStartListener = null;


    /**
     * Loads a string resource and, when Constants.whichPitch equals the NONE or the LOVE value,
     * replaces every "432" in it with "528"; for any other value the text is returned as loaded.
     */
    private String getStringByVersion(int resString) {
        String temp = getContext().getString(resString);
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            temp = temp.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            temp = temp.replaceAll("432", "528");
        }
        return temp;
    }

    public RearrangeableAdapter(Context context,
                                OnStartDragListener dragStartListener,
                                int resource,
                                LinkedList<String> objects) {
        this.context = context;
        songs = objects;
        this.dragStartListener = dragStartListener;

        fullSongs = new LinkedList<>();


        // A null or empty list leaves fullSongs empty, so getItemCount returns 0.
        if (songs != null && !songs.isEmpty()) {
            for (int i = 0; i < songs.size(); i++) {
                Song song = null;

                // entries containing "http" are streaming songs, the rest are local song ids
                if (songs.get(i).contains("http")) {
                    song = PlayListsManager.getStreamingPlaylistSong(getContext(), songs.get(i));
                } else {
                    song = ArrayHelper.getSongFromId(songs.get(i));
                }
                // Unresolved entries are skipped: they keep their place in songs but never become
                // rows. For example, songs [A, X, B] with X unresolved gives fullSongs [A, B] and
                // songIndexes [0, 2].
                if (song != null) {
                    fullSongs.add(song);
                    songIndexes.add(i);
                }
            }
        }


    }


    public Context getContext() {
        return context;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside fullSongs.
     */
    public Song getItem(int position) {
        return fullSongs.get(position);
    }


    /**
     * The count comes from fullSongs, so rows whose entry did not resolve are not counted. For
     * example, 5 entries with 1 unresolved give a count of 4.
     */
    @Override
    public int getItemCount() {
        if (fullSongs != null && !fullSongs.isEmpty()) {
            return fullSongs.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Any exception while binding is printed and swallowed, which can leave a recycled row
        // partly showing its previous content.
        try {
            // The hide_bypass setting picks which of the two more-button containers is shown;
            // exactly one of them is visible.
            if (Constants.localDataBase.getBoolean("hide_bypass")) {
                holder.moreContainer.setVisibility(View.GONE);
                holder.moreAltContainer.setVisibility(View.VISIBLE);
            } else {
                holder.moreContainer.setVisibility(View.VISIBLE);
                holder.moreAltContainer.setVisibility(View.GONE);
            }


            // Texts and cover are set before the selection styling, because setSongSelected blanks
            // the queue number for selected rows and stops the visualiser for unselected rows,
            // overriding what setSongTexts set.
            setSongTexts(holder, getItem(position));

            setSongSelected(holder, getItem(position));

            setSongOverrideUI(holder, getItem(position).isOverride432());

            // Theme value 0 uses the plain icons and any other value the black ones; this runs
            // after setSongSelected because that method only sets the icons for unselected rows.
            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                holder.moreButton.setImageResource(R.drawable.ic_arrow_down);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button);
            } else {
                holder.moreButton.setImageResource(R.drawable.ic_arrow_down_black);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button_black);
            }
            // Start a drag on a long press of the row
            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    dragStartListener.onStartDrag(holder);
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout params come from it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song, parent, false);
        ViewHolder itemViewHolder = new ViewHolder(view);

        return itemViewHolder;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Negative positions and a move onto the same position change nothing, but the move is
        // still reported as handled.
        if (fromPosition < 0 || toPosition < 0 || fromPosition == toPosition)
            return true;

        Log.d(TAG, "onItemMove");
        // Both songs and fullSongs are swapped, so getItem follows the new order.
        Collections.swap(songs, songIndexes.get(fromPosition), songIndexes.get(toPosition));
        // songIndexes itself needs no swap: position p still maps to songIndexes[p], which now
        // holds the string of the song now at p. Tracing songs [A, X, B] with songIndexes [0, 2],
        // moving 0 to 1 swaps songs[0] and songs[2] to give [B, X, A] and fullSongs [B, A], and
        // positions 0 and 1 still map to indexes 0 and 2.
        Collections.swap(fullSongs, fromPosition, toPosition);
        // notifyItemMoved lets RecyclerView move just this row instead of rebinding the whole
        // list.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }


    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder != null) {
            ImageView imageView = holder.songAlbumArt;
            if (imageView != null) {
                // Cancels any pending Glide load for this view, so a late image cannot land on the
                // row after it is reused for another song; the image is then emptied.
                Glide.with(getContext()).clear(imageView);
                imageView.setImageDrawable(null);
                imageView.setImageBitmap(null);
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * With hide_album_art set, the cover container is hidden and the visualiser stopped. Otherwise
     * the container is shown, and the bars animate only when the player is playing and this song's
     * id equals the id of Constants.selectedSongToPlay.
     */
    public void setOneTimeViewAlbumCover(ViewHolder holder, Song song) {
        if (Constants.localDataBase.getBoolean("hide_album_art")) {
            hideVisualizer(holder);
            holder.songAlbumArtContainer.setVisibility(View.GONE);
        } else {
            if (Constants.player != null && Constants.player.isPlayerPlaying()) {
                if (song.getId().equals(Constants.selectedSongToPlay.getId())) {
                    showVisualizer(holder);
                }
                holder.songAlbumArtContainer.setVisibility(View.VISIBLE);
            } else {
                holder.songAlbumArtContainer.setVisibility(View.VISIBLE);
            }
        }

        try {
            if (!Constants.localDataBase.getBoolean("hide_album_art")) {
                try {
                    // Clearing first cancels a load still running for this view from an earlier
                    // binding.
                    Glide.with(getContext()).clear(holder.songAlbumArt);

                    // thumbnail(0.1f) first shows the image at a tenth of its size while the full
                    // one loads; if the load fails, the player_icon_small_color mipmap is shown.
                    Glide.with(getContext())
                            .load(song.getAlbumArtForDisplay())
                            .thumbnail(0.1f)
                            .error(R.mipmap.player_icon_small_color)
                            .into(holder.songAlbumArt);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * An overridden song shows the bypass_440 text in gray. Otherwise it shows bypass_432 in a
     * color picked by theme value: light for 0 and dark for any other value. Both texts pass
     * through getStringByVersion.
     */
    private void setSongOverrideUI(ViewHolder holder, boolean isOverride) {

        if (isOverride) {
            holder.overrideSong.setText(getStringByVersion(R.string.bypass_440));
            holder.overrideSong.setTextColor(
                    ContextCompat.getColor(getContext(), android.R.color.darker_gray));

        } else {
            holder.overrideSong.setText(getStringByVersion(R.string.bypass_432));
            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                holder.overrideSong.setTextColor(
                        ContextCompat.getColor(getContext(), android.R.color.background_light));
            } else {
                holder.overrideSong.setTextColor(
                        ContextCompat.getColor(getContext(), android.R.color.background_dark));
            }
        }

    }

    private void setSongTexts(ViewHolder holder, Song song) {
        holder.songText.setText(song.getTitle());
        holder.songArtist.setText(song.getArtist());

        setOneTimeViewAlbumCover(holder, song);

        // Only a queue id above 0 is shown, as its decimal text, so an id of 3 shows "3". An id of
        // 0 or below hides the label and empties it.
        if (song.getQueueId() > 0) {
            holder.songQueue.setVisibility(View.VISIBLE);
            holder.songQueue.setText(song.getQueueId() + "");
        } else {
            holder.songQueue.setVisibility(View.GONE);
            holder.songQueue.setText("");
        }

    }

    private void setSongSelected(final ViewHolder holder,
                                 final Song song) {

        // Selected rows get the primary color background and light text, and the queue number is
        // blanked even if setSongTexts filled it.
        if (song.isSelected()) {
            holder.songQueue.setText("");

            holder.songMainLayout.setBackgroundColor(Constants.primaryColor);
            holder.songText.setTextColor(
                    ContextCompat.getColor(getContext(), android.R.color.background_light));
            holder.songArtist.setTextColor(
                    ContextCompat.getColor(getContext(), android.R.color.background_light));


            // While the player is playing, the bars start only for the song being played; when the
            // player is null or stopped they are stopped.
            if (Constants.player != null && Constants.player.isPlayerPlaying()) {
                if (song.getId().equals(Constants.selectedSongToPlay.getId())) {
                    showVisualizer(holder);
                }
            } else {
                hideVisualizer(holder);
            }


        } else {
            // Unselected rows take their text colors and more icons from the theme value, with 0
            // giving the light set and any other value the dark set, on a transparent background.
            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                holder.songText.setTextColor(
                        ContextCompat.getColor(getContext(), android.R.color.background_light));

                holder.songArtist.setTextColor(
                        ContextCompat.getColor(getContext(), android.R.color.background_light));

                holder.moreButton.setImageResource(R.drawable.ic_arrow_down);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button);
            } else {
                holder.songText.setTextColor(
                        ContextCompat.getColor(getContext(), android.R.color.background_dark));

                holder.songArtist.setTextColor(
                        ContextCompat.getColor(getContext(), android.R.color.background_dark));

                holder.moreButton.setImageResource(R.drawable.ic_arrow_down_black);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button_black);
            }

            holder.songMainLayout.setBackgroundColor(
                    ContextCompat.getColor(getContext(), android.R.color.transparent));


            hideVisualizer(holder);
        }
    }

    private void showVisualizer(ViewHolder holder) {
        try {
            // The bars animate only when visualiser_select is 0; any other choice stops them
            // instead.
            if (Constants.localDataBase.getInt("visualiser_select")
                    == 0) {
                holder.visualiserBarsView.animateBars();
            } else {
                hideVisualizer(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideVisualizer(ViewHolder holder) {
        try {
            // Exceptions here, such as one from a missing bars view, are printed and ignored.
            holder.visualiserBarsView.stopBars();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the views of one item_song row, looked up once when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements ItemSelectorViewHolder {


        TextView songText;
        TextView songArtist;
        RelativeLayout songAlbumArtContainer;
        ImageView songAlbumArt;
        VisualiserBarsView visualiserBarsView;
        TextView songQueue;
        TextView track_number;
        AppCompatTextView overrideSong;
        ImageView moreButton;
        MaterialRippleRelativeLayout songMainLayout;
        LinearLayout moreContainer;
        MaterialRippleRelativeLayout moreAltContainer;
        ImageView moreButtonAlt;

        public ViewHolder(View convertView) {
            super(convertView);
            songText = convertView.findViewById(R.id.songTitle);
            songArtist = convertView.findViewById(R.id.songArtist);
            songAlbumArtContainer = convertView.findViewById(R.id.song_icon_container);
            songAlbumArt = convertView.findViewById(R.id.song_icon);
            // The primary color sits behind the cover image and shows while it loads or wherever
            // the image is transparent.
            songAlbumArt.setBackgroundColor(Constants.primaryColor);
            visualiserBarsView = convertView.findViewById(R.id.play_visualiser);
            songQueue = convertView.findViewById(R.id.songQueue);
            track_number = convertView.findViewById(R.id.track_number);
            // The track number is hidden for every row of this adapter.
            track_number.setVisibility(View.GONE);
            overrideSong = convertView.findViewById(R.id.bypassSong);
            moreButton = convertView.findViewById(R.id.more);
            songMainLayout = convertView.findViewById(R.id.song_rl);
            moreContainer = convertView.findViewById(R.id.more_container);
            moreAltContainer = convertView.findViewById(R.id.more_alt_container);
            moreButtonAlt = convertView.findViewById(R.id.more_alt);
        }

        @Override
        public void onItemSelected() {
            // The row turns light gray when a drag picks it up.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear(int fromPosition, int toPosition) {
            // The value 0 is fully transparent, which drops the drag highlight.
            itemView.setBackgroundColor(0);
        }
    }
}
