package view.containers;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;

import managers.callbacks.MusicCallback;

import objects.Constants;

import view.adapters.list.AdvancedArrayAdapter;
import view.custom.ListHeaderView;
import view.custom.QuickReturnRecyclerView;
import view.custom.RecentView;

/**
 * The list of a page or panel, built in code: the recycler, a header bar above it that scrolls
 * away with the list (holding the list header of the inner lists, or the recent songs of the main
 * page) and a placeholder that replaces the list when there is nothing to show.
 */
public class RecyclerContainer extends RelativeLayout {

    private static final String TAG = RecyclerContainer.class.getName();

    public QuickReturnRecyclerView recycler;
    public View placeHolder;
    public ListHeaderView listHeaderView;
    public AppBarLayout appBarLayout;

    private RecentView recentView;

    public RecyclerContainer(Context context) {
        super(context);
        init();
    }

    public RecyclerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        CoordinatorLayout coordinatorLayout = new CoordinatorLayout(getContext());
        // The header bar and the recycler share a CoordinatorLayout so the scroll flags work. The
        // placeholder stays outside it so it can center over the whole container.
        addView(coordinatorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        appBarLayout = new AppBarLayout(getContext());
        appBarLayout.setBackgroundColor(Color.TRANSPARENT);
        // No shadow under the header bar.
        appBarLayout.setStateListAnimator(null);
        appBarLayout.setElevation(0);
        coordinatorLayout.addView(appBarLayout, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listHeaderView = new ListHeaderView(getContext());
        // Hidden until setListHeaderView shows it.
        listHeaderView.setVisibility(GONE);
        appBarLayout.addView(listHeaderView, createHeaderParams());

        recycler = new QuickReturnRecyclerView(getContext());
        coordinatorLayout.addView(recycler, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView placeHolderText = new TextView(getContext());
        placeHolderText.setGravity(Gravity.CENTER);
        placeHolderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 24dp in pixels; at density 2 this is 48px.
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        placeHolderText.setPadding(padding, padding, padding, padding);
        placeHolderText.setVisibility(GONE);
        LayoutParams placeHolderParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        placeHolderParams.addRule(CENTER_IN_PARENT);
        addView(placeHolderText, placeHolderParams);
        // Kept as a View, but showAddItems casts it to TextView, so it must stay a TextView.
        placeHolder = placeHolderText;
    }

    private AppBarLayout.LayoutParams createHeaderParams() {
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The header scrolls off with the list and comes back only as the list returns to its top.
        // Without the flag it would stay pinned.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        return params;
    }

    /**
     * Puts the recycler under the header bar, so the bar scrolls away with the list. Until a
     * header is first shown the recycler keeps its plain place at the top, which lets lists with
     * no header wrap their content.
     */
    private void attachRecyclerUnderHeader() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) recycler.getLayoutParams();
        // The behavior is set only once, so later headers do not request layout again.
        if (params.getBehavior() == null) {
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            recycler.requestLayout();
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return recycler.getAdapter();
    }

    /**
     * Shows the adapter in a vertical list. A list that already has a vertical list layout keeps
     * it, together with its scroll position; a grid or a horizontal list is replaced.
     */
    public <T extends RecyclerView.Adapter<?>> void showRecycler(T adapter) {
        RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
        // The class is matched exactly because the grid manager is also a LinearLayoutManager. The
        // cast below is reached only after that check passes.
        if (layoutManager == null
                || layoutManager.getClass() != WrapContentLinearLayoutManager.class
                || ((LinearLayoutManager) layoutManager).getOrientation() != RecyclerView.VERTICAL) {
            layoutManager = new WrapContentLinearLayoutManager(getContext());
        }
        showRecycler(adapter, layoutManager);
    }

    public <T extends RecyclerView.Adapter<?>> void showRecycler(T adapter, RecyclerView.LayoutManager layoutManager) {
        if (recycler.getLayoutManager() != layoutManager) {
            recycler.setLayoutManager(layoutManager);
        }
        recycler.setAdapter(adapter);
        // The click listener from showAddItems stays on the placeholder, but it is hidden here.
        placeHolder.setVisibility(GONE);
        recycler.setVisibility(VISIBLE);
    }

    /**
     * Replaces the list with the label alone; a tap on it asks the owner to add items, with
     * TYPE_CALLBACK.UPDATE_ACTION.
     */
    public void showAddItems(final MusicCallback owner, String label) {
        // Only the recycler is hidden; a header already shown stays in the header bar.
        recycler.setVisibility(GONE);
        ((TextView) placeHolder).setText(label);
        ((TextView) placeHolder).setTextColor(Constants.primaryColor);
        placeHolder.setVisibility(VISIBLE);
        placeHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.continueLoad(Constants.TYPE_CALLBACK.UPDATE_ACTION.getValue(), null);
            }
        });
    }

    /**
     * Keeps the scroll position of the current layout under Constants.KEY_RECYCLER_STATE.
     */
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        if (recycler.getLayoutManager() != null) {
            // The state belongs to the current manager, so it should be restored into a manager of
            // the same kind.
            bundle.putParcelable(Constants.KEY_RECYCLER_STATE, recycler.getLayoutManager().onSaveInstanceState());
        }
        return bundle;
    }

    /**
     * Gives a state from saveState back to the current layout; a null bundle changes nothing.
     */
    public void restoreState(Bundle bundle) {
        // With no layout manager yet the state is dropped, so this must come after showRecycler.
        if (bundle != null && recycler.getLayoutManager() != null) {
            Parcelable state = bundle.getParcelable(Constants.KEY_RECYCLER_STATE);
            if (state != null) {
                recycler.getLayoutManager().onRestoreInstanceState(state);
            }
        }
    }

    /**
     * Shows the header of an inner list (album, artist, genre, the play-next queue) filled for the
     * given fragment type from the adapter and the selection in Constants.
     */
    public void setListHeaderView(int whichFragment, InnerContainerView innerContainerView,
                                  AdvancedArrayAdapter adapter, ExtraViewContainer extraViewContainer) {
        // Attached before the header is shown, so the first layout already places the recycler
        // under it.
        attachRecyclerUnderHeader();
        listHeaderView.setVisibility(VISIBLE);
        listHeaderView.setExtraViewContainer(extraViewContainer);
        listHeaderView.initViewData(whichFragment, adapter);
    }

    /**
     * The header of a saved playlist; ListHeaderView reads the playlist itself from
     * Constants.currentlySelectedPlayList.
     */
    public void setPlayListHeaderView(int whichFragment, InnerContainerView innerContainerView,
                                      AdvancedArrayAdapter adapter, ExtraViewContainer extraViewContainer) {
        setListHeaderView(whichFragment, innerContainerView, adapter, extraViewContainer);
    }

    /**
     * Shows the recent songs above the list unless the user hid them ("hide_recent"). With reset
     * the recent songs are read again.
     */
    public void setRecentView(boolean reset) {
        // The preference is read on every call. An existing recent view is only hidden, never
        // removed.
        if (Constants.localDataBase.getBoolean("hide_recent")) {
            if (recentView != null) {
                recentView.setVisibility(GONE);
            }
            return;
        }
        // Created once and reused. It is added to the vertical header bar after listHeaderView, so
        // it sits below that header when both are shown.
        if (recentView == null) {
            Log.d(TAG, "setRecentView - create");
            recentView = new RecentView(getContext());
            appBarLayout.addView(recentView, createHeaderParams());
            attachRecyclerUnderHeader();
        }
        recentView.setVisibility(VISIBLE);
        // With no recent songs this hides the view again through the menu's recent switch.
        recentView.setRecentGridAdapter(reset);
    }

    /**
     * The layout managers used with the container. When the shown data changes under the list
     * before it is told, laying out would throw an IndexOutOfBoundsException; these log it instead
     * and the next notify lays the list out again.
     */
    public static class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // The exception is dropped after logging, so this layout pass leaves the children
                // as they were.
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "onLayoutChildren", e);
            }
        }
    }

    /**
     * Same guard as WrapContentLinearLayoutManager. showRecycler(adapter) swaps this manager for a
     * vertical list.
     */
    public static class WrapContentGridLayoutManager extends GridLayoutManager {

        public WrapContentGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "onLayoutChildren", e);
            }
        }
    }

    /**
     * Same guard as WrapContentLinearLayoutManager, for staggered grids.
     */
    public static class WrapContentStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

        public WrapContentStaggeredGridLayoutManager(int spanCount, int orientation) {
            super(spanCount, orientation);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "onLayoutChildren", e);
            }
        }
    }
}
