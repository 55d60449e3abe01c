/*
 * Starts Main with a one-song library and taps the side menu's entries. It checks what each tap
 * stores in Constants.localDataBase, how it changes the window, theme or orientation, which
 * dialogs and activities it opens, and how the pro state gates options. start() builds the
 * activity, runs queued jobs and advances the main looper by 300 ms, past the delayed setup of the
 * menu's pro parts. tap() clicks a menu view and idles the looper so its effects land before the
 * checks. Results are read from Constants fields, the latest dialog and the shadow activity's
 * started intents.
 */
package view.custom;

import static com.pelvinix.music_pitcher.Dialogs.click;
import static com.pelvinix.music_pitcher.Dialogs.find;
import static com.pelvinix.music_pitcher.Dialogs.latest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.flask.colorpicker.ColorPickerView;
import com.pelvinix.music_pitcher.JobsHost;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.SampleLibrary;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;

import managers.UI.PlayerUiHelper;
import objects.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * J34, J37, J38: the side menu's appearance settings, its pro-only options and upsell, and its
 * share, rate, more apps, privacy and credits entries, in the running app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsHost.Scheduler.class)
public class MenuViewTest {

    /**
     * Kept so tests can reach the activity the controller holds after a recreate, which the theme
     * test compares with main.
     */
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void setUp() throws Exception {
        SampleLibrary.reset();
        // The keep-screen flag is static, so it is reset to let the keep-screen test start with it
        // off.
        Constants.isKeepScreen = false;
        SampleLibrary.song("Rock", "Morning Light", "The Sample Band", "First Album", "Rock", 1, 1_600_000_000L);
    }

    /** Pro is set here only by the tests' own call; later tests start free. */
    @After
    public void tearDown() {
        Constants.proActivated = false;
    }

