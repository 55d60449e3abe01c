package managers.callbacks;

/**
 * Lets a background load or a dialog hand its result back to the screen that asked for it.
 * which is a TYPE_CALLBACK value; object is the loaded data (a playlist, a song, a station or a
 * position), or null.
 */
public interface MusicCallback {
    /**
     * which decides how object is cast; Main expects a Song for ADD_REMOVE_QUEUE and SHOW_META.
     */
    void continueLoad(int which, Object object);
}
