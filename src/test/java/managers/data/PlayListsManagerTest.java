/*
 * Exercises PlayListsManager against the playlist SQLite database under Robolectric: creating,
 * filling, reordering, trimming and deleting playlists, the favourites list, and
 * RearrangeableAdapter's drag reorder. setUp drops the PlaylistsDatabase singleton and rebuilds
 * the shared Constants state: settings, playlist list, selection, fragment type and a library of
 * songs with ids 1 to 3. One test instead builds a five-song library through SampleLibrary and a
 * media-store scan, so its ids come from that scan.
 */
package managers.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvinix.music_pitcher.SampleLibrary;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import managers.data.database.LocalDataBase;
import managers.data.database.PlaylistsDatabase;
import objects.Constants;
import objects.PlayList;
import objects.Song;
import view.adapters.list.RearrangeableAdapter;

@RunWith(RobolectricTestRunner.class)
public class PlayListsManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Nulling the singleton makes the next getInstance build a new helper instead of reusing
        // one left by an earlier test.
        PlaylistsDatabase.instance = null;
        Constants.localDataBase = new LocalDataBase(context);
        Constants.playLists = new LinkedList<>();
        Constants.currentlySelectedPlayList = null;
        Constants.whichFragment = Constants.TYPE_FRAGMENT.ALL_SONGS.getValue();
        // Stored ids are kept only while the library knows the song.
        Constants.songsMap = new LinkedHashMap<>();
        // Only ids 1 to 3 are known to the library; id 9, used later, is not.
        for (String id : new String[]{"1", "2", "3"}) {
            Song song = new Song("/music/" + id + ".mp3");
            song.setId(id);
            Constants.songsMap.put(id, song);
        }
    }

    @Test
    public void aPlaylistIsCreatedFilledReorderedAndDeleted() {
        Constants.localDataBase.putBoolean("alt_playlists", true);
        // AlertHelper: new playlist; PlaylistCreationView: songs picked one by one
        assertFalse(PlayListsManager.checkIfPlaylistExists(context, "Road"));
        PlayList playList = PlayListsManager.createEmptyPlaylist(context, "Road");
        // Four ids are inserted but three come back, because id 9 has no entry in songsMap.
        for (String id : new String[]{"1", "2", "3", "9"}) {
            PlayListsManager.insertSongToPlayList(context, playList.getName(), id);
        }
        // PlayListPage
        PlayListsManager.getAllPlayLists(context);
        assertEquals(1, Constants.playLists.size());
        assertEquals("Road", Constants.playLists.get(0).getName());
        assertEquals(Arrays.asList("1", "2", "3"), PlayListsManager.getAllPlaylistSongs(context, "Road"));

        // PlaylistCreationView in rearrange mode: OK hands the new order over
        Constants.currentlySelectedPlayList = Constants.playLists.get(0);
        // The playlist is selected first, as it is in rearrange mode, and with true the passed
        // list becomes the playlist's exact order.
        PlayListsManager.removeSongsFromPlaylist(context, "Road", new LinkedList<>(Arrays.asList("3", "1", "2")), true);
        assertEquals(Arrays.asList("3", "1", "2"), PlayListsManager.getAllPlaylistSongs(context, "Road"));

        // Removing one id keeps the others in their order.
        PlayListsManager.removeSongFromPlaylist(context, "Road", "1");
        assertEquals(Arrays.asList("3", "2"), PlayListsManager.getAllPlaylistSongs(context, "Road"));

        PlayListsManager.deletePlaylist(context, "Road", false);
        assertFalse(PlayListsManager.checkIfPlaylistExists(context, "Road"));

        // an app update that raises the version starts the playlists afresh
        PlaylistsDatabase.getInstance(context).onUpgrade(PlaylistsDatabase.getInstance(context).getWritableDatabase(), 1, 2);
        // After the upgrade the name Road can be created again, and it holds only the song added
        // after that.
        PlayListsManager.createEmptyPlaylist(context, "Road");
        PlayListsManager.insertSongToPlayList(context, "Road", "1");
        assertEquals(Arrays.asList("1"), PlayListsManager.getAllPlaylistSongs(context, "Road"));
    }

    @Test
    public void aDraggedRowMovesItsSongAndAnEntryNotInTheLibraryKeepsItsPlace() {
        // PlaylistCreationView in rearrange mode; OK saves the adapter's id list
        RearrangeableAdapter adapter = new RearrangeableAdapter(context, null, 0, new LinkedList<>(Arrays.asList("9", "1", "2")));
        // Rows skip id 9, which the library lacks, so row 0 is song 1 and row 1 is song 2; moving
        // row 0 to 1 swaps those two in the id list while 9 keeps index 0.
        adapter.onItemMove(0, 1);
        assertEquals("2", adapter.getItem(0).getId());
        assertEquals(Arrays.asList("9", "2", "1"), adapter.songs);
    }

    @Test
    public void aSongAddedToAReorderedPlaylistOfTheMediaStoreOpensLast() throws Exception {
        SampleLibrary.reset();
        SampleLibrary.fiveSongs();
        // The scan fills Constants.songsList, and its ids are used below in that order.
        SampleLibrary.startMediaStore();
        SongsQueryManager.getAllMusicInDevice(context);
        LinkedList<String> ids = ArrayHelper.getIdsFromSongs(Constants.songsList);
        PlayListsManager.createEmptyPlaylist(context, "Road");
        PlayListsManager.getAllPlayLists(context);
        Constants.currentlySelectedPlayList = Constants.playLists.get(0);
        for (String id : ids.subList(0, 3)) {
            PlayListsManager.insertSongToPlayList(context, "Road", id);
        }
        // Reorders the first three songs to third, first, second.
        PlayListsManager.removeSongsFromPlaylist(context, "Road", new LinkedList<>(Arrays.asList(ids.get(2), ids.get(0), ids.get(1))), true);

        // The new song goes after the reordered ones, which gives the order 2, 0, 1, 3 by scan
        // index.
        PlayListsManager.insertSongToPlayList(context, "Road", ids.get(3));
        assertEquals(Arrays.asList(ids.get(2), ids.get(0), ids.get(1), ids.get(3)), PlayListsManager.getAllPlaylistSongs(context, "Road"));

        // a song added to a name that no playlist has yet makes that playlist with the song
        PlayListsManager.insertSongToPlayList(context, "Fresh", ids.get(4));
        // The playlist list is reloaded before Fresh is read back.
        PlayListsManager.getAllPlayLists(context);
        assertEquals(Arrays.asList(ids.get(4)), PlayListsManager.getAllPlaylistSongs(context, "Fresh"));
    }

    @Test
    public void theFirstSongMarkedFavouriteIsKept() {
        // BigPlayerFragment's heart on a fresh install; favourites live in playlists_db in any mode.
        // Unmarking before anything was marked leaves no transaction open.
        PlayListsManager.removeSongFromPlaylist(context, PlayListsManager.FAVORITES_TAG, "2");
        // Marking the same song right after shows the first favourite is stored.
        PlayListsManager.insertSongToPlayList(context, PlayListsManager.FAVORITES_TAG, "2");
        assertTrue(PlayListsManager.isSongInFavorites(context, "2"));
        assertFalse(PlaylistsDatabase.getInstance(context).getWritableDatabase().inTransaction());
    }
}
