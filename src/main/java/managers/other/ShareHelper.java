package managers.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ShareHelper {

    private static final String TAG = ShareHelper.class.getName();

    /**
     * Opens the system chooser, titled with the app name, to send the subject and body as plain
     * text. The share is logged as an analytics SHARE event whose item id is analyticsId.
     */
    public static void share(Context context, Activity activity, String appName, String analyticsId, String subject, String body) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(Intent.createChooser(sendIntent, appName));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed launch returns here, so nothing is logged for it.
            return;
        }

        // Logged once the chooser opens, even if the user then cancels. Analytics errors are
        // swallowed so they cannot affect a share already shown.
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app");
            params.putString(FirebaseAnalytics.Param.ITEM_ID, analyticsId);
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SHARE, params);
            Log.i(TAG, "Share Event - " + analyticsId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
