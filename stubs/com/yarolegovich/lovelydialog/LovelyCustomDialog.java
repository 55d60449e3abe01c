// Stand-in for com.yarolegovich.lovelydialog.LovelyCustomDialog (LovelyDialog library, not in any
// Maven registry): a dialog showing a view supplied by the caller, which dismisses it itself.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.View;

public class LovelyCustomDialog extends AbsLovelyDialog<LovelyCustomDialog> {

    public LovelyCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public LovelyCustomDialog setView(View view) {
        setContent(view);
        return this;
    }
}
