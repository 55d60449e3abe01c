/*
 * Connects an activity to a media session. The browser given to setBrowser must be set before the
 * connection completes, because onConnected reads it. On connect, the session token from that
 * browser becomes a MediaControllerCompat, which is attached to the activity for later transport
 * calls. Refused or suspended connections are only logged.
 */
package managers.callbacks;

import android.app.Activity;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

public class MediaBrowserConnectionCallback
        extends MediaBrowserCompat.ConnectionCallback{
    private static String TAG = MediaBrowserConnectionCallback.class.getName();

    private Activity activity;
    private MediaBrowserCompat mediaBrowser;

    public MediaBrowserConnectionCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected() {
        // Get the token for the MediaSession
        try
        {
            Log.d(TAG, "onConnected");
            // If setBrowser was never called, this throws a NullPointerException, which the catch
            // below only prints, so no controller gets attached.
            MediaSessionCompat.Token token = mediaBrowser.getSessionToken();
            // Create a MediaControllerCompat
            MediaControllerCompat mediaController =
                    new MediaControllerCompat(activity, token);
            // Save the controller
            MediaControllerCompat.setMediaController(activity, mediaController);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed() {
        // The Service has refused our connection
        Log.d(TAG, "onConnectionFailed");
    }

    @Override
    public void onConnectionSuspended() {
        // The Service has crashed
        Log.d(TAG, "onConnectionSuspended");
    }

    public void setBrowser(MediaBrowserCompat browser) {
        mediaBrowser = browser;
    }
}
