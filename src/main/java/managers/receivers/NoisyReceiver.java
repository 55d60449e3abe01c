/*
 * Pauses the shared player on any broadcast this receiver gets, as long as the listen_earphones
 * setting is on.
 */
package managers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import managers.data.MusicPlayingHelper;

import objects.Constants;

public class NoisyReceiver extends BroadcastReceiver {
    private static String TAG = "managers.receivers.NoisyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);

            // The action is only logged, not checked, so every delivered intent reaches this test;
            // radio pauses whenever a player exists, a song only while it is playing.
            if (Constants.localDataBase.getBoolean("listen_earphones")) {
                if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay,TAG) && Constants.player != null) {
                    Constants.player.pause();
                } else if (Constants.player != null && Constants.player.isPlayerPlaying()) {
                    Constants.player.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
