/*
 * Sends usage events to Firebase Analytics, each under the event name "Player" and described by a
 * bundle with category, action, label and a value of 1. Every method gets the analytics instance
 * from the given context, fills a fresh bundle, logs it and then writes one line to logcat. No
 * state is kept between calls apart from the two static strings.
 */
package managers.background;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import objects.Constants;

public class AnalyticsHelper {

    /**
     * Category shared by the UI events (visits, bypass, share/rate), while song events use their
     * own "SongPlayed" category.
     */
    private static String specificAppumNameCategory = "UX";

    private static String TAG = AnalyticsHelper.class.getName();


    public static void visitsEvent(Context context, final String appumName) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("category", specificAppumNameCategory);
        params.putString("action", "PelvinixPage");
        // The label is the given name plus a suffix, so "Intro" becomes "Intro_Pressed".
        params.putString("label", appumName +"_Pressed" );
        params.putLong("value", 1);

        mFirebaseAnalytics.logEvent("Player", params);

        Log.i(TAG, "Visits Event");
    }

    public static void bypassEvent(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("category", specificAppumNameCategory);
        params.putString("action", "MainPlayerPage");
        params.putString("label", "BypassPressed" );
        params.putLong("value", 1);

        mFirebaseAnalytics.logEvent("Player", params);

        Log.i(TAG, "Visits Event");
    }

    public static void SongPlayedEvent(Context context, final String song, final String artist) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // Nothing is logged when the artist equals either default constant, ignoring case, so
        // placeholder metadata is skipped. artist must not be null, or this throws before any
        // event is sent.
        if(artist.equalsIgnoreCase(Constants.songTitleDefaultValue)|| artist.equalsIgnoreCase(Constants.songArtistDefaultValue))
            return;

        Bundle params = new Bundle();
        params.putString("category", "SongPlayed");
        // Lowercasing makes the same song with different capitalization count as one action/label
        // pair.
        params.putString("action", artist.toLowerCase());
        params.putString("label", song.toLowerCase() );
        params.putLong("value", 1);

        mFirebaseAnalytics.logEvent("Player", params);

        Log.i(TAG, "SongPlayedEvent - " + song);
    }

    public static void ShareRateEvent(Context context,int index) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // index picks the label, from 0 for Facebook to 4 for Rated; any index outside 0–4 throws
        // ArrayIndexOutOfBoundsException and no event is logged.
        String[] mapping = {"Facebook", "WhatsApp", "Message", "Email", "Rated"};

        Bundle params = new Bundle();
        params.putString("category", specificAppumNameCategory);
        params.putString("action", "ShareRatePage");
        params.putString("label", mapping[index]);
        params.putLong("value", 1);

        mFirebaseAnalytics.logEvent("Player", params);

        Log.i(TAG, "ShareRateEvent - " + mapping[index]);
    }

}
