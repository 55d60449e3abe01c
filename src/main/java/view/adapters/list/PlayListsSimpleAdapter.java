/*
 * Binds a list of PlayList records into RecyclerView rows inflated from item_playlist_detailed,
 * styling each row by its playlist type and by global settings read from Constants.
 * onCreateViewHolder inflates a row and the ViewHolder looks up its child views once.
 * onBindViewHolder then sets the name, colours, icon, count text, tag and listeners for the item
 * at the bound position. CREATE, PLAY_NEXT and FAVORITES rows get a darkened background, REGULAR
 * rows get a more button and long-click handling, and any other type shows its type string as a
 * tag. Clicks and long clicks go to the OnItemClickListener with the adapter, the position and the
 * item.
 */
package view.adapters.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.PlayList;

import view.containers.MaterialRippleRelativeLayout;

public class PlayListsSimpleAdapter extends RecyclerView.Adapter<PlayListsSimpleAdapter.ViewHolder> {
    private static final String TAG = "view.adapters.list.PlayListsSimpleAdapter";

    /**
     * The list is held as given, not copied, and getItem reads from it by adapter position.
     */
    private LinkedList<PlayList> playlists;
    private Context context;
    /**
     * May be null; every handler checks it before forwarding.
     */
    private OnItemClickListener listener;

    public PlayListsSimpleAdapter (Context context, OnItemClickListener listener, LinkedList<PlayList> playlists) {
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
    }

    private PlayList getItem (int pos) {
        return playlists.get(pos);
    }

    /**
     * Loads the string resource and, when the pitch setting equals the NONE or LOVE value,
     * replaces each "432" in it with "528". For any other setting the text is returned unchanged.
     * It is used only for the count labels built in onBindViewHolder.
     */
    private String getStringByVersion (int getString) {
        String stringSelected = getContext().getString(getString);
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            stringSelected = stringSelected.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            stringSelected = stringSelected.replaceAll( "432", "528");
        }

