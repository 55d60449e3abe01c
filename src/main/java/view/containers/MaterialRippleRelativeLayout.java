package view.containers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that draws a ripple over its children when it is pressed. The ripple is drawn on
 * top rather than set as the background, because callers replace the background with colours and
 * drawables of their own.
 */
public class MaterialRippleRelativeLayout extends RelativeLayout {

    /**
     * Grey at alpha 0x40 of 0xFF, about a quarter opaque.
     */
    private static final int RIPPLE_COLOR = 0x40808080;

    private RippleDrawable ripple;

    public MaterialRippleRelativeLayout(Context context) {
        super(context);
        init();
    }

    public MaterialRippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialRippleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The mask keeps the ripple inside the layout's bounds.
        ripple = new RippleDrawable(ColorStateList.valueOf(RIPPLE_COLOR), null, new ColorDrawable(Color.WHITE));
        // Lets the ripple ask this view to redraw while it animates. verifyDrawable must accept it
        // for that to work.
        ripple.setCallback(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Bounds are set on every draw so they follow size changes. Drawing after the children
        // puts the ripple on top.
        ripple.setBounds(0, 0, getWidth(), getHeight());
        ripple.draw(canvas);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // These hooks may run from the super constructor, before init has created the ripple.
        if (ripple != null) {
            ripple.setState(getDrawableState());
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (ripple != null) {
            ripple.setHotspot(x, y);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this the ripple's redraw requests for this view would be ignored.
        return who == ripple || super.verifyDrawable(who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (ripple != null) {
            ripple.jumpToCurrentState();
        }
    }
}
