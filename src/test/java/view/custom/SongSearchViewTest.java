/*
 * Robolectric test that loads a five-song sample library, starts the app, opens song search from
 * the toolbar, and checks what typed queries list and what tapping a result does. Each test begins
 * with a freshly reset library. Queries go through the search view's own query field, and the app
 * settles before any assertion reads the adapters.
 */
package view.custom;

import static org.junit.Assert.assertEquals;

import com.pelvinix.music_pitcher.JobsHost;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.SampleLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import managers.data.ArrayHelper;
import objects.Constants;
import objects.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsHost.Scheduler.class)
public class SongSearchViewTest {

    private Main main;
    private SongSearchView search;

    @Before
    public void openSearch() throws Exception {
        // Reset comes first so songs from an earlier test cannot add to the five loaded here.
        SampleLibrary.reset();
        SampleLibrary.fiveSongs();
        main = SampleLibrary.startApp();
        // Clicking the toolbar search button is what puts the search view into the extra view
        // container fetched next.
        main.toolbarHeaderView.findViewById(com.airbnb.lottie.R.id.search_button).performClick();
        search = main.extraViewContainer.getSongSearchView();
        // the lists of the empty query land before the first typed one
        SampleLibrary.settle();
    }

    private void type(String query) throws Exception {
        // Passing false fills the query without submitting it, so results come from the
        // text-change path alone.
        search.searchView.setQuery(query, false);
        SampleLibrary.settle();
    }

    /**
     * Keeps the adapter's order, so the assertions below check order as well as content.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void findsSongsByTitleArtistOrAlbumAndPlaysTheOneTapped() throws Exception {
        // The upper-case query still finds the artist "Quiet Keys", so matching ignores case.
        type("QUIET");
        assertEquals(Arrays.asList("Blue Hour", "Slow River"), titles(search.songsListAdapter.fullSongs));
        assertEquals("Quiet Keys", search.artistListAdapter.getItem(0).getArtist());
        assertEquals(1, search.artistListAdapter.getItemCount());
        assertEquals(0, search.albumListAdapter.getItemCount());

        type("river");
        assertEquals(Arrays.asList("Slow River"), titles(search.songsListAdapter.fullSongs));
        // Tapping a song stores it as the one to play and takes the search view off screen,
        // leaving it with no parent.
        search.onItemClick(search.songsListAdapter, 0, Constants.TYPE_FRAGMENT.ALL_SONGS.getValue());
        assertEquals("Slow River", Constants.selectedSongToPlay.getTitle());
        assertEquals(null, search.getParent());
    }

    @Test
    public void anAlbumFoundOpensItsSongs() throws Exception {
        type("night");
        assertEquals("Night Pieces", search.albumListAdapter.getItem(0).getAlbum());
        search.onItemClick(search.albumListAdapter, 0, search.albumListAdapter.getItem(0));
        SampleLibrary.settle();
        assertEquals(Constants.TYPE_FRAGMENT.ALBUMS.getValue(), main.viewPager.getCurrentItem());
        List<String> titles = new ArrayList<>();
        // The inner container holds song ids, so each one is resolved back to its song to read the
        // title.
        for (String id : main.innerContainerView.localSongsList) {
            titles.add(ArrayHelper.getSongFromId(id).getTitle());
        }
        assertEquals(Arrays.asList("Blue Hour", "Slow River"), titles);
    }
}
