// Stand-in for the common base of the LovelyDialog library's dialogs (com.yarolegovich.lovelydialog,
// not in any Maven registry): an android.app.Dialog with a coloured top bar holding the title, a
// message, a content area for a list or a custom view, and a row of buttons. A button click hands
// the View to its listener and then dismisses the dialog.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressWarnings("unchecked")
public abstract class AbsLovelyDialog<T extends AbsLovelyDialog<T>> {

    protected final Dialog dialog;
    protected final LinearLayout topView;
    protected final TextView titleView;
    protected final TextView messageView;
    /** Holds the list or custom view of a dialog. */
    protected final FrameLayout contentContainer;
    /** Holds the buttons, right-aligned in the order they were added; hidden until one is added. */
    protected final LinearLayout buttonsContainer;

    public AbsLovelyDialog(Context context) {
        this(context, 0);
    }

    public AbsLovelyDialog(Context context, int theme) {
        dialog = new Dialog(context, theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        topView = new LinearLayout(context);
        topView.setPadding(padding, padding, padding, padding);
        topView.setVisibility(View.GONE);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        topView.addView(titleView);
        root.addView(topView);

        messageView = new TextView(context);
        messageView.setPadding(padding, padding, padding, 0);
        messageView.setVisibility(View.GONE);
        root.addView(messageView);

        contentContainer = new FrameLayout(context);
        root.addView(contentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonsContainer = new LinearLayout(context);
        buttonsContainer.setGravity(Gravity.END);
        buttonsContainer.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        buttonsContainer.setVisibility(View.GONE);
        root.addView(buttonsContainer);

        dialog.setContentView(root);
    }

    protected Context getContext() {
        return dialog.getContext();
    }

    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                dialog.getContext().getResources().getDisplayMetrics());
    }

    /** The colour of the top bar, which is shown from now on. */
    public T setTopColor(int color) {
        topView.setBackgroundColor(color);
        topView.setVisibility(View.VISIBLE);
        return (T) this;
    }

    public T setTitle(String title) {
        titleView.setText(title);
        topView.setVisibility(View.VISIBLE);
        return (T) this;
    }

    public T setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return (T) this;
    }

    /** Puts view in the content area in place of what was there. */
    protected void setContent(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    /** Adds a button; a click calls listener (if any) with the clicked View, then dismisses. */
    protected Button addButton(CharSequence text, final View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        });
        buttonsContainer.addView(button);
        buttonsContainer.setVisibility(View.VISIBLE);
        return button;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
