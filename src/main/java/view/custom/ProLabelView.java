/*
 * Small badge that inflates a layout with one TextView and gives it a half-circle background
 * picked by the stored theme value. When the first attribute of the ProLabelView styleable is true
 * in XML, its text becomes "SUB".
 */
package view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelvinix.music_pitcher.R;

import objects.Constants;

public class ProLabelView extends RelativeLayout {
    public View rootView;
    public TextView label;
    private String TAG = ProLabelView.class.getName();

    public ProLabelView(Context context) {
        super(context);
        init();
    }

    public ProLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        if (attrs != null) {
            try {
                TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProLabelView);

                // Index 0 is the first attribute of the ProLabelView styleable; an absent
                // attribute reads as false.
                boolean sub = a.getBoolean(0, false);
                // Recycled straight after reading because the value is already held in sub.
                a.recycle();
                if (sub) {
                    setSubscription();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public ProLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProLabelView);

            boolean sub = a.getBoolean(0, false);
            a.recycle();
            if (sub) {
                setSubscription();
            }
        }
    }

    /**
     * Theme value 0 selects the dark half circle and any other value the light one; if this fails,
     * the label keeps its layout background.
     */
    public void init() {
        rootView = inflate(getContext(), R.layout.view_pro_label, this);
        label = rootView.findViewById(R.id.text_pro);

        try {
            Drawable labelShape;

            if (Constants.localDataBase.getInt("main_theme_color") == 0) {
                labelShape = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.half_dark_circle));
            } else {
                labelShape = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.half_light_circle));
            }

            label.setBackground(labelShape);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSubscription() {
        label.setText("SUB");
    }
}
