/*
 * Album tab page that shows either a grid of all albums or, when an album is selected, that
 * album's song list inside the shared inner container. restartViews, reached from
 * BasePage.onResume, picks the mode from Constants.currentlySelectedAlbum. The grid path builds
 * its list through ArrayHelper, lays it out by orientation and user settings, and reapplies the
 * scroll state BasePage.onPause saved. Clicks from the inner album list add songs to an open
 * playlist-creation view, while grid clicks go to PlayerUiHelper with the album tag; most failures
 * are caught and printed rather than thrown.
 */
package view.pages;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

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
import view.adapters.list.AlbumArtistArrayAdapter;
import view.containers.ExtraViewContainer;
import view.containers.RecyclerContainer;

public class AlbumsPage extends BasePage {
    private String TAG = AlbumsPage.class.getName();
    /**
     * Album entries last shown in the grid; its size is compared with a fresh list to decide
     * whether the grid must be rebuilt.
     */
    public LinkedList<String> localSongsGrid;
    /**
     * Adapter bound to the grid; while it is null the next setAlbumGridAdapter(true) always
     * rebuilds.
     */
    public AlbumGridAdapter albumGridAdapter;

    public AlbumsPage(Context context) {
        super(context);
    }

    public AlbumsPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumsPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Same lookup as BasePage: when the context is not a Main the cast throws ClassCastException,
     * which is caught, and null is returned.
     */
    @Override
    public ExtraViewContainer getExtraViewContainer() {
        try {
            return ((Main) getContext()).extraViewContainer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> listAdapter, int itemPosition, Object obj) {
        try {
            if (listAdapter instanceof AlbumArtistArrayAdapter) {
                // Set before the playlist check, so the inner album view becomes the active
                // fragment even when no song is added.
                Constants.whichFragment= Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue();

                // Songs are added only while the playlist-creation view exists and is visible. If
                // there is no ExtraViewContainer, the getter throws NullPointerException and the
                // outer catch absorbs it.
                if(this.getPlaylistCreationView() != null && this.getPlaylistCreationView().getVisibility()==View.VISIBLE && getContext() != null) {
                    // obj must be a Song here; any other type throws ClassCastException and is
                    // swallowed below.
                    Song selectedSongs = (Song) obj;
                    this.getPlaylistCreationView().addSong(itemPosition, selectedSongs.getId());
                }
            } else {
                // The grid position is passed with Constants.albumTag; the cast to Main throws,
                // and is caught, when the page was built with another context.
                PlayerUiHelper.performGridViewClick(new WeakReference<Main>((Main)this.getContext()), itemPosition, Constants.albumTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> listAdapter, int itemPosition, Object obj) {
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
        Log.d(TAG, "Albums Fragment Visible");
        Log.d(TAG, "currentlySelectedAlbum: " + Constants.currentlySelectedAlbum);

        // A positive album id means an album was open, so its inner list is restored; zero or a
        // negative value shows the grid. For example, 57 reopens album 57, and 0 shows all albums.
        if (Constants.currentlySelectedAlbum > 0) {
            this.setAlbumListAdapter(Constants.currentlySelectedAlbum);
        } else {
            this.setAlbumGridAdapter(true);
        }
    }

    /**
     * With updateNow false nothing happens. Otherwise a fresh list is built, and a new adapter is
     * bound only when none exists or the album count changed; a list with the same count but
     * different albums keeps the old adapter.
     */
    public void setAlbumGridAdapter(boolean updateNow) {
        try {
            Log.d(TAG, "try setAlbumGridAdapter");
            if (updateNow) {
                Log.d(TAG, "setAlbumGridAdapter");
                LinkedList<String> prepareList = ArrayHelper.createAlbumGridList();

                // Rebuild only when nothing is shown yet or the album count changed
                if (localSongsGrid == null || albumGridAdapter == null || localSongsGrid.size() != prepareList.size()) {
                    localSongsGrid = prepareList;

                    try {
                        if (getContext() != null) {
                            albumGridAdapter = new AlbumGridAdapter(getContext(), this, R.layout.item_song_tile, localSongsGrid);
                            // album_as_list selects the plain layout through the one-argument
                            // showRecycler. Otherwise a grid is used, with 3 columns in portrait
                            // and 5 in any other orientation, staggered when staggered_grid is
                            // set.
                            if (!Constants.localDataBase.getBoolean("album_as_list")) {

                                if (PlayerUiHelper.getScreenOrientation(new WeakReference<Main>((Main) this.getContext())) == Configuration.ORIENTATION_PORTRAIT) {
                                    if (!Constants.localDataBase.getBoolean("staggered_grid"))
                                        recyclerContainer.showRecycler(albumGridAdapter,
                                                new RecyclerContainer.WrapContentGridLayoutManager(getContext(), 3));
                                    else
                                        recyclerContainer.showRecycler(albumGridAdapter,
                                                new RecyclerContainer.WrapContentStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

                                } else {
                                    if (!Constants.localDataBase.getBoolean("staggered_grid")) {
                                        recyclerContainer.showRecycler(albumGridAdapter,
                                                new RecyclerContainer.WrapContentGridLayoutManager(getContext(), 5));
                                    } else {
                                        recyclerContainer.showRecycler(albumGridAdapter,
                                                new RecyclerContainer.WrapContentStaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
                                    }
                                }
                            } else {
                                recyclerContainer.showRecycler(albumGridAdapter);
                            }
                        }
                        // Reapplies the scroll state captured by BasePage.onPause; this runs even
                        // when the context was null and no adapter was bound, and the bundle is
                        // null before the first pause.
                        recyclerContainer.restoreState(bundleRecyclerViewState);

                        PlayerUiHelper.updateGridItemIfNeeded(new WeakReference<Main>((Main) this.getContext()), localSongsGrid);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the inner container. If that throws, for example when getInnerContainerView
     * returns null, the page falls back to the full album grid.
     */
    public void setAlbumListAdapter(long albumId) {
        Log.d(TAG, "setAlbumListAdapter");
        try {
            this.getInnerContainerView().setAlbumsListAdapter(albumId);
        } catch (Exception e) {
            e.printStackTrace();
            setAlbumGridAdapter(true);
        }

    }

}
