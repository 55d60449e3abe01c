/*
 * Builds a payment panel that offers a one-time purchase and a subscription, hosted either in a
 * LovelyCustomDialog or in an ExtraViewContainer. Every constructor ends in init, which inflates
 * the layout, looks up and tints the child views, wires the click handlers, then fills the button
 * labels from the BillingManager owned by the hosting Main activity. The context is cast to Main,
 * so any other context throws ClassCastException during construction. The buttons close the panel
 * through whichever host was supplied, and setGoRadio can turn the subscribe button into a jump to
 * the radio page.
 */
package view.custom;

import com.google.android.material.button.MaterialButton;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;

import managers.other.BillingManager;

import objects.Constants;

import org.solovyev.android.checkout.Sku;

import view.containers.ExtraViewContainer;

public class SubscriptionView extends RelativeLayout {
    private final String TAG = SubscriptionView.class.getName();
    private ImageView backImage;
    private CardView backGradient;
    private MaterialButton subscribe;
    private MaterialButton pay;
    private MaterialButton cancel;
    private LinearLayout subscribeContainer;
    private LinearLayout payContainer;
    private TextView subscribeDescription;
    private TextView paidDescription;
    private TextView paidExtra;
    private TextView subscribeExtra;
    /**
     * Host dialog. Only consulted when extraViewContainer is null, so the container wins if both
     * were ever set.
     */
    private LovelyCustomDialog lovelyCustomDialog;
    private ExtraViewContainer extraViewContainer;
    /**
     * When true, the subscribe button switches the pager to the radio page instead of starting a
     * purchase. It is only set after construction, through setGoRadio.
     */
    private boolean goRadio;

    /**
     * The three framework constructors leave both hosts null, so cancel, pay and subscribe cannot
     * close the panel in that case.
     */
    public SubscriptionView(Context context) {
        super(context);
        init();
    }

    public SubscriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubscriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SubscriptionView(Context context, LovelyCustomDialog lovelyCustomDialog) {
        super(context);
        this.lovelyCustomDialog = lovelyCustomDialog;
        init();
    }

    public SubscriptionView(Context context, ExtraViewContainer extraViewContainer) {
        super(context);
        this.extraViewContainer = extraViewContainer;
        init();
    }

    /**
     * Must run after inflate, or every lookup returns null and the first setter throws. MULTIPLY
     * blends the button backgrounds with primaryColor instead of replacing them.
     */
    private void findViews() {
        backImage = findViewById(R.id.back_image_alpha);
        backGradient = findViewById(R.id.back_gradient);
        payContainer = findViewById(R.id.pay_container);
        subscribeContainer = findViewById(R.id.subscribe_container);
        paidDescription = findViewById(R.id.pay_description);
        subscribeDescription = findViewById(R.id.subscribe_description);
        paidExtra = findViewById(R.id.pay_extra);
        subscribeExtra = findViewById(R.id.price0_extra);
        pay = findViewById(R.id.one_time);
        subscribe = findViewById(R.id.price0);
        cancel = findViewById(com.alexfu.countdownview.R.id.cancel);
        cancel.setTextColor(Constants.primaryColor);
        pay.getBackground().setColorFilter(new PorterDuffColorFilter(Constants.primaryColor, PorterDuff.Mode.MULTIPLY));
        subscribe.getBackground().setColorFilter(new PorterDuffColorFilter(Constants.primaryColor, PorterDuff.Mode.MULTIPLY));
        // A stored value of 0 gets a dimmer image (alpha 0.2) with the gradient drawable; any
        // other value gets 0.35 with light_gradient.
        if (Constants.localDataBase.getInt("main_theme_color") == 0) {
            backImage.setAlpha(0.2f);
            backGradient.setBackgroundResource(R.drawable.gradient);
        } else {
            backImage.setAlpha(0.35f);
            backGradient.setBackgroundResource(R.drawable.light_gradient);
        }
    }

