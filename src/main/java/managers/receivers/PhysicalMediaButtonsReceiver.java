/*
 * Keeps a double-press detector for media buttons beside a receiver whose onReceive takes no
 * action.
 */
package managers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class PhysicalMediaButtonsReceiver extends BroadcastReceiver {

    private static final String TAG = PhysicalMediaButtonsReceiver.class.getName();
    /**
     * Static, so all instances share one last-press time; starting at 0 means the first press
     * never counts as a double press.
     */
    private static long lastClickTime = 0;

    private KeyEvent event;

    /**
     * Presses at 1000 and 1500 ms give a delta of 500, not above 800, so true; at 1000 and 2500
     * the delta is 1500, so false. Both paths store the new time.
     */
    private boolean detectDoubleClickOnMedia() {
        final int DOUBLE_CLICK_TIME_DELTA = 800;

        synchronized (this) {

            long clickTime = System.currentTimeMillis();
            Log.d(TAG, "clickTime - " + clickTime);
            Log.d(TAG, "lastClickTime - " + lastClickTime);
            Log.d(TAG, "delta - " + (clickTime - lastClickTime));

            if ((clickTime - lastClickTime) > DOUBLE_CLICK_TIME_DELTA) {

                lastClickTime = clickTime;
                return false;
            }

            lastClickTime = clickTime;
            return true;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

    }
}
