/*
 * Checks the home-screen widget against real playback. A MusicManagerWidget is placed on the
 * shadow AppWidgetManager, a song is tapped so it plays, and the queued jobs are run so the
 * widget's updates reach it. The test then reads the widget's own view and clicks its play button.
 * WidgetHost is registered in @Config beside JobsHost.Scheduler so that partial updates land on
 * the view that getViewFor returns. PlaybackHost.start in setUp and stop in tearDown bracket every
 * test.
 */
package managers.UI;

import static com.pelvinix.music_pitcher.PlaybackHost.deliver;
import static com.pelvinix.music_pitcher.PlaybackHost.song;
import static com.pelvinix.music_pitcher.PlaybackHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pelvinix.music_pitcher.JobsHost;
import com.pelvinix.music_pitcher.PlaybackHost;
import com.pelvinix.music_pitcher.R;

import objects.Constants;
import objects.Song;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobsHost.Scheduler.class, MusicManagerWidgetTest.WidgetHost.class})
public class MusicManagerWidgetTest {

    @Before
    public void setUp() {
        // Runs before each test, so that song, tap and deliver have a started host to work with.
        PlaybackHost.start();
    }

    @After
    public void tearDown() {
        // Runs after each test even when an assertion has failed, so the next test starts from a
        // stopped host.
        PlaybackHost.stop();
    }

    @Test
    public void theWidgetShowsThePlayingSongAndItsPlayButtonPauses() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // createWidget inflates R.layout.widget_layout for the provider and returns the id that
        // getViewFor and the update calls use.
        int widget = shadowOf(manager).createWidget(MusicManagerWidget.class, R.layout.widget_layout);
        Song first = song("Alpha", 60);
        tap(first, first);
        // the widget's updates are jobs of the app's job service
        JobsHost.runJobs();

        // This is the same view WidgetHost reapplies partial updates to, so the name read below is
        // what the jobs wrote.
        View view = shadowOf(manager).getViewFor(widget);
        assertEquals("Alpha", ((TextView) view.findViewById(R.id.songName)).getText().toString());
        // The click goes through the button's view on the widget; the player is checked only after
        // deliver has been called.
        view.findViewById(R.id.btnPlay).performClick();
        deliver();
        assertFalse(Constants.player.isPlayerPlaying());
    }

    /**
     * The home screen's part in a partial update: only the views it names change on the widget
     * shown.
     */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {

        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            // Each id gets the RemoteViews reapplied onto its existing view, so only the views it
            // names change and earlier updates elsewhere stay; an empty id array changes nothing.
            for (int appWidgetId : appWidgetIds) {
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
            }
        }
    }
}