        return stringSelected;
    }

    public Context getContext () {return context;}

    @Override
    public int getItemCount () {
        // Returns the number of playlists, or 1 when no list was given. onBindViewHolder also
        // calls this, so the CREATE row's glow and its count depend on it.
        if (playlists != null) {
            if (playlists.size() >= 0)
                return (playlists.size());
        }

        return 1;
    }

    /**
     * Caches the row's child views, found once per inflated row, so that each bind can set them
     * without a new lookup.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        MaterialRippleRelativeLayout songMainLayout;
        RelativeLayout playlistIconContainer;
        ImageView playlistIcon;
        ImageView favIcon;

        TextView playlistName;
        TextView playListCount;

        TextView playlistTag;

        MaterialRippleRelativeLayout moreAltContainer;
        ImageView moreButton;

        public ViewHolder (View convertView) {
            super(convertView);

            songMainLayout = (MaterialRippleRelativeLayout) convertView.findViewById(R.id.song_rl);

            playlistIconContainer = (RelativeLayout) convertView.findViewById(R.id.list_icon_container);
            playlistIcon = (ImageView) convertView.findViewById(R.id.list_icon);
            favIcon = (ImageView) convertView.findViewById(R.id.fav_icon);
            playlistName = (TextView) convertView.findViewById(R.id.playListName);
            playListCount = (TextView) convertView.findViewById(R.id.playListCount);

            playlistTag = (TextView) convertView.findViewById(R.id.list_tag);

            moreAltContainer = (MaterialRippleRelativeLayout) convertView.findViewById(R.id.more_alt_container);
            moreButton = (ImageView) convertView.findViewById(R.id.more_alt);
        }
    }

    @Override
    public void onBindViewHolder (final PlayListsSimpleAdapter.ViewHolder holder, final int position) {
        try {
            // set icon color
            holder.playlistIcon.setColorFilter(Constants.primaryColor);
            holder.favIcon.setColorFilter(Constants.primaryColor);

            // set playlist name
            if (getItem(position).getName().equals("PITCHER_FAVORITES_PLAYLIST")) {
                holder.playlistName.setText(getContext().getString(R.string.favourites).toUpperCase());
            } else if (getItem(position).getName().equals("PITCHER_RECENTLY_PLAYLIST")) {
                holder.playlistName.setText(getContext().getString(R.string.recent_playlist).toUpperCase());
            } else {
                holder.playlistName.setText(getItem(position).getName());
            }

            // set icon visibility
            if (Constants.localDataBase.getBoolean("hide_album_art")) {
                // When the hide_album_art setting is on, the whole icon container is removed from
                // the layout rather than only the icon.
                holder.playlistIconContainer.setVisibility(View.GONE);
            } else {
                holder.playlistIconContainer.setVisibility(View.VISIBLE);
            }

            // set background color to match the create playlist button
            if (getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.CREATE.getValue()) || getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())
                    || getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())) {

                // Highlighted types get a darkened background and light text whatever the theme
                // is.
                holder.songMainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), com.alexfu.countdownview.R.color.darken_screen_light));
                holder.playlistName.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                holder.playListCount.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));

            } else {
                holder.songMainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

                // set text and icon colors based on theme
                if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                    // A main_theme_color of 0 selects light text and the light more icon; any
                    // other value selects the dark ones.
                    holder.moreButton.setImageResource(R.drawable.more_button);

                    holder.playlistName.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                    holder.playListCount.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                } else {
                    holder.moreButton.setImageResource(R.drawable.more_button_black);

                    holder.playlistName.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                    holder.playListCount.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                }
            }

            // set icon and number's
            if (getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.CREATE.getValue())) {
                // A count of 1 means the CREATE row is the only row, so its name glows. The count
                // shown below leaves that row out, so 4 items show a count of 3.
                if (getItemCount() == 1) {
                    holder.playlistName.startAnimation(AnimationUtils.loadAnimation(context, com.pelvinix.appumslibrary.R.anim.three_times_glow));
                }

                holder.playListCount.setVisibility(View.VISIBLE);
                holder.playListCount.setText(getStringByVersion(R.string.playlists) + ": " + (getItemCount() - 1));
                holder.moreAltContainer.setVisibility(View.INVISIBLE);
                holder.playlistTag.setVisibility(View.GONE);
                holder.playlistIcon.setImageResource(R.drawable.play_list_add);

            } else if (getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())) {
                holder.playlistIcon.setImageResource(R.drawable.play_list_next);
                holder.playlistTag.setVisibility(View.GONE);
                holder.moreAltContainer.setVisibility(View.INVISIBLE);

                // The count comes from the shared Constants.queueList, not from the item; a null
                // or empty queue hides it.
                if (Constants.queueList != null && Constants.queueList.size() > 0) {
                    holder.playListCount.setVisibility(View.VISIBLE);
                    holder.playListCount.setText(getStringByVersion(R.string.songs) + " - " + Constants.queueList.size());
                } else {
                    holder.playListCount.setVisibility(View.INVISIBLE);
                }

            } else if (getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())) {
                holder.playlistIcon.setImageResource(R.drawable.ic_favorite);
                holder.playListCount.setVisibility(View.VISIBLE);
                holder.playlistTag.setVisibility(View.GONE);

                holder.moreAltContainer.setVisibility(View.INVISIBLE);

                // Favourites show the song count stored on the item.
                holder.playListCount.setText(getStringByVersion(R.string.songs) + " - " + getItem(position).getNumber());

            } else {
                // REGULAR and any other type share this icon and the stored song count. Their tag
                // and more-button visibility are set in the next block.
                holder.playlistIcon.setImageResource(R.drawable.play_list_icon);
                holder.playListCount.setVisibility(View.VISIBLE);
                holder.playListCount.setText(getStringByVersion(R.string.songs) + " - " + getItem(position).getNumber());
            }

            // set tags and more button
            if (getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.CREATE.getValue()) || getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.REGULAR.getValue()) ||
                    getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue()) || getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())) {

                // Only REGULAR and FAVORITES reach this block. CREATE and PLAY_NEXT keep the
                // settings from the branch above, and their long-click and more-button listeners
                // are cleared, so a recycled view does not keep handlers bound to an earlier row.
                if (!getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.CREATE.getValue()) && !getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())) {
                    holder.playlistTag.setVisibility(View.GONE);

                    if (!getItem(position).getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())) {
                        holder.moreAltContainer.setVisibility(View.VISIBLE);
                    }

                    // Both the long click and the more button go to onItemLongClick. The position
                    // they report is the one captured when this row was bound.
                    holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick (View v) {
                            if (listener != null) {
                                listener.onItemLongClick(PlayListsSimpleAdapter.this, position, getItem(position));
                            }

                            return true;
                        }
                    });
                    holder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View v) {
                            if (listener != null) {
                                listener.onItemLongClick(PlayListsSimpleAdapter.this, position, getItem(position));
                            }
                        }
                    });
                } else {
                    holder.songMainLayout.setOnLongClickListener(null);
                    holder.moreButton.setOnClickListener(null);
                }

            } else {
                // Any type outside the four known ones shows its raw type string as a tag, with no
                // more button and no long-click action.
                holder.playlistTag.setText(getItem(position).getPlaylistType());
                holder.playlistTag.setVisibility(View.VISIBLE);
                holder.moreAltContainer.setVisibility(View.INVISIBLE);

                holder.songMainLayout.setOnLongClickListener(null);
                holder.moreButton.setOnClickListener(null);

                // A primaryColor of 0 leaves the tag's current text colour in place.
                if (Constants.primaryColor != 0)
                    holder.playlistTag.setTextColor(Constants.primaryColor);
            }

            // listen for clicks
            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                // Every row, CREATE and PLAY_NEXT included, forwards a plain click with its
                // bind-time position.
                @Override
                public void onClick (View v) {
                    if (listener != null) {
                        listener.onItemClick(PlayListsSimpleAdapter.this, position, getItem(position));
                    }
                }
            });

        } catch (Exception e) {
            // An exception during binding is only printed, so the row keeps whatever was set
            // before it was thrown.
            e.printStackTrace();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout parameters from the XML apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_detailed, parent, false);
        return new ViewHolder(v);
    }
}
