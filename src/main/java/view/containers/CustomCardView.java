/*
 * Card whose background is the light_gradient drawable, tinted with a color. Each constructor
 * picks the tint from the main_theme_color setting when the view is created, and setBackColor(int)
 * retints the card with any given color.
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

// card with a gradient background tinted by the current theme or a given color
public class CustomCardView extends CardView {

    public CustomCardView(Context context) {
        super(context);

        setBackColor(context);
    }

    public CustomCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackColor(context);
    }

    public CustomCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackColor(context);
    }

    /**
     * Constants.localDataBase is created here if it is still null, so the card still works if it
     * is inflated before the database is set up.
     */
    private void setBackColor(Context context) {

        if (Constants.localDataBase == null) {
            Constants.localDataBase = new LocalDataBase(context);
        }

        Drawable backImage =
                DrawableCompat.wrap(
                        ContextCompat.getDrawable(getContext(), R.drawable.light_gradient));
        // Theme value 0 tints with darken_screen, and any other value uses lighten_gray_screen
        // from the countdownview library's resources.
        if (Constants.localDataBase.getInt("main_theme_color") == 0) {
            DrawableCompat.setTint(
                    backImage,
                    ContextCompat.getColor(getContext(), R.color.darken_screen));


        } else {
            DrawableCompat.setTint(
                    backImage,
                    ContextCompat.getColor(getContext(), com.alexfu.countdownview.R.color.lighten_gray_screen));
        }


        // The card color is set to transparent, and then setBackground replaces the card's own
        // background drawable with the tinted gradient, so the gradient is what shows.
        setCardBackgroundColor(
                ContextCompat.getColor(getContext(),
                        android.R.color.transparent));
        setBackground(backImage);
    }

    /**
     * color is an ARGB int applied as the tint exactly as given; the theme setting is not read.
     */
    public void setBackColor(int color) {
        if (Constants.localDataBase == null) {
            Constants.localDataBase = new LocalDataBase(getContext());
        }

        Drawable backImage =
                DrawableCompat.wrap(
                        ContextCompat.getDrawable(getContext(), R.drawable.light_gradient));

        DrawableCompat.setTint(
                backImage,
                color);


        setCardBackgroundColor(
                ContextCompat.getColor(
                        getContext(),
                        android.R.color.transparent
                )
        );
        setBackground(backImage);
    }

}
