/*
 * Single-method listener that receives playback progress as a percentage and a time value.
 */
package managers.callbacks;

public interface OnPlayerUIChangedListener {
    void onTrackProgressChanged(double progressInPercent, long timeTrack);
}
