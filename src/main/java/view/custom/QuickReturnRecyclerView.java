/*
 * Extends the fast-scroll list so that one attached view slides off-screen as the list scrolls one
 * way and slides back in as it scrolls the other. setReturningView measures that view, switches
 * the gravity to TOP and registers a scroll listener. On each scroll event the listener adds up
 * the scroll offset, moves between on-screen, off-screen and returning states, and translates the
 * view by the computed amount. The state, the extreme offset and the view height are outer-class
 * fields that the listener reads and writes.
 */
package view.custom;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;

import com.l4digital.fastscroll.FastScrollRecyclerView;

public class QuickReturnRecyclerView extends FastScrollRecyclerView {

    private static final String TAG = QuickReturnRecyclerView.class.getName();

    /**
     * Three states of the returning view: fully following the scroll, scrolled past its own
     * height, and sliding back after the scroll direction reversed.
     */
    private static final int STATE_ONSCREEN = 0;
    private static final int STATE_OFFSCREEN = 1;
    private static final int STATE_RETURNING = 2;

    private View mReturningView;        // view to be considered

    private int mReturningViewHeight;   // height in px
    private int mState = STATE_ONSCREEN;
    /**
     * Extreme accumulated offset seen while off-screen (the largest for BOTTOM, the most negative
     * for TOP); the returning slide is measured from it.
     */
    private int mMinRawY = 0;

    /**
     * Starts as BOTTOM, but setReturningView sets it to TOP, so every listener this class
     * registers runs the TOP branches.
     */
    private int mGravity = Gravity.BOTTOM;

    public QuickReturnRecyclerView(Context context) {
        super(context);
        init();
    }

    public QuickReturnRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuickReturnRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    /**
     * Measures a view that may not be laid out yet, so its height can be read before the first
     * layout pass.
     */
    private void measureView(View v) {

        ViewGroup.LayoutParams p = v.getLayoutParams();
        // A view not yet added to a parent has no layout params; full width with wrapped height is
        // assumed then.
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Parent size 0 with no padding gives an UNSPECIFIED-mode parent spec, so MATCH_PARENT and
        // WRAP_CONTENT widths both resolve without a real width constraint.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; MATCH_PARENT or WRAP_CONTENT (both
        // negative) fall to UNSPECIFIED, so the view reports its natural content height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec
                    .makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }

        v.measure(childWidthSpec, childHeightSpec);
    }

    public View getReturnView() {
        return mReturningView;
    }

    /**
     * Each call registers another scroll listener, and each listener keeps its own scroll total.
     */
    public void setReturningView(View view) {
        mReturningView = view;
        mGravity = Gravity.TOP;
        measureView(view);
        mReturningViewHeight = mReturningView.getMeasuredHeight();
        addOnScrollListener(new RecyclerScrollListener());
    }

    private class RecyclerScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Running sum of scroll deltas, negated for TOP, so scrolling down the list drives it
         * negative; starts at 0, matching the list top.
         */
        private int mScrolledY;

        public RecyclerScrollListener() {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            if (mGravity == Gravity.BOTTOM) {
                mScrolledY += dy;
            } else if (mGravity == Gravity.TOP) {
                mScrolledY += -dy;
            }

            if (mReturningView == null) {
                return;
            }

            int newY = mScrolledY;

            switch (mState) {
                // While off-screen, the TOP branch keeps tracking the most negative offset; the
                // first move back up switches to returning, and newY stays equal to the offset,
                // which is beyond the view height.
                case STATE_OFFSCREEN:
                    if (mGravity == Gravity.BOTTOM) {
                        if (mScrolledY >= mMinRawY) {
                            mMinRawY = mScrolledY;
                        } else {
                            mState = STATE_RETURNING;
                        }
                    } else if (mGravity == Gravity.TOP) {
                        if (mScrolledY <= mMinRawY) {
                            mMinRawY = mScrolledY;
                        } else {
                            mState = STATE_RETURNING;
                        }
                    }
                    newY = mScrolledY;
                    break;
                // With height 100 and TOP gravity, the view follows the scroll until the offset
                // passes -100, then the offset is recorded as the minimum.
                case STATE_ONSCREEN:
                    if (mGravity == Gravity.BOTTOM) {
                        if (mScrolledY > mReturningViewHeight) {
                            mState = STATE_OFFSCREEN;
                            mMinRawY = mScrolledY;
                        }
                    } else if (mGravity == Gravity.TOP) {
                        if (mScrolledY < -mReturningViewHeight) {
                            mState = STATE_OFFSCREEN;
                            mMinRawY = mScrolledY;
                        }
                    }

                    newY = mScrolledY;
                    break;
                case STATE_RETURNING:

                    if (mGravity == Gravity.BOTTOM) {
                        newY = (mScrolledY - mMinRawY) + mReturningViewHeight;
                        if (newY < 0) {
                            mMinRawY = mScrolledY + mReturningViewHeight;
                            newY = 0;
                        }
                        if (mScrolledY == 0) {
                            mState = STATE_ONSCREEN;
                            newY = 0;
                        }
                        if (newY > mReturningViewHeight) {
                            mState = STATE_OFFSCREEN;
                            mMinRawY = mScrolledY;
                        }
                    } else if (mGravity == Gravity.TOP) {
                        // With height 100 and minimum -500, scrolling up to -470 gives 500 - 470 -
                        // 100 = -70, so the view has slid 30 px back in; at -380 it would be +20,
                        // so the minimum is reset to -480 and the view pins at 0.
                        newY = (Math.abs(mMinRawY) + mScrolledY) - mReturningViewHeight;
                        if (newY > 0) {
                            mMinRawY = mScrolledY - mReturningViewHeight;
                            newY = 0;
                        }
                        // Reaching the list top always ends the return and leaves the view fully
                        // shown.
                        if (mScrolledY == 0) {
                            mState = STATE_ONSCREEN;
                            newY = 0;
                        }
                        if (newY < -mReturningViewHeight) {
                            mState = STATE_OFFSCREEN;
                            mMinRawY = mScrolledY;
                        }
                    } else {
                        newY = 0;
                    }

                    break;
                default:
                    newY = 0;
                    break;
            }

            // API 11 and older get a zero-length translate animation with fillAfter; newer levels
            // move the view with setTranslationY.
            if (Build.VERSION.SDK_INT <= 11) {
                TranslateAnimation anim = new TranslateAnimation(0, 0, newY, newY);
                anim.setFillAfter(true);
                anim.setDuration(0);
                mReturningView.startAnimation(anim);
            } else {
                mReturningView.setTranslationY(newY);
            }
        }
    }
}
