// Stand-in for rm.com.audiowave.OnProgressListener of the audiowave-progressbar library (not in any
// Maven registry): told how far (0-100 %) the user drags along an AudioWaveView.
package rm.com.audiowave;

public interface OnProgressListener {
    void onStartTracking(float progress);

    void onStopTracking(float progress);

    void onProgressChanged(float progress, boolean fromUser);
}
