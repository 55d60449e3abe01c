/*
 * Robolectric tests of the folder filter that limits which folders are scanned. openFilter opens
 * it from the menu and checks that its rows list the three sample folders. okAndRescan presses OK,
 * lets the delayed rescan run, and returns the sorted song titles. One test chooses a single
 * folder and checks the rescan, the stored folders_to_scan setting, the hidden view and the list
 * size. The other starts with one folder stored and clears the choice, which brings back all five
 * songs and an empty setting.
 */
package view.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.JobsHost;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.SampleLibrary;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import objects.Constants;
import objects.Song;
import view.containers.RecyclerContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// tall enough to show every folder row
@Config(qualifiers = "w360dp-h1000dp", shadows = JobsHost.Scheduler.class)
public class FoldersSelectionScanViewTest {

    @Before
    public void setUp() throws Exception {
        SampleLibrary.reset();
        SampleLibrary.fiveSongs();
    }

    /**
     * Opens the folder filter from the menu; its rows are the folders that hold music.
     */
    private static RecyclerView openFilter(Main main) throws Exception {
        // settle lets the opened view lay out its rows before they are read.
        main.menuView.findViewById(R.id.folders_ll).performClick();
        SampleLibrary.settle();
        RecyclerView rows = ((RecyclerContainer) main.extraViewContainer.getFoldersSelectionScanView()
                .findViewById(R.id.internal_folders)).recycler;
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so every folder row must be on screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.folder_name)).getText().toString());
        }
        // The five sample songs are spread over these three folders, listed in this order.
        assertEquals(Arrays.asList("Folk", "Jazz", "Rock"), names);
        return rows;
    }

    /**
     * OK, and the rescan it asks for half a second later.
     */
    private static List<String> okAndRescan(Main main) throws Exception {
        main.extraViewContainer.getFoldersSelectionScanView().findViewById(R.id.folder_ok).performClick();
        // Idling 600 ms passes the half-second delay, so the rescan job is scheduled before
        // runJobs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        JobsHost.runJobs();
        List<String> titles = new ArrayList<>();
        for (Song song : Constants.songsList) {
            titles.add(song.getTitle());
        }
        // Sorting makes the comparison independent of the library's order.
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void onlyTheChosenFoldersAreScanned() throws Exception {
        Main main = SampleLibrary.startApp();
        RecyclerView rows = openFilter(main);
        // Row 1 is Jazz, as openFilter checked, so only the Jazz songs should remain.
        rows.getChildAt(1).findViewById(R.id.song_rl).performClick();

        assertEquals(Arrays.asList("Blue Hour", "Slow River"), okAndRescan(main));
        // The setting stores the full folder path, not the name shown in the row.
        assertEquals(Arrays.asList(SampleLibrary.musicFolder() + "/Jazz"), Constants.localDataBase.getList("folders_to_scan"));
        assertEquals(View.GONE, main.extraViewContainer.getFoldersSelectionScanView().getVisibility());
        assertEquals(2, main.mainPage.songListAdapter.getItemCount());
    }

    @Test
    public void clearingTheChosenFoldersScansAllAgain() throws Exception {
        // Stored before the app starts, so the first scan already covers only Jazz, giving 2
        // songs.
        Constants.localDataBase.putList("folders_to_scan", new ArrayList<>(Arrays.asList(SampleLibrary.musicFolder() + "/Jazz")));
        Main main = SampleLibrary.startApp();
        assertEquals(2, Constants.songsList.size());
        RecyclerView rows = openFilter(main);
        assertTrue(((android.widget.CheckBox) rows.getChildAt(1).findViewById(R.id.selected)).isChecked());

        // the box over the list selects all, then clears all
        View checkAll = main.extraViewContainer.getFoldersSelectionScanView().findViewById(R.id.check_all);
        checkAll.performClick();
        checkAll.performClick();
        assertEquals(5, okAndRescan(main).size());
        // An empty list means no filter, so the rescan finds all five songs.
        assertEquals(Collections.emptyList(), Constants.localDataBase.getList("folders_to_scan"));
    }
}
