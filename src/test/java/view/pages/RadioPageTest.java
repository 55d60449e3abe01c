/*
 * Runs the radio tab of the running app against WebServicesStandIn, with PlaybackHost standing in
 * for the music service. Setup fixes the trial limit and the m3u folder, clears the station left
 * in RadioPage's static field, starts the server and the app, and waits for the radio page to
 * exist. Tests reach station rows through the RecyclerContainer lists found by id and the view
 * holder at a given position, and reach menus and the subscription view through ShadowDialog.
 * Every wait goes through waitFor, which polls a condition while it steps the app's jobs, delivers
 * the service's intents and advances the main looper. By default it fails with "timed out" after
 * 20 seconds of real time.
 */
package view.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.JobsHost;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.PlaybackHost;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.SampleLibrary;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import objects.Constants;
import objects.StreamingPlaylistItem;
import standin.WebServicesStandIn;
import view.adapters.grid.RadioStationsAdapter;
import view.containers.RecyclerContainer;
import view.custom.RadioStationView;
import view.custom.SubscriptionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The radio tab of the running app against the web stand-in (radio-browser and the station
 * streams); the stations are listed by name: Calm Waves 432, Deep Focus Radio, Folk Roads, ...
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsHost.Scheduler.class)
public class RadioPageTest {

    /**
     * This is the id under which the Calm Waves 432 station is stored in the recent and favourite
     * lists of localDataBase.
     */
    private static final String CALM_WAVES = "e3ba78dd-b3f7-4c14-ae07-b41cc12e83c3";

