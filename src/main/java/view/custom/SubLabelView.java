package view.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The badge of ProLabelView always in its subscription form ("SUB"), shown on features that need
 * a subscription.
 */
public class SubLabelView extends ProLabelView {

    public SubLabelView(Context context) {
        super(context);
        // Called after super so it comes after ProLabelView's own constructor. Every constructor
        // repeats it because inflation may use any one of them.
        setSubscription();
    }

    public SubLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSubscription();
    }

    public SubLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSubscription();
    }
}
