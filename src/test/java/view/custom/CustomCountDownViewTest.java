/*
 * Robolectric tests of the sleep timer opened from the app menu while a library song plays. Time
 * is advanced by idling the main looper, which runs the timer's delayed work. Started-service
 * intents are drained to see whether an exit action was sent. tap finds a clickable span by its
 * text and clicks it. The tests check that playback ends once the set time is up, and that the
 * timer keeps counting while closed and sends nothing after Stop.
 */
package view.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.alexfu.countdownview.core.TimerConstants;
import com.pelvinix.music_pitcher.JobsHost;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.SampleLibrary;

import java.time.Duration;

import managers.data.ArrayHelper;
import objects.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsHost.Scheduler.class)
public class CustomCountDownViewTest {

    private Main main;

    /**
     * A song of the library is playing.
     */
    @Before
    public void setUp() throws Exception {
        // The timer state is static, so it is reset to keep one test's countdown from leaking into
        // the next.
        TimerConstants.isTimerRunning = false;
        TimerConstants.currentMillis = 0;
        SampleLibrary.reset();
        SampleLibrary.fiveSongs();
        main = SampleLibrary.startApp();
        // Clicking the first song starts playback, which the timer will later stop.
        main.mainPage.onItemClick(main.mainPage.songListAdapter, 0, ArrayHelper.getSongFromId(main.mainPage.localSongsList.get(0)));
        // Each getNextStartedService call removes one intent, so the loop empties the queue and
        // exitSent sees only later intents.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the service's earlier work is not what these tests look at
        }
    }

    private CustomCountDownView openTimer() {
        main.menuView.findViewById(R.id.timer_ll).performClick();
        return (CustomCountDownView) main.extraViewContainer.getCountDownView();
    }

    /**
     * Clicks every span whose text equals the action, for example "+15 min".
     */
    private static void tap(CustomCountDownView timer, String action) {
        Spanned text = (Spanned) timer.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(action)) {
                span.onClick(timer);
            }
        }
    }

    /**
     * Drains started services, returning true at the first intent whose music_service_action
     * equals the EXIT value.
     */
    private static boolean exitSent() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getIntExtra("music_service_action", -1) == Constants.TYPE_CALLBACK.EXIT.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Advances the main looper's clock by the given time, running every delayed task that falls
     * due.
     */
    private static void wait(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void playbackEndsWhenTheTimeIsUp() {
        tap(openTimer(), "+15 min");
        // After 14 of the 15 minutes no exit may have been sent; two more minutes pass the
        // deadline.
        wait(Duration.ofMinutes(14));
        assertEquals(false, exitSent());
        wait(Duration.ofMinutes(2));
        assertTrue(exitSent());
        // Ending playback also clears the selected song.
        assertNull(Constants.selectedSongToPlay);
    }

    @Test
    public void theTimerGoesOnWhileClosedAndStopEndsIt() {
        CustomCountDownView timer = openTimer();
        tap(timer, "+1 hour");
        wait(Duration.ofMinutes(10));
        tap(timer, "Close");
        wait(Duration.ofMinutes(5));

        timer = openTimer();
        // 60 minutes set, minus 10 while open and 5 while closed, leaves 45, so the text starts
        // with "00:45:".
        assertTrue(timer.getText().toString(), timer.getText().toString().startsWith("00:45:"));
        tap(timer, "Stop");
        // After Stop, two hours pass with no exit, so the cancelled countdown never fires.
        wait(Duration.ofHours(2));
        assertEquals(false, exitSent());
    }
}
