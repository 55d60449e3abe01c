/*
 * Drives the equalizer screen as a user does and reads the result back from BASS. setUp plays a
 * song and builds the equalizer controls in an ExtraViewContainer on a set-up AppCompatActivity.
 * find locates the switch, the preset spinner or the reset text in that tree, and choosePreset
 * calls the spinner's listener directly. The gains are then read by scanning BASS effect handles
 * for parametric EQ bands and matching their centre frequencies. Each test clicks the switch
 * before choosing a preset.
 */
package managers.audioFx;

import static org.junit.Assert.assertArrayEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.pelvinix.music_pitcher.PlaybackHost;
import com.un4seen.bass.BASS;

import objects.Song;
import view.containers.ExtraViewContainer;
import view.custom.EqualizerControlsView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEqualizerTest {

    /**
     * CENTERS are the exact centre frequencies bandGains matches bands on; ROCK holds the expected
     * gain at each, in the same order.
     */
    private static final float[] CENTERS = {32, 64, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    private static final float[] ROCK = {5.8f, 3.2f, 1.3f, -3f, -2.3f, 2.2f, 3.6f, 5.8f, 5.8f, 5.8f};

    private Song first;
    private Song second;
    private EqualizerControlsView equalizer;

    /**
     * A song plays, and the equalizer screen is open as the toolbar opens it.
     */
    @Before
    public void setUp() throws Exception {
        PlaybackHost.start();
        first = PlaybackHost.song("Alpha", 60);
        second = PlaybackHost.song("Beta", 60);
        PlaybackHost.tap(first, first, second);
        // The activity is set up before the container is made from it; only the equalizer view it
        // builds is kept.
        ExtraViewContainer container = new ExtraViewContainer(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        container.initEqualizerControlsView(null);
        equalizer = container.getEqualizerControlsView();
    }

    /**
     * Depth-first search that returns the first view of the given type, in child order, or null.
     * When text is given the view is cast to TextView, so text may only go with a TextView type;
     * callers click the result, so a miss throws.
     */
    private <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The gains of the newest equalizer band at each centre frequency, as BASS holds them.
     */
    private static float[] bandGains() {
        return gainsAt(CENTERS);
    }

    private static float[] gainsAt(float... centers) {
        float[] gains = new float[centers.length];
        // Handles 1 to 999 are tried, and only those BASS_FXGetParameters can fill as a parametric
        // EQ count. Where several bands share a centre, the later handle overwrites the gain,
        // which is how bandGains gets the newest band. A centre with no band stays at 0:
        // gainsAt(25) gives {0} when no 25 Hz band exists. Matching uses exact float equality.
        for (int handle = 1; handle < 1000; handle++) {
            BASS.BASS_DX8_PARAMEQ band = new BASS.BASS_DX8_PARAMEQ();
            if (BASS.BASS_FXGetParameters(handle, band)) {
                for (int i = 0; i < centers.length; i++) {
                    if (band.fCenter == centers[i]) {
                        gains[i] = band.fGain;
                    }
                }
            }
        }
        return gains;
    }

    private void choosePreset(int position) {
        Spinner presets = find(equalizer, Spinner.class, null);
        // The listener gets null for the row view and the position as the id; the spinner's own
        // selection is left unchanged.
        presets.getOnItemSelectedListener().onItemSelected(presets, null, position, position);
    }

    @Test
    public void aPresetSetsTheBandGainsOfThePlayingSong() {
        find(equalizer, SwitchCompat.class, null).performClick();
        choosePreset(CustomEqualizer.getPresets().indexOf("Rock"));
        assertArrayEquals(ROCK, bandGains(), 0.001f);
    }

    @Test
    public void theSuperBassPresetBoostsTheBassBandByFifteenDecibels() {
        find(equalizer, SwitchCompat.class, null).performClick();
        choosePreset(CustomEqualizer.getPresets().indexOf("Super Bass"));
        assertArrayEquals(new float[]{15f}, gainsAt(25), 0.001f);
    }

    @Test
    public void aBandMovedInAPresetStaysUntilResetAndOffIsFlat() {
        find(equalizer, SwitchCompat.class, null).performClick();
        choosePreset(CustomEqualizer.getPresets().indexOf("Rock"));
        // the 32 Hz slider let go at -6 dB; the next song's channel takes the saved bands
        CustomEqualizer.saveBound(CustomEqualizer.convertProgressToGain(30), 0);
        // Tapping the second song gives it its own channel; the bands read from it must be ROCK
        // with only the 32 Hz gain at -6 dB.
        PlaybackHost.tap(second, first, second);
        float[] moved = ROCK.clone();
        moved[0] = -6f;
        assertArrayEquals(moved, bandGains(), 0.001f);

        // Reset brings back ROCK's gains. Turning the switch off then leaves every matched band at
        // 0 dB, which is the all-zero array.
        find(equalizer, TextView.class, "Reset preset").performClick();
        assertArrayEquals(ROCK, bandGains(), 0.001f);
        find(equalizer, SwitchCompat.class, null).performClick();
        assertArrayEquals(new float[CENTERS.length], bandGains(), 0.001f);
    }
}
