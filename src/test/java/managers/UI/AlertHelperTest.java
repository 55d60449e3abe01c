/*
 * Drives the running app under Robolectric to check the song context menu on the songs page, the
 * exit dialog, the playlist song pick and the backup and restore flow. It checks results in files,
 * media-store rows, playlist contents and the shared Constants fields. Each test starts from the
 * three-song library built in startOnThreeSongs, then long-presses a row, chooses menu items and
 * clicks dialog buttons through the Dialogs helpers. Constants.currentlySelectedPlayList is static
 * state that the song menu reads, so it is cleared both before and after every test. Queued work
 * is run through JobsHost.runJobs or SampleLibrary.settle before results are asserted.
 */
package managers.UI;

import static com.pelvinix.music_pitcher.Dialogs.choose;
import static com.pelvinix.music_pitcher.Dialogs.click;
import static com.pelvinix.music_pitcher.Dialogs.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.JobsHost;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.MusicService;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.SampleLibrary;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import managers.data.ArrayHelper;
import managers.data.PlayListsManager;
import managers.data.database.LocalDataBase;
import managers.data.database.PlaylistsDatabase;
import objects.Constants;
import objects.PlayList;
import view.custom.NextSongView;
import view.custom.PlaylistCreationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * J19, J25, J26, J39: the song context menu of the songs page and what its items do, and the exit
 * question. J15: the playlist's song pick. J36: backup and restore of the app data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsHost.Scheduler.class)
public class AlertHelperTest {

    /**
     * The application context, used for the content resolver, string resources and the
     * PlayListsManager calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Main main;
    /**
     * Kept so tests can check the song's file itself, such as whether it still exists or whether a
     * ringtone copy has the same length.
     */
    private File openRoad;

    @Before
    public void startOnThreeSongs() throws Exception {
        // Emptying the sample library first makes these three songs the only ones the app will
        // find.
        SampleLibrary.reset();
        Constants.currentlySelectedPlayList = null;
        // The first argument is the folder the song's file goes into, as the path Jazz/Blue
        // Hour.wav used later shows.
        SampleLibrary.song("Rock", "Morning Light", "The Sample Band", "First Album", "Rock", 1, 1_600_000_000L);
        SampleLibrary.song("Jazz", "Blue Hour", "Quiet Keys", "Night Pieces", "Jazz", 1, 1_600_086_400L);
        openRoad = SampleLibrary.song("Folk", "Open Road", "Field Notes", "Travels", "Folk", 1, 1_600_172_800L);
        // The app is started only after all three songs exist, so the songs page can list each of
        // them.
        main = SampleLibrary.startApp();
    }

    @After
    public void tearDown() {
        // Clears the static selection so a playlist set by one test, such as the recents one, does
        // not change the menu in later tests.
        Constants.currentlySelectedPlayList = null;
    }

    /** Long-presses the song's row on the songs page. */
    private void longPress(String title) {
        // Finds the row by its title text and long-presses its inner song_rl view, which is what
        // opens the song menu.
        SampleLibrary.row(main.mainPage.recyclerContainer.recycler, title).findViewById(R.id.song_rl).performLongClick();
    }

