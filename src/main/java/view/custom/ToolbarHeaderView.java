/*
 * A toolbar header that inflates a fixed layout, looks up its child views and wires them to
 * collaborators the host hands in later. Setup runs in a fixed order. The constructors build the
 * views, setSlidingMenuLayer stores the sliding menu, decideMoreButton binds the more button to
 * that menu, and setExtraViewContainer routes the search, equalizer and folder taps to the
 * container. Visibility choices read shared static state in Constants: the pro and subscription
 * flags, the scanning flags and the localDataBase keys "folders_to_scan" and "hide_folder_filter".
 * The loading strip is shown with a title on demand and hidden only once every scan flag is clear.
 */
package view.custom;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.wunderlist.slidinglayer.SlidingLayer;

import managers.background.NetworkHelper;

import objects.Constants;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import view.containers.ExtraViewContainer;
import view.containers.MaterialRippleRelativeLayout;
import view.containers.SlidingTabLayout;

public class ToolbarHeaderView extends RelativeLayout {


    /**
     * Log tag for every message here, set to the class's fully qualified name.
     */
    private static String TAG = ToolbarHeaderView.class.getName();
    /**
     * Null until setSlidingMenuLayer runs; decideMoreButton and the more-button click handler both
     * check it before use.
     */
    private SlidingLayer slidingMenuLayer;
    public ImageView moreButton;
    private ImageView equalizerButton;
    public ProLabelView equalizerPro;
    private ImageView searchButton;
    public SlidingTabLayout mSlidingTabLayout;
    public LinearLayout headerContainer;
    public ProLabelView castPro;
    private DrawableTextView foldersFilterIndicator;
    private DiscreteSeekBar castVolume;
    private TextView loadingIndicator;
    private LinearLayout loadingIndicatorContainer;
    private MaterialRippleRelativeLayout castButtonContainer;
    private boolean castOn;
    private LinearLayout castIndicatorContainer;
    private TextView castingIndicator;
    private ImageView castButton;
    /**
     * Holds the last title passed to showLoadingIndicatorContainer; hiding the strip does not
     * reset it.
     */
    public String title = "";

    /**
     * Each constructor calls init only after super, so the view exists before the layout is
     * inflated into it.
     */
    public ToolbarHeaderView(Context context) {
        super(context);
        init();
    }

    public ToolbarHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolbarHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Everything runs inside one try block, so an exception at any lookup is printed and the rest
     * is skipped, leaving later fields null.
     */
    private void init() {
        try {

            inflate(getContext(), R.layout.view_toolbar_header, this);
            mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.tabHeaderView);
            moreButton = (ImageView) findViewById(R.id.more_button);
            castButtonContainer = (MaterialRippleRelativeLayout) findViewById(R.id.cast_button_container);
            castButton = (ImageView) findViewById(R.id.casting_button);
            castPro = (ProLabelView) findViewById(R.id.casting_pro);
            // The search button id is resolved through the Lottie library's R class rather than
            // the app's own R.
            searchButton = (ImageView) findViewById(com.airbnb.lottie.R.id.search_button);
            equalizerButton = (ImageView) findViewById(R.id.equalizer_button);
            equalizerPro = (ProLabelView) findViewById(R.id.equalizer_pro);
            foldersFilterIndicator = (DrawableTextView) findViewById(R.id.folders_indicator);
            loadingIndicatorContainer = findViewById(R.id.loading_indicator);
            loadingIndicator = findViewById(R.id.loading_indicator_title);
            castIndicatorContainer = findViewById(R.id.casting_container);
            castingIndicator = findViewById(R.id.casting_indicator);
            castVolume = findViewById(R.id.volume);

            // The flags are read once, here. If they change later, the pro labels keep their
            // visibility until the view is built again.
            if (Constants.proActivated || Constants.subscriptionActivated) {
                castPro.setVisibility(View.GONE);
                equalizerPro.setVisibility(View.GONE);
            } else {
                castPro.setVisibility(View.VISIBLE);
                equalizerPro.setVisibility(View.VISIBLE);

            }

            // headerContainer has no initializer, so on the constructor path it is always null
            // here and the lookup always runs.
            if (headerContainer == null) {
                headerContainer = (LinearLayout) findViewById(R.id.header_ll);
            }

            // The theme colour is copied once; later changes to Constants.primaryColor do not
            // repaint the header.
            headerContainer.setBackgroundColor(Constants.primaryColor);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unwraps ContextWrapper layers recursively until it reaches an Activity. It returns null for
     * a null context or for a chain that ends without an Activity.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }


    /**
     * The indicator is hidden when the stored list is null or empty. Otherwise it is shown unless
     * "hide_folder_filter" is true, in which case its visibility is left as is. For example, with
     * three folders and the flag false, it becomes VISIBLE.
     */
    public void decideFoldersIndicator() {

        if (Constants.localDataBase.getList("folders_to_scan") == null || Constants.localDataBase.getList("folders_to_scan").size() <= 0) {
            getFoldersFilterIndicator().setVisibility(View.GONE);
        } else {
            Log.d(TAG, "decideFoldersIndicator: " + Constants.localDataBase.getList("folders_to_scan").size());
            if (!Constants.localDataBase.getBoolean("hide_folder_filter"))
                getFoldersFilterIndicator().setVisibility(View.VISIBLE);
        }

    }

