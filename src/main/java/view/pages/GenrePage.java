/*
 * Shows music genres either as a grid of genre tiles or, once a genre is selected, as that genre's
 * song list inside the inner container view. restartViews picks between the two from
 * currentlySelectedGenre, and setGenresGridAdapter rebuilds the grid from ArrayHelper and
 * reapplies the saved recycler state. Item clicks are routed by adapter type: grid taps go to
 * PlayerUiHelper with genreTag, while song-list taps only add the song to an open playlist
 * creation view. Failures in these paths are printed and swallowed rather than thrown.
 */
package view.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.data.ArrayHelper;

import objects.Constants;
import objects.Song;

import view.adapters.grid.GenreGridAdapter;
import view.adapters.list.GenreSongsListAdapter;
import view.containers.ExtraViewContainer;

import static objects.Constants.*;

public class GenrePage extends BasePage {

    public LinkedList<String> localSongsGrid;

    public GenreGridAdapter genreGridAdapter;

    private String TAG = GenrePage.class.getName();

    // Constructor
    public GenrePage(Context context) {
        super(context);
    }

    public GenrePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenrePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null when the context is not a Main, because the failed cast is caught here.
     */
    public ExtraViewContainer getExtraViewContainer() {
        try {
            return ((Main) getContext()).extraViewContainer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object itemObject) {
        try {
            // Song rows never start playback from this page; they only feed the playlist creation
            // view, and only while it is visible.
            if (adapter instanceof GenreSongsListAdapter) {
                Constants.whichFragment = TYPE_FRAGMENT.GENRES_INNER.getValue();
                if (getPlaylistCreationView() != null && getPlaylistCreationView().getVisibility() == View.VISIBLE && getContext() != null) {
                    Song song = (Song) itemObject;
                    getPlaylistCreationView().addSong(position, song.getId());
                }
            } else {
                PlayerUiHelper.performGridViewClick(new WeakReference<Main>((Main)getContext()), position, genreTag);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, final int position, Object itemObject) {
        if (adapter instanceof GenreGridAdapter) {
            try {
                String genre = (String) itemObject;
                AlertHelper.showGenreContextMenu(getContext(), null, genre, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns true for every adapter, so the long press is always consumed even when no menu
        // is shown.
        return true;
    }

    public void restartViews() {
        Log.d(TAG,  "Genre Fragment Visible");
        Log.d(TAG,  "currentlySelectedGenre: " + currentlySelectedGenre);
        // A selected genre reopens its song list; with none selected, the grid is rebuilt from
        // scratch.
        if (currentlySelectedGenre != null) {
            setGenresListAdapter(currentlySelectedGenre);
        } else {
            setGenresGridAdapter(true);
        }
    }

    public void setGenresGridAdapter(boolean reset) {
        try {
            Log.d(TAG,  "try setGenresGridAdapter");
            // With reset false the method does nothing, and a null genre list leaves the previous
            // grid and localSongsList in place.
            if (reset) {
                Log.d(TAG, "setGenresGridAdapter");
                LinkedList<String> genres = ArrayHelper.createGenreGridList(getContext());
                if (genres != null) {
                    Log.d(TAG, "Genres: " + genres.size());
                    localSongsGrid = genres;
                    try {
                        if (getContext() != null) {
                            genreGridAdapter = new GenreGridAdapter(getContext(), this, R.layout.item_song_tile, localSongsGrid);
                            recyclerContainer.showRecycler(genreGridAdapter);
                        }
                        // Runs even when the context is null and no new adapter was set, so the
                        // saved state is applied to whatever the recycler already shows.
                        recyclerContainer.restoreState(bundleRecyclerViewState);
                        PlayerUiHelper.updateGridItemIfNeeded(new WeakReference<Main>((Main) getContext()), localSongsGrid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGenresListAdapter(String genre) {
        Log.d(TAG,  "setGenresListAdapter");
        try {
            getInnerContainerView().setGenresListAdapter(genre);
        } catch (Exception e) {
            e.printStackTrace();
            // If the inner container view is missing or its call fails, the page falls back to
            // rebuilding the genre grid.
            setGenresGridAdapter(true);
        }
    }
}
