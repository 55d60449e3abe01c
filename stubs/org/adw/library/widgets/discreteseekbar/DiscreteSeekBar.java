// Stand-in for org.adw.library.widgets.discreteseekbar.DiscreteSeekBar of the DiscreteSeekBar
// library (not in any Maven registry): an android.widget.SeekBar with its own progress listener,
// thumb/scrubber/track colours, and an indicator popup above the thumb showing the value while it
// is dragged (unless turned off).
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * This stub extends android.widget.SeekBar and leaves the thumb and track to it, unlike the
 * library's DiscreteSeekBar, which extends View and draws its own thumb, track and indicator.
 */
public class DiscreteSeekBar extends SeekBar {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private OnProgressChangeListener listener;
    private boolean indicatorPopupEnabled = true;
    private TextView indicator;
    private PopupWindow popup;

    public DiscreteSeekBar(Context context) {
        super(context);
        init();
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        indicator = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        indicator.setPadding(padding, padding / 2, padding, padding / 2);
        indicator.setTextColor(Color.WHITE);
        indicator.setBackgroundColor(Color.DKGRAY);
        popup = new PopupWindow(indicator, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (popup.isShowing()) {
                    showIndicator();
                }
                if (listener != null) {
                    listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (indicatorPopupEnabled) {
                    showIndicator();
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                popup.dismiss();
                if (listener != null) {
                    listener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
    }

    /** Shows (or moves) the popup with the current value centred above the thumb. */
    private void showIndicator() {
        indicator.setText(String.valueOf(getProgress()));
        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = getPaddingLeft() + getThumb().getBounds().centerX() - indicator.getMeasuredWidth() / 2;
        int y = -getHeight() - indicator.getMeasuredHeight();
        if (popup.isShowing()) {
            popup.update(this, x, y, -1, -1);
        } else {
            popup.showAsDropDown(this, x, y);
        }
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setIndicatorPopupEnabled(boolean enabled) {
        indicatorPopupEnabled = enabled;
        if (!enabled) {
            popup.dismiss();
        }
    }

    /** thumbColor tints the thumb, indicatorColor the indicator popup. */
    public void setThumbColor(int thumbColor, int indicatorColor) {
        setThumbTintList(ColorStateList.valueOf(thumbColor));
        indicator.setBackgroundColor(indicatorColor);
    }

    /** The colour of the track up to the thumb. */
    public void setScrubberColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    /** The colour of the track past the thumb. */
    public void setTrackColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }
}
