/*
 * Reacts to headset plug changes: on unplug it pauses radio or a playing song, and on plug it
 * starts radio or song playback, both only when the listen_earphones setting is on. The shared
 * Constants.isEarphonesPlugged flag records the last state seen, so a repeated broadcast with the
 * same state triggers nothing, and the flag is updated even when the setting is off.
 */
package managers.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;

import objects.Constants;

public class EarPhonesReceiver extends BroadcastReceiver {

    public static String TAG = EarPhonesReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Log.d(TAG, "onReceive:" + action);
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // For the platform headset broadcast, state is 0 for unplugged and 1 for plugged;
                // a missing extra gives -1 and reaches the default branch, which only logs.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        try {
                            if (Constants.localDataBase.getBoolean("listen_earphones")) {
                                // Only a change from plugged to unplugged pauses; if the flag is
                                // already false, a second unplug broadcast does nothing.
                                if (Constants.isEarphonesPlugged) {
                                    if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                                        Log.d(TAG, "Headset is unplugged");
                                        MusicEventsManager.pauseRadioEvent(context);
                                    } else if (Constants.player != null && Constants.player.isPlayerPlaying()) {
                                        Log.d(TAG, "Headset is unplugged");
                                        MusicEventsManager.pauseEvent(context, true, false);
                                    }
                                }
                            }
                            Constants.isEarphonesPlugged = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 1:
                        try {
                            if (Constants.localDataBase.getBoolean("listen_earphones")) {
                                if (!Constants.isEarphonesPlugged) {
                                    Log.d(TAG, "Headset is plugged");

                                    // The flag is set before dispatching, so it is already true
                                    // when the play event runs.
                                    Constants.forcePlayAfterLoad = true;
                                    // Radio is chosen here by isLiveRadioObject, while the unplug
                                    // branch uses isRadioActive.
                                    if (MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                                        MusicEventsManager.playRadioEvent(context);
                                    } else {
                                        MusicEventsManager.playEvent(context, true);
                                    }
                                }
                            }
                            Constants.isEarphonesPlugged = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        Log.d(TAG, "I have no idea what the headset state is");
                }
            }
        } catch (Exception e) {
            // A null action makes action.equals throw; that and any other failure are logged here.
            e.printStackTrace();
        }
    }
}
