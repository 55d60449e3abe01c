/*
 * Drives the browse pages of the running app over a sample library of five songs. Each test starts
 * the app afresh, moves the view pager to a page with show, clicks items through the pages'
 * onItemClick handlers or their views' performClick, and runs the queued work with
 * JobsHost.runJobs or SampleLibrary.settle before checking. Lists of song ids are turned back into
 * titles or artists through ArrayHelper.getSongFromId, so order and duplicates can be compared as
 * readable lists. What the app chose shows up in the static fields of Constants, such as
 * selectedSongToPlay, playingSongsList, currentFolder and localDataBase.
 */
package view.pages;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pelvinix.music_pitcher.JobsHost;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.SampleLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import managers.data.ArrayHelper;
import objects.Constants;
import objects.MediaFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsHost.Scheduler.class)
public class BrowsePagesTest {

    private Main main;

    @Before
    public void startOnFiveSongs() throws Exception {
        // The library is reset before the five songs are added, so no test sees songs left over
        // from an earlier one.
        SampleLibrary.reset();
        SampleLibrary.fiveSongs();
        main = SampleLibrary.startApp();
    }

    private void show(Constants.TYPE_FRAGMENT page) throws Exception {
        // Passing false switches the page at once, without a scroll animation; settle then lets
        // the page load its lists before a test reads them.
        main.viewPager.setCurrentItem(page.getValue(), false);
        SampleLibrary.settle();
    }

    /**
     * Keeps the order and any duplicates of the ids, so a wrong sort or a song listed twice still
     * fails the comparison.
     */
    private static List<String> titles(List<String> ids) {
        List<String> titles = new ArrayList<>();
        for (String id : ids) {
            titles.add(ArrayHelper.getSongFromId(id).getTitle());
        }
        return titles;
    }

    private static List<String> artists(List<String> ids) {
        List<String> artists = new ArrayList<>();
        for (String id : ids) {
            artists.add(ArrayHelper.getSongFromId(id).getArtist());
        }
        return artists;
    }

    @Test
    public void anAlbumOpensItsSongsWhichPlayAllStartsInTheChosenOrder() throws Exception {
        show(Constants.TYPE_FRAGMENT.ALBUMS);
        AlbumsPage albums = main.albumsPage;
        List<String> albumNames = new ArrayList<>();
        // The album grid holds one song id for each album, so five songs give three entries,
        // ordered by album name.
        for (String id : albums.albumGridAdapter.getItems()) {
            albumNames.add(ArrayHelper.getSongFromId(id).getAlbum());
        }
        assertEquals(Arrays.asList("First Album", "Night Pieces", "Travels"), albumNames);

        // Position 0 is "First Album", whose two songs open in the inner container.
        albums.onItemClick(albums.albumGridAdapter, 0, albums.albumGridAdapter.getItem(0));
        JobsHost.runJobs();
        assertEquals(View.VISIBLE, main.innerContainerView.getVisibility());
        assertEquals(Arrays.asList("Morning Light", "Second Wind"), titles(main.innerContainerView.localSongsList));

        // the list's sort: name, then date added (newest first)
        main.innerContainerView.findViewById(R.id.arrange_by_container).performClick();
        JobsHost.runJobs();
        assertEquals(Arrays.asList("Second Wind", "Morning Light"), titles(main.innerContainerView.localSongsList));
        // Play all starts the first song of the current order, which is Second Wind after the
        // re-sort, and hands the inner list over as the playing list.
        main.innerContainerView.findViewById(R.id.play_all).performClick();
        assertEquals("Second Wind", Constants.selectedSongToPlay.getTitle());
        assertEquals(main.innerContainerView.localSongsList, Constants.playingSongsList);
    }

