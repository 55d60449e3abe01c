package view.containers;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.pelvinix.music_pitcher.R;

/**
 * Frame that opens and closes vertically. Its children are measured at full size and the frame
 * shows the part given by the expansion, from 0 (closed, no height) to 1 (open). The first
 * ExpandableLayout attribute, a boolean, gives the starting state; it is closed by default.
 */
public class ExpandableLayout extends FrameLayout {

    private static final int DURATION = 300;

    private boolean expanded;
    private float expansion;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        // Without attributes the fields keep their defaults, so the layout starts closed.
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ExpandableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
            // Index 0 is the first attribute of the ExpandableLayout styleable.
            expanded = typedArray.getBoolean(0, false);
            typedArray.recycle();
        }
        expansion = expanded ? 1f : 0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured at full height first, then only the shown share is reported. For
        // example, 200px of content at expansion 0.5 gives 100px, and at 0 the frame has no
        // height.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }

    private void setExpansion(float expansion) {
        this.expansion = expansion;
        // Each change asks for a new layout so that onMeasure reads the new expansion. Each
        // animation frame therefore lays the frame out again.
        requestLayout();
    }

    /**
     * Reports the state asked for last, even while the animation towards it is still running.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    public void toggle() {
        setExpanded(!expanded);
    }

    public void setExpanded(boolean expand) {
        setExpanded(expand, true);
    }

    /**
     * Without animation, or before the first layout, the new state is applied at once.
     */
    public void setExpanded(boolean expand, boolean animate) {
        expanded = expand;
        float target = expand ? 1f : 0f;
        // A running animation is stopped so two animators never write the expansion at once. The
        // new one starts from wherever the old one left off.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Before the first layout nothing is on screen to animate.
        if (!animate || !ViewCompat.isLaidOut(this)) {
            setExpansion(target);
            return;
        }
        // Checked after the cancel, so a reversed animation that stopped exactly at the target
        // simply ends there.
        if (expansion == target) {
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setExpansion((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