    /**
     * The open and close listener is attached only if a layer has been set by this point. The
     * click handler reads the field at click time, so a layer set afterwards still opens and
     * closes, but the icon no longer swaps.
     */
    public void decideMoreButton() {
        try {
            if (slidingMenuLayer != null) {

                slidingMenuLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
                    @Override
                    public void onOpen() {

                    }

                    @Override
                    public void onShowPreview() {

                    }

                    @Override
                    public void onOpened() {
                        // The more button shows a close icon while the layer is open and goes back
                        // to the more icon once it closes.
                        moreButton.setImageResource(com.alexfu.countdownview.R.drawable.close_white_cropped);
                    }

                    @Override
                    public void onPreviewShowed() {

                    }

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onClosed() {
                        moreButton.setImageResource(R.drawable.more_button);
                    }

                });

            }

            moreButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    try {

                        // The layer opens only while Main's innerContainerView is GONE. If the
                        // context is not a Main, the cast throws, and the catch below prints it.
                        if (slidingMenuLayer != null && slidingMenuLayer.isOpened()) {
                            slidingMenuLayer.closeLayer(true);
                        } else if (slidingMenuLayer != null && ((Main)getContext()).innerContainerView.getVisibility()==GONE) {
                            slidingMenuLayer.openLayer(true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void disablingWiFiDisplay() {


    }

    public void enablingWiFiDisplay() {
        if (NetworkHelper.isNetworkOffline(getContext())) {
            Log.i(TAG, "Network offline");
        }


    }


    public TextView getFoldersFilterIndicator() {
        return foldersFilterIndicator;
    }


    public LinearLayout getLoadingIndicatorContainer() {
        return loadingIndicatorContainer;
    }

    /**
     * The strip hides only when all three flags are false. If isScanning is still true, it stays
     * visible. The log lines record which flag held it open.
     */
    public void hideLoadingIndicatorContainer() {
        try {
            Log.d(TAG, "hideLoadingIndicatorContainer");
            Log.d(TAG, "hideLoadingIndicatorContainer searchingAlbums: " + Constants.searchingAlbums);
            Log.d(TAG, "hideLoadingIndicatorContainer isScanning: " + Constants.isScanning);
            Log.d(TAG, "hideLoadingIndicatorContainer isScanningExtras: " + Constants.isScanningExtras);

            if (!Constants.searchingAlbums && !Constants.isScanning && !Constants.isScanningExtras) {
                loadingIndicatorContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handlers do nothing until this is called. Each one forwards the tapped view to the
     * container as the anchor.
     */
    public void setExtraViewContainer(final ExtraViewContainer extraViewContainer) {
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    extraViewContainer.initSongSearchView(searchButton);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        equalizerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the labels set in init, this check reads the flags at tap time. Users
                // without pro or a subscription get the subscription view instead.
                if (Constants.proActivated || Constants.subscriptionActivated) {
                    try {
                        extraViewContainer.initEqualizerControlsView(equalizerButton);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    extraViewContainer.initSubscriptionView();
                }

            }
        });

        foldersFilterIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    extraViewContainer.initFolderSelectionView(foldersFilterIndicator);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Tapping either side drawable stores "hide_folder_filter" as true. After that,
        // decideFoldersIndicator no longer makes the indicator visible.
        foldersFilterIndicator.setDrawableRightClickListener(new DrawableTextView.DrawableRightClickListener() {
            @Override
            public void onDrawableRightClickListener(View view) {
                try {
                    Constants.localDataBase.putBoolean("hide_folder_filter", true);
                    foldersFilterIndicator.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The left drawable behaves the same as the right one: it persists the dismissal and hides
        // the indicator.
        foldersFilterIndicator.setDrawableLeftClickListener(new DrawableTextView.DrawableLeftClickListener() {
            @Override
            public void onDrawableLeftClickListener(View view) {
                try {
                    Constants.localDataBase.putBoolean("hide_folder_filter", true);
                    foldersFilterIndicator.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void setSlidingMenuLayer(SlidingLayer slidingMenuLayer) {
        this.slidingMenuLayer = slidingMenuLayer;
    }

    /**
     * A null pager is ignored and leaves the tab strip unbound. Otherwise the strip tracks the
     * pager, forwards page changes to the listener and tints its indicator.
     */
    public void setViewPager(ViewPager musicsPager, ViewPager.OnPageChangeListener mPageChange) {
        if (musicsPager != null) {
            mSlidingTabLayout.setViewPager(musicsPager);
            mSlidingTabLayout.setOnPageChangeListener(mPageChange);
            mSlidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(getContext(), R.color.lighten_screen_light));
        }
    }

    /**
     * The title is stored in the field, the strip is made visible, and then the label text is
     * updated.
     */
    public void showLoadingIndicatorContainer(String title) {
        try {
            this.title = title;
            loadingIndicatorContainer.setVisibility(View.VISIBLE);
            loadingIndicator.setText(title);
            Log.d(TAG, "showLoadingIndicatorContainer: " + title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
