/*
 * Provides a card-shaped search panel that filters the locally loaded songs by a query. It shows
 * the matching artists, albums, genres and songs in separate recyclers, and adds a radio station
 * row when a subscription is active. implementSearch wires the SearchView so every text change or
 * submit reruns initSearchList, then runs it once with an empty query to show everything.
 * initSearchList filters on the calling thread or a pool thread, sorts off the main thread, and
 * swaps each list field together with its adapter on the main thread. Radio results come back
 * through continueLoad, which redraws the lists without starting another radio search. Taps are
 * routed by item or adapter type to PlayerUiHelper navigation, after which the close button hides
 * the panel.
 */
package view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.background.ThreadPoolManager;
import managers.callbacks.MusicCallback;
import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;
import managers.stream.StreamingHelper;

import me.mvdw.recyclerviewmergeadapter.adapter.RecyclerViewMergeAdapter;

import objects.Constants;
import objects.Song;
import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;

import view.adapters.grid.AlbumGridAdapter;
import view.adapters.grid.ArtistGridAdapter;
import view.adapters.grid.GenreGridAdapter;
import view.adapters.grid.RadioStationsAdapter;
import view.adapters.list.AdvancedArrayAdapter;
import view.adapters.list.GenericListAdapter;
import view.adapters.list.GenreSongsListAdapter;
import view.containers.ExtraViewContainer;
import view.containers.RecyclerContainer;

/**
 * Implements OnItemClickListener so the adapters it builds report taps back here, and
 * MusicCallback so the radio search can deliver its result through continueLoad.
 */
public class SongSearchView extends CardView implements OnItemClickListener, MusicCallback {

    private static String TAG = SongSearchView.class.getName();
    private ImageView close;
    public SearchView searchView;
    /**
     * artistsList, albumsList and songsList hold song ids and genresList holds genre names, each
     * in the order shown. onItemClick indexes them by adapter position, and they stay null until
     * their row is first built.
     */
    private LinkedList<String> artistsList, albumsList, songsList, genresList;
    private LinearLayout searchRadioContainer;
    public TextView searchTitle;
    public ArtistGridAdapter artistListAdapter;
    public AlbumGridAdapter albumListAdapter;
    public GenreGridAdapter genresListAdapter;
    public GenericListAdapter songsListAdapter;
    private RecyclerContainer artistsRecycler, albumsRecycler, genresRecycler, searchRecycler, searchRadioRecycler;
    /**
     * Last radio search result. continueLoad replaces it, and initSearchList reads it to decide
     * whether the radio row is shown.
     */
    private StreamingPlaylist streamingSearchedPlaylist;
    /**
     * Set only by the constructor that takes it. The close button hands this view to it to be
     * hidden.
     */
    private ExtraViewContainer extraViewContainer;
    /**
     * True only while continueLoad reruns initSearchList, so setRadioList does not start a new
     * search for a result that has just arrived.
     */
    private boolean loadingRadioResult;

    public SongSearchView(Context context) {
        super(context);
        init();
    }

    public SongSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SongSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This is the only constructor that receives the container used by the close button. The other
     * three leave extraViewContainer unset.
     */
    public SongSearchView(Context context, ExtraViewContainer extraViewContainer) {
        super(context);
        this.extraViewContainer = extraViewContainer;
        init();
    }