    /** Starts the app; the menu sets up its pro parts 200 ms after it is built. */
    private void start() throws Exception {
        SampleLibrary.startMediaStore();
        // setup() takes the activity through create, start and resume, making it visible, before
        // jobs and delayed work run.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        JobsHost.runJobs();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void tap(int id) {
        main.menuView.findViewById(id).performClick();
        // Idling runs the work the click posted, so dialogs and stored settings exist when the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog is a new one, showing the subscription offer. */
    private static Dialog assertOfferShownAfter(Dialog before) {
        // Passing null as before accepts any shown dialog; otherwise the offer must be a different
        // dialog from the previous one, and it must contain a SubscriptionView.
        Dialog offer = latest();
        assertNotSame(before, offer);
        assertNotNull(find(SubscriptionView.class, offer.getWindow().getDecorView()));
        return offer;
    }

    @Test
    public void aColourPickedInTheMenuIsStoredAndApplied() throws Exception {
        start();
        tap(R.id.color_ll);
        ColorPickerView picker = find(ColorPickerView.class, latest().getWindow().getDecorView());
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP near the right edge at half height makes the picker select a colour, and
        // the test reads back whatever was chosen instead of expecting a fixed value.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, picker.getWidth() - 5, picker.getHeight() / 2f, 0));
        int picked = picker.getSelectedColor();
        click(main.getString(android.R.string.ok));

        // The chosen colour goes to both stored colour keys and to the header's background.
        assertEquals(picked, Constants.localDataBase.getInt("primary_color"));
        assertEquals(picked, Constants.localDataBase.getInt("bottom_primary_color"));
        assertEquals(picked, ((ColorDrawable) main.toolbarHeaderView.headerContainer.getBackground()).getColor());

        // with the colours taken from the art the picker does not open
        Constants.localDataBase.putBoolean("adaptive_colors", true);
        // Keeps the latest dialog so assertSame can show the tap opened no new one.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(R.id.color_ll);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theThemeSwitchRecreatesMainInTheLightTheme() throws Exception {
        start();
        // The tap stores theme 1 and recreates Main, so the controller now holds a different
        // activity whose window uses the system light background.
        tap(R.id.theme_ll);

        assertEquals(1, Constants.localDataBase.getInt("main_theme_color"));
        assertNotEquals(main, controller.get());
        assertEquals(main.getColor(android.R.color.background_light),
                ((ColorDrawable) controller.get().getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void aBackgroundImagePickedFromTheGalleryIsStoredAndCanBeCleared() throws Exception {
        start();
        // The picked picture is a small file in the app's cache, and its Uri is returned as the
        // gallery result below.
        File picture = new File(main.getCacheDir(), "picked.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});

        tap(R.id.back_image_ll);
        // The meta_cover answer opens the gallery through ACTION_PICK.
        click(main.getString(R.string.meta_cover));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String stored = Constants.localDataBase.getString("background_image");
        // The stored value is a path to an existing file, and it is printed as the message if the
        // check fails.
        assertTrue(stored, new File(stored).exists());

        tap(R.id.back_image_ll);
        click(main.getString(R.string.clear_background));
        assertEquals("", Constants.localDataBase.getString("background_image"));
    }

    @Test
    public void theSwitchesStoreTheirSettingsAndKeepScreenKeepsTheScreenOn() throws Exception {
        start();
        // Each tap turns on its setting; the visualizer one stores 1 under visualiser_select.
        tap(R.id.scroll_song_text);
        tap(R.id.earphones);
        tap(R.id.visualizer_ll);
        assertTrue(Constants.localDataBase.getBoolean("scroll_to_song"));
        assertTrue(Constants.localDataBase.getBoolean("listen_earphones"));
        assertEquals(1, Constants.localDataBase.getInt("visualiser_select"));

        // Keep screen toggles the static flag and the window's FLAG_KEEP_SCREEN_ON together, and a
        // second tap clears both.
        tap(R.id.keep_screen);
        assertTrue(Constants.isKeepScreen);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        tap(R.id.keep_screen);
        assertFalse(Constants.isKeepScreen);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void theFadeSwitchWorksOnceTheOutputIsSwitchedFromAudioTrackToOpenSL() throws Exception {
        // Stored before start so the menu is built with this setting on, which leaves fade
        // disabled.
        Constants.localDataBase.putBoolean("supported_device", true);
        start();
        // The fade view's id comes from the appumslibrary resources, not the app's own R.
        assertFalse(main.menuView.findViewById(com.pelvinix.appumslibrary.R.id.fade).isEnabled());
        tap(R.id.supported_switch);
        assertFalse(Constants.localDataBase.getBoolean("supported_device"));
        tap(com.pelvinix.appumslibrary.R.id.fade);
        assertTrue(Constants.localDataBase.getBoolean("fade_on"));
    }

    @Test
    public void aFreeUserTappingAProOnlyOptionGetsTheOfferNeverTheOption() throws Exception {
        start();
        // no store answers (and no billing key), so the app starts free, with the ad banner
        assertNull(main.billingManager);
        // A free user sees the ad banner and gets a portrait lock.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_ad_banner).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        // For a free user, the pitch option opens the offer and which_pitch stays NONE.
        tap(R.id.switch_tune_ll);
        Dialog offer = assertOfferShownAfter(null);
        assertEquals(Constants.SWITCH_PITCH.NONE.getValue(), Constants.localDataBase.getInt("which_pitch"));

        // paying without a store leaves the app free
        offer.findViewById(R.id.one_time).performClick();
        // The one-time button closes the offer, yet neither pro flag is set.
        assertFalse(offer.isShowing());
        assertFalse(Constants.proActivated || Constants.subscriptionActivated);

        // Each pro-only option opens a new offer, and its setting stays off; passing the previous
        // offer makes a reused dialog fail the check.
        tap(R.id.adaptive_color_text);
        offer = assertOfferShownAfter(offer);
        assertFalse(Constants.localDataBase.getBoolean("adaptive_colors"));
        tap(R.id.artist_art_search_text);
        offer = assertOfferShownAfter(offer);
        assertFalse(Constants.localDataBase.getBoolean("artist_art_search"));
        tap(R.id.remove_ad_ll);
        offer = assertOfferShownAfter(offer);

        // the toolbar's equalizer too
        assertEquals(View.VISIBLE, main.toolbarHeaderView.equalizerPro.getVisibility());
        // The toolbar's equalizer shows the offer and adds no equalizer controls view.
        main.toolbarHeaderView.findViewById(R.id.equalizer_button).performClick();
        assertOfferShownAfter(offer);
        assertNull(main.extraViewContainer.getEqualizerControlsView());
    }

    @Test
    public void aProUserSwitchesThePitchAndRotatesFreely() throws Exception {
        // Set before start so the pro state is in place when the menu sets itself up.
        Constants.proActivated = true;
        start();
        // A pro user gets free rotation, no pro badge on the switch and the donation entry.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, main.getRequestedOrientation());
        assertEquals(View.GONE, main.menuView.findViewById(R.id.switch_pro).getVisibility());
        assertEquals(View.VISIBLE, main.menuView.findViewById(R.id.donation_ll).getVisibility());
        assertEquals(View.GONE, main.toolbarHeaderView.equalizerPro.getVisibility());
        main.toolbarHeaderView.findViewById(R.id.equalizer_button).performClick();
        assertNotNull(main.extraViewContainer.getEqualizerControlsView());

        tap(R.id.switch_tune_ll);
        // For a pro user, the pitch option stores PURE both in the settings and in
        // Constants.whichPitch.
        assertEquals(Constants.SWITCH_PITCH.PURE.getValue(), Constants.localDataBase.getInt("which_pitch"));
        assertEquals(Constants.SWITCH_PITCH.PURE.getValue(), Constants.whichPitch);

        // main is read again from the controller so the next tap goes to the activity the
        // controller now holds.
        main = controller.get();
        tap(R.id.landscape_text);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }

    @Test
    public void thePlayCountAsksForARatingAt100AndOffersTheSubscriptionAt528OnceAndOnlyToAFreeUser() throws Exception {
        start();
        // With the count preset to 100, countSongPlays shows the rating question, whose rate_ok
        // opens the store page.
        Constants.localDataBase.putInt("songs_played", 100);
        PlayerUiHelper.countSongPlays(new WeakReference<>(main), main.extraViewContainer);
        click(main.getString(R.string.rate_ok));
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        Constants.localDataBase.putInt("songs_played", 528);
        PlayerUiHelper.countSongPlays(new WeakReference<>(main), main.extraViewContainer);
        // At 528 a free user gets the offer, and a second call leaves the same latest dialog, so
        // it is shown once.
        Dialog offer = assertOfferShownAfter(null);
        PlayerUiHelper.countSongPlays(new WeakReference<>(main), main.extraViewContainer);
        assertSame(offer, latest());

        Constants.proActivated = true;
        // The shown flag is set back to false, so only the pro state is left to keep the offer
        // away.
        Constants.localDataBase.putBoolean("pro_count_message_shown", false);
        PlayerUiHelper.countSongPlays(new WeakReference<>(main), main.extraViewContainer);
        assertSame(offer, latest());
    }

    @Test
    public void shareRateMoreAppsPrivacyAndCreditsOpenTheirPages() throws Exception {
        start();
        tap(R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Share opens a chooser that wraps an ACTION_SEND whose text ends with share_url.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(main.getString(R.string.share_url)));

        tap(R.id.rate);
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        // Rate and privacy each open a page by its data address.
        tap(R.id.privacy_ll);
        assertEquals("https://www.player-site.example/privacy-policy", shadowOf(main).getNextStartedActivity().getDataString());

        tap(R.id.more);
        // Under More, download opens mindala_url and stores hide_medidate as true.
        click(main.getString(R.string.download));
        assertEquals(main.getString(R.string.mindala_url), shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(Constants.localDataBase.getBoolean("hide_medidate"));

        tap(R.id.credits);
        // Credits shows its view in extraViewContainer, and its close button leaves extraLayout
        // with no children.
        CreditsView credits = main.extraViewContainer.getCreditsView();
        assertEquals(View.VISIBLE, credits.getVisibility());
        credits.close.performClick();
        assertEquals(0, main.extraViewContainer.extraLayout.getChildCount());
    }
}