    /**
     * The application context gives the notification and audio services whose shadows the playback
     * test inspects.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private WebServicesStandIn server;
    private Main main;
    private RadioPage page;

    @Before
    public void setUp() throws Exception {
        PlaybackHost.start();
        // These are static fields, so they are set here on every run before the app starts; the
        // trial-limit test lowers the limit afterwards.
        Constants.trialStationsMax = 10;
        Constants.m3uFolderFile = new File(Constants.mainFolderFile, "m3u");
        // This is static as well, so a station selected in one test would otherwise still be
        // current in the next.
        RadioPage.currentStreamingPlaylistItem = null;
        WebServicesStandIn.install();
        server = WebServicesStandIn.start();
        main = SampleLibrary.startApp();
        // The radio page is created by the view pager some time after start-up, so the test waits
        // for main.radioPage to be set.
        waitFor(() -> main.radioPage != null);
        page = main.radioPage;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void topStationsAreListedAndSearchedByNameAndByTag() throws Exception {
        openRadioTab();
        assertEquals(Arrays.asList("Calm Waves 432", "Deep Focus Radio", "Folk Roads", "Jazz Corner FM",
                "Morning Classics", "Rock Garage"), names(list(R.id.top_100_radio_stations)));

        // The test subscribes before searching. "calm" matches a station name, while "study"
        // returns Deep Focus Radio, whose name does not contain it.
        subscribe();
        assertEquals(Arrays.asList("Calm Waves 432"), search("calm"));
        assertEquals(Arrays.asList("Deep Focus Radio"), search("study"));
        ShadowToast.reset();
        search("polka");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast carries its own view, so its text is read from that view's R.id.text element.
        assertEquals(page.getStringByVersion(R.string.empty_radio_results),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // the search before the empty one, made again
        assertEquals(Arrays.asList("Deep Focus Radio"), search("study"));
    }

    @Test
    public void aStationPlaysWithItsLiveTitleAndStops() throws Exception {
        openRadioTab();
        // Row 1 is Deep Focus Radio; its click starts the stream whose URL is checked next.
        row(R.id.top_100_radio_stations, 1).songMainLayout.performClick();
        waitFor(() -> Constants.player != null && Constants.player.isPlayerPlaying());
        assertEquals("http://stream.standin.test/deep-focus.mp3", Constants.selectedSongToPlay.getSubItemPath());

        // the stream's "artist - title" (which catalogue track depends on the requests made so far)
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !"Deep Focus Radio".equals(Constants.selectedSongToPlay.getTitle())
                && shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> Constants.selectedSongToPlay.getTitle()
                .equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))));
        assertTrue(Arrays.asList("Aurora Fields", "The Velvet Hours", "Mira Solenne", "Copper Lanterns")
                .contains(Constants.selectedSongToPlay.getArtist()));

        page.findViewById(R.id.pause_radio).performClick();
        // Pausing swaps the pause button for the play button, which is what the test waits on
        // before it checks the player.
        waitFor(() -> page.findViewById(R.id.play_radio).getVisibility() == View.VISIBLE);
        assertFalse(Constants.player.isPlayerPlaying());

        // a call (audio focus lost and regained) leaves it paused; the headset's play key resumes it
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        long end = System.currentTimeMillis() + 5000;
        // This wait carries its own 5-second deadline inside the condition, so it returns once 5
        // seconds pass even when the player never resumes. That keeps the 20-second timeout of
        // waitFor from failing the test, and the next line checks that playback did not resume.
        waitFor(() -> System.currentTimeMillis() > end || Constants.player != null && Constants.player.isPlayerPlaying());
        assertFalse(Constants.player != null && Constants.player.isPlayerPlaying());
        // PlaybackHost sends the media key to the service the way a headset would.
        PlaybackHost.pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitFor(() -> Constants.player != null && Constants.player.isPlayerPlaying());
    }

    @Test
    public void votesRaiseTheCount() throws Exception {
        openRadioTab();
        RadioStationView row = row(R.id.top_100_radio_stations, 1);
        row.songMainLayout.performClick();
        // This is the tile of the playing station, distinct from the list row; its vote count
        // starts at 980.
        RadioStationView station = page.findViewById(R.id.radio_station_view);
        waitFor(() -> "980".contentEquals(station.votes.getText()));
        // the play checks and redraws of the tile are over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // A long click opens the station's menu, in which item 1 votes for the station.
        row.songMainLayout.performLongClick();
        chooseInMenu(1);
        // well before the stream's metadata is read again (20 s), which redraws the tile too
        waitFor(5, () -> "981".contentEquals(station.votes.getText()));

        // Tapping the votes card on the tile votes again. The last wait checks that the list row
        // shows the new count too.
        station.votesCardView.performClick();
        waitFor(() -> "982".contentEquals(station.votes.getText()));
        waitFor(() -> "982".contentEquals(shown(R.id.top_100_radio_stations, 1).votes.getText()));
    }

    @Test
    public void favouriteAndRecentStationsAreKept() throws Exception {
        openRadioTab();
        subscribe();
        // its stream is listed in a .pls playlist; the stream's live title comes with the metadata poll (20 s)
        row(R.id.top_100_radio_stations, 0).songMainLayout.performClick();
        waitFor(() -> Constants.player != null && Constants.player.isPlayerPlaying());
        // This uses a 30-second limit because the metadata poll comes every 20 seconds, which
        // would use up the default limit.
        waitFor(30, () -> !"Calm Waves 432".equals(Constants.selectedSongToPlay.getTitle()));
        waitFor(() -> Constants.localDataBase.getList("recent_radio_stations").contains(CALM_WAVES));

        row(R.id.top_100_radio_stations, 0).songMainLayout.performLongClick();
        // Item 2 of the same menu adds the station to the favourites, kept as ids in
        // localDataBase.
        chooseInMenu(2);
        waitFor(() -> list(R.id.favourite_radio_stations).getAdapter() != null);
        assertEquals(Arrays.asList(CALM_WAVES), Constants.localDataBase.getList("favourite_radio_stations"));
        assertEquals(Arrays.asList("Calm Waves 432"), names(list(R.id.favourite_radio_stations)));

        // The recent stations list gets its adapter only after the page resumes, so onResume is
        // called directly.
        page.onResume();
        waitFor(() -> list(R.id.recent_stations_radio_stations).getAdapter() != null);
        assertEquals(Arrays.asList("Calm Waves 432"), names(list(R.id.recent_stations_radio_stations)));
    }

    @Test
    public void aFreeUserPastTheTrialLimitGetsTheSubscriptionView() throws Exception {
        Constants.trialStationsMax = 1;
        openRadioTab();
        RadioStationView locked = row(R.id.top_100_radio_stations, 2);
        // With a trial limit of 1, the third row shows the subscription label.
        assertEquals(View.VISIBLE, locked.subLabelView.getVisibility());

        locked.songMainLayout.performClick();
        waitFor(RadioPageTest::subscriptionViewShown);
        ShadowDialog.getLatestDialog().dismiss();
        ((SearchView) page.findViewById(R.id.stream_url)).setQuery("jazz", true);
        // A search from a free user past the limit also opens the subscription view instead of
        // searching.
        waitFor(RadioPageTest::subscriptionViewShown);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 more seconds of looper time, no station has been selected and no searched
        // playlist has been kept.
        assertNull(Constants.selectedSongToPlay);
        assertNull(page.getStreamingSearchedPlaylist());
    }

    /** What the billing does for a paid subscription (BillingManager.makeSubscribed). */
    private void subscribe() throws Exception {
        Constants.subscriptionActivated = true;
        page.makeSubscribed();
        // This gives the page 3 seconds of looper time to react to the subscription before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void openRadioTab() throws Exception {
        main.viewPager.setCurrentItem(Constants.TYPE_FRAGMENT.RADIO.getValue());
        // The tab counts as open once the top-100 list has an adapter.
        waitFor(() -> list(R.id.top_100_radio_stations).getAdapter() != null);
    }

