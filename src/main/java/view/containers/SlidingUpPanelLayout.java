package view.containers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;

import objects.Constants;

/**
 * Holds the main content (first child) and a panel over it (second child) that opens upwards from
 * the bottom edge. The panel always has the size of the layout; collapsed, only its bottom strip,
 * panel height pixels high, is shown under the main content (the big player's footer, which is
 * the small player), and expanded it is shown whole. The panel height is the layout's
 * android:minHeight (0 hides the collapsed panel), or 68dp when none is given, until
 * setPanelHeight sets it.
 * <p>
 * The shown edge of the panel is dragged up and down with the finger. While it is expanded, a
 * downward drag that starts on the scrollable view scrolls that view until it reaches its top,
 * and only then moves the panel. No drag starts while Constants.disableGestures is set (the
 * lyrics or the wave seek bar take the gesture then).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Used only when the layout gives no android:minHeight. It is scaled by screen density, so at
     * density 3 it is 204 px.
     */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    /**
     * Length of a settle slide in milliseconds.
     */
    private static final int SETTLE_DURATION = 300;

    public enum PanelState {
        EXPANDED,
        COLLAPSED
    }

    /**
     * Set as soon as a slide starts, so mid-slide it can already name the end state while
     * slideOffset is still between 0 and 1.
     */
    private PanelState panelState = PanelState.COLLAPSED;
    /**
     * 0 when collapsed, 1 when expanded.
     */
    private float slideOffset;
    private int panelHeight;
    private View scrollableView;
    private ValueAnimator settleAnimator;

    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Whether the current gesture began on the main content, above the shown part of the panel.
     */
    private boolean touchOnContent;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.minHeight});
        panelHeight = typedArray.getDimensionPixelSize(0,
                Math.round(DEFAULT_PANEL_HEIGHT_DP * getResources().getDisplayMetrics().density));
        typedArray.recycle();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Four times the platform's fling speed. Slower releases settle by position instead.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    /**
     * Slides the panel to the given state. The state is reported at once, before the slide ends.
     */
    public void setPanelState(PanelState state) {
        panelState = state;
        settleTo(state == PanelState.EXPANDED ? 1f : 0f);
    }

    /**
     * The view inside the panel whose own scrolling has the first say over downward drags.
     */
    public void setScrollableView(View scrollableView) {
        this.scrollableView = scrollableView;
    }

    /**
     * Sets the height of the panel's strip that is shown while it is collapsed.
     */
    public void setPanelHeight(int panelHeight) {
        if (this.panelHeight != panelHeight) {
            this.panelHeight = panelHeight;
            requestLayout();
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getCollapsedTop() {
        // Top of the shown strip when collapsed. With a panel height of 0 it equals the layout
        // height, so nothing is shown.
        return getMeasuredHeight() - panelHeight;
    }

    /**
     * The top of the shown part of the panel for a slide offset.
     */
    private int getPanelTop(float offset) {
        // Linear between the collapsed top (offset 0) and 0 (offset 1). With height 1000 and panel
        // height 200, the collapsed top is 800, and offset 0.25 gives 800 - 200 = 600.
        return getCollapsedTop() - Math.round(offset * getCollapsedTop());
    }

    private int getShownPanelTop() {
        return getPanelTop(slideOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The main content ends where the collapsed strip begins, so the strip never covers
            // it. It is clamped at 0 when the panel height exceeds the layout height.
            int childHeight = (i == 0) ? Math.max(0, height - panelHeight) : height;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Every child sits at the top left. The panel never moves; only its clip bounds
            // change.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // The clip depends on the measured height and the panel's size, so it is recomputed after
        // every layout.
        applySlideOffset(slideOffset);
    }

    private void applySlideOffset(float offset) {
        slideOffset = offset;
        View panel = getPanel();
        if (panel != null) {
            // Hides the part of the panel above its shown top.
            panel.setClipBounds(new Rect(0, getPanelTop(offset), panel.getWidth(), panel.getHeight()));
        }
    }

    private void settleTo(float target) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
            settleAnimator = null;
        }
        // Before the first layout the heights are 0 and no slide can be computed. The offset is
        // stored as it is, and onLayout applies it.
        if (!ViewCompat.isLaidOut(this)) {
            slideOffset = target;
            requestLayout();
            return;
        }
        // Starts from the current offset, so a slide reversed halfway carries on from where it is.
        settleAnimator = ValueAnimator.ofFloat(slideOffset, target);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applySlideOffset((float) animation.getAnimatedValue());
            }
        });
        settleAnimator.start();
    }

    private boolean isOnPanel(float y) {
        return y >= getShownPanelTop();
    }

    /**
     * The panel covers the whole layout even where it is not shown, so a gesture that begins
     * above its shown part is handed straight to the main content.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided once per gesture, at touch-down. Later events follow that choice even if
            // they move onto the panel.
            touchOnContent = getPanel() != null && !isOnPanel(ev.getY());
        }
        if (touchOnContent) {
            // The main content is laid out at 0,0, so the event's coordinates need no shift.
            return getChildAt(0).dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Decides whether the finger's move since touch-down should move the panel.
     */
    private boolean shouldStartDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A move must pass the slop and be more vertical than horizontal. Sideways drags stay with
        // the children.
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        if (panelState == PanelState.COLLAPSED) {
            // Collapsed, only an upward drag opens the panel.
            return dy < 0;
        }
        if (dy < 0) {
            return false;
        }
        // Expanded, a downward drag closes the panel only when no scrollable view under the finger
        // can still scroll up. Screen coordinates are used because that view may be nested at any
        // depth.
        return scrollableView == null || !canScrollUpAt(scrollableView, ev.getRawX(), ev.getRawY());
    }

    /**
     * True when the view, or one of its shown children under the given screen point, is not yet
     * scrolled to its top.
     */
    private boolean canScrollUpAt(View view, float rawX, float rawY) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (rawX < location[0] || rawX >= location[0] + view.getWidth()
                || rawY < location[1] || rawY >= location[1] + view.getHeight()) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        // A nested scroller under the finger counts as well, even when the outer view is at its
        // top.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUpAt(group.getChildAt(i), rawX, rawY)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        // lastY starts here, not at touch-down, so the distance already moved through the slop
        // does not make the panel jump.
        lastY = ev.getY();
        if (settleAnimator != null) {
            // A drag caught during a settle takes over from the current offset.
            settleAnimator.cancel();
            settleAnimator = null;
        }
        // Keeps ancestors from taking the gesture once the panel is being dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (Constants.disableGestures || getPanel() == null) {
            dragging = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                trackVelocity(ev, true);
                return false;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                // Only a gesture that began on the shown panel can become a drag. Returning true
                // takes the rest of the gesture from the children.
                if (!dragging && isOnPanel(downY) && shouldStartDrag(ev)) {
                    startDrag(ev);
                }
                return dragging;
            default:
                dragging = false;
                return false;
        }
    }

    /**
     * Gets the touches that no child of the panel took, and those taken over by a drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (Constants.disableGestures || getPanel() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                trackVelocity(ev, true);
                // Claims the gesture only when it begins on the shown panel.
                return isOnPanel(downY);
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (!dragging) {
                    if (shouldStartDrag(ev)) {
                        startDrag(ev);
                    }
                    // This view already owns the gesture, so moves inside the slop are consumed
                    // too.
                    return true;
                }
                int newTop = Math.round(getShownPanelTop() + ev.getY() - lastY);
                // 0 is fully expanded and the collapsed top is fully collapsed.
                newTop = Math.max(0, Math.min(getCollapsedTop(), newTop));
                lastY = ev.getY();
                // Example: collapsed top 800 and new top 200 give an offset of 0.75. A collapsed
                // top of 0 counts as expanded, which also avoids dividing by zero.
                applySlideOffset(getCollapsedTop() > 0 ? 1f - (float) newTop / getCollapsedTop() : 1f);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    trackVelocity(ev, false);
                    // Pixels per second. A negative value means the finger moved upward.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getYVelocity();
                    boolean expand;
                    // A fast enough fling decides the state by its direction. Otherwise the nearer
                    // end wins.
                    if (velocity < -minFlingVelocity) {
                        expand = true;
                    } else if (velocity > minFlingVelocity) {
                        expand = false;
                    } else {
                        expand = slideOffset > 0.5f;
                    }
                    setPanelState(expand ? PanelState.EXPANDED : PanelState.COLLAPSED);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * One tracker is reused for every gesture and cleared at each touch-down.
     */
    private void trackVelocity(MotionEvent ev, boolean restart) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        if (restart) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }
}
