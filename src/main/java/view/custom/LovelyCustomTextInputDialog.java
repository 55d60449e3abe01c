package view.custom;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.yarolegovich.lovelydialog.AbsLovelyDialog;

/**
 * Lovely dialog asking for one line of text. The input field is public so callers can style it
 * and reach its window token to hide the keyboard.
 */
public class LovelyCustomTextInputDialog extends AbsLovelyDialog<LovelyCustomTextInputDialog> {

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }

    public EditText inputField;

    public LovelyCustomTextInputDialog(Context context, int theme) {
        super(context, theme);
        inputField = new EditText(getContext());
        inputField.setSingleLine(true);
        FrameLayout inputContainer = new FrameLayout(getContext());
        inputContainer.setPadding(dp(16), dp(8), dp(16), 0);
        inputContainer.addView(inputField);
        setContent(inputContainer);
    }

    public LovelyCustomTextInputDialog setHint(String hint) {
        inputField.setHint(hint);
        return this;
    }

    /**
     * A variation given without its class (for example TYPE_TEXT_VARIATION_PERSON_NAME alone) is
     * taken as a text variation, since an input type with no class cannot be typed into.
     */
    public LovelyCustomTextInputDialog setInputType(int inputType) {
        // Only the class bits are checked. TYPE_TEXT_VARIATION_PERSON_NAME (0x60) becomes 0x61, 0
        // becomes plain TYPE_CLASS_TEXT, and a type that has a class, such as TYPE_CLASS_NUMBER,
        // is kept as given.
        if ((inputType & InputType.TYPE_MASK_CLASS) == 0) {
            inputType |= InputType.TYPE_CLASS_TEXT;
        }
        inputField.setInputType(inputType);
        return this;
    }

    /**
     * Adds the confirm button; a click hands the typed text to the listener and closes the dialog.
     */
    public LovelyCustomTextInputDialog setConfirmButton(int textRes, final OnTextInputConfirmListener listener) {
        // The listener must not be null. It is used only when the button is clicked, so a null one
        // fails on the first click, not here.
        addButton(getContext().getString(textRes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is passed as typed, untrimmed, and may be empty.
                listener.onTextInputConfirmed(inputField.getText().toString());
            }
        });
        return this;
    }
}
