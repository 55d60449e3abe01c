/*
 * Card with a tinted light_gradient background, like CustomCardView but with the theme tints
 * reversed. The tint is set only once, when the view is created.
 */
package view.containers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelvinix.music_pitcher.R;

import managers.data.database.LocalDataBase;

import objects.Constants;

public class ReverseColorCardView extends CardView {

    public ReverseColorCardView(Context context) {
        super(context);

        setBackColor(context);
    }

    public ReverseColorCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackColor(context);
    }

    public ReverseColorCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackColor(context);
    }

    private void setBackColor(Context context) {

        // Creates Constants.localDataBase if it is still null, because the theme setting is read
        // from it just below.
        if (Constants.localDataBase == null) {
            Constants.localDataBase = new LocalDataBase(context);
        }

        Drawable backImage =
                DrawableCompat.wrap(
                        ContextCompat.getDrawable(getContext(), R.drawable.light_gradient));
        // Theme value 0 tints with lighten_screen_very_light, and any other value uses
        // darken_screen_very_light.
        if (Constants.localDataBase.getInt("main_theme_color") == 0) {
            DrawableCompat.setTint(
                    backImage,
                    ContextCompat.getColor(getContext(), com.alexfu.countdownview.R.color.lighten_screen_very_light));


        } else {
            DrawableCompat.setTint(
                    backImage,
                    ContextCompat.getColor(getContext(), com.alexfu.countdownview.R.color.darken_screen_very_light));
        }


        // The gradient set last becomes the view's background in place of the card's own drawable,
        // so the transparent card color does not show over it.
        setCardBackgroundColor(
                ContextCompat.getColor(getContext(),
                        android.R.color.transparent));
        setBackground(backImage);
    }
}
