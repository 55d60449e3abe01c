package managers.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvinix.music_pitcher.JobsHost;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.pelvinix.music_pitcher.SampleLibrary;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import managers.UI.ImagesHelper;
import managers.UI.PlayerUiHelper;
import managers.data.ArrayHelper;
import managers.data.database.ArtistsInfoDatabase;
import managers.other.IntentManager;
import objects.Constants;
import standin.WebServicesStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * J23: artist pictures (MusicBrainz and the Cover Art Archive) and bios (last.fm), all answered
 * by the stand-in, stored in artist_info_db and shown on the artist's page. (The switch that
 * starts the search is for pro users; MenuViewTest shows a free user gets the offer instead.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobsHost.Scheduler.class)
public class ArtistInfoTaskTest {

    private static final String BIO = "Aurora Fields is a Norwegian ambient duo known for long, slowly changing pieces"
            + " recorded in coastal churches.";

    /**
     * Forgets what the app keeps in memory, as a new process does; the stored data stays.
     */
    private static void restart() {
        SampleLibrary.reset();
        // The static caches are dropped so the next start reads everything from storage.
        AsyncManager.artistsInfoDatabase = null;
        AsyncManager.artistsSqLiteDatabase = null;
        ArtistsInfoDatabase.instance = null;
        ImagesHelper.artistImagesMap = null;
        // The LocalBroadcastManager singleton is cleared so the old Main's receivers don't get
        // broadcasts meant for the new one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void artistPictureAndBioAreStoredShownAndKeptWhenTheServicesAreDown() throws Exception {
        restart();
        SampleLibrary.song("Ambient", "Slow Tide", "Aurora Fields", "Northern Quiet", "Ambient", 1, 1_600_000_000L);
        SampleLibrary.song("Other", "Nowhere", "Nobody Known", "No Album", "Ambient", 1, 1_600_000_100L);
        WebServicesStandIn.install();
        WebServicesStandIn server = WebServicesStandIn.start();
        try {
            Main main = SampleLibrary.startApp();

            // what the menu's artist art switch does for a pro user
            IntentManager.startAsyncManager(main, Constants.ASYNC_TYPE.ARTIST_ALBUM_ART_SEARCH.getValue(), null, null);
            // Turned on before the jobs run, as the switch would.
            Constants.localDataBase.putBoolean("artist_art_search", true);
            JobsHost.runJobs();

            // Keyed by the lower-cased artist name: [0] the picture's path, [1] the bio.
            String[] stored = AsyncManager.artistsInfoDatabase.getAllExtrasFromId("aurora fields");
            // The file name is "artistart_" plus the lower-cased name with spaces as underscores.
            assertEquals(new File(main.getFilesDir(), "artistart_aurora_fields.jpg").getPath(), stored[0]);
            // The stored picture is 250 px wide.
            assertEquals(250, BitmapFactory.decodeFile(stored[0]).getWidth());
            assertEquals(BIO, stored[1]);
            assertArrayEquals(new String[]{"", "No Bio"}, ImagesHelper.artistImagesMap.get("nobody known"));

            List<String> artists = main.artistsPage.artistGridAdapter.getItems();
            // The grid order isn't fixed, so Aurora Fields' position is looked up.
            int aurora = ArrayHelper.getSongFromId(artists.get(0)).getArtist().equals("Aurora Fields") ? 0 : 1;
            PlayerUiHelper.performGridViewClick(new WeakReference<>(main), aurora, Constants.artistTag);
            JobsHost.runJobs();
            assertEquals(BIO, ((TextView) main.innerContainerView.findViewById(R.id.expand_text_view)).getText().toString());

            // searched again with the services down, the stored picture and bio stay
            server.stop();
            // The map is cleared so the second search refills it.
            ImagesHelper.artistImagesMap = null;
            IntentManager.startAsyncManager(main, Constants.ASYNC_TYPE.ARTIST_ALBUM_ART_SEARCH.getValue(), null, null);
            JobsHost.runJobs();
            // The failed lookups keep the stored path and bio instead of replacing them.
            assertArrayEquals(new String[]{stored[0], BIO}, ImagesHelper.artistImagesMap.get("aurora fields"));

            // after a restart (a new process) with the setting on, the Artists page shows the stored picture
            restart();
            main = SampleLibrary.startApp();
            Bitmap picture = BitmapFactory.decodeFile(stored[0]);
            // The centre pixel of the stored picture is the colour the tile must show.
            int colour = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
            ImageView tile = SampleLibrary.row(main.artistsPage.recyclerContainer.recycler, "Aurora Fields").findViewById(R.id.song_icon);
            assertEquals(colour, SampleLibrary.shownColour(tile, colour));
        } finally {
            server.stop();
        }
    }
}
