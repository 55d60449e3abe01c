// Stand-in for com.wunderlist.slidinglayer.SlidingLayer of the SlidingLayer library (not in any
// Maven registry): a FrameLayout that slides in from the right edge when opened and out again when
// closed (hidden while closed). While sliding is enabled, a fling to the right closes it.
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * This stub never calls onShowPreview or onPreviewShowed, because it has no preview state; the
 * library calls them when the layer opens only as far as its preview offset.
 */
public class SlidingLayer extends FrameLayout {

    public interface OnInteractListener {
        void onOpen();

        void onShowPreview();

        void onClose();

        void onOpened();

        void onPreviewShowed();

        void onClosed();
    }

    private static final long SLIDE_MS = 300;

    private boolean opened;
    private boolean slidingEnabled = true;
    private OnInteractListener listener;
    private GestureDetector gestureDetector;

    public SlidingLayer(Context context) {
        super(context);
        init();
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setVisibility(INVISIBLE);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (slidingEnabled && opened && velocityX > Math.abs(velocityY)) {
                    closeLayer(true);
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnInteractListener(OnInteractListener listener) {
        this.listener = listener;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        this.slidingEnabled = slidingEnabled;
    }

    public boolean isOpened() {
        return opened;
    }

    public void openLayer(boolean smoothAnimation) {
        if (opened) {
            return;
        }
        opened = true;
        if (listener != null) {
            listener.onOpen();
        }
        setVisibility(VISIBLE);
        animate().cancel();
        if (smoothAnimation) {
            setTranslationX(getWidth());
            animate().translationX(0).setDuration(SLIDE_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (opened && listener != null) {
                        listener.onOpened();
                    }
                }
            });
        } else {
            setTranslationX(0);
            if (listener != null) {
                listener.onOpened();
            }
        }
    }

    public void closeLayer(boolean smoothAnimation) {
        if (!opened) {
            return;
        }
        opened = false;
        if (listener != null) {
            listener.onClose();
        }
        animate().cancel();
        if (smoothAnimation) {
            animate().translationX(getWidth()).setDuration(SLIDE_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (!opened) {
                        closed();
                    }
                }
            });
        } else {
            closed();
        }
    }

    private void closed() {
        setTranslationX(getWidth());
        setVisibility(INVISIBLE);
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
