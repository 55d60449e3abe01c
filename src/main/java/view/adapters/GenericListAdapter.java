/*
 * Binds generic song rows in three modes chosen by the which value: an inner-artist list showing
 * artist names, an inner-album list showing album names, or a song list showing title and artist.
 * A row whose path equals "special_432_param" is drawn instead as an underlined, bold line in the
 * primary color with its more buttons and cover hidden. Normal rows get a click handler that
 * passes whichAdapter rather than the song, and a long-click handler that passes the song.
 */
package view.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.Song;

public class GenericListAdapter extends AdvancedArrayAdapter {

    /**
     * The constructor overwrites this default; the value picks the row mode in onBindViewHolder
     * and is what clicks report.
     */
    private int whichAdapter = Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue();

    public GenericListAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<Song> objects, int which) {
        super(context, listener, resource, objects);
        whichAdapter = which;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            super.onBindViewHolder(holder, position);

            // Matched case-insensitively; this branch attaches no click handlers itself.
            if (getItem(position).getPath().equalsIgnoreCase("special_432_param")) {

                holder.moreContainer.setVisibility(View.GONE);
                holder.moreAltContainer.setVisibility(View.GONE);
                holder.songAlbumArtContainer.setVisibility(View.GONE);

                // Flags are OR-ed onto the existing ones here, and normal rows reset them to 0
                // below, so a reused holder does not keep the underline and bold.
                holder.songText.setPaintFlags(holder.songText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
                holder.songText.setTextColor(Constants.primaryColor);
                holder.songText.setText(getItem(position).getTitle());

                holder.songArtist.setText(getItem(position).getArtist());

            } else {
                // The cover container is made visible again only when hide_album_art is false;
                // otherwise it keeps the visibility the holder already had.
                if (!Constants.localDataBase.getBoolean("hide_album_art"))
                    holder.songAlbumArtContainer.setVisibility(View.VISIBLE);

                holder.songText.setPaintFlags(0);

                // Inner artist and album lists hide both more containers and blank the second text
                // line.
                if (whichAdapter == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                    holder.moreContainer.setVisibility(View.GONE);
                    holder.moreAltContainer.setVisibility(View.GONE);
                    holder.songText.setText(getItem(position).getArtist());
                    holder.songArtist.setText("");
                } else if (whichAdapter == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                    holder.moreContainer.setVisibility(View.GONE);
                    holder.moreAltContainer.setVisibility(View.GONE);
                    holder.songText.setText(getItem(position).getAlbum());
                    holder.songArtist.setText("");
                } else {
                    // In song mode hide_bypass decides which of the two more containers is shown;
                    // exactly one of them is visible.
                    if (Constants.localDataBase.getBoolean("hide_bypass")) {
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
                        if (listener != null)
                            listener.onItemClick(GenericListAdapter.this, position, whichAdapter);
                    }
                });
                holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (listener != null)
                            listener.onItemLongClick(GenericListAdapter.this, position, getItem(position));
                        return true;
                    }
                });
                // Theme value 0 gives light text on both lines, any other value dark; the special
                // row keeps the primary color set above.
                if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                    holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                    holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                } else {
                    holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                    holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                }

            }
            // The background is cleared for every row, special or not.
            holder.songMainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