    /**
     * Counts MediaStore audio rows whose DATA column equals the given path, so 0 means the song's
     * media entry is gone.
     */
    private int mediaRows(String path) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            // The try-with-resources block closes the cursor after the count is read.
            return cursor.getCount();
        }
    }

    @Test
    public void theContextMenuOffersTheSongsActionsAndPlaysIt() {
        longPress("Open Road");
        // The menu has eight items in a fixed order, and the second one toggles with the play-next
        // state.
        assertEquals(Arrays.asList("Play song", "Add to play next", "Add to playlist", "Edit song details",
                "Go to album", "Go to artist", "Set as ringtone", "Delete song"), items());
        choose("Add to play next");
        longPress("Open Road");
        // After Add to play next, the same row's second item reads Remove from play next, so the
        // menu reflects the queue.
        assertEquals("Remove from play next", items().get(1));

        choose("Play song");
        // Play song puts the pressed song into Constants.selectedSongToPlay.
        assertEquals("Open Road", Constants.selectedSongToPlay.getTitle());
    }

    @Test
    public void deletingASongRemovesTheFileItsMediaRowAndItsPlaceInTheLists() throws Exception {
        File blueHour = new File(SampleLibrary.musicFolder(), "Jazz/Blue Hour.wav");
        // The id is read before the deletion because afterwards the path no longer resolves to a
        // song.
        String id = ArrayHelper.getSongFromPath(blueHour.getPath()).getId();
        // the pages are rebuilt after the extras scan: the rows below are those of the deletion
        SampleLibrary.settle();
        longPress("Blue Hour");
        choose("Delete song");
        // Deletion waits for OK on a confirmation dialog, and runJobs then runs the queued work
        // before the checks.
        click(context.getString(android.R.string.ok));
        JobsHost.runJobs();

        // The song is checked in four places: the file on disk, its media-store row, the path
        // lookup and Constants.currentSongsList.
        assertFalse(blueHour.exists());
        assertEquals(0, mediaRows(blueHour.getPath()));
        assertEquals(null, ArrayHelper.getSongFromPath(blueHour.getPath()));
        assertFalse(Constants.currentSongsList.contains(id));
        // the first row went, not the last
        assertEquals(Arrays.asList("Morning Light", "Open Road"), shownTitles());
    }

    /**
     * Reads the songTitle text of each child the recycler currently has laid out, in screen order,
     * so rows that are not attached are not included.
     */
    private List<String> shownTitles() {
        RecyclerView list = main.mainPage.recyclerContainer.recycler;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.songTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    // tall enough to list the three songs under the opened player
    @Config(qualifiers = "h800dp")
    public void theSongAddedToPlayNextIsNamedOnTheNextSongCard() throws Exception {
        // Opens the big player first, because the next-song card read below belongs to
        // bigPlayerFragment.
        main.mainPage.onItemClick(null, -1, null);
        SampleLibrary.settle();
        longPress("Open Road");
        choose("Add to play next");
        SampleLibrary.settle();
        // Advances the main looper by one second of virtual time so delayed updates to the
        // next-song card run before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        NextSongView card = main.bigPlayerFragment.nextSongView;
        assertEquals("Open Road", ((TextView) card.findViewById(R.id.songTitle)).getText().toString());
    }

    @Test
    public void inTheRecentsPlaylistTheMenuHasNoPlaylistItemAndDeleteStillDeletes() {
        // The id is the RECENTS value, which is what makes the menu treat the page as the recents
        // list; the name and the count 3 are not checked here.
        Constants.currentlySelectedPlayList = new PlayList("PITCHER_RECENTLY_PLAYLIST", 3, String.valueOf(Constants.PLAYLIST_IDS.RECENTS.getValue()), null);
        longPress("Open Road");
        // Add to playlist is left out in recents, but Delete song with OK still removes the file.
        assertFalse(items().contains("Add to playlist"));
        choose("Delete song");
        click(context.getString(android.R.string.ok));
        assertFalse(openRoad.exists());
    }

    @Test
    public void theRingtoneIsACopyOfTheSongRegisteredAsTheDefaultRingtone() {
        longPress("Open Road");
        choose("Set as ringtone");

        // The copy sits next to the song with ._ringtone before the extension, and equal lengths
        // show the whole file was copied.
        File copy = new File(openRoad.getParent(), "Open Road._ringtone.wav");
        assertTrue(copy.exists());
        assertEquals(openRoad.length(), copy.length());
        // Queries the system's default ringtone URI for IS_RINGTONE and DATA, which shows the copy
        // is both registered as a ringtone and set as the default.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        try (Cursor cursor = context.getContentResolver().query(ringtone, new String[]{MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(0));
            assertEquals(copy.getPath(), cursor.getString(1));
        }
    }

    @Test
    public void withoutTheSettingsPermissionTheRingtoneAsksForItFirst() {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // Sets WRITE_SETTINGS to the errored mode for this app so that the permission check fails.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        longPress("Open Road");
        choose("Set as ringtone");

        // Instead of copying, the app opens the manage-write-settings screen for its own package,
        // and no ringtone copy is made.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());
        assertEquals("package:" + context.getPackageName(), request.getDataString());
        assertFalse(new File(openRoad.getParent(), "Open Road._ringtone.wav").exists());
    }

    @Test
    public void theExitAnswerStopsTheMusicServiceWhichFinishesMain() {
        // Only created here; the start commands the app sends are delivered to it below.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        main.onBackPressed();
        // exit_answer2 is the answer that quits the app.
        click(context.getString(R.string.exit_answer2));

        // the system hands the service the intents it was started with
        Intent intent;
        // Start ids count up from 1, as the system's do.
        int startId = 0;
        // Robolectric records started services without running them, so each recorded intent is
        // replayed into the service in turn until none remain.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Runs posted main-thread work so the service's stop can reach Main before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    /** J15: Cancel on the playlist's song pick undoes both the songs picked and those unpicked. */
    @Test
    public void cancelOnTheSongPickLeavesThePlaylistAsItWas() throws Exception {
        String morning = ArrayHelper.getSongFromPath(new File(SampleLibrary.musicFolder(), "Rock/Morning Light.wav").getPath()).getId();
        String road = ArrayHelper.getSongFromPath(openRoad.getPath()).getId();
        // Road starts out holding only Morning Light, and the playlist list is reloaded after
        // creation and before the insert.
        PlayList playList = PlayListsManager.createEmptyPlaylist(context, "Road");
        PlayListsManager.getAllPlayLists(context);
        PlayListsManager.insertSongToPlayList(context, "Road", morning);
        // Opens the playlist dialog, whose select-songs button shows PlaylistCreationView in
        // extraViewContainer.
        AlertHelper.showPlaylistCreationDialog(main.mainPage, main.extraViewContainer, playList);
        click(context.getString(R.string.playlist_songs_select));
        SampleLibrary.settle();

        PlaylistCreationView pick = main.extraViewContainer.getPlaylistCreationView();
        // Picking Open Road adds it, and picking Morning Light, which is already in the playlist,
        // removes it, so the playlist then holds only road.
        pick.onItemClick(pick.playListAdapter, 0, ArrayHelper.getSongFromId(road));
        pick.onItemClick(pick.playListAdapter, 1, ArrayHelper.getSongFromId(morning));
        // Each pick is written to the playlist at once, so Cancel has to undo stored changes.
        assertEquals(Arrays.asList(road), PlayListsManager.getAllPlaylistSongs(context, "Road"));
        pick.playListCancel.performClick();
        // After Cancel the playlist is back to [morning]: the added song and the removed song are
        // both undone.
        assertEquals(Arrays.asList(morning), PlayListsManager.getAllPlaylistSongs(context, "Road"));
    }

    /**
     * J36. On API 29 and later the restore waits for the user to pick the backup folder; the
     * restored data is read by the next start, which the success dialog's OK forces.
     */
    @Test
    public void settingsAndPlaylistsComeBackFromTheBackup() throws Exception {
        String id = ArrayHelper.getSongFromPath(openRoad.getPath()).getId();
        // The sort order and a favourite are the values the backup must keep.
        Constants.localDataBase.putString("sort_by", "title");
        PlayListsManager.insertSongToPlayList(context, PlayListsManager.FAVORITES_TAG, id);
        AlertHelper.backupRestoreQuestion(main);
        click(context.getString(R.string.backup_data_backup));
        SampleLibrary.settle();
        click(context.getString(R.string.ok));

        // Both values are changed after the backup so the restore can be seen bringing them back.
        Constants.localDataBase.putString("sort_by", "date");
        PlayListsManager.removeSongFromPlaylist(context, PlayListsManager.FAVORITES_TAG, id);
        AlertHelper.backupRestoreQuestion(main);
        click(context.getString(R.string.backup_data_restore));
        SampleLibrary.settle();
        // The restore asks for a folder through OPEN_DOCUMENT_TREE, and the test answers OK with
        // an empty result intent.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent());
        SampleLibrary.settle();

        // Closing and dropping the playlist database singleton and building a new LocalDataBase
        // make the reads below open the restored data, as the next app start would.
        PlaylistsDatabase.instance.close();
        PlaylistsDatabase.instance = null;
        Constants.localDataBase = new LocalDataBase(context);
        assertEquals("title", Constants.localDataBase.getString("sort_by"));
        assertTrue(PlayListsManager.isSongInFavorites(context, id));
    }
}
