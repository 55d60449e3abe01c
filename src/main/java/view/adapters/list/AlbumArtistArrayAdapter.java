/*
 * Extends AdvancedArrayAdapter for album and artist song lists, adding a track number to each row
 * and sort-dependent fast-scroll section text. For artist lists (albumOrArtist equal to
 * artistTag), the sort key is a localDataBase preference. It comes from sort_inner_artist_album_by
 * when currentlySelectedAlbumInArtist is above -1, and from sort_inner_artist_by otherwise. Other
 * lists use the sortBy field. On every bind, the row's click listeners are replaced so they fetch
 * the song by position at click time.
 */
package view.adapters.list;

import static objects.Constants.artistTag;
import static objects.Constants.currentlySelectedAlbumInArtist;
import static objects.Constants.localDataBase;

import android.content.Context;
import android.view.View;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;

public class AlbumArtistArrayAdapter extends AdvancedArrayAdapter {

    private String albumOrArtist;
    /**
     * Sort key for lists that are not artist lists. It starts as "name" and nothing in this class
     * changes it.
     */
    private String sortBy = "name";

    public AlbumArtistArrayAdapter(final Context context, OnItemClickListener listener, int resource, LinkedList<String> objects, String albumOrArtist) {
        super(context, listener, resource, objects, true);
        this.albumOrArtist = albumOrArtist;
    }

    /**
     * A "number" key returns the track number, with negatives clamped to zero, so -1 gives "0". A
     * "name" key gives the title's first character, and the album key gives the album's first
     * character. Any other key falls through to the title initial. A null preference or an empty
     * title throws, and "" is returned.
     */
    @Override
    public String getSectionText(int position) {
        try {
            if (albumOrArtist.equalsIgnoreCase(artistTag)) {
                if (currentlySelectedAlbumInArtist > -1) {
                    if (localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("number")) {
                        int number = getItem(position).getNumber();
                        if (number < 0) {
                            number = 0;
                        }

                        return String.valueOf(number);
                    } else if (localDataBase.getString("sort_inner_artist_album_by").equalsIgnoreCase("name")) {
                        return getItem(position).getTitle().substring(0, 1);
                    }
                } else {
                    if (localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("number")) {
                        int number = getItem(position).getNumber();
                        if (number < 0) {
                            number = 0;
                        }

                        return String.valueOf(number);
                    } else if (localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase("name")) {
                        return getItem(position).getTitle().substring(0, 1);
                    } else if (localDataBase.getString("sort_inner_artist_by").equalsIgnoreCase(Constants.albumTag)) {
                        return getItem(position).getAlbum().substring(0, 1);
                    }
                }
            } else {
                if (sortBy.equalsIgnoreCase("number")) {
                    int number = getItem(position).getNumber();
                    if (number < 0) {
                        number = 0;
                    }

                    return String.valueOf(number);
                } else if (sortBy.equalsIgnoreCase("name")) {
                    return getItem(position).getTitle().substring(0, 1);
                }
            }

            // Fallback when the sort key matches none of the branches above.
            return getItem(position).getTitle().substring(0, 1);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return "";
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            super.onBindViewHolder(holder, position);

            // The track number is made visible on every bind. A number of -1 or 0 leaves the view
            // showing whatever text it already had.
            holder.track_number.setVisibility(View.VISIBLE);
            if (getItem(position).getNumber() != -1 && getItem(position).getNumber() != 0) {
                // The text is only written when it differs from the current track number, so
                // rebinding the same track 7 leaves "7" untouched.
                if (!holder.track_number.getText().toString().equalsIgnoreCase(String.valueOf(getItem(position).getNumber()))) {
                    holder.track_number.setText(String.valueOf(getItem(position).getNumber()));
                }
            }

            // Replaces the base listeners. The item is looked up when the row is tapped rather
            // than captured. The more buttons and the bypass label keep the base class listeners.
            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(AlbumArtistArrayAdapter.this, position, getItem(position));
                    }
                }
            });

            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(AlbumArtistArrayAdapter.this, position, getItem(position));
                    }

                    return true;
                }
            });
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