    /**
     * Hides the keyboard first, then empties the query without submitting it and drops focus. Any
     * failure is only printed, so callers never see an exception.
     */
    public void hideSearchViewObject() {
        try {
            hideKeyBoard();
            searchView.setQuery("", false);
            searchView.clearFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when no songs are loaded, and initSearchList then leaves the album row alone.
     * Otherwise it takes the song ids from ArrayHelper.createAlbumGridList and keeps those whose
     * album name contains the query, ignoring case. For example, "blue" keeps a song from "Kind of
     * Blue". An empty query returns the whole list.
     */
    private LinkedList<String> getAlbumsList(String query) {
        LinkedList<String> returnList = null;
        if (Constants.songsList != null && !Constants.songsList.isEmpty()) {
            returnList = ArrayHelper.createAlbumGridList();
            // An exception part way through, such as a null album or a null query, is printed, and
            // the list is returned with whatever filtering was done before it.
            try {
                if (query.length() > 0) {
                    // Walks backward so that removing index i does not shift the entries still to
                    // be checked.
                    for (int i = returnList.size() - 1; i >= 0; i--) {
                        Song song = ArrayHelper.getSongFromId(returnList.get(i));
                        String album = song.getAlbum().toLowerCase();
                        if (!album.contains(query.toLowerCase())) {
                            returnList.remove(i);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returnList;
    }

    /**
     * Same as getAlbumsList, but matches the artist name of the song behind each id from
     * ArrayHelper.createArtistGridList.
     */
    private LinkedList<String> getArtistsList(String query) {
        LinkedList<String> returnList = null;
        if (Constants.songsList != null && !Constants.songsList.isEmpty()) {
            returnList = ArrayHelper.createArtistGridList();
            try {
                if (query.length() > 0) {
                    for (int i = returnList.size() - 1; i >= 0; i--) {
                        Song song = ArrayHelper.getSongFromId(returnList.get(i));
                        String artist = song.getArtist().toLowerCase();
                        if (!artist.contains(query.toLowerCase())) {
                            returnList.remove(i);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returnList;
    }

    /**
     * Entries here are genre names and are compared directly, with no song lookup. For example,
     * "Rock" survives the query "ock". A null return means no songs are loaded.
     */
    private LinkedList<String> getGenresList(String query) {
        LinkedList<String> returnList = null;
        if (Constants.songsList != null && !Constants.songsList.isEmpty()) {
            returnList = ArrayHelper.createGenreGridList(getContext());
            try {
                if (query.length() > 0) {
                    for (int i = returnList.size() - 1; i >= 0; i--) {
                        String genre = returnList.get(i).toLowerCase();
                        if (!genre.contains(query.toLowerCase())) {
                            returnList.remove(i);
                        }
                    }
                }
                Log.d(TAG, "getGenresList: " + returnList.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returnList;
    }

    // Swaps "432" for "528" in the resource string for the NONE and LOVE pitch modes
    private String getStringByVersion(int resId) {
        String text = getContext().getString(resId);
        // Any other pitch mode returns the resource text unchanged.
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            text = text.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            text = text.replaceAll("432", "528");
        }
        return text;
    }

    /**
     * Hides the soft keyboard using the search field's window token. Errors are printed and
     * ignored.
     */
    private void hideKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            assert imm != null;
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the layout into this card and looks up each child view. Every constructor calls it,
     * so the view fields are set before any other method runs.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_search, this, true);

        searchTitle = findViewById(R.id.search_title);
        // The title takes the primary color current at creation time. A later change to
        // Constants.primaryColor does not reach it from here.
        searchTitle.setBackgroundColor(Constants.primaryColor);

        searchView = findViewById(R.id.search_all);

        searchRadioContainer = findViewById(R.id.radio_stations_container);
        artistsRecycler = findViewById(R.id.search_artists_recycler);
        albumsRecycler = findViewById(R.id.search_albums_recycler);
        genresRecycler = findViewById(R.id.search_genres_recycler);
        searchRadioRecycler = findViewById(R.id.radio_stations);
        searchRecycler = findViewById(R.id.search_recycler);

        close = findViewById(R.id.close);
        // Clears focus and hides the keyboard using the tapped view's token, then asks the
        // container to hide this view. Each go method reuses this path through close.performClick.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                extraViewContainer.hideView(close,SongSearchView.this);
            }
        });
    }

    /**
     * Rebuilds every result row for the query. It is called on each text change, on submit, once
     * with an empty query from implementSearch, and from continueLoad after a radio result.
     */
    private void initSearchList(final String query) {
        // Without a subscription the radio row stays hidden and no radio search starts.
        if (!Constants.subscriptionActivated) {
            searchRadioContainer.setVisibility(GONE);
        } else {
            // Shows the stored radio result, sorted by ArrayHelper, in a horizontal row. The row
            // is hidden when StreamingHelper reports that streaming is not possible for it.
            if (StreamingHelper.isStreamingPossible(getContext(), streamingSearchedPlaylist)) {

                streamingSearchedPlaylist = ArrayHelper.sortStreamingPlayListStations(streamingSearchedPlaylist);

                final RadioStationsAdapter streamingListAdapter = new RadioStationsAdapter(getContext(), this, streamingSearchedPlaylist.getPlaylistItems(), true);
                RecyclerContainer.WrapContentLinearLayoutManager streamingListManager
                        = new RecyclerContainer.WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                searchRadioRecycler.showRecycler(streamingListAdapter, streamingListManager);
                searchRadioContainer.setVisibility(VISIBLE);
            } else {
                searchRadioContainer.setVisibility(GONE);
            }
            // Runs after the row is drawn, so a new search can begin while the previous result is
            // still on screen.
            setRadioList(query);
        }

        // A fresh merge adapter is made for each call, and only the songs adapter is added to it
        // below.
        final RecyclerViewMergeAdapter mergeAdapter = new RecyclerViewMergeAdapter();

        // Filtering runs here on the calling thread and only the sort runs on the pool. A null
        // result leaves the artist row as it was.
        final LinkedList<String> artists = getArtistsList(query);
        if (artists != null) {
            ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
                @Override
                public void run() {
                    // Sorts this call's own list. The field is replaced on the main thread together
                    // with the adapter, so a click indexes the list that is shown.
                    final LinkedList<String> sortedArtists = ArrayHelper.sortList(artists, Constants.artistTag);
                    ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                artistsList = sortedArtists;
                                artistListAdapter = new ArtistGridAdapter(getContext(), SongSearchView.this,
                                        R.layout.item_song_tile, artistsList, true);
                                artistsRecycler.showRecycler(artistListAdapter,
                                        new RecyclerContainer.WrapContentLinearLayoutManager(getContext(),
                                                RecyclerView.HORIZONTAL, false));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        // Same steps as the artists, sorted by Constants.albumTag.
        final LinkedList<String> albums = getAlbumsList(query);
        if (albums != null) {
            ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
                @Override
                public void run() {
                    final LinkedList<String> sortedAlbums = ArrayHelper.sortList(albums, Constants.albumTag);
                    ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                albumsList = sortedAlbums;
                                albumListAdapter = new AlbumGridAdapter(getContext(), SongSearchView.this,
                                        R.layout.item_song_tile, albumsList, true);
                                albumsRecycler.showRecycler(albumListAdapter,
                                        new RecyclerContainer.WrapContentLinearLayoutManager(getContext(),
                                                RecyclerView.HORIZONTAL, false));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        // Unlike artists and albums, genresList is replaced at once on the calling thread and is
        // not sorted. The pool task only posts the adapter update to the main thread.
        genresList = getGenresList(query);
        if (genresList != null) {
            ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
                @Override
                public void run() {
                    ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                genresListAdapter = new GenreGridAdapter(getContext(), SongSearchView.this,
                                        R.layout.item_song_tile, genresList, true);
                                genresRecycler.showRecycler(genresListAdapter,
                                        new RecyclerContainer.WrapContentLinearLayoutManager(getContext(),
                                                RecyclerView.HORIZONTAL, false));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        // Each task fills its own list. The field is replaced on the main thread together with the
        // adapter, so a song click indexes the list that is shown.
        final LinkedList<String> songs = new LinkedList<>();
        // When no songs are loaded, the song list and its recycler are left untouched.
        if (Constants.songsList != null && !Constants.songsList.isEmpty()) {
            ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
                @Override
                public void run() {
                    // Keeps a song if its title, artist or album contains the query, ignoring
                    // case. For example, "night" keeps a song titled "Tonight" whatever its
                    // artist.
                    if (query.length() > 0) {
                        try {
                            songs.addAll(ArrayHelper.getIdsFromSongs(Constants.songsList));
                            for (int i = songs.size() - 1; i >= 0; i--) {
                                Song song = ArrayHelper.getSongFromId(songs.get(i));
                                String title = song.getTitle().toLowerCase();
                                String artist = song.getArtist().toLowerCase();
                                String album = song.getAlbum().toLowerCase();
                                if (!title.contains(query.toLowerCase()) && !artist.contains(query.toLowerCase()) && !album.contains(query.toLowerCase())) {
                                    songs.remove(i);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty query keeps every loaded song.
                        try {
                            songs.addAll(ArrayHelper.getIdsFromSongs(Constants.songsList));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sorted by the order saved under "sort_by" in the local database, still off
                    // the main thread.
                    final LinkedList<String> sortedSongs = ArrayHelper.sortList(songs, Constants.localDataBase.getString("sort_by"));
                    ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                songsList = sortedSongs;
                                songsListAdapter = new GenericListAdapter(getContext(), SongSearchView.this,
                                        R.layout.item_song, songsList, Constants.TYPE_FRAGMENT.ALL_SONGS.getValue());
                                // The songs adapter goes into the merge adapter made for this
                                // call, and the recycler is then pointed at that merge adapter.
                                mergeAdapter.addAdapter(songsListAdapter);
                                searchRecycler.showRecycler(mergeAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Starts a radio search only for queries of three or more characters, so "ab" is skipped and
     * "abc" is searched. It never starts one while continueLoad is redrawing a result.
     * StreamingHelper reports back through continueLoad.
     */
    private void setRadioList(String query) {
        if (query.length() > 2 && !loadingRadioResult) {
            StreamingHelper.searchRadioStations(getContext(), SongSearchView.this, streamingSearchedPlaylist, query);
        }
    }

    @Override
    public void continueLoad(int typeAction, final Object object) {
        // Only RADIO_SEARCH callbacks are handled and other types are ignored. The work is posted
        // to the main thread because it rebuilds views.
        if (typeAction == Constants.TYPE_CALLBACK.RADIO_SEARCH.getValue()) {
            ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The cast expects the radio search to deliver a StreamingPlaylist. A
                        // wrong type throws, and the outer catch prints it.
                        streamingSearchedPlaylist = (StreamingPlaylist) object;
                        // initSearchList is called here with loadingRadioResult set, so setRadioList
                        // does not start another search for this result.
                        loadingRadioResult = true;
                        try {
                            initSearchList(searchView.getQuery().toString());
                        } finally {
                            loadingRadioResult = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Each go method opens the chosen item through PlayerUiHelper with a weak reference to the
     * hosting context cast to Main, then closes the panel by clicking close. If the context is not
     * a Main, the cast fails and is only printed.
     */
    public void goAlbum(Song song, int position) {
        try {
            Log.d(TAG, "Album - " + song.getAlbum());
            PlayerUiHelper.goSelectedSongAlbum(new WeakReference<>((Main) getContext()), song, true);
            close.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void goArtist(Song song, int position) {
        try {
            Log.d(TAG, "Artist - " + song.getArtist());
            PlayerUiHelper.goSelectedSongArtist(new WeakReference<>((Main) getContext()), song, true);
            close.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload for a genre name, as taken from genresList.
     */
    public void goGenre(String genre, int position) {
        try {
            Log.d(TAG, "Genre - " + genre);
            PlayerUiHelper.goSelectedSongGenre(new WeakReference<>((Main)getContext()), genre, true);
            close.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload that opens the genre of the given song.
     */
    public void goGenre(Song song, int position) {
        try {
            Log.d(TAG, "Genre - " + song.getGenre());
            PlayerUiHelper.goSelectedSongGenre(new WeakReference<>((Main)getContext()), song, true);
            close.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for any tapped item that is a StreamingPlaylistItem, whatever adapter reported it.
     */
    public void goRadio(StreamingPlaylistItem streamingPlaylistItem) {
        try {
            Log.d(TAG, "StreamingPlaylistItem - " + streamingPlaylistItem.getItemName());
            PlayerUiHelper.goSelectedRadioStation(new WeakReference<>((Main)getContext()),streamingPlaylistItem);
            close.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the song inside the all-songs view.
     */
    public void goSong(Song song, int position) {
        try {
            Log.d(TAG, "Songs - " + song.getTitle());
            PlayerUiHelper.goSelectedSongInAllSongs(new WeakReference<>((Main) getContext()), song);
            close.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called after construction to make the search live. It sets the hint for the
     * subscription state, colors the text field, installs the query listener and shows the
     * unfiltered lists.
     */
    public void implementSearch() {
        try {
            if (!Constants.subscriptionActivated) {
                searchTitle.setHint(getContext().getString(R.string.filter_list_hint));
            } else {
                searchTitle.setHint(getContext().getString(R.string.filter_list_subscribed_hint));
            }

            // Reaches the SearchView's inner text field through its search_src_text id so its
            // colors can be set.
            SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(com.airbnb.lottie.R.id.search_src_text);


            // A stored main_theme_color of 0 gives light text and hint, and any other value gives
            // dark.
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
        // Both callbacks return false, leaving the default handling to the SearchView. Both
        // rebuild the lists, so a submit repeats the search for the current text.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                initSearchList(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                initSearchList(newText);
                return false;
            }
        });

        initSearchList("");
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object object) {
        try {
            Log.d(TAG, "position - " + position);
            Log.d(TAG, "tag - " + object);

            // These sizes are only logged. A null albumsList or artistsList counts as empty.
            int artistsSize = artistsList == null ? 0 : artistsList.size();

            Log.d(TAG, "artistsSize - " + artistsSize);
            int artistsAndAlbumsSize = artistsSize + (albumsList == null ? 0 : albumsList.size());

            Log.d(TAG, "artistsAndAlbumsSize - " + artistsAndAlbumsSize);
            if (object instanceof StreamingPlaylistItem) {
                goRadio((StreamingPlaylistItem)object);
            } else if (adapter instanceof AlbumGridAdapter) {
                goAlbum(ArrayHelper.getSongFromId(albumsList.get(position)), position);
            } else if (adapter instanceof ArtistGridAdapter) {
                goArtist(ArrayHelper.getSongFromId(artistsList.get(position)), position);
            } else if (adapter instanceof GenreGridAdapter) {
                goGenre(genresList.get(position), position);
            } else if ((int) object == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                goAlbum(ArrayHelper.getSongFromId(albumsList.get(position)), position);
            } else if ((int) object == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                goArtist(ArrayHelper.getSongFromId(artistsList.get(position)), position);
            } else if ((int) object == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                goGenre(genresList.get(position), position);
            } else if ((int) object == Constants.TYPE_FRAGMENT.ALL_SONGS.getValue()) {
                // GenericListAdapter is built with ALL_SONGS in initSearchList, which matches this
                // branch.
                goSong(ArrayHelper.getSongFromId(songsList.get(position)), position);
            } else {
                Log.d(TAG, "Nothing");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object object) {
        if (adapter instanceof GenreSongsListAdapter) {
            try {
                String genre = (String) object;
                AlertHelper.showGenreContextMenu(getContext(), null, genre, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (adapter instanceof AdvancedArrayAdapter) {
            try {
                Song song = (Song) object;
                // The song menu also receives songsListAdapter, the adapter most recently set up
                // for the song list.
                AlertHelper.showSongContextMenu(new WeakReference<>((Main) getContext()), null, song, position, songsListAdapter, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (adapter instanceof AlbumGridAdapter) {
            try {
                Song song = (Song) object;
                AlertHelper.showAlbumContextMenu(getContext(), null, song, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

}
