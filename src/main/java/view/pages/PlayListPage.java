/*
 * Shows the playlists screen: four fixed header rows (create, favorites, recents, play next) above
 * a recycler of the user's playlists, plus an inner container for a selected playlist's songs.
 * initPlayLists builds the adapter, or an add-item row when there are no playlists, restores
 * scroll state and fills every header through initPlaylistsHeader. Selecting any playlist hides
 * the inner container, stores it in currentlySelectedPlayList and asks PlayListsManager to enter
 * it; restartViews later re-enters that playlist or reloads the list through PlayerUiHelper. The
 * rearrange container is emptied and hidden on pause and on restart, and context menus go through
 * AlertHelper with the ExtraViewContainer.
 */
package view.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.data.PlayListsManager;

import objects.PlayList;

import view.adapters.list.PlayListsSimpleAdapter;
import view.containers.MaterialRippleRelativeLayout;

import static objects.Constants.*;

public class PlayListPage extends BasePage {

    private ImageView
            back;

    private PlayListsSimpleAdapter playListsSimpleAdapter;

    private String TAG = PlayListPage.class.getName();

    public PlayListPage(Context context) {
        super(context);
    }

    public PlayListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayListPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks the container up lazily on first use, then removes its child views and hides it;
     * errors, such as no matching view, are printed and ignored.
     */
    private void hidePlaylistRearrange() {
        try {
            if (playlistRearrangeContainer == null) {
                playlistRearrangeContainer = (FrameLayout) findViewById(R.id.playlist_rearrange_container);
            }
            playlistRearrangeContainer.removeAllViews();
            playlistRearrangeContainer.setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows are picked by id, and any id other than the four known ones returns before any view is
     * touched. Each call wires one row's icon, title, count, colours and click handlers, so
     * initPlayLists calls it once per id.
     */
    private void initPlaylistsHeader(final int id) {
        View listContainer = null;
        if (id == PLAYLIST_IDS.CREATE.getValue()) {
            listContainer = findViewById(R.id.add_playlist);
        } else if (id == PLAYLIST_IDS.FAVORITES.getValue()) {
            listContainer = findViewById(R.id.favorites_playlist);
        } else if (id == PLAYLIST_IDS.RECENTS.getValue()) {
            listContainer = findViewById(R.id.recent_playlist);
        } else if (id == PLAYLIST_IDS.PLAY_NEXT.getValue()) {
            listContainer = findViewById(R.id.next_playlist);
        } else {
            return;
        }

        RelativeLayout playlistIconContainer = listContainer.findViewById(R.id.list_icon_container);
        ImageView listIcon = listContainer.findViewById(R.id.list_icon);
        ImageView favIcon = listContainer.findViewById(R.id.fav_icon);
        TextView playlistName = listContainer.findViewById(R.id.playListName);
        TextView playlistCount = listContainer.findViewById(R.id.playListCount);
        TextView playlistTag = listContainer.findViewById(R.id.list_tag);
        MaterialRippleRelativeLayout moreAltContainer = listContainer.findViewById(R.id.more_alt_container);
        final ImageView moreAlt = listContainer.findViewById(R.id.more_alt);
        try {
            // Every header row gets the primary colour on both icons and an uppercase title taken
            // from string resources.
            listIcon.setColorFilter(primaryColor);
            favIcon.setColorFilter(primaryColor);
            if (id == PLAYLIST_IDS.CREATE.getValue()) {
                playlistName.setText(getContext().getString(R.string.create_playlist).toUpperCase());
            }

            if (id == PLAYLIST_IDS.FAVORITES.getValue()) {
                playlistName.setText(getContext().getString(R.string.favourites).toUpperCase());
            }

            if (id == PLAYLIST_IDS.RECENTS.getValue()) {
                playlistName.setText(getContext().getString(R.string.recent_playlist).toUpperCase());
            }

            if (id == PLAYLIST_IDS.PLAY_NEXT.getValue()) {
                playlistName.setText(getContext().getString(R.string.play_next_playlist).toUpperCase());
            }

            // The album-art setting hides the icon area on all four header rows alike.
            if (localDataBase.getBoolean("hide_album_art")) {
                playlistIconContainer.setVisibility(GONE);
            } else {
                playlistIconContainer.setVisibility(View.VISIBLE);
            }

            listContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.darken_screen_very_light));

            playlistName.setTextColor(ContextCompat.getColor(getContext(),  android.R.color.background_light));
            playlistCount.setTextColor(ContextCompat.getColor(getContext(),  android.R.color.background_light));

            if (id == PLAYLIST_IDS.CREATE.getValue()) {
                playlistCount.setVisibility(View.VISIBLE);
                // playLists holds only the user's playlists (favorites and the placeholders are
                // dropped when it is loaded), so its size is the count.
                playlistCount.setText(getStringByVersion(R.string.playlists) + ": " + playLists.size());
                moreAltContainer.setVisibility(View.INVISIBLE);
                playlistTag.setVisibility(GONE);
                listIcon.setImageResource(R.drawable.play_list_add);
            }

            // Favorites shows the song count read through PlayListsManager under the favorites
            // playlist name, and both its long press and the more button open the playlist context
            // menu.
            if (id == PLAYLIST_IDS.FAVORITES.getValue()) {

                listIcon.setImageResource(R.drawable.ic_favorite);

                playlistCount.setVisibility(View.VISIBLE);
                playlistTag.setVisibility(GONE);
                moreAltContainer.setVisibility(View.INVISIBLE);

                playlistCount.setText(getStringByVersion(R.string.songs) + ": " + PlayListsManager.getPlayListCount(getContext(), "PITCHER_FAVORITES_PLAYLIST", null));

                playlistTag.setVisibility(GONE);

                listContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            // The count is read again at press time, so the menu gets the number
                            // as it is then rather than the one shown at setup.
                            PlayList playList = new PlayList("PITCHER_FAVORITES_PLAYLIST", PlayListsManager.getPlayListCount(getContext(), "PITCHER_FAVORITES_PLAYLIST", null), String.valueOf(PLAYLIST_IDS.FAVORITES.getValue()), null);
                            AlertHelper.showPlayListContextMenu(getContext(), getExtraViewContainer(), playList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                moreAlt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            PlayList playList = new PlayList("PITCHER_FAVORITES_PLAYLIST", PlayListsManager.getPlayListCount(getContext(), "PITCHER_FAVORITES_PLAYLIST", null), String.valueOf(PLAYLIST_IDS.FAVORITES.getValue()), null);
                            AlertHelper.showPlayListContextMenu(getContext(), getExtraViewContainer(), playList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Recents shows a fixed count of 15 instead of reading a list.
            if (id == PLAYLIST_IDS.RECENTS.getValue()) {

                listIcon.setImageResource(R.drawable.recents);

                playlistTag.setVisibility(GONE);
                moreAltContainer.setVisibility(View.INVISIBLE);

                playlistCount.setVisibility(View.VISIBLE);

                playlistCount.setText(getStringByVersion(R.string.songs) + ": 15");
            }

            if (id == PLAYLIST_IDS.PLAY_NEXT.getValue()) {

                listIcon.setImageResource(R.drawable.play_list_next);

                playlistTag.setVisibility(GONE);
                moreAltContainer.setVisibility(View.INVISIBLE);

                // The play-next count is hidden when queueList is null or empty; a queue of 3
                // shows the songs label followed by ": 3".
                if (queueList != null && queueList.size() > 0) {
                    playlistCount.setVisibility(View.VISIBLE);
                    playlistCount.setText(getStringByVersion(R.string.songs) + ": " + queueList.size());
                } else {
                    playlistCount.setVisibility(GONE);
                }
            }

            // The listener captures id, so one listener class serves every row: create opens the
            // empty-playlist dialog, and the other three build a PlayList for their fixed list and
            // enter it.
            listContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (id == PLAYLIST_IDS.CREATE.getValue()) {
                        AlertHelper.createEmptyPlayList(getContext(), getExtraViewContainer(), false);
                    }

                    if (id == PLAYLIST_IDS.FAVORITES.getValue()) {
                        // Each selection first hides the inner container, then replaces
                        // currentlySelectedPlayList, which restartViews re-enters later.
                        hideSelectedPlaylistSongs();
                        currentlySelectedPlayList = new PlayList("PITCHER_FAVORITES_PLAYLIST", PlayListsManager.getPlayListCount(getContext(), "PITCHER_FAVORITES_PLAYLIST", null), String.valueOf(PLAYLIST_IDS.FAVORITES.getValue()), null);
                        currentlySelectedPlayList.setType(PlayList.TYPE_PLAYLIST.FAVORITES.getValue());
                        PlayListsManager.enterPlaylist(getContext(), currentlySelectedPlayList.getId(), false, true);
                    }

                    if (id == PLAYLIST_IDS.RECENTS.getValue()) {
                        hideSelectedPlaylistSongs();
                        // Recents and play next are built with a count of 0; enterPlaylist
                        // receives only the id, so the id picks which list opens.
                        currentlySelectedPlayList = new PlayList("PITCHER_RECENTLY_PLAYLIST", 0, String.valueOf(PLAYLIST_IDS.RECENTS.getValue()), null);
                        currentlySelectedPlayList.setType(PlayList.TYPE_PLAYLIST.RECENTS.getValue());
                        PlayListsManager.enterPlaylist(getContext(), currentlySelectedPlayList.getId(), false, true);
                    }

                    if (id == PLAYLIST_IDS.PLAY_NEXT.getValue()) {
                        hideSelectedPlaylistSongs();
                        currentlySelectedPlayList = new PlayList(getStringByVersion(R.string.play_next_playlist).toUpperCase(), 0, String.valueOf(PLAYLIST_IDS.PLAY_NEXT.getValue()), null);
                        currentlySelectedPlayList.setType(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue());
                        PlayListsManager.enterPlaylist(getContext(), currentlySelectedPlayList.getId(), false, true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void continueLoad(int type, Object value) {
        // After the base handling, an UPDATE_ACTION callback opens the empty-playlist dialog
        // again.
        super.continueLoad(type, value);
        if (type == TYPE_CALLBACK.UPDATE_ACTION.getValue()) {
            AlertHelper.createEmptyPlayList(getContext(), getExtraViewContainer(), false);
        }
    }

    public void hideSelectedPlaylistSongs() {
        try {
            getInnerContainerView().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initPlayLists() {
        try {
            PlayListsManager.getAllPlayLists(getContext());
            // The adapter is created even for an empty or null list; the check below only decides
            // whether the recycler or the add row is shown.
            playListsSimpleAdapter = new PlayListsSimpleAdapter(getContext(), this, playLists);
            if (playLists == null || playLists.isEmpty()) {
                // No playlists yet: show the create-playlist row
                recyclerContainer.showAddItems(this, getStringByVersion(R.string.create_playlist));
            } else {
                // Set the adapter
                recyclerContainer.showRecycler(playListsSimpleAdapter);
            }
            // Saved scroll state is restored in both branches.
            recyclerContainer.restoreState(bundleRecyclerViewState);

            playlistContainer.setVisibility(View.VISIBLE);
            initPlaylistsHeader(PLAYLIST_IDS.CREATE.getValue());
            initPlaylistsHeader(PLAYLIST_IDS.FAVORITES.getValue());
            initPlaylistsHeader(PLAYLIST_IDS.RECENTS.getValue());
            initPlaylistsHeader(PLAYLIST_IDS.PLAY_NEXT.getValue());

            // Set notify icon
            if (notifyIcon != null && !localDataBase.getBoolean("alt_playlists")) {
                Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.ic_nav3));
                DrawableCompat.setTint(drawable, primaryColor);
                notifyIcon.setBackground(drawable);
                notifyIcon.setVisibility(View.VISIBLE);
                notifyIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertHelper.altPlaylistsQuestion(getContext());
                    }
                });
            } else if (notifyIcon != null) {
                notifyIcon.setVisibility(GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initSelectedPlaylistSongs(LinkedList<String> songsAlreadyInPlaylist) {
        try {
            getInnerContainerView().initSelectedPlaylistSongs(songsAlreadyInPlaylist);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object itemObject) {
        try {
            if (adapter instanceof PlayListsSimpleAdapter) {
                hideSelectedPlaylistSongs();
                // Takes the playlist from playLists by position rather than from itemObject, so
                // the adapter's positions must match playLists.
                currentlySelectedPlayList = playLists.get(position);
                PlayListsManager.enterPlaylist(getContext(), currentlySelectedPlayList.getId(), false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, final int position, Object itemObject) {
        // Only playlist rows show a menu, but every long press returns true and is consumed.
        if (adapter instanceof PlayListsSimpleAdapter) {
            Log.d(TAG,  "onItemLongClick - " + position);
            try {
                PlayList playList = (PlayList) itemObject;
                AlertHelper.showPlayListContextMenu(getContext(), getExtraViewContainer(), playList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void onPause() {
        try {
            // The rearrange view is cleared before the base pause runs; a failure in either is
            // printed and ignored.
            hidePlaylistRearrange();
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restartViews() {
        Log.d(TAG,  "restartViews");
        hidePlaylistRearrange();
        // Re-entering passes false as the last flag where taps pass true; with no selection the
        // playlists are reloaded through PlayerUiHelper.
        if (currentlySelectedPlayList != null && getContext() != null) {
            PlayListsManager.enterPlaylist(getContext(), currentlySelectedPlayList.getId(), false, false);
        } else {
            PlayerUiHelper.setPlayLists(getContext(), false);
        }
    }

    public void setViewAlbumCoverFromBitmap(byte[] albumBytes) {
        // No try here, so a missing inner container throws to the caller, unlike the other
        // delegating methods.
        getInnerContainerView().setViewAlbumCoverFromBitmap(albumBytes);
    }

    public void showLastPlaylistFallbackDialog() {
        try {
            // Picks the last playlist; with an empty list the index is -1 and the thrown exception
            // is caught, so no menu opens.
            PlayList playList = playLists.get(playLists.size() - 1);
            AlertHelper.showPlayListContextMenu(getContext(), getExtraViewContainer(), playList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPlaylistRearrange() {
        try {
            // Opens the playlist creation view for currentlySelectedPlayList with true as the last
            // argument; a null ExtraViewContainer ends in a caught exception.
            getExtraViewContainer().initPlaylistCreationView(null, currentlySelectedPlayList, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
