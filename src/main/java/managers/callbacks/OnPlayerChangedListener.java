/*
 * Callback contract notifying a listener of track start, pause and end events and of pitch or
 * tempo override changes.
 */
package managers.callbacks;

public interface OnPlayerChangedListener {
    void onTrackStarted(boolean fromFinish, boolean onSeeking);

    void onTrackPaused();

    void onTrackEnd(int sessionId);

    void onTrackPitchOverride(boolean newPitchOverride, boolean newTempoOverride);
}
