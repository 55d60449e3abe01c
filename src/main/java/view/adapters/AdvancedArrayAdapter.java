/*
 * Binds a list of Song objects to song rows in a RecyclerView and supplies first-letter section
 * labels to a fast scroller. Each bind reads display flags from Constants.localDataBase
 * (hide_bypass, main_theme_color, hide_album_art, visualiser_select). It then fills in text and
 * cover art, colours selected rows, and sets the visualiser bars against the song
 * MusicService.player is playing. Taps and the more buttons go to the OnItemClickListener with the
 * bound position. The override label toggles a song's pitch override, pushes it to the player or
 * big player fragment when it is the current song, and persists it through SongsQueryManager.
 */
package view.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;
import com.l4digital.fastscroll.FastScroller;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;
import managers.data.SongsQueryManager;
import managers.other.IntentManager;

import objects.Constants;
import objects.Song;

import view.containers.MaterialRippleRelativeLayout;
import view.custom.VisualiserBarsView;

public class AdvancedArrayAdapter extends RecyclerView.Adapter<AdvancedArrayAdapter.ViewHolder> implements FastScroller.SectionIndexer {
    private final String TAG = AdvancedArrayAdapter.class.getName();

    public OnItemClickListener listener;
    private Context context;
    /**
     * Held by reference to the caller's list, so changes made to that list change what getItem and
     * getItemCount return.
     */
    public LinkedList<Song> songs;

    public AdvancedArrayAdapter(final Context context, final OnItemClickListener listener, int resource, final LinkedList<Song> objects) {
        this.context = context;
        this.songs = objects;
        this.listener = listener;
    }

