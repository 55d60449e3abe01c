/*
 * Callback contract through which a player pushes playback state, progress, pitch or tempo
 * override flags and error text to a UI listener.
 */
package com.brilatra.soundtouchandroid;

public interface OnPlayerUIChangedListener {
    void onTrackResumed(boolean fromFinish, boolean onSeeking);

    void onTrackPaused();

    void onTrackEnd(int playListRepeat);

    void onTrackProgressChanged(int progress, double duration, long currentLength);

    void onTrackPitchOverride(boolean newPitchOverride, boolean newTempoOverride);

    void onExceptionThrown(String newError);
}
