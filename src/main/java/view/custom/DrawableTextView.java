/*
 * Handles a tap on a compound drawable by checking, when the finger lifts, whether x falls in the
 * strip formed by the padding and that drawable's bounds width on its side. On a hit it cancels
 * the pending press and calls that side's listener; otherwise the event goes to normal TextView
 * handling. The right side is tested first, so where the two strips overlap, the right listener
 * wins.
 */
package view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose left and right compound drawables can be tapped on their own. A tap that ends on
 * one of them goes to its listener instead of the view's click listener.
 */
public class DrawableTextView extends AppCompatTextView {

    public interface DrawableRightClickListener {
        void onDrawableRightClickListener(View view);
    }

    public interface DrawableLeftClickListener {
        void onDrawableLeftClickListener(View view);
    }

    private DrawableRightClickListener drawableRightClickListener;
    private DrawableLeftClickListener drawableLeftClickListener;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableRightClickListener(DrawableRightClickListener listener) {
        this.drawableRightClickListener = listener;
    }

    public void setDrawableLeftClickListener(DrawableLeftClickListener listener) {
        this.drawableLeftClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable[] drawables = getCompoundDrawables();
            Drawable left = drawables[0];
            Drawable right = drawables[2];
            float x = event.getX();
            // For a 300px wide view with 10px right padding and a 40px wide drawable, the zone is
            // x from 250 up; a drawable whose bounds were never set has width 0, which leaves only
            // the padding.
            if (right != null && drawableRightClickListener != null
                    && x >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                cancelPress(event);
                drawableRightClickListener.onDrawableRightClickListener(this);
                return true;
            }
            // The mirror test from the left edge: with 10px padding and a 40px drawable, the zone
            // is x up to 50.
            if (left != null && drawableLeftClickListener != null
                    && x <= getPaddingLeft() + left.getBounds().width()) {
                cancelPress(event);
                drawableLeftClickListener.onDrawableLeftClickListener(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Ends the pressed state without a click, so the view's own listener does not fire as well.
     */
    private void cancelPress(MotionEvent event) {
        // A copy is sent so the caller's event stays an ACTION_UP; it is recycled once the
        // TextView has handled it.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