    public AdvancedArrayAdapter(final Context context, final OnItemClickListener listener, final int resource, final LinkedList<Song> objects, final boolean isArtistAlbum) {
        this.context = context;
        this.songs = objects;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Every row uses item_song; attachToRoot is false because RecyclerView attaches the view
        // itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // hide_bypass chooses which of the two more-button containers shows, and the other is
            // set GONE so a recycled row never displays both.
            if (Constants.localDataBase.getBoolean("hide_bypass")) {
                holder.moreContainer.setVisibility(View.GONE);
                holder.moreAltContainer.setVisibility(View.VISIBLE);
            } else {
                holder.moreContainer.setVisibility(View.VISIBLE);
                holder.moreAltContainer.setVisibility(View.GONE);
            }

            // setSongSelected runs after setSongData so that a selected row's queue text is
            // cleared after setSongData has written it. A null item (a position past the end)
            // throws in these calls, and the catch below leaves the row partly bound.
            setSongData(holder, getItem(position));
            setSongSelected(holder, getItem(position));
            setSongOverrideUI(holder, getItem(position).isOverride432());

            //more buttons follow the theme color
            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                // Theme value 0 uses the plain drawables and any other value the _black ones;
                // setSongSelected applies the same rule again for unselected rows.
                holder.moreButton.setImageResource(R.drawable.ic_arrow_down);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button);
            } else {
                holder.moreButton.setImageResource(R.drawable.ic_arrow_down_black);
                holder.moreButtonAlt.setImageResource(R.drawable.more_button_black);
            }

            // Each listener captures the position from this bind, so a click refers to that index
            // in songs as it stood when the row was last bound.
            holder.overrideSong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performOverrideOnSong(holder, position, getItem(position));
                }
            });

            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(AdvancedArrayAdapter.this, position, getItem(position));
                }
            });

            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null)
                        listener.onItemLongClick(AdvancedArrayAdapter.this, position, getItem(position));
                    return true;
                }
            });

            // Both more buttons report a long click rather than a click, giving the same callback
            // as a long press on the row.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemLongClick(AdvancedArrayAdapter.this, position, getItem(position));
                }
            });

            holder.moreButtonAlt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemLongClick(AdvancedArrayAdapter.this, position, getItem(position));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Null and empty lists both count as zero rows.
        int itemCount = 0;
        if (songs != null && !songs.isEmpty())
            itemCount = songs.size();
        return itemCount;
    }

    public Song getItem(int position) {
        Song song = null;
        // Returns null when the list is null or empty, or when position is at or past its end; for
        // a 3-song list, position 3 gives null. A negative position reaches get and throws.
        if (songs != null && !songs.isEmpty() && songs.size() > position)
            song = songs.get(position);
        return song;
    }

    //region generic
    public Context getContext() {
        return this.context;
    }

    //endregion

    //region advance methods
    private void setSongData(ViewHolder holder, Song song) {
        setOneTimeViewAlbumCover(holder, song);
        holder.songText.setText(song.getTitle());
        holder.songArtist.setText(song.getArtist());
        // A queue id of 1 or more shows as a badge, so 2 shows "2". Zero or a negative id hides
        // the badge and clears its text, so a recycled row keeps no old number.
        if (song.getQueueId() > 0) {
            holder.songQueue.setVisibility(View.VISIBLE);
            holder.songQueue.setText(song.getQueueId() + "");
        } else {
            holder.songQueue.setVisibility(View.GONE);
            holder.songQueue.setText("");
        }
    }

    private void setSongSelected(ViewHolder holder, Song song) {
        // Selected rows get the primary colour background and light text. The bars animate when
        // the player is playing and this row's id equals the song selected to play, and they are
        // stopped when the player is null or not playing.
        if (song.isSelected()) {
            holder.songQueue.setText("");
            holder.songMainLayout.setBackgroundColor(Constants.primaryColor);
            holder.songText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            holder.songArtist.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            if (MusicService.player != null && MusicService.player.isPlaying()) {
                if (song.getId().equals(Constants.selectedSongToPlay.getId())) {
                    showVisualizer(holder);
                }
            } else {
                hideVisualizer(holder);
            }
        } else {
            // Unselected rows follow the theme: value 0 gives light text and icons, any other
            // value dark ones. The transparent background undoes a selected colour left on a
            // recycled row.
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
            holder.songMainLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            hideVisualizer(holder);
        }
    }

    /**
     * Branches on the song's current override flag and sets the label to the opposite state, which
     * is the same label setSongOverrideUI draws for the toggled value. When the song is the one
     * selected to play, the new state goes to MusicService.player if it exists, and otherwise to
     * the big player fragment of the Main activity. In either branch the song is then passed to
     * SongsQueryManager.updateSongOverride.
     */
    private void performOverrideOnSong(final ViewHolder holder, final int position, final Song song) {
        if (!song.isOverride432()) {
            holder.overrideSong.setText(getStringByVersion(R.string.bypass_440));
            holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
            // An exception here is caught, so the persisting call at the end still runs. Examples
            // are no song selected to play, or a context that isn't Main.
            try {
                if (song.getId().equalsIgnoreCase(Constants.selectedSongToPlay.getId())) {
                    if (MusicService.player != null) {
                        MusicService.player.setOverridePitch(true, true);
                    } else {
                        ((Main) getContext()).bigPlayerFragment.handleSelectedSongBypassUi(true, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.overrideSong.setText(getStringByVersion(R.string.bypass_432));
            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            } else {
                holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            }
            try {
                if (song.getId().equalsIgnoreCase(Constants.selectedSongToPlay.getId())) {
                    if (MusicService.player != null) {
                        MusicService.player.setOverridePitch(false, true);
                    } else {
                        ((Main) getContext()).bigPlayerFragment.handleSelectedSongBypassUi(true, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SongsQueryManager.updateSongOverride(getContext(), song);
    }

    private void setSongOverrideUI(final ViewHolder holder, boolean isOverride432) {
        // A true flag shows the bypass_440 label in grey. False shows bypass_432 in the theme's
        // text colour: light for theme 0, dark otherwise.
        if (isOverride432) {
            holder.overrideSong.setText(getStringByVersion(R.string.bypass_440));
            holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));
        } else {
            holder.overrideSong.setText(getStringByVersion(R.string.bypass_432));
            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            } else {
                holder.overrideSong.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            }
        }
    }

    public void updateSongsListData(boolean isOverride432) {
        // Hands the work to the async manager as type SONG_LIST_PITCH, passing the flag wrapped in
        // a one-element boolean array.
        IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.SONG_LIST_PITCH.getValue(), null, new boolean[]{isOverride432});
    }

    public void setOneTimeViewAlbumCover(ViewHolder holder, Song song) {
        // With hide_album_art set, the cover container is hidden and the bars stopped. Otherwise
        // the container is made visible, and the bars started for the playing song, only while the
        // player is playing. When it is not playing, the container keeps whatever visibility the
        // recycled row had.
        if (Constants.localDataBase.getBoolean("hide_album_art")) {
            hideVisualizer(holder);
            holder.songAlbumArtContainer.setVisibility(View.GONE);
        } else {
            if (MusicService.player != null && MusicService.player.isPlaying()) {
                if (song.getId().equals(Constants.selectedSongToPlay.getId())) {
                    showVisualizer(holder);
                }
                holder.songAlbumArtContainer.setVisibility(View.VISIBLE);
            }
        }
        try {
            if (!Constants.localDataBase.getBoolean("hide_album_art")) {
                // The song's signature is part of Glide's cache key, so a changed signature makes
                // Glide reload the cover instead of reusing a cached one. player_icon_small shows
                // while loading, and player_icon_small_color shows if loading fails.
                Glide.with(getContext()).load(song.getAlbumArtUri()).signature(song.getSignature())
                        .placeholder(R.drawable.player_icon_small)
                        .error(R.drawable.player_icon_small_color)
                        .dontAnimate()
                        .into(holder.songAlbumArt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showVisualizer(final ViewHolder holder) {
        try {
            // Only visualiser_select 0 animates the bars; any other value stops them.
            if (Constants.localDataBase.getInt("visualiser_select") == 0) {
                holder.visualiserBarsView.animateBars();
            } else {
                hideVisualizer(holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideVisualizer(final ViewHolder holder) {
        try {
            holder.visualiserBarsView.stopBars();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region fast scroller
    @Override
    public String getSectionText(int position) {
        String section;
        try {
            // The fast scroller bubble shows the title's first character, so "Yesterday" gives
            // "Y". An empty title, a null title or a null item throws and yields an empty label.
            section = getItem(position).getTitle().substring(0, 1);
        } catch (Exception e) {
            section = "";
            e.printStackTrace();
        }
        return section;
    }
    //endregion

    //region private class ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        MaterialRippleRelativeLayout songMainLayout;
        LinearLayout moreContainer;
        MaterialRippleRelativeLayout moreAltContainer;
        RelativeLayout songAlbumArtContainer;
        TextView songText, track_number, songArtist, overrideSong, songQueue;
        ImageView songAlbumArt, moreButton, moreButtonAlt;
        VisualiserBarsView visualiserBarsView;

        public ViewHolder(View convertView) {
            // Views are looked up once per holder and reused on each bind; track_number is hidden
            // for every row in this list.
            super(convertView);
            songText = (TextView) convertView.findViewById(R.id.songTitle);
            songArtist = (TextView) convertView.findViewById(R.id.songArtist);
            songAlbumArtContainer = (RelativeLayout) convertView.findViewById(R.id.song_icon_container);
            songAlbumArt = (ImageView) convertView.findViewById(R.id.songIcon);
            songAlbumArt.setBackgroundColor(Constants.primaryColor);
            visualiserBarsView = (VisualiserBarsView) convertView.findViewById(R.id.play_visualiser);
            songQueue = (TextView) convertView.findViewById(R.id.songQueue);
            track_number = (TextView) convertView.findViewById(R.id.track_number);
            track_number.setVisibility(View.GONE);
            overrideSong = (TextView) convertView.findViewById(R.id.bypassSong);
            moreButton = (ImageView) convertView.findViewById(R.id.more);
            songMainLayout = (MaterialRippleRelativeLayout) convertView.findViewById(R.id.song_rl);
            moreContainer = (LinearLayout) convertView.findViewById(R.id.more_container);
            moreAltContainer = (MaterialRippleRelativeLayout) convertView.findViewById(R.id.more_alt_container);
            moreButtonAlt = (ImageView) convertView.findViewById(R.id.more_alt);
        }
    }

    //endregion

    //region extra pitch
    private String getStringByVersion(int id) {
        String str = getContext().getString(id);
        // When whichPitch is NONE or LOVE, every "432" in the resource string becomes "528", so a
        // label containing 432 is shown with 528. Any other pitch leaves the string unchanged.
        if (Constants.whichPitch == Constants.WHICH_PITCH.NONE.getValue()) {
            str = str.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.WHICH_PITCH.LOVE.getValue()) {
            str = str.replaceAll("432", "528");
        }
        return str;
    }
    //endregion
}