    private List<String> search(String query) throws Exception {
        RecyclerContainer results = list(R.id.top_radio_stations);
        // A search installs a new adapter, so a change of adapter marks the arrival of the
        // results. If the adapter is never replaced, the wait fails with "timed out".
        Object before = results.getAdapter();
        ((SearchView) page.findViewById(R.id.stream_url)).setQuery(query, true);
        waitFor(() -> results.getAdapter() != before);
        return names(results);
    }

    private void chooseInMenu(int index) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The menu is the first ListView found in the dialog's view tree; the click passes no row
        // view, and index serves as both position and id.
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        menu.performItemClick(null, index, index);
    }

    private RecyclerContainer list(int id) {
        return page.findViewById(id);
    }

    private RadioStationView row(int list, int position) throws Exception {
        // The row exists only after the list has laid out a holder at that position, so the test
        // waits until shown returns it.
        waitFor(() -> shown(list, position) != null);
        return shown(list, position);
    }

    private RadioStationView shown(int list, int position) {
        // This returns null for a position that has not been laid out yet.
        RecyclerView.ViewHolder holder = list(list).recycler.findViewHolderForAdapterPosition(position);
        return holder == null ? null : find(holder.itemView, RadioStationView.class);
    }

    private static List<String> names(RecyclerContainer list) {
        List<String> names = new ArrayList<>();
        // The names come from the adapter's items, so they reflect the data given to the list
        // rather than what has been drawn.
        for (StreamingPlaylistItem item : ((RadioStationsAdapter) list.getAdapter()).getItems()) {
            names.add(item.getItemName());
        }
        return names;
    }

    private static boolean subscriptionViewShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This holds only while the latest dialog is showing and contains a SubscriptionView
        // somewhere in its view tree.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), SubscriptionView.class) != null;
    }

    /**
     * Searches depth-first, checking the view itself first, and returns the first match in that
     * order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the app's jobs, hands the music service the intents it was started with and lets the main looper go on. */
    private void waitFor(BooleanSupplier condition) throws Exception {
        // This uses the default limit of 20 seconds.
        waitFor(20, condition);
    }

    private void waitFor(int seconds, BooleanSupplier condition) throws Exception {
        // The deadline is in wall-clock time; 20 seconds becomes 20000 ms from now.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before any work is done, so one that already holds returns
        // without stepping anything.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            JobsHost.stepJobs();
            PlaybackHost.deliver();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
