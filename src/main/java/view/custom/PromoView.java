/*
 * Promotion panel shown inside an ExtraViewContainer, with three buttons colored in the app
 * primary color. Cancel only hides the panel. Unlock hides it, then asks the Main activity's
 * billingManager to request payment. Buy hides it and opens the share_pro_url string with an
 * ACTION_VIEW intent.
 */
package view.custom;

import com.google.android.material.button.MaterialButton;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alexfu.countdownview.R;
import com.pelvinix.music_pitcher.Main;

import objects.Constants;

import view.containers.ExtraViewContainer;

public class PromoView extends RelativeLayout {

    private final String TAG = PromoView.class.getName();
    public MaterialButton cancel, unlock, buy;
    public ExtraViewContainer extraViewContainer;

    public PromoView(Context context) {
        super(context);
        init();
    }

    public PromoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PromoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The only constructor that sets extraViewContainer; with the others, the public field must be
     * assigned before any button is tapped.
     */
    public PromoView(Context context, final ExtraViewContainer extraViewContainer) {
        super(context);
        this.extraViewContainer = extraViewContainer;
        init();
    }

    private void findViews() {
        cancel = findViewById(R.id.cancel);
        unlock = findViewById(com.pelvinix.music_pitcher.R.id.unlock);
        buy = findViewById(com.pelvinix.music_pitcher.R.id.buy);

        cancel.setTextColor(Constants.primaryColor);
        unlock.setTextColor(Constants.primaryColor);
        buy.setTextColor(Constants.primaryColor);
    }

    private void init() {
        inflate(getContext(), com.pelvinix.music_pitcher.R.layout.view_promotion, this);
        findViews();
        setOnClicksAndActions();
    }

    private void setOnClicksAndActions() {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                extraViewContainer.hideView(cancel, PromoView.this);
            }
        });

        unlock.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                // Hides first, so a failed payment request still closes the panel; requestPayment
                // needs the context to be Main.
                extraViewContainer.hideView(unlock, PromoView.this);
                try {
                    ((Main) getContext()).billingManager.requestPayment();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        buy.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                try {
                    extraViewContainer.hideView(buy, PromoView.this);
                    Uri playStoreUri =
                            Uri.parse(getContext().getString(com.pelvinix.music_pitcher.R.string.share_pro_url));
                    Intent websiteIntent =
                            new Intent(Intent.ACTION_VIEW, playStoreUri);
                    getContext().startActivity(websiteIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
