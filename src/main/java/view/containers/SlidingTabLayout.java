package view.containers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs for a ViewPager, one per page, titled with the adapter's page titles. A bar under
 * the tabs follows the pager while it scrolls, a tap on a tab opens its page, and the row scrolls
 * sideways to keep the current tab in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TAB_PADDING_DP = 16;
    private static final int INDICATOR_HEIGHT_DP = 3;

    private final TabsRow tabsRow;
    private ViewPager viewPager;
    private final PagerListener pagerListener = new PagerListener();
    private ViewPager.OnPageChangeListener onPageChangeListener;
    /**
     * One white colour until setSelectedIndicatorColors replaces it.
     */
    private int[] indicatorColors = {Color.WHITE};

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The row is at least as wide as this view. Tabs wrap their text, so a few tabs still line
        // up from the left.
        setFillViewport(true);
        tabsRow = new TabsRow(context);
        addView(tabsRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Colours of the bar; under tab i it takes colors[i % colors.length].
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The array itself is kept. It must not be empty, or the % in onDraw throws.
        indicatorColors = colors;
        tabsRow.invalidate();
    }

    /**
     * The listener hears the pager's page events after the tabs have followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's current adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // The old tabs are cleared and the old pager is unhooked, or it would keep moving the bar.
        tabsRow.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pagerListener);
        }
        this.viewPager = viewPager;
        // A null pager leaves an empty row with no listener.
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pagerListener);
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            // Tabs are built once. If the adapter's page count changes, setViewPager has to be
            // called again.
            for (int i = 0; i < adapter.getCount(); i++) {
                tabsRow.addView(createTab(adapter.getPageTitle(i), i),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        tabsRow.moveBar(viewPager.getCurrentItem(), 0f);
    }

    private TextView createTab(CharSequence title, final int page) {
        TextView tab = new TextView(getContext());
        int padding = dpToPx(TAB_PADDING_DP);
        tab.setPadding(padding, padding, padding, padding);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setAllCaps(true);
        tab.setTextColor(Color.WHITE);
        // A page with no title gets an empty tab.
        tab.setText(title == null ? "" : title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager's own page events then move the bar.
                viewPager.setCurrentItem(page);
            }
        });
        return tab;
    }

    private int dpToPx(int dp) {
        // For example, 16dp at density 2.5 is 40px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Scrolls the row so the tab under the bar starts one tab padding from the left edge.
     */
    private void keepTabInView(int page, float offset) {
        if (page < 0 || page >= tabsRow.getChildCount()) {
            return;
        }
        View tab = tabsRow.getChildAt(page);
        // Example: tab left 300, width 120, offset 0.5, padding 40 gives scrollTo(320).
        // HorizontalScrollView clamps the value, so the first tab stays at 0.
        scrollTo(tab.getLeft() + Math.round(tab.getWidth() * offset) - dpToPx(TAB_PADDING_DP), 0);
    }

    private class PagerListener implements ViewPager.OnPageChangeListener {

        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the pair, and positionOffset runs from 0 to 1 towards
            // the next one.
            tabsRow.moveBar(position, positionOffset);
            keepTabInView(position, positionOffset);
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A page chosen without a scroll (no onPageScrolled calls) moves the bar here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabsRow.moveBar(position, 0f);
                keepTabInView(position, 0f);
            }
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored before forwarding; onPageSelected reads it to tell a tap from a swipe.
            scrollState = state;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The tabs, with the bar drawn under the current one. Between two pages the bar spans the
     * matching share of both tabs.
     */
    private class TabsRow extends LinearLayout {

        private final Paint barPaint = new Paint();
        private int page;
        private float offset;

        TabsRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw without a background, and the bar would never be drawn.
            setWillNotDraw(false);
        }

        void moveBar(int page, float offset) {
            this.page = page;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With no tabs, or a page beyond them, no bar is drawn.
            if (page < 0 || page >= getChildCount()) {
                return;
            }
            View tab = getChildAt(page);
            float left = tab.getLeft();
            float right = tab.getRight();
            // Example: tab 0..100, next 100..250, offset 0.4 gives a bar from 40 to 160. On the
            // last tab the bar stays under it.
            if (offset > 0f && page + 1 < getChildCount()) {
                View next = getChildAt(page + 1);
                left += (next.getLeft() - left) * offset;
                right += (next.getRight() - right) * offset;
            }
            // The colour follows the left page, so it changes only when position moves on.
            barPaint.setColor(indicatorColors[page % indicatorColors.length]);
            canvas.drawRect(left, getHeight() - dpToPx(INDICATOR_HEIGHT_DP), right, getHeight(), barPaint);
        }
    }
}
