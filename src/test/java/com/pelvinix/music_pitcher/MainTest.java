/*
 * These are Robolectric tests of the Main activity, run with the JobsHost scheduler shadow. Before
 * each test the app's static state is reset, three tagged WAV files are written under the Music
 * folder, and Main is started on them through SampleLibrary.startApp. Each test then drives Main's
 * views, back key, incoming intents or the music service by hand. Results are read from the views,
 * from Constants and from Robolectric's shadow records of dialogs, toasts and started services.
 */
package com.pelvinix.music_pitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import managers.data.ArrayHelper;
import objects.Constants;
import objects.Song;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import view.containers.SlidingUpPanelLayout;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsHost.Scheduler.class)
public class MainTest {

    private Main main;

    /**
     * Main started on a phone with three songs, once its scan has built the pages.
     */
    @Before
    public void startOnThreeSongs() throws Exception {
        // Static fields outlive a test, so the library, the database handle and any player left by
        // an earlier test are cleared before the new files are written.
        SampleLibrary.reset();
        // Both flags start false, so the assertion that the service is active can only pass if
        // this start of Main set it.
        MusicService.isServiceActive = false;
        Constants.isActivityRunning = false;
        // The dates are in seconds, 86_400 apart, one day each, and SampleLibrary multiplies them
        // by 1000 for the file time.
        SampleLibrary.song("Rock", "Morning Light", "The Sample Band", "First Album", "Rock", 1, 1_600_000_000L);
        // Only this song lasts 60 seconds instead of the default one; the seek-bar test expects a
        // maximum of 60_000 ms from it.
        SampleLibrary.song("Jazz", "Blue Hour", "Quiet Keys", "Night Pieces", "Jazz", 1, 1_600_086_400L, 60);
        SampleLibrary.song("Folk", "Open Road", "Field Notes", "Travels", "Folk", 1, 1_600_172_800L);
        main = SampleLibrary.startApp();
    }

    @Test
    public void listsTheSongsOfThePhoneOnTheSongsPage() {
        // Main's pager is expected to hold seven pages once the scan has run.
        assertEquals(7, main.viewPager.getAdapter().getCount());
        RecyclerView list = main.mainPage.recyclerContainer.recycler;
        List<String> texts = new ArrayList<>();
        // Only the rows the recycler has laid out are children, which is enough here because three
        // rows fit on the screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            collectTexts(list.getChildAt(i), texts);
        }
        assertTrue(texts.toString(), texts.containsAll(List.of("Blue Hour", "Morning Light", "Open Road")));
        assertTrue(MusicService.isServiceActive);
    }

    @Test
    public void backClosesTheOpenPlayerBeforeAskingToExit() {
        main.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        main.onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, main.slidingLayout.getPanelState());
        assertEquals(null, ShadowDialog.getLatestDialog());

        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theHideDetailsButtonHidesAndShowsThePlayersCover() {
        main.playerView.hidePlayerDetails.performClick();
        assertEquals(View.GONE, main.playerView.albumCover.getVisibility());
        main.playerView.hidePlayerDetails.performClick();
        assertEquals(View.VISIBLE, main.playerView.albumCover.getVisibility());
    }

    /**
     * The player's bar takes the playing song's length from the file, and a drag that ends in its
     * middle plays from the middle of the song.
     */
    @Test
    public void movingTheSeekBarToItsMiddlePlaysFromTheMiddleOfTheSong() throws Exception {
        // Robolectric does not run a service when the app starts one, so the test creates it and
        // feeds it each recorded start intent.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        main.mainPage.onItemClick(null, -1, null);
        // the system hands the service the intents it was started with
        Intent intent;
        // Each queued start intent gets the next start id, counting from 1, until the shadow
        // application has none left.
        for (int startId = 1; (intent = shadowOf(main.getApplication()).getNextStartedService()) != null; startId++) {
            service.withIntent(intent).startCommand(0, startId);
        }
        // settle runs the jobs, waits for the app's thread pool and advances the main looper 300
        // ms, so the player's views show the new song.
        SampleLibrary.settle();
        assertEquals("Blue Hour", Constants.selectedSongToPlay.getTitle());
        DiscreteSeekBar bar = main.playerView.songProgressBar;
        // The bar's maximum is the song's length in milliseconds: 60 seconds gives 60_000.
        assertEquals(60_000, bar.getMax());

        float middle = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, middle, bar.getHeight() / 2f, 0));
        // A release at half the bar's width is expected to seek to half of 60_000 ms, which is
        // 30_000 ms, within one second.
        assertEquals(30_000, Constants.player.getPlayedDuration(), 1_000);
    }

    /**
     * Another app opens a song of the library (a content URI): Main starts and plays it; opened
     * while Main runs, a file outside the library gives the toast and plays nothing.
     */
    @Test
    public void aSongOpenedFromAnotherAppPlays() throws Exception {
        Song openRoad = ArrayHelper.getSongFromPath(new File(SampleLibrary.musicFolder(), "Folk/Open Road.wav").getPath());
        // This builds the media-store content URI for the song, from the id the library gave Open
        // Road.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(openRoad.getId()));
        // setup takes the activity through create, start and resume with the VIEW intent as its
        // launch intent.
        ActivityController<Main> opened = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        JobsHost.runJobs();
        assertEquals(openRoad.getPath(), Constants.selectedSongToPlay.getPath());

        // recreated (as a changed setting does), Main does not open it again
        Constants.selectedSongToPlay = null;
        main = opened.recreate().get();
        JobsHost.runJobs();
        assertNull(Constants.selectedSongToPlay);

        Constants.selectedSongToPlay = null;
        // The file sits in the cache directory, outside the Music folder, so the scanned library
        // cannot contain it.
        File memo = new File(main.getCacheDir(), "memo.wav");
        SampleLibrary.silentWav(memo, 1);
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(memo)));
        // The toast is posted to the main looper, so the looper must run before the latest toast
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Song not found, Maybe Folder Filter is on..",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        assertNull(Constants.selectedSongToPlay);
    }

    /**
     * The walk is depth-first and records each TextView's text. A TextView, including any subclass
     * of it, is never searched for children.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
