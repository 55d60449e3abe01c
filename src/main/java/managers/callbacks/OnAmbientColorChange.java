package managers.callbacks;

/**
 * Receives the colours picked from an album art, each as a colour int.
 */
public interface OnAmbientColorChange {
    /**
     * Main passes this colour to the radio page, and with adaptive colours to the whole layout.
     */
    void onBackColorChange(int color);

    void onPrimaryColorChange(int color);

    void onSecondaryColorChange(int color);
}
