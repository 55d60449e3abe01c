/*
 * Binds song rows for album or artist detail lists on top of AdvancedArrayAdapter, adding a
 * track-number label, click wiring and a one-character section label. onBindViewHolder lets the
 * base class fill the row first, then overlays the track number and replaces the row's click and
 * long-click handlers so they report this adapter, the bound position and the song to the
 * listener. getSectionText reads the stored sort preferences when albumOrArtist is the artist tag,
 * and uses sortBy otherwise.
 */
package view.adapters;

import android.content.Context;
import android.view.View;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.Song;

public class AlbumArtistArrayAdapter extends AdvancedArrayAdapter {

    private String sortBy = "name";
    /**
     * Compared case-insensitively against Constants.artistTag in getSectionText; any other value
     * takes the sortBy branch.
     */
    private String albumOrArtist;

    public AlbumArtistArrayAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<Song> objects, String albumOrArtist) {
        super(context, listener, resource, objects, true);
        this.albumOrArtist = albumOrArtist;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            super.onBindViewHolder(holder, position);
            holder.track_number.setVisibility(View.VISIBLE);
            // The number is written only when it is neither -1 nor 0 and differs from the shown
            // text, so a song numbered 7 whose label already reads "7" is left untouched; for 0 or
            // -1 whatever the base bind wrote stays.
            if (getItem(position).getNumber() != -1 && getItem(position).getNumber() != 0
                    && !holder.track_number.getText().toString().equalsIgnoreCase(String.valueOf(getItem(position).getNumber()))) {
                holder.track_number.setText(String.valueOf(getItem(position).getNumber()));
            }
            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(AlbumArtistArrayAdapter.this, position, getItem(position));
                }
            });
            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null)
                        listener.onItemLongClick(AlbumArtistArrayAdapter.this, position, getItem(position));
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public String getSectionText(int position) {
        String sec = "";
        try {
            // Inside an artist, the preference key depends on whether an album is currently
            // selected within that artist: sort_inner_artist_album_by if so, sort_inner_artist_by
            // otherwise.
            if (albumOrArtist.equalsIgnoreCase(Constants.artistTag)) {
                if (Constants.currentlySelectedAlbumInArtist != null) {
                    if (Constants.localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("number")) {
                        int trackNr = getItem(position).getNumber();
                        // Negative track numbers become section "0", e.g. -1 is shown as "0".
                        if (trackNr < 0) {
                            trackNr = 0;
                        }
                        return String.valueOf(trackNr);

                    } else if (Constants.localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("name")) {
                        return getItem(position).getTitle().substring(0, 1);
                    }
                } else {
                    if (Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("number")) {
                        int trackNr = getItem(position).getNumber();
                        if (trackNr < 0) {
                            trackNr = 0;
                        }
                        return String.valueOf(trackNr);
                    } else if (Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("name")) {
                        return getItem(position).getTitle().substring(0, 1);
                    } else if (Constants.localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase(Constants.albumTag)) {
                        return getItem(position).getAlbum().substring(0, 1);
                    }
                }
            } else {
                // With sortBy at its initial "name", this branch returns the first letter of the
                // title.
                if (sortBy.equalsIgnoreCase("number")) {
                    int trackNr = getItem(position).getNumber();
                    if (trackNr < 0) {
                        trackNr = 0;
                    }
                    return String.valueOf(trackNr);


                } else if (sortBy.equalsIgnoreCase("name")) {
                    return getItem(position).getTitle().substring(0, 1);
                }
            }

            // Reached when the stored preference matches none of the branches. An empty or null
            // title throws here or in an earlier return, and the catch leaves sec as "", so the
            // method returns an empty label instead of failing.
            sec = getItem(position).getTitle().substring(0, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sec;
    }

}
