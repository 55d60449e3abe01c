/*
 * Shows a LinkedList of Song rows from item_song in a RecyclerView whose order the user changes by
 * dragging. A long press on a row passes its holder to the OnStartDragListener. The drag helper
 * then calls onItemMove, which swaps entries in the shared list and notifies the view, while the
 * ViewHolder's onItemSelected and onItemClear tint and clear the dragged row. Binding reads the
 * stored settings hide_bypass, main_theme_color, hide_album_art and visualiser_select, plus the
 * MusicService player's state, to choose each row's controls, colours, album art and visualiser
 * animation.
 */
package view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.LinkedList;

import objects.Constants;
import objects.Song;

import view.containers.MaterialRippleRelativeLayout;
import view.custom.VisualiserBarsView;
import view.dragDropHelper.ItemSelectorViewHolder;
import view.dragDropHelper.ItemTouchHelperAdapter;
import view.dragDropHelper.OnStartDragListener;

public class RearrangeableAdapter extends RecyclerView.Adapter<RearrangeableAdapter.ViewHolder> implements ItemTouchHelperAdapter {
	private final String TAG = RearrangeableAdapter.class.getName();
	/**
	 * The long-press handler calls this without a null check, so a listener must be supplied.
	 */
	private OnStartDragListener dragStartListener = null;

	/**
	 * This is the same list the caller passed in; onItemMove reorders it in place, so the caller
	 * sees the new order.
	 */
	public LinkedList<Song> songs;
	private Context context;

	/**
	 * Instantiates a new array adapter.
	 * 
	 * @param context
	 *            the context
	 * @param dragListener
	 *            the drag start listener
	 * @param resource
	 *            the resource
	 * @param objects
	 *            the objects
	 */

	public RearrangeableAdapter(Context context, OnStartDragListener dragListener, int resource, LinkedList<Song> objects) {
		this.context = context;
		songs = objects;
		dragStartListener = dragListener;
	}

	/**
	 * Also implements ItemSelectorViewHolder so the drag helper can tint the row while it is being
	 * dragged.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements ItemSelectorViewHolder {
		TextView songText, songArtist;
		RelativeLayout songAlbumArtContainer;
		ImageView songAlbumArt;
		VisualiserBarsView visualiserBarsView;
		TextView songQueue;
        TextView track_number;
        TextView overrideSong;
		ImageView moreButton;
		MaterialRippleRelativeLayout songMainLayout;
		LinearLayout moreContainer;
		MaterialRippleRelativeLayout moreAltContainer;
		ImageView moreButtonAlt;

		/**
		 * Instantiates a new view holder.
		 * 
		 * @param convertView
		 *            the convert view
		 */
		public ViewHolder(View convertView) {
			super(convertView);
			songText = (TextView) convertView.findViewById(R.id.songTitle);
			songArtist = (TextView) convertView.findViewById(R.id.songArtist);
			songAlbumArtContainer = (RelativeLayout) convertView.findViewById(R.id.song_icon_container);
			songAlbumArt = (ImageView) convertView.findViewById(R.id.songIcon);
			// Set once per inflation, so the primary colour shows behind album art that is loading
			// or transparent.
			songAlbumArt.setBackgroundColor(Constants.primaryColor);
			visualiserBarsView = (VisualiserBarsView) convertView.findViewById(R.id.play_visualiser);
			songQueue = (TextView) convertView.findViewById(R.id.songQueue);
			track_number = (TextView) convertView.findViewById(R.id.track_number);
			// Hidden at creation; binding in this adapter never shows it again.
			track_number.setVisibility(View.GONE);
			overrideSong = (TextView) convertView.findViewById(R.id.bypassSong);

            moreButton = (ImageView) convertView.findViewById(R.id.more);

			songMainLayout = (MaterialRippleRelativeLayout) convertView.findViewById(R.id.song_rl);
			moreContainer = (LinearLayout) convertView.findViewById(R.id.more_container);
			moreAltContainer = (MaterialRippleRelativeLayout) convertView.findViewById(R.id.more_alt_container);
			moreButtonAlt = (ImageView) convertView.findViewById(R.id.more_alt);
		}

		@Override
		public void onItemSelected() {
			// Light grey marks the row for the length of the drag.
			itemView.setBackgroundColor(Color.LTGRAY);
		}

