/*
 * Artist tab page, built like the album page: it shows a grid of artists or, once an artist is
 * chosen, that artist's list in the shared inner container. restartViews picks the mode from
 * Constants.currentlySelectedArtist. A grid click stores the clicked artist's name there before
 * PlayerUiHelper opens it, so the next resume returns to the same artist. The grid path rebuilds
 * through ArrayHelper, chooses its layout by orientation and settings, and restores the scroll
 * state BasePage saved on pause.
 */
package view.pages;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.data.ArrayHelper;

import objects.Constants;
import objects.Song;

import view.adapters.grid.AlbumGridAdapter;
import view.adapters.grid.ArtistGridAdapter;
import view.containers.RecyclerContainer;

public class ArtistsPage extends BasePage {
    private String TAG = ArtistsPage.class.getName();
    /**
     * Entries are ids resolved by ArrayHelper.getSongFromId; onItemClick relies on their positions
     * matching the grid positions.
     */
    public LinkedList<String> localSongsGrid;
    /**
     * Adapter bound to the grid; while it is null the next setArtistGridAdapter(true) always
     * rebuilds.
     */
    public ArtistGridAdapter artistGridAdapter;

    public ArtistsPage(Context context) {
        super(context);
    }

    public ArtistsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArtistsPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> listAdapter, int itemPosition, Object obj) {
        try {
            // Resolves the clicked position to a song and keeps its artist name as the selection.
            // A null list or an out-of-range position throws and is caught, which leaves the
            // selection unchanged and skips the call below.
            Constants.currentlySelectedArtist =
                    ArrayHelper.getSongFromId(localSongsGrid.get(itemPosition)).getArtist();
            PlayerUiHelper.performGridViewClick(new WeakReference<Main>((Main)this.getContext()), itemPosition, Constants.artistAlbumTag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> listAdapter, int itemPosition, Object obj) {
        // The context menu opens only for an AlbumGridAdapter, but true is returned for every
        // adapter, so the event is always consumed.
        if (listAdapter instanceof AlbumGridAdapter) {
            try {
                Song songToLongClick = (Song) obj;
                AlertHelper.showAlbumContextMenu(this.getContext(), null, songToLongClick, itemPosition);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void restartViews() {
        Log.d(TAG, "Artist Fragment Visible");
        Log.d(TAG, "currentlySelectedArtist: " + Constants.currentlySelectedArtist);
        Log.d(TAG, "currentlySelectedAlbumInArtist: " + Constants.currentlySelectedAlbumInArtist);

        // A non-null artist name restores that artist's inner list with the remembered album and
        // isExit false; null shows the grid.
        if (Constants.currentlySelectedArtist != null) {
            this.setArtistListAdapter(Constants.currentlySelectedArtist, Constants.currentlySelectedAlbumInArtist, false);
        } else {
            this.setArtistGridAdapter(true);
        }
    }

    /**
     * Uses the same rebuild rule as the album grid: nothing happens when updateNow is false, and a
     * new adapter is bound only if none exists or the artist count changed.
     */
    public void setArtistGridAdapter(boolean updateNow) {
        if (updateNow) {
            try {
                Log.d(TAG, "setArtistGridAdapter");
                LinkedList<String> prepareList = ArrayHelper.createArtistGridList();

                // Rebuild only when nothing is shown yet or the artist count changed
                if (localSongsGrid == null || artistGridAdapter == null || localSongsGrid.size() != prepareList.size()) {
                    localSongsGrid = prepareList;

                    // When the context is null, localSongsGrid has already been replaced but no
                    // adapter is built, so artistGridAdapter keeps its old value.
                    if (getContext() != null) {
                        artistGridAdapter = new ArtistGridAdapter(getContext(), this, R.layout.item_song_tile, localSongsGrid);
                        // artist_as_list selects the plain layout. Otherwise the grid has 3
                        // columns in portrait and 5 in any other orientation, staggered when
                        // staggered_grid is set.
                        if (!Constants.localDataBase.getBoolean("artist_as_list")) {

                            if (PlayerUiHelper.getScreenOrientation(new WeakReference<Main>((Main) this.getContext())) == Configuration.ORIENTATION_PORTRAIT) {
                                if (!Constants.localDataBase.getBoolean("staggered_grid"))
                                    recyclerContainer.showRecycler(artistGridAdapter,
                                            new RecyclerContainer.WrapContentGridLayoutManager(getContext(), 3));
                                else
                                    recyclerContainer.showRecycler(artistGridAdapter,
                                            new RecyclerContainer.WrapContentStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

                            } else {
                                if (!Constants.localDataBase.getBoolean("staggered_grid")) {
                                    recyclerContainer.showRecycler(artistGridAdapter,
                                            new RecyclerContainer.WrapContentGridLayoutManager(getContext(), 5));
                                } else {
                                    recyclerContainer.showRecycler(artistGridAdapter,
                                            new RecyclerContainer.WrapContentStaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
                                }
                            }
                        } else
                            recyclerContainer.showRecycler(artistGridAdapter);

                        recyclerContainer.restoreState(bundleRecyclerViewState);

                        // This passes Constants.playingSongsList instead of the grid list that the
                        // album page passes.
                        PlayerUiHelper.updateGridItemIfNeeded(new WeakReference<Main>((Main) this.getContext()), Constants.playingSongsList);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates to the inner container and falls back to the artist grid if that throws, for
     * example when getInnerContainerView returns null.
     */
    public void setArtistListAdapter(String artistName, long artistAlbumId, boolean isExit) {
        try {
            Log.d(TAG, "setArtistListAdapter");
            this.getInnerContainerView().setArtistListAdapter(artistName, artistAlbumId, isExit);
        } catch (Exception e) {
            e.printStackTrace();
            setArtistGridAdapter(true);
        }

    }

}
