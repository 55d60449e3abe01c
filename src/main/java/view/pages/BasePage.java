/*
 * Common base for the tab pages: a RelativeLayout that inflates a shared container layout and
 * exposes its recycler, playlist header, rearrange container and attention icon to subclasses. Its
 * getters reach the hosting Main activity's shared views by casting the context, so they fail
 * unless the context is a Main. onPause stores the recycler state in bundleRecyclerViewState, and
 * onResume calls restartViews, which subclasses override to rebuild their lists and restore that
 * state. Adapter click callbacks and music callbacks do nothing by default.
 */
package view.pages;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.google.android.material.appbar.AppBarLayout;

import managers.callbacks.MusicCallback;
import managers.callbacks.OnItemClickListener;

import objects.Constants;

import view.containers.ExtraViewContainer;
import view.containers.InnerContainerView;
import view.containers.RecyclerContainer;
import view.containers.SlidingUpPanelLayout;
import view.custom.FoldersSelectionScanView;
import view.custom.PlaylistCreationView;
import view.custom.ToolbarHeaderView;

public class BasePage extends RelativeLayout implements OnItemClickListener, MusicCallback {
    private String TAG = BasePage.class.getName();
    /**
     * Scroll state saved in onPause; it is null until the first pause and is read back by
     * subclasses when they rebuild.
     */
    public Bundle bundleRecyclerViewState;
    public RecyclerContainer recyclerContainer;
    public AppBarLayout playlistContainer;
    public FrameLayout playlistRearrangeContainer;
    public ImageView notifyIcon;

    public BasePage(Context context) {
        super(context);
        // Every constructor calls init, so the shared child views are found before any subclass
        // constructor body runs.
        this.init();
    }

    public BasePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public BasePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    public boolean autoPlay(){
        return false;
    }

    /**
     * Prints the trace and returns null when the context is not a Main.
     */
    public ExtraViewContainer getExtraViewContainer() {
        try {
            return ((Main) this.getContext()).extraViewContainer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public FoldersSelectionScanView getFoldersSelectionScanView() {
        // Throws NullPointerException when getExtraViewContainer returns null; callers such as
        // AlbumsPage.onItemClick catch it.
        return getExtraViewContainer().getFoldersSelectionScanView();
    }

    public ViewPager getFragmentViewPager() {
        // This cast is not wrapped in a try, so it throws when the context is not a Main.
        return ((Main) this.getContext()).viewPager;
    }

    /**
     * Returns null on failure, which makes the page's list-adapter methods throw and fall back to
     * their grids.
     */
    public InnerContainerView getInnerContainerView() {
        try {
            return ((Main) this.getContext()).innerContainerView;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public PlaylistCreationView getPlaylistCreationView() {
        return getExtraViewContainer().getPlaylistCreationView();
    }

    public SlidingUpPanelLayout getSlidingUpPanel() {
        return ((Main) this.getContext()).slidingLayout;
    }

    /**
     * Loads a string resource and, when the pitch setting is NONE or LOVE, replaces every "432" in
     * it with "528"; any other setting returns the text as stored. replaceAll treats "432" as a
     * regex, which matches only that run of digits.
     */
    public String getStringByVersion(int resId) {
        String textString = this.getContext().getString(resId);
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            textString = textString.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            textString = textString.replaceAll("432", "528");
        }
        return textString;
    }

    public ToolbarHeaderView getToolbarHeaderView() {
        return ((Main) this.getContext()).toolbarHeaderView;
    }

    protected void init() {
        // Inflates fragment_base_container with this view as root and attaches it, so the
        // findViewById calls below search the inflated children.
        this.inflate(this.getContext(), R.layout.fragment_base_container, this);

        recyclerContainer = findViewById(R.id.recycler_container);
        playlistContainer = findViewById(R.id.playlist_header_container);
        playlistRearrangeContainer = findViewById(R.id.playlist_rearrange_container);
        notifyIcon = findViewById(R.id.attention_icon);

    }

    @Override
    public void continueLoad(int whichOperation, Object obj) {}

    @Override
    public void onItemClick(RecyclerView.Adapter<?> listAdapter, int itemPosition, Object obj) {}

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> listAdapter, int itemPosition, Object obj) {
        return false;
    }

    /**
     * Saves the recycler's state so the next rebuild can restore the scroll position; the null
     * check covers a layout that lacks the recycler container.
     */
    public void onPause() {
        try {
            if (recyclerContainer != null) {
                bundleRecyclerViewState = recyclerContainer.saveState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        this.restartViews();
    }

    /**
     * Hook for subclasses; the base page rebuilds nothing.
     */
    public void restartViews() {}

    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found. It returns null for a
     * null context or for one that is neither an Activity nor a wrapper; for example, a
     * ContextThemeWrapper around Main yields Main.
     */
    public Activity scanForActivity(Context cont) {
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        }

        return null;
    }

    public void selectSong(){
        // Acts only when both a song to play and a current song list are set; otherwise it does
        // nothing.
        if(Constants.selectedSongToPlay!=null && Constants.currentSongsList!=null){
            Log.d(TAG, "selectSong");

            ((Main) this.getContext()).selectCurrentSongInRelevantList(TAG);
        }
    }

    /**
     * Classifies flings as horizontal swipes and only logs their direction.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is what lets GestureDetector go on to report the fling.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // A fling counts as a swipe only if it moves more horizontally than vertically,
                // travels over 100 pixels and is faster than 100 in x. For example, dx=150, dy=40
                // and vx=300 logs Swipe Right and returns true.
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
                        && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (distanceX > 0)
                        Log.d(TAG, "Swipe Right");
                    else
                        Log.d(TAG, "Swipe Left");
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
