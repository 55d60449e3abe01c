package view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text that shows only its first lines, ending in an ellipsis, until it is clicked; each click
 * switches between the short and the full text. The short form has the android:maxLines given in
 * the layout, or 4 lines.
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int DEFAULT_COLLAPSED_LINES = 4;

    private int collapsedLines;
    /**
     * Starts collapsed to match the setMaxLines(collapsedLines) done in init.
     */
    private boolean collapsed = true;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // getMaxLines gives Integer.MAX_VALUE when the layout set no line limit.
        collapsedLines = getMaxLines() > 0 && getMaxLines() < Integer.MAX_VALUE ? getMaxLines() : DEFAULT_COLLAPSED_LINES;
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(collapsedLines);
        setClickable(true);
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so an OnClickListener reading isCollapsed
        // already sees the new state.
        collapsed = !collapsed;
        // Integer.MAX_VALUE lifts the line limit, which shows the full text.
        setMaxLines(collapsed ? collapsedLines : Integer.MAX_VALUE);
        return super.performClick();
    }
}
