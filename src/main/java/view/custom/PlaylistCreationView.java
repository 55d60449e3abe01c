/*
 * Lets the user edit one playlist in one of two modes. In selection mode it lists every library
 * song with a search box, and each tap toggles a song in or out of the stored playlist at once. In
 * rearrange mode it lists only the playlist's songs in a drag-to-reorder list. initPlayListView
 * sets the mode and header, and the public finishLoadExistingSongs(List) takes the playlist's ids,
 * resets the session lists and rebuilds the adapter. selectedSongs, unSelectedSongs and addedSongs
 * track the session so that Cancel can undo it. Ok and Cancel both end in performFinish, and
 * hiding with GONE clears all session state.
 */
package view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import managers.UI.PlayerUiHelper;
import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;
import managers.data.PlayListsManager;

import objects.Constants;
import objects.PlayList;
import objects.Song;

import view.adapters.list.PlaylistCreationListAdapter;
import view.adapters.list.RearrangeableAdapter;
import view.containers.ExtraViewContainer;
import view.containers.RecyclerContainer;
import view.dragDropHelper.OnStartDragListener;
import view.dragDropHelper.SimpleItemTouchHelperCallback;

public class PlaylistCreationView extends RelativeLayout implements OnItemClickListener, OnStartDragListener {

    private static String TAG = PlaylistCreationView.class.getName();
    private ExtraViewContainer extraViewContainer;

    /**
     * Song ids currently in the playlist during this session. This list, unSelectedSongs,
     * addedSongs and localSongsList are set to null whenever the view is hidden with GONE.
     */
    private LinkedList<String> selectedSongs;
    /**
     * Ids that were in the playlist when the session began and were removed during it; Cancel
     * inserts them back into the stored playlist.
     */
    private LinkedList<String> unSelectedSongs;
    /**
     * Ids added to the playlist during this session, kept so that Cancel can remove them again.
     */
    private LinkedList<String> addedSongs;
    /**
     * Ids the list shows. In selection mode these are all library ids; in rearrange mode they are
     * the playlist's own ids. The search query can narrow them further.
     */
    private LinkedList<String> localSongsList;

    private TextView playListOk, playListAll, playListHeaderCount;
    public TextView playListCancel;
    private TextView playListHeaderTitle, playListHeaderSubTitle;
    /**
     * Either a PlaylistCreationListAdapter or a RearrangeableAdapter, chosen by isRearrange in
     * configureAdapter; a new one replaces it each time the list is rebuilt.
     */
    public RecyclerView.Adapter playListAdapter;
    public SearchView searchView;
    private RecyclerContainer playListRecycler;
    private LinearLayout playListHeader;
    /**
     * Set in initPlayListView; it chooses the adapter, which header controls are visible, and what
     * Ok and Cancel do.
     */
    private boolean isRearrange;
    /**
     * Playlist being edited; in selection mode its name is the key for every insert and remove.
     */
    private PlayList playlist;

    /**
     * Created only in rearrange mode; onStartDrag hands drags to it.
     */
    private ItemTouchHelper itemTouchHelper;

    public PlaylistCreationView(Context context) {
        super(context);
        init();
    }

    public PlaylistCreationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaylistCreationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The only constructor that sets extraViewContainer, which performFinish uses to hide this
     * view.
     */
    public PlaylistCreationView(Context context, final ExtraViewContainer extraViewContainer) {
        super(context);
        this.extraViewContainer = extraViewContainer;
        init();
    }