    @Test
    public void anArtistAndAGenreOpenTheirSongs() throws Exception {
        show(Constants.TYPE_FRAGMENT.ARTISTS);
        ArtistsPage artists = main.artistsPage;
        assertEquals(Arrays.asList("Field Notes", "Quiet Keys", "The Sample Band"), artists(artists.localSongsGrid));
        // Position 1 is "Quiet Keys", which has two of the five songs.
        artists.onItemClick(artists.artistGridAdapter, 1, artists.artistGridAdapter.getItem(1));
        JobsHost.runJobs();
        assertEquals(Arrays.asList("Blue Hour", "Slow River"), titles(main.innerContainerView.localSongsList));
        // The inner container is closed before the genres page is shown, so the songs checked next
        // come only from the genre click.
        main.onBackPressed();
        SampleLibrary.settle();

        show(Constants.TYPE_FRAGMENT.GENRES);
        GenrePage genres = main.genrePage;
        // The genre grid holds genre names rather than song ids, so it is compared directly.
        assertEquals(Arrays.asList("Folk", "Jazz", "Rock"), genres.localSongsGrid);
        genres.onItemClick(genres.genreGridAdapter, 2, "Rock");
        SampleLibrary.settle();
        assertEquals(Arrays.asList("Morning Light", "Second Wind"), titles(main.innerContainerView.localSongsList));
    }

    @Test
    public void theSortSettingOrdersTheSongsPage() throws Exception {
        // Before any click the songs page is sorted by title. The first click stores "date" as
        // sort_by and reorders the songs, and the second click orders them by artist, which is why
        // that check reads artists instead of titles.
        assertEquals(Arrays.asList("Blue Hour", "Morning Light", "Open Road", "Second Wind", "Slow River"),
                titles(main.mainPage.localSongsList));
        main.menuView.findViewById(R.id.sort_ll).performClick();
        assertEquals("date", Constants.localDataBase.getString("sort_by"));
        assertEquals(Arrays.asList("Open Road", "Slow River", "Blue Hour", "Second Wind", "Morning Light"),
                titles(main.mainPage.localSongsList));
        main.menuView.findViewById(R.id.sort_ll).performClick();
        assertEquals(Arrays.asList("Field Notes", "Quiet Keys", "Quiet Keys", "The Sample Band", "The Sample Band"),
                artists(main.mainPage.localSongsList));
    }

    @Test
    public void theFoldersPageOpensAFolderAndGoesBack() throws Exception {
        show(Constants.TYPE_FRAGMENT.FOLDERS);
        FoldersPage folders = main.foldersPage;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders.directoriesAdapter.getItemCount(); i++) {
            names.add(((MediaFolder) folders.directoriesAdapter.getItem(i)).toFile().getName());
        }
        assertEquals(Arrays.asList("Folk", "Jazz", "Rock"), names);

        // Position 1 is the Jazz folder; clicking one of its files plays it, with the folder's own
        // list as the playing list.
        folders.onItemClick(folders.directoriesAdapter, 1, folders.directoriesAdapter.getItem(1));
        assertEquals(Arrays.asList("Blue Hour", "Slow River"), titles(folders.filesAdapter.songs));
        folders.onItemClick(folders.filesAdapter, 1, folders.filesAdapter.getItem(1));
        assertEquals("Slow River", Constants.selectedSongToPlay.getTitle());
        assertEquals(folders.filesAdapter.songs, Constants.playingSongsList);

        // True means the page handled the back press itself, and afterwards the current folder is
        // the parent of the music folder.
        assertEquals(true, folders.onBackPressed());
        assertEquals(SampleLibrary.musicFolder().getParentFile(), Constants.currentFolder);
    }

    @Test
    public void recentlyAddedListsEachNewSongOnce() throws Exception {
        show(Constants.TYPE_FRAGMENT.PLAYLISTS);
        main.playListPage.findViewById(R.id.recent_playlist).performClick();
        SampleLibrary.settle();
        List<String> recent = titles(main.innerContainerView.localSongsList);
        // Sorting makes the check ignore the list's order, while an equal size still shows that
        // each song appears only once.
        Collections.sort(recent);
        assertEquals(Arrays.asList("Blue Hour", "Morning Light", "Open Road", "Second Wind", "Slow River"), recent);
    }
}
