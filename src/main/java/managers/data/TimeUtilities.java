package managers.data;

import java.util.Locale;

public class TimeUtilities {

    /**
     * Formats a duration as "m:ss", or "h:mm:ss" from one hour on. Despite the name, the callers
     * pass milliseconds: AudioPlayer432 positions and the MediaMetadataRetriever duration.
     */
    public static String microSecondsToTimer(long milliseconds) {
        // Integer division drops the remainder, e.g. 3,725,999 ms gives 3725 s and shows as
        // "1:02:05".
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
