/*
 * Sends Google Analytics events for share or rate choices, song plays, page visits and bypass
 * presses. Each static method gets the GoogleAnalytics instance from the context, creates a new
 * Tracker from the app's analytics id resource, sends one event with value 1, then logs to Logcat.
 * The methods share only the two static strings.
 */
package managers.data;

import android.content.Context;
import android.util.Log;

import com.pelvinix.music_pitcher.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import objects.Constants;

public class AnalyticsHelper {

    private static String TAG = AnalyticsHelper.class.getName();
    /**
     * Category for every event except song plays, which use their own category.
     */
    private static String specificAppumNameCategory = "UX";

    public static void ShareRateEvent(Context context , int from) {

        GoogleAnalytics mGA = GoogleAnalytics.getInstance(context);
        // The from argument indexes this array, so 0 gives Facebook and 4 gives Rated; any other
        // value throws before the event is sent.
        String[] temp = {"Facebook" , "WhatsApp" , "Message" , "Email" , "Rated"};

        Tracker t = mGA.newTracker(context.getString(R.string.app_analytics_id)); //get the analytics instance of our app
        String action = "ShareRatePage";
        t.send(new HitBuilders.EventBuilder()
                .setCategory(specificAppumNameCategory)
                .setAction(action)
                .setLabel(temp[from])
                .setValue(1)
                .build());

        Log.i(TAG , "ShareRateEvent - " + temp[from]);
    }

    public static void SongPlayedEvent(Context context , String title , String artist) {

        GoogleAnalytics mGA = GoogleAnalytics.getInstance(context);

        // Only the artist is compared, ignoring case, against both default constants; a match
        // sends nothing.
        if(!artist.equalsIgnoreCase(Constants.songTitleDefaultValue) && !artist.equalsIgnoreCase(Constants.songArtistDefaultValue)){
            Tracker t = mGA.newTracker(context.getString(R.string.app_analytics_id)); //get the analytics instance of our app
            String title2 = "SongPlayed";
            // Artist becomes the action and title the label, both lowercased.
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(title2)
                    .setAction(artist.toLowerCase())
                    .setLabel(title.toLowerCase())
                    .setValue(1)
                    .build());

            Log.i(TAG , "SongPlayedEvent - " + title);
        }

    }

    public static void visitsEvent(Context context, String appumName){

        GoogleAnalytics mGA = GoogleAnalytics.getInstance(context);
        Tracker t = mGA.newTracker(context.getString(R.string.app_analytics_id)); //get the analytics instance of our app
        // The label is appumName plus "_Pressed", so "Foo" gives "Foo_Pressed".
        String title2 = "PelvinixPage";
        t.send(new HitBuilders.EventBuilder()
                .setCategory(specificAppumNameCategory)
                .setAction(title2)
                .setLabel(appumName + "_Pressed")
                .setValue(1)
                .build());

        Log.i(TAG , "Visits Event");

    }

    /**
     * Records a bypass press on the main player page.
     */
    public static void bypassEvent(Context context){

        GoogleAnalytics mGA = GoogleAnalytics.getInstance(context);
        Tracker t = mGA.newTracker(context.getString(R.string.app_analytics_id)); //get the analytics instance of our app
        t.send(new HitBuilders.EventBuilder()
                .setCategory(specificAppumNameCategory)
                .setAction("MainPlayerPage")
                .setLabel("BypassPressed")
                .setValue(1)
                .build());

        Log.i(TAG , "Visits Event");

    }
}
