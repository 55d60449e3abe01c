/*
 * Pauses the shared player when a Bluetooth link to a device drops, reacting only to the
 * ACL-disconnected broadcast and ignoring every other action.
 */
package managers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import managers.data.MusicPlayingHelper;

import objects.Constants;

public class BluetoothStateReceiver extends BroadcastReceiver {
    private static String TAG = BluetoothStateReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);
            if (android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Log.d(TAG, "onReceive - PAUSE");
                // Radio playback is paused whenever a player exists, without the isPlayerPlaying
                // check that the song branch below uses.
                if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && Constants.player != null) {
                    Constants.player.pause();
                } else if (Constants.player != null && Constants.player.isPlayerPlaying()) {
                    Constants.player.pause();

                }
            }
        } catch (Exception e) {
            // Any failure, such as a null intent, is logged and swallowed so no exception leaves
            // the receiver.
            e.printStackTrace();
        }
    }
}
