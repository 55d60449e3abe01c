/*
 * Restyles rows already bound by AdvancedArrayAdapter into one of several forms chosen by
 * whichAdapter. Artist, album and genre lists show a single name per row. Any other value shows
 * the song title and artist with a menu control. A row whose path is "special_432_param" is
 * instead drawn as a bold, underlined entry in the primary color and gets no click handlers from
 * this class. Every row ends with a transparent background.
 */
package view.adapters.list;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;

public class GenericListAdapter extends AdvancedArrayAdapter {

    /**
     * Defaults to the artist-list form, but the only constructor always overwrites it.
     */
    private int whichAdapter=Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue();

    public GenericListAdapter(Context context, OnItemClickListener listener, int resourceId, LinkedList<String> items, int whichAdapter) {
        super(context, listener, resourceId, items);
        this.whichAdapter=whichAdapter;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        try {
            // The parent's bind runs first, so everything set below overrides what it set.
            super.onBindViewHolder(holder, position);
            // Matches regardless of case, so "SPECIAL_432_PARAM" also takes this branch.
            if (getItem(position).getPath().equalsIgnoreCase("special_432_param")) {
                holder.moreContainer.setVisibility(View.GONE);
                holder.moreAltContainer.setVisibility(View.GONE);
                holder.songAlbumArtContainer.setVisibility(View.GONE);
                // The flags are OR-ed onto the current ones, so any flags already set are kept.
                holder.songText.setPaintFlags(holder.songText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
                holder.songText.setTextColor(Constants.primaryColor);
                holder.songText.setText(getItem(position).getTitle());
                holder.songArtist.setText(getItem(position).getArtist());
            } else {
                // Album art is only turned back on here. When "hide_album_art" is set, this code
                // leaves the container as the parent bind left it.
                if(!Constants.localDataBase.getBoolean("hide_album_art")) {
                    holder.songAlbumArtContainer.setVisibility(View.VISIBLE);
                }
                // Setting 0 drops every paint flag, including the bold and underline the special
                // branch adds.
                holder.songText.setPaintFlags(0);
                if (whichAdapter == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                    holder.moreContainer.setVisibility(View.GONE);
                    holder.moreAltContainer.setVisibility(View.GONE);
                    holder.songText.setText(getItem(position).getArtist());
                    holder.songArtist.setText("");
                } else if (whichAdapter == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()){
                    holder.moreContainer.setVisibility(View.GONE);
                    holder.moreAltContainer.setVisibility(View.GONE);
                    holder.songText.setText(getItem(position).getAlbum());
                    holder.songArtist.setText("");
                } else if (whichAdapter == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()){
                    holder.moreContainer.setVisibility(View.GONE);
                    holder.moreAltContainer.setVisibility(View.GONE);
                    holder.songText.setText(getItem(position).getGenre());
                    holder.songArtist.setText("");
                } else {
                    // "hide_bypass" swaps which of the two more controls is shown, so exactly one
                    // is visible on song rows.
                    if(Constants.localDataBase.getBoolean("hide_bypass")) {
                        holder.moreContainer.setVisibility(View.GONE);
                        holder.moreAltContainer.setVisibility(View.VISIBLE);
                    } else {
                        holder.moreContainer.setVisibility(View.VISIBLE);
                        holder.moreAltContainer.setVisibility(View.GONE);
                    }
                    holder.songText.setText(getItem(position).getTitle());
                    holder.songArtist.setText(getItem(position).getArtist());
                }
                holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (GenericListAdapter.this.listener != null) {
                            // The click passes whichAdapter as the third argument instead of the
                            // item, telling the listener which list form was tapped. The long
                            // press below passes the item instead.
                            GenericListAdapter.this.listener.onItemClick(GenericListAdapter.this, position,whichAdapter);
                        }
                    }
                });

                holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (GenericListAdapter.this.listener != null) {
                            GenericListAdapter.this.listener.onItemLongClick(GenericListAdapter.this,position,getItem(position));
                        }
                        return true;
                    }
                });

                // A theme value of 0 gives light text for both lines, and any other value gives
                // dark text.
                if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                    holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                    holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                } else {
                    holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                    holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                }
            }

            // Runs for both branches and resets the row background to transparent.
            holder.songMainLayout.setBackgroundColor(ContextCompat.getColor(getContext(),android.R.color.transparent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