    private void init() {
        // Order matters: views are looked up before listeners are attached to them, and
        // initPayments writes into those same fields.
        inflate(getContext(), R.layout.view_payment, this);
        findViews();
        setOnClicksAndActions();
        initPayments();
    }

    private void setOnClicksAndActions() {
        // Captured once when the listeners are wired. If it is null here, the purchase calls throw
        // NullPointerException, which the pay handler and the non-radio subscribe path catch, and
        // the panel is still closed afterwards.
        BillingManager billingManager = ((Main) getContext()).billingManager;
        try {
            // The surrounding try covers a layout without cancel_sub, where the lookup yields null
            // and setting the listener throws.
            TextView cancelSubText = findViewById(R.id.cancel_sub);
            cancelSubText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri webpage = Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid");
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                    try {
                        // startActivity throws when no installed app can open the link; the
                        // exception is only printed.
                        getContext().startActivity(myIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extraViewContainer != null) {
                    extraViewContainer.hideView(cancel, SubscriptionView.this);
                } else if (lovelyCustomDialog != null) {
                    lovelyCustomDialog.dismiss();
                }
            }
        });
        pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Separate inner blocks let the panel close even when the purchase request
                    // fails.
                    try {
                        billingManager.requestSubPayment();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (extraViewContainer != null) {
                            extraViewContainer.hideView(cancel, SubscriptionView.this);
                        } else if (lovelyCustomDialog != null) {
                            lovelyCustomDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        subscribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // In radio mode no billing call is made, but the panel is closed just like
                    // after a purchase.
                    if (goRadio) {
                        ((Main) getContext()).viewPager.setCurrentItem(Constants.TYPE_FRAGMENT.RADIO.getValue(), true);
                    } else {
                        try {
                            billingManager.requestSubAndInAppPayment();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (extraViewContainer != null) {
                        extraViewContainer.hideView(cancel, SubscriptionView.this);
                    } else if (lovelyCustomDialog != null) {
                        lovelyCustomDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void initPayments() {
        BillingManager billingManager = ((Main) getContext()).billingManager;
        if (billingManager != null) {
            Log.d(TAG, "BillingManager not null");
            try {
                // Uses only the first SKU's price string. An empty list throws, is caught, and the
                // button keeps its layout text. For a price of 2.99 the label becomes the
                // subscribe string followed by " | 2.99 / Month".
                String price = ((Sku) billingManager.getAllSubsSkus().get(0)).price;
                pay.setText(getContext().getString(R.string.subscribe) + " | " + price + " / Month");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The subscribe button is priced from the combined subscription and in-app list
                // rather than the subscription-only list used for pay.
                String price = ((Sku) billingManager.getAllSubsAndInAppsSkus().get(0)).price;
                subscribe.setText(getContext().getString(R.string.subscribe) + " | " + price + " / Month");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "BillingManager is null");
        }
        // The pay option is shown only when neither pro nor subscription is active. Otherwise it
        // is hidden, and the subscribe texts switch to their paid variants.
        if (!Constants.proActivated && !Constants.subscriptionActivated) {
            payContainer.setVisibility(VISIBLE);
            subscribeDescription.setText(getContext().getString(R.string.subscribe_full_description));
            subscribeExtra.setText(getContext().getString(R.string.subscribe_option_1_discount));
        } else {
            payContainer.setVisibility(GONE);
            subscribeDescription.setText(getContext().getString(R.string.subscribe_paid_full_description));
            subscribeExtra.setText(getContext().getString(R.string.subscribe_option_paid_discount));
        }
    }

    public boolean isGoRadio() {
        return goRadio;
    }

    /**
     * Only a true value relabels the button; passing false later keeps the radio label until
     * initPayments runs again. Calling initPayments after setGoRadio(true) overwrites the radio
     * label with the price text while the click still goes to the radio page.
     */
    public void setGoRadio(boolean goRadio) {
        this.goRadio = goRadio;
        if (goRadio) {
            subscribe.setText(getContext().getString(R.string.go_radio));
        }
    }
}
