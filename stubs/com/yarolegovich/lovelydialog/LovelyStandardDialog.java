// Stand-in for com.yarolegovich.lovelydialog.LovelyStandardDialog (LovelyDialog library, not in
// any Maven registry): a message dialog with up to three buttons (neutral, negative, positive,
// shown in that order from the left), their text tinted with the buttons colour.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class LovelyStandardDialog extends AbsLovelyDialog<LovelyStandardDialog> {

    private final Button neutralButton;
    private final Button negativeButton;
    private final Button positiveButton;
    private View.OnClickListener neutralListener;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    public LovelyStandardDialog(Context context) {
        this(context, 0);
    }

    public LovelyStandardDialog(Context context, int theme) {
        super(context, theme);
        neutralButton = addButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (neutralListener != null) {
                    neutralListener.onClick(view);
                }
            }
        });
        negativeButton = addButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (negativeListener != null) {
                    negativeListener.onClick(view);
                }
            }
        });
        positiveButton = addButton(null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positiveListener != null) {
                    positiveListener.onClick(view);
                }
            }
        });
        neutralButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        buttonsContainer.setVisibility(View.GONE);
    }

    public LovelyStandardDialog setButtonsColor(int color) {
        neutralButton.setTextColor(color);
        negativeButton.setTextColor(color);
        positiveButton.setTextColor(color);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(int text, View.OnClickListener listener) {
        return setPositiveButton(getContext().getString(text), listener);
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveListener = listener;
        show(positiveButton, text);
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int text, View.OnClickListener listener) {
        return setNegativeButton(getContext().getString(text), listener);
    }

    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeListener = listener;
        show(negativeButton, text);
        return this;
    }

    public LovelyStandardDialog setNeutralButton(int text, View.OnClickListener listener) {
        neutralListener = listener;
        show(neutralButton, getContext().getString(text));
        return this;
    }

    private void show(Button button, String text) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        buttonsContainer.setVisibility(View.VISIBLE);
    }
}
