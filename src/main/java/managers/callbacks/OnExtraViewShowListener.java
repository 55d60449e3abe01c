package managers.callbacks;

import android.view.View;

/**
 * Told when an extra view is shown over another view and when it is taken away again.
 */
public interface OnExtraViewShowListener {
    /**
     * Main's listener only makes viewToShow visible; viewToHide is left as it is.
     */
    void showExtraView(View viewToHide, View viewToShow);

    /**
     * Main's listener sets viewToHide to GONE and leaves viewToReappear untouched.
     */
    void hideExtraView(View viewToReappear, View viewToHide);
}