		@Override
		public void onItemClear(int fromPosition, int toPosition) {
			// Colour 0 is fully transparent, which removes the drag tint once the row is dropped.
			itemView.setBackgroundColor(0);
		}
	}


	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song, parent, false);
		final ViewHolder vh = new ViewHolder(view);

		return vh;
	}


	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		try {
			// With hide_bypass set, only the alternate more button shows; otherwise the more
			// container with the bypass label shows and the alternate button is hidden.
			if (Constants.localDataBase.getBoolean("hide_bypass")){
				holder.moreContainer.setVisibility(View.GONE);
				holder.moreAltContainer.setVisibility(View.VISIBLE);
			} else {
				holder.moreContainer.setVisibility(View.VISIBLE);
				holder.moreAltContainer.setVisibility(View.GONE);
			}
			// Order matters: setSongTexts may start the visualiser and set the queue text, then
			// setSongSelected overrides colours, the queue text and the visualiser for selected
			// rows, and the theme block below resets both more icons.
			setSongTexts(holder, getItem(position));
			setSongSelected(holder, getItem(position));
			// A null item from getItem makes these calls throw, and the catch below prints the
			// error.
			setSongOverrideUI(holder, getItem(position).isOverride432());
			if (Constants.localDataBase.getInt("main_theme_color") == 0){
				holder.moreButton.setImageResource(R.drawable.ic_arrow_down);
				holder.moreButtonAlt.setImageResource(R.drawable.more_button);
			} else {
				holder.moreButton.setImageResource(R.drawable.ic_arrow_down_black);
				holder.moreButtonAlt.setImageResource(R.drawable.more_button_black);
			}
			holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View view) {
					// Every long press starts a drag; returning false leaves the event unconsumed.
					dragStartListener.onStartDrag(holder);
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		// A null or empty list counts as zero rows.
		if (songs != null && !songs.isEmpty())
			return songs.size();
		return 0;
	}

	/**
	 * Returns null when the list is missing, empty or shorter than position + 1, so callers must
	 * handle null.
	 */
	public Song getItem(int position) {
		if (songs != null && !songs.isEmpty() && songs.size() > position)
			return songs.get(position);
		return null;
	}

	public Context getContext() {
		return context;
	}

	private void setSongTexts(ViewHolder holder, Song song) {
		holder.songText.setText(song.getTitle());
		holder.songArtist.setText(song.getArtist());
		
		setOneTimeViewAlbumCover(holder, song);
		// A positive queue id is shown as its number, so 3 shows "3"; zero or a negative id hides
		// the label and clears its text.
		if (song.getQueueId() > 0) {
			holder.songQueue.setVisibility(View.VISIBLE);
			holder.songQueue.setText(song.getQueueId() + "");
		} else {
			holder.songQueue.setVisibility(View.GONE);
			holder.songQueue.setText("");
		}
		
	}
	
	/**
	 * A selected row gets the primary colour background and light text, and its queue text is
	 * cleared. Its bars animate only while the player is playing and this song's id equals
	 * selectedSongToPlay's id. While playing with a different id, the visualiser is left as it
	 * was; when not playing, it is stopped.
	 */
	private void setSongSelected(ViewHolder holder, Song song){
		if (song.isSelected()) {
			holder.songQueue.setText("");
			holder.songMainLayout.setBackgroundColor(Constants.primaryColor);
			holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
			holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
			if (MusicService.player != null && MusicService.player.isPlaying()) {
				if (song.getId().equals(Constants.selectedSongToPlay.getId()))
					showVisualizer(holder);
			} else {
				hideVisualizer(holder);
			}
		} else {
			// An unselected row takes its text colour and icons from the theme, gets a transparent
			// background and always has its bars stopped.
			if (Constants.localDataBase.getInt("main_theme_color") == 0){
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
			holder.songMainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
			hideVisualizer(holder);
		}
	}

	/**
	 * An overridden song shows the bypass_440 label in grey; otherwise it shows the bypass_432
	 * label in the theme's text colour, and both labels go through getStringByVersion.
	 */
	private void setSongOverrideUI(ViewHolder holder, boolean overridden){
		if (overridden){
			holder.overrideSong.setText(getStringByVersion(R.string.bypass_440));
			holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
		} else {
			holder.overrideSong.setText(getStringByVersion(R.string.bypass_432));
			if (Constants.localDataBase.getInt("main_theme_color") == 0)
				holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
			else
				holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
		}
	}

	public void setOneTimeViewAlbumCover(ViewHolder holder, Song song) {
		// With hide_album_art set, the art container is hidden and the bars stopped. If art is
		// shown and the player is not playing, this method leaves the container's visibility
		// unchanged.
		if (Constants.localDataBase.getBoolean("hide_album_art")) {
			hideVisualizer(holder);
			holder.songAlbumArtContainer.setVisibility(View.GONE);
		} else if (MusicService.player != null && MusicService.player.isPlaying()) { // Indicates that the
			// selected song is
			// playing
			if (song.getId().equals(Constants.selectedSongToPlay.getId())) {
				showVisualizer(holder);
			}
			holder.songAlbumArtContainer.setVisibility(View.VISIBLE);
		}
		
        try {
            if (!Constants.localDataBase.getBoolean("hide_album_art")) {
                // The Glide signature is part of the cache key, so a changed signature forces a
                // fresh load. The placeholder shows while loading and the error image shows on
                // failure.
                Glide.with(getContext()).load(song.getAlbumArtUri()).signature(song.getSignature())
                        .placeholder(R.drawable.player_icon_small)
                        .error(R.drawable.player_icon_small_color)
                        .dontAnimate()
                        .into(
                                holder.songAlbumArt);
            }
		} catch (Exception e){
            e.printStackTrace();
		}

	}
	
	private void showVisualizer(ViewHolder holder){
		try {
			// Only setting value 0 animates the bars; any other value stops them instead.
			if (Constants.localDataBase.getInt("visualiser_select") == 0) {
				holder.visualiserBarsView.animateBars();
			} else{
				hideVisualizer(holder);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void hideVisualizer(ViewHolder holder){
		try {
			holder.visualiserBarsView.stopBars();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Swipe dismissal does nothing here, so the list and rows are unchanged.
	 */
	@Override
	public void onItemDismiss(int position) {

	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Negative or equal positions are ignored. Otherwise the two entries are swapped, so (2,
		// 3) exchanges songs 2 and 3 and tells the RecyclerView that item 2 moved to 3.
		if (fromPosition >= 0 && toPosition >= 0 && (fromPosition != toPosition)) {
			Log.d(TAG, "onItemMove");
			Collections.swap(songs, fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
		}
		// Returns true even when the move was ignored.
		return true;
	}

    /**
     * Same rule as the playlist adapter: when whichPitch equals the NONE or the LOVE value, every
     * "432" in the resource text becomes "528".
     */
    private String getStringByVersion(int resId){
        String playing = getContext().getString(resId);
        if (Constants.whichPitch == Constants.WHICH_PITCH.NONE.getValue())
            playing = playing.replaceAll("432", "528");
        else if (Constants.whichPitch == Constants.WHICH_PITCH.LOVE.getValue())
            playing = playing.replaceAll("432", "528");
        return playing;
    }
}