    /**
     * Builds a new adapter over the current localSongsList each time it runs, so each search
     * change recreates it. In rearrange mode it also attaches a fresh ItemTouchHelper wired
     * through SimpleItemTouchHelperCallback, and shows the list size as the count. In selection
     * mode the count comes from selectedSongs instead.
     */
    private void configureAdapter() {

        if (!isRearrange) {
            playListAdapter = new PlaylistCreationListAdapter(getContext(),
                    this, R.layout.item_song, localSongsList);
            playListRecycler.<PlaylistCreationListAdapter>showRecycler((PlaylistCreationListAdapter) playListAdapter);
        } else {
            playListAdapter = new RearrangeableAdapter(getContext(), this, R.layout.item_song, localSongsList);
            playListRecycler.<RearrangeableAdapter>showRecycler((RearrangeableAdapter) playListAdapter);
            ItemTouchHelper.Callback callback =
                    new SimpleItemTouchHelperCallback((RearrangeableAdapter) playListAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(playListRecycler.recycler);
            setPlaylistCount(localSongsList.size());
        }
    }

    /**
     * Rebuilds localSongsList from all library songs and keeps those whose title, artist or album
     * contains the query, ignoring case; for example, the query "lo" keeps a song titled "Hello".
     * Songs in selectedSongs get their selected flag set again, then the adapter is rebuilt.
     */
    private void finishLoadExistingSongs(final String query) {
        try {
            localSongsList = new LinkedList<>();
            if (Constants.songsList != null && !Constants.songsList.isEmpty()) {
                localSongsList.addAll(ArrayHelper.getIdsFromSongs(Constants.songsList));
                // An empty query keeps every id and only restores selection flags.
                if (query.length() > 0) {
                    try {
                        // Walks back to front so that remove(z) does not shift the indexes still
                        // to be visited.
                        for (int z = localSongsList.size() - 1; z >= 0; z--) {
                            Song songById = ArrayHelper.getSongFromId(localSongsList.get(z));
                            if (songById.getTitle().toLowerCase().contains(query.toLowerCase()) || songById.getArtist().toLowerCase().contains(query.toLowerCase()) || songById.getAlbum().toLowerCase().contains(query.toLowerCase())) {
                                if (selectedSongs.contains(songById.getId())) {
                                    songById.setSelected(true);
                                }
                            } else {
                                localSongsList.remove(z);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        for (int z = localSongsList.size() - 1; z >= 0; z--) {
                            if (selectedSongs != null) {
                                if (selectedSongs.contains(localSongsList.get(z))) {
                                    Song songById = ArrayHelper.getSongFromId(localSongsList.get(z));
                                    songById.setSelected(true);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            setPlaylistSongs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For the NONE and LOVE pitch settings, each "432" in the resource string is replaced by
     * "528"; any other setting returns the string unchanged.
     */
    private String getStringByVersion(int id) {
        String string = getContext().getString(id);
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            string = string.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            string = string.replaceAll("432", "528");
        }

        return string;
    }


    /**
     * Uses the search box's window token, so searchView must already be bound; any exception is
     * only printed.
     */
    private void hideKeyBoard() {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    searchView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colors the search text and hint from the stored theme value: 0 gives light text, anything
     * else dark. The list then reloads on every text change and submit. Both callbacks return
     * false so the SearchView keeps its default handling.
     */
    private void implementSearch() {
        try {
            SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(com.airbnb.lottie.R.id.search_src_text);
            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                searchAutoComplete.setHintTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
                searchAutoComplete.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_light));
            } else {
                searchAutoComplete.setHintTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
                searchAutoComplete.setTextColor(ContextCompat.getColor(getContext(), android.R.color.background_dark));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextChange(final String newText) {
                finishLoadExistingSongs(newText);
                return false;
            }

            @Override public boolean onQueryTextSubmit(final String query) {
                finishLoadExistingSongs(query);

                return false;
            }
        };
        searchView.setOnQueryTextListener(listener);
        // Loads the unfiltered list right away; selectedSongs may still be null here, which the
        // empty-query branch checks before use.
        finishLoadExistingSongs("");
        hideKeyBoard();
    }

    /**
     * Runs from every constructor: it inflates the layout, binds the header, search box and three
     * buttons, and installs the click handlers.
     */
    private void init() {
        inflate(getContext(), R.layout.view_playlist_creation, this);

        playListRecycler = findViewById(R.id.play_list_list_view);

        playListHeader = findViewById(R.id.play_list_header);
        playListHeaderCount = findViewById(R.id.play_list_header_count);
        playListHeaderTitle = findViewById(R.id.play_list_header_title);
        playListHeaderSubTitle = findViewById(R.id.play_list_sub_title);

        searchView = findViewById(R.id.search_songs);

        playListCancel = findViewById(R.id.play_list_cancel);
        playListOk = findViewById(R.id.play_list_ok);
        playListAll = findViewById(R.id.play_list_all);

        playListHeader.setBackgroundColor(Constants.primaryColor);

        // In selection mode each tap has already written its change, so Ok only opens the playlist
        // and shows a toast. In rearrange mode it stores "name" as the inner sort setting and
        // passes localSongsList to removeSongsFromPlaylist for the currently selected playlist.
        playListOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    if (!isRearrange) {
                        PlayListsManager.enterPlaylist(getContext(), playlist.getId(), false, true);
                        PlayerUiHelper.showSpecialToast(getContext(), getStringByVersion(R.string.playlist_playing) + " " + playListHeaderTitle.getText().toString() + " Was Saved");
                    } else {
                        Constants.localDataBase.putString("sort_inner_playlist_by", "name");
                        PlayListsManager.removeSongsFromPlaylist(getContext(), Constants.currentlySelectedPlayList.getName(), localSongsList, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try so the view closes even when saving threw.
                performFinish();
            }
        });

        playListCancel.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
                // Put back the songs that were unselected during this session and take out the
                // ones that were added
                if (!isRearrange) {
                    try {
                        if (!unSelectedSongs.isEmpty()) {
                            PlayListsManager.insertSongsToPlayList(getContext(), playlist.getName(), unSelectedSongs, false, false);
                        }
                        if (!addedSongs.isEmpty()) {
                            PlayListsManager.removeSongsFromPlaylist(getContext(), playlist.getName(), addedSongs, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                performFinish();
            }
        });

        playListAll.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View view) {
            }
        });
    }

    /**
     * Clears the header first. In selection mode it refreshes the Main activity's playlists page;
     * in rearrange mode it reopens the currently selected playlist. It then asks
     * extraViewContainer to hide this view and finally sets GONE, which drops all session state
     * through setVisibility.
     */
    private void performFinish() {
        playlist = null;
        playListHeaderTitle.setText("");
        playListHeaderCount.setText("0");

        try {
            // getContext() must be a Main. If the cast or any call here throws, hideView is
            // skipped, but the view still goes GONE below.
            if (!isRearrange) {
                ((Main) getContext()).playListPage.initPlayLists();
            } else {
                if (Constants.currentlySelectedPlayList != null) {
                    PlayListsManager.enterPlaylist(getContext(), Constants.currentlySelectedPlayList.getId(), false, true);
                }
            }
            extraViewContainer.hideView(playListOk, PlaylistCreationView.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setVisibility(GONE);
    }

    /**
     * Only acts when the id is selected. It moves the id into unSelectedSongs, unless it was added
     * in this session, and removes the song from the stored playlist. The index x is not used.
     */
    private void removeSong(int x, final String id) {
        try {
            Song songById = ArrayHelper.getSongFromId(id);
            try {
                if (selectedSongs.contains(id)) {
                    Log.d(TAG, "Remove Song");
                    songById.setSelected(false);
                    selectedSongs.remove(id);
                    // An id added this session is simply forgotten, while one present at the start
                    // is remembered for Cancel. For example, adding then removing X leaves X in
                    // neither list.
                    if (!addedSongs.remove(id)) {
                        unSelectedSongs.add(id);
                    }
                    PlayListsManager.removeSongFromPlaylist(getContext(), playlist.getName(), songById.getId());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the songs already in the playlist. Each given id found in localSongsList gets its
     * selected flag set and is appended to selectedSongs; ids not in the library list are skipped.
     * Duplicates in the input are appended twice, so the input [a, a, b] shows a count of 3.
     */
    private void selectSongs(final LinkedList<String> songsAlreadyInPlaylist) {
        if (songsAlreadyInPlaylist != null) {
            try {
                for (int i = 0; i < songsAlreadyInPlaylist.size(); i++) {
                    Song song = ArrayHelper.getSongFromId(songsAlreadyInPlaylist.get(i));
                    int indexOfSong = localSongsList.indexOf(song.getId());
                    if (indexOfSong >= 0) {
                        Song songById = ArrayHelper.getSongFromId(localSongsList.get(indexOfSong));
                        songById.setSelected(true);
                        selectedSongs.add(localSongsList.get(indexOfSong));
                    }
                }

                playListAdapter.notifyDataSetChanged();
                setPlaylistCount(selectedSongs.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setPlaylistCount(final int size) {
        playListHeaderCount.setText(size + "");
    }

    /**
     * Wraps configureAdapter so that a failure while building the adapter is printed instead of
     * thrown.
     */
    private void setPlaylistSongs() {
        try {
            configureAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles one id. An unselected id is marked, added to selectedSongs and inserted into the
     * stored playlist at once; a selected id goes to removeSong. An id removed earlier this
     * session is taken back off unSelectedSongs rather than recorded as added, so Cancel neither
     * re-inserts nor deletes it. The header count then shows selectedSongs.size().
     */
    public void addSong(int x, final String id) {
        try {
            Song songById = ArrayHelper.getSongFromId(id);
            if (!selectedSongs.contains(id)) {
                Log.d(TAG, "Add Song");
                songById.setSelected(true);
                selectedSongs.add(id);
                if (!unSelectedSongs.remove(id)) {
                    addedSongs.add(id);
                }
                PlayListsManager.insertSongToPlayList(getContext(), playlist.getName(), songById.getId());
            } else {
                removeSong(x, id);
            }

            setPlaylistCount(selectedSongs.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh session by emptying all three tracking lists. In selection mode the list
     * shows every library id, deduplicated in first-seen order by the LinkedHashSet, and the given
     * ids are marked selected. In rearrange mode the list is the given ids, deduplicated the same
     * way, so [a, b, a] becomes [a, b]. The adapter is then rebuilt.
     */
    public void finishLoadExistingSongs(final List<String> songsFromList) {
        try {
            Log.d(TAG, "finishLoadExistingSongs: " + songsFromList.size());
            selectedSongs = new LinkedList<>();
            unSelectedSongs = new LinkedList<>();
            addedSongs = new LinkedList<>();
            LinkedList<String> finalSongsFromList = new LinkedList<>(songsFromList);
            if (!isRearrange) {
                localSongsList = ArrayHelper.getIdsFromSongs(Constants.songsList);
                LinkedHashSet<String> stringSet = new LinkedHashSet<>(localSongsList);
                localSongsList = new LinkedList<>(stringSet);

                selectSongs(finalSongsFromList);
            } else {
                localSongsList = new LinkedList<>(finalSongsFromList);
                LinkedHashSet<String> stringSet = new LinkedHashSet<>(localSongsList);
                localSongsList = new LinkedList<>(stringSet);
            }
            setPlaylistSongs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the playlist and isRearrange, which the loaders and buttons read later. It sets the
     * header title and the mode's controls, and selection mode also installs search, which loads
     * the unfiltered list at once. For a playlist with a non-empty title and an id, it calls
     * enterPlaylist with the flags true and false.
     */
    public void initPlayListView(PlayList newPlaylist, boolean isRearrange) {
        Log.d(TAG, "initPlayListView: " + (newPlaylist != null ? newPlaylist.getName() : null));
        Log.d(TAG, "initPlayListView isRearrange: " + isRearrange);

        playlist = newPlaylist;
        this.isRearrange = isRearrange;
        String name = newPlaylist.getName();
        // The two reserved playlist names are shown with localized titles instead of their stored
        // names.
        if (newPlaylist.getName().equals("PITCHER_FAVORITES_PLAYLIST")) {
            name = getContext().getString(R.string.favourites);
        }

        if (newPlaylist.getName().equals("PITCHER_RECENTLY_PLAYLIST")) {
            name = getContext().getString(R.string.recent_playlist);
        }

        playListHeaderTitle.setText(name + "");

        if (!isRearrange) {
            playListHeaderSubTitle.setVisibility(GONE);
            playListCancel.setVisibility(VISIBLE);
            playListOk.setText(getContext().getString(android.R.string.ok));
            searchView.setVisibility(VISIBLE);
            implementSearch();
        } else {
            playListHeaderSubTitle.setVisibility(VISIBLE);
            playListCancel.setVisibility(GONE);
            playListOk.setText(getStringByVersion(R.string.done));
            searchView.setVisibility(GONE);
        }

        if (newPlaylist != null) {
            Log.d(TAG, "initPlayListView playlist exists");
            String title = playListHeaderTitle.getText().toString();
            try {
                if (title.length() > 0 && playlist != null && playlist.getId() != null) {
                    Log.d(TAG, "initPlayListView enterPlaylist");
                    PlayListsManager.enterPlaylist(getContext(), playlist.getId(), true, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            selectedSongs = new LinkedList<>();
            unSelectedSongs = new LinkedList<>();
            addedSongs = new LinkedList<>();
            localSongsList = ArrayHelper.getIdsFromSongs(Constants.songsList);
            LinkedHashSet<String> stringSet = new LinkedHashSet<>(localSongsList);
            localSongsList = new LinkedList<>(stringSet);
        }
    }

    /**
     * Recreates the tracking lists if a GONE hide cleared them, then toggles the tapped song and
     * redraws only that row; selectedItem must be a Song.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object selectedItem) {
        if (selectedSongs == null) {
            selectedSongs = new LinkedList<>();
        }

        // addedSongs is recreated together with unSelectedSongs because setVisibility clears both
        // at the same time.
        if (unSelectedSongs == null) {
            unSelectedSongs = new LinkedList<>();
            addedSongs = new LinkedList<>();
        }
        addSong(position, ((Song) selectedItem).getId());
        playListAdapter.notifyItemChanged(position);
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object selectedItem) {
        return true;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Hiding with GONE ends the session. It clears the query without submitting it, drops focus
     * and the keyboard, resets each selected song's flag, and nulls the lists, playlist and
     * adapter. Other visibility values pass straight through.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.GONE) {
            try {
                if (searchView != null) {
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                    hideKeyBoard();
                }
                localSongsList = null;
                playlist = null;
                if (selectedSongs != null) {
                    // The selected flag is stored on the Song objects looked up by id rather than
                    // in this view, so it is reset here.
                    for (int i = 0; i < selectedSongs.size(); i++) {
                        ArrayHelper.getSongFromId(selectedSongs.get(i)).setSelected(false);
                    }
                }
                selectedSongs = null;
                unSelectedSongs = null;
                addedSongs = null;
                playListAdapter = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.setVisibility(visibility);
    }
}
