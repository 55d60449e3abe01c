package view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import objects.Constants;

/**
 * Small "now playing" mark: three bars that rise and fall while animateBars is in effect.
 * stopBars stops them and hides the view. The bars take the primary colour, or white when none is
 * set, until setForegroundColor gives another.
 */
public class VisualiserBarsView extends View {

    private static final int BARS = 3;
    private static final long CYCLE_MILLIS = 900L;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Records that the bars should move even while detached. animator stays null until the view is
     * attached again.
     */
    private boolean animating;
    private float phase;

    public VisualiserBarsView(Context context) {
        super(context);
        init();
    }

    public VisualiserBarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VisualiserBarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A primaryColor of 0 is taken as unset, so a fully transparent primary colour also gives
        // white.
        barPaint.setColor(Constants.primaryColor != 0 ? Constants.primaryColor : Color.WHITE);
    }

    public void setForegroundColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void animateBars() {
        setVisibility(VISIBLE);
        animating = true;
        startAnimator();
    }

    public void stopBars() {
        animating = false;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setVisibility(GONE);
    }

    private void startAnimator() {
        // The first check keeps repeated animateBars calls from starting a second animator. When
        // detached, nothing starts; onAttachedToWindow starts it later if animating is still set.
        if (animator != null || !isAttachedToWindow()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // phase runs from 0 to 1 once every CYCLE_MILLIS (900 ms), then repeats.
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * A recycled list row is detached while it is off screen; the animation pauses with it and
     * goes on when the row comes back.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            startAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The infinite animator would go on invalidating a detached view. animating is left set so
        // reattaching resumes.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float slot = width / BARS;
        // Each bar fills 60% of its slot and is centred in it. A 30 px wide view gives 10 px
        // slots, 6 px bars and 2 px gaps on each side.
        float barWidth = slot * 0.6f;
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BARS; i++) {
            // Each bar runs the same wave a third of a cycle behind the one before it.
            double wave = Math.abs(Math.sin(Math.PI * (phase * 2 + i / (double) BARS)));
            // Heights range from a quarter to the full height. When not animating, all bars sit
            // flat at a quarter.
            float level = animating ? (float) (0.25 + 0.75 * wave) : 0.25f;
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2;
            canvas.drawRect(left, bottom - height * level, left + barWidth, bottom, barPaint);
        }
    }
}
