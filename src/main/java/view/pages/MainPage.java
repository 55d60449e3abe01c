/*
 * Lists all songs as a sorted, de-duplicated list of song ids and starts playback from it.
 * setListAdapter either re-sorts the existing localSongsList or rebuilds it from songsList with a
 * new SongListAdapter, then restores the recycler position and tries autoPlay before falling back
 * to selectSong. Playing copies localSongsList into currentSongsList and playingSongsList and
 * calls ArrayHelper's shuffle handling before MediaActionHelper starts the song. While the
 * playlist creation view is visible, taps add songs to it instead of playing.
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
import java.util.LinkedHashSet;
import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.audioFx.MediaActionHelper;
import managers.data.ArrayHelper;

import objects.Song;

import view.adapters.list.SongListAdapter;

import static objects.Constants.*;

public class MainPage extends BasePage {

    public LinkedList<String> localSongsList;

    public SongListAdapter songListAdapter;

    private final String mString = "Scanning Media";
    private String TAG = MainPage.class.getName();

    private boolean reload = false;

    public MainPage(Context context) {
        super(context);
    }

    public MainPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fires at most once per autoPlay flag: it clears the flag when it plays, and only when
     * songsList exists, localSongsList is not empty and no song was chosen yet. It plays the first
     * id of localSongsList and returns true so setListAdapter skips selectSong.
     */
    public boolean autoPlay() {
        if (autoPlay && songsList != null && !localSongsList.isEmpty() && selectedSongToPlay == null) {
            autoPlay = false;
            currentSongsList = localSongsList;
            playingSongsList = currentSongsList;
            ArrayHelper.handleShuffleArray(getContext());
            Song song = ArrayHelper.getSongFromId(localSongsList.get(0));
            MediaActionHelper.playSong(getContext(), song);
            return true;
        }
        return false;
    }

    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object itemObject) {
        try {
            whichFragment = TYPE_FRAGMENT.ALL_SONGS.getValue();
            // A normal tap needs an adapter, a position other than -1 and an item; a null item is
            // still accepted when localSongsList is null. Every other case drops to the branch
            // below, which plays the first song of localSongsList.
            if (adapter != null && position != -1 && (itemObject != null || localSongsList == null)) {
                if (getPlaylistCreationView() != null && getPlaylistCreationView().getVisibility() == View.VISIBLE && getContext() != null) {
                    Song song = (Song) itemObject;
                    getPlaylistCreationView().addSong(position, song.getId());
                } else {
                    if (getContext() != null) {
                        currentSongsList = localSongsList;

                        playingSongsList = currentSongsList;

                        // Called only after both lists point at localSongsList, the same order of
                        // steps that autoPlay and the fallback branch use.
                        ArrayHelper.handleShuffleArray(getContext());

                        Song song = (Song) itemObject;

                        MediaActionHelper.playSong(getContext(), song);
                    }
                }
            } else {
                currentSongsList = localSongsList;

                playingSongsList = currentSongsList;

                ArrayHelper.handleShuffleArray(getContext());

                Song song = ArrayHelper.getSongFromId(localSongsList.get(0));

                MediaActionHelper.playSong(getContext(), song);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, final int position, Object itemObject) {
        // A null item shows no menu, but the press is still consumed.
        if (itemObject != null) {
            try {
                Song song = (Song) itemObject;
                AlertHelper.showSongContextMenu(new WeakReference<Main>((Main)getContext()), null, song, position, songListAdapter, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void restartViews() {
        Log.d(TAG,  "Main Fragment Visible");
        setListAdapter(false);
    }

    public void setListAdapter(final boolean reset) {
        try {
            whichFragment = TYPE_FRAGMENT.ALL_SONGS.getValue();
            // Without reset, an existing adapter or a null songsList means only the current
            // localSongsList is re-sorted by the stored sort_by value and no new adapter is made.
            if (!reset && (songsList == null || songListAdapter != null)) {
                if (localSongsList != null) {
                    Log.d(TAG, "localSongsList exists");
                    localSongsList = ArrayHelper.sortList(localSongsList, localDataBase.getString("sort_by"));
                    // currentSongsList follows this page only while the inner container is hidden,
                    // so an open inner list keeps its own current list.
                    if (getInnerContainerView() != null && getInnerContainerView().getVisibility() == View.GONE) {
                        currentSongsList = localSongsList;
                    }
                }
            } else {
                Log.d(TAG, "setListAdapter - " + songsList.size());

                localSongsList = ArrayHelper.getIdsFromSongs(songsList);

                // Remove dups
                final LinkedHashSet<String> uniqueSongIds = new LinkedHashSet<>(localSongsList);

                // LinkedHashSet keeps the first occurrence of each id in its original order, e.g.
                // ids a, b, a become a, b before sorting.
                localSongsList = new LinkedList<>(uniqueSongIds);

                localSongsList = ArrayHelper.sortList(localSongsList, localDataBase.getString("sort_by"));

                if (getInnerContainerView() != null && getInnerContainerView().getVisibility() == View.GONE) {
                    currentSongsList = localSongsList;
                }

                // The position is saved before the adapter is replaced and restored further down,
                // so a rebuilt list keeps its scroll place.
                if (recyclerContainer != null) {
                    bundleRecyclerViewState = recyclerContainer.saveState();
                }

                songListAdapter = new SongListAdapter(getContext(), this, R.layout.item_song, localSongsList);

                // Set the adapter
                recyclerContainer.showRecycler(songListAdapter);
            }
            // Runs in both branches, so even a plain re-sort reapplies the recent view flag and
            // the saved position.
            recyclerContainer.setRecentView(reset);
            recyclerContainer.restoreState(bundleRecyclerViewState);
            if (!autoPlay()) {
                selectSong();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
