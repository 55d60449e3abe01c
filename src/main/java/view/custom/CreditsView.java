/*
 * Builds a scrollable credits page in code: a title with the app name and installed version, one
 * centered line per CREDITS entry, and a close button in the top right corner that passes itself
 * and this view to extraViewContainer.hideView. The icon and the credit lines take a light or dark
 * color chosen from the stored theme setting, and the title takes the primary color when one is
 * set.
 */
package view.custom;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvinix.music_pitcher.R;

import objects.Constants;

import view.containers.ExtraViewContainer;

/**
 * Credits panel: the app's name and version and the libraries it is built on, with a close button
 * that hands the panel back to extraViewContainer. Built in code, with no layout of its own.
 */
public class CreditsView extends RelativeLayout {

    /**
     * Each entry becomes one centered line under the title, in array order, so adding a credit
     * needs only a new string here.
     */
    private static final String[] CREDITS = {
            "BASS and BASS_FX audio libraries - Un4seen Developments",
            "Glide - image loading",
            "jaudiotagger - audio tags",
            "AndroidX and Material Components for Android"
    };

    public ExtraViewContainer extraViewContainer;
    public ImageView close;

    public CreditsView(Context context, final ExtraViewContainer extraViewContainer) {
        super(context);
        this.extraViewContainer = extraViewContainer;
        init();
    }

    /**
     * Rounds dp times the screen density, so 24dp at a density of 2.75 gives 66px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void init() {
        // Light text on the dark theme (main_theme_color 0), dark text otherwise, matching the
        // background that ExtraViewContainer gives its panels.
        int textColor = Constants.localDataBase.getInt("main_theme_color") == 0 ? Color.WHITE : Color.BLACK;

        // The scroll view holds a single vertical column and fills the layout; the column's 48dp
        // top padding keeps the title clear of the 48dp close button.
        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(dpToPx(24), dpToPx(48), dpToPx(24), dpToPx(24));
        scrollView.addView(content);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView title = new TextView(getContext());
        // When no version name can be read, the title ends in a bare trailing space.
        title.setText(getContext().getString(R.string.app_name) + " " + getVersionName());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // A primaryColor of 0 is taken as unset and falls back to the theme text color.
        title.setTextColor(Constants.primaryColor != 0 ? Constants.primaryColor : textColor);
        title.setGravity(Gravity.CENTER);
        content.addView(title);

        for (String credit : CREDITS) {
            TextView line = new TextView(getContext());
            line.setText(credit);
            line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            line.setTextColor(textColor);
            line.setGravity(Gravity.CENTER);
            line.setPadding(0, dpToPx(16), 0, 0);
            content.addView(line);
        }

        close = new ImageView(getContext());
        close.setImageResource(R.drawable.close_white_cropped);
        close.setColorFilter(textColor);
        close.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
        LayoutParams closeParams = new LayoutParams(dpToPx(48), dpToPx(48));
        closeParams.addRule(ALIGN_PARENT_TOP);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        // Added after the scroll view, so the close button is drawn above the content and gets
        // taps on its corner first.
        addView(close, closeParams);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                extraViewContainer.hideView(close, CreditsView.this);
            }
        });
    }

    /**
     * Returns an empty string, not null, when the package lookup fails or the version name is
     * missing, so the title never shows null.
     */
    private String getVersionName() {
        try {
            String versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
