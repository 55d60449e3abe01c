package com.pelvinix.music_pitcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import managers.background.ThreadPoolManager;
import objects.Constants;
import standin.WebServicesStandIn;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app on a folder of music and shows what its first screen shows.
 *
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmusic=DIR [-Dshot=target/screen.png] [-Dwait=60]
 *
 * It does the phone's part and no more: the files of DIR go to the Music folder of external
 * storage, the media provider (stand-in) lists the audio among them, the storage permission is
 * granted as the device owner would, the web services the app calls answer from the local
 * stand-in, Main is started, and the system's work is done while the app scans (its main looper,
 * the JobIntentService jobs it enqueues). Then it prints the pager's tabs and the songs page, and
 * saves a PNG of the window. Without -Dmusic it is skipped; its name keeps it out of the normal
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = JobsHost.Scheduler.class)
public class StartApp {

    // kept here so that the level stays set: the tag reader logs every chunk it reads
    private static final Logger TAG_READER_LOG = Logger.getLogger("org.jaudiotagger");

    @Test
    public void start() throws Exception {
        // Without -Dmusic the test is skipped rather than failed, so a plain test run never needs
        // a music folder.
        String music = System.getProperty("music");
        Assume.assumeTrue("no -Dmusic=DIR given", music != null);
        TAG_READER_LOG.setLevel(Level.WARNING);

        // The files must be in place before Main starts, since Main scans the Music folder on
        // start.
        JobsHost.preparePhone(Paths.get(music));

        WebServicesStandIn.install();
        WebServicesStandIn web = WebServicesStandIn.start();
        try {
            // setup() takes Main through create, start and resume, as a launch would.
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            waitForScan(main, Long.parseLong(System.getProperty("wait", "60")));

            // Drawn before printing, so the printed rows are the ones in the saved picture.
            Bitmap screen = settledScreen(main);
            printScreen(main);
            saveScreenshot(screen, new File(System.getProperty("shot", "target/screen.png")));
        } finally {
            web.stop();
        }
    }

    /**
     * Runs the main looper and the enqueued jobs until the pages exist and no job, queued work or
     * pool thread has been busy for a second, or the time is up.
     */
    private static void waitForScan(Main main, long seconds) throws Exception {
        // E.g. the default -Dwait=60 gives a deadline 60,000 ms from now.
        long deadline = System.currentTimeMillis() + seconds * 1000;
        int quietRounds = 0;
        // Ten quiet rounds in a row, each about 150 ms (100 ms of looper time, 50 ms of real
        // sleep), make the quiet second.
        while (quietRounds < 10 && System.currentTimeMillis() < deadline) {
            // Jobs run before the looper, so work they post to the main thread runs in the same
            // round.
            JobsHost.stepJobs();
            // Real sleep gives the pool threads time to work; idleFor only advances the looper's
            // clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            boolean quiet = main.viewPager.getAdapter() != null && JobsHost.jobsIdle()
                    && ThreadPoolManager.getThreadPool().getActiveCount() == 0;
            // One busy round starts the count over from zero.
            quietRounds = quiet ? quietRounds + 1 : 0;
        }
        // Running out of time only prints a note; the screen is still drawn, printed and saved.
        if (quietRounds < 10) {
            System.out.println("still busy after " + seconds + " s (-Dwait=SECONDS gives more time)");
        }
    }

    private static void printScreen(Main main) {
        System.out.println("== screen ==");
        PagerAdapter pages = main.viewPager.getAdapter();
        if (pages == null) {
            System.out.println("no pages (the scan did not finish)");
            return;
        }
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            // "*" marks the page the pager shows.
            tabs.add((i == main.viewPager.getCurrentItem() ? "*" : "") + pages.getPageTitle(i));
        }
        System.out.println("tabs: " + String.join(" | ", tabs));
        System.out.println("music service running: " + MusicService.isServiceActive);

        RecyclerView list = main.mainPage.recyclerContainer == null ? null : main.mainPage.recyclerContainer.recycler;
        int rows = list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        System.out.println("songs page: " + rows + " rows (songs found: "
                + (Constants.songsList == null ? 0 : Constants.songsList.size()) + ")");
        // Only rows laid out on screen are children, so fewer lines may print than the row count,
        // and at most 10.
        for (int i = 0; list != null && i < list.getChildCount() && i < 10; i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            System.out.println("  " + String.join(" | ", texts));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text adds nothing; it is not a ViewGroup, so it isn't searched
        // either.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the window until two drawings half a second apart are the same: the covers come
     * from the image loader's own threads, which the wait above does not see.
     */
    private static Bitmap settledScreen(Main main) throws InterruptedException {
        Bitmap last = null;
        // At most 20 drawings, about 0.5 s each (200 ms real sleep plus 300 ms looper time).
        for (int i = 0; i < 20; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            View root = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // sameAs compares pixels, so the two drawings match only when no cover has arrived in
            // between.
            if (last != null && bitmap.sameAs(last)) {
                break;
            }
            last = bitmap;
        }
        // After 20 unequal drawings the last one is returned as it stands.
        return last;
    }

    private static void saveScreenshot(Bitmap screen, File file) throws IOException {
        // The absolute path gives a bare "screen.png" a parent folder; existing folders are left
        // as they are.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; Android ignores the quality value for it.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath() + " (" + screen.getWidth() + "x" + screen.getHeight() + ")");
    }
}
