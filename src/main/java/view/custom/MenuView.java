/*
 * Builds the app's settings menu as a RelativeLayout: it inflates a layout, binds its rows and
 * connects each row to stored preferences in Constants.localDataBase, to global flags on
 * Constants, and to actions on the hosting Main activity or on the music service through
 * IntentManager. Every constructor runs init, which looks up the views, loads two image thumbnails
 * and then calls initColors, initMainHeaders, setOnClicks, userDonated and configPro in that
 * order. Pro and subscription state is applied 200 ms later by two posted runnables, so their
 * labels and listeners appear after construction. Many handlers cast getContext() to Main, so this
 * view only works when created inside that activity.
 */
package view.custom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pelvinix.music_pitcher.AudioPlayer432;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import managers.UI.AlertHelper;
import managers.UI.PlayerUiHelper;
import managers.data.MusicPlayingHelper;
import managers.other.IntentManager;
import managers.other.ShareHelper;

import objects.Constants;

import view.containers.ExtraViewContainer;

public class MenuView extends RelativeLayout {

    /**
     * Holds the fully qualified class name, "view.custom.MenuView". It serves as the tag for every
     * Log.d call here and is also passed to MusicPlayingHelper.isRadioActive.
     */
    private String TAG = MenuView.class.getName();

    /**
     * Constructor for building the view in code. It calls init after super, like the other two, so
     * every creation path ends with the same bound views and listeners.
     */
    public MenuView(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor the layout inflater uses when this view is declared in XML. The attributes go to
     * RelativeLayout, and init then builds the menu contents.
     */
    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor that takes a default style attribute. The style goes to RelativeLayout, and init
     * runs the same setup as the other constructors.
     */
    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // Replaces 432 with 528 in the text for the NONE and LOVE pitch modes
    private String getStringByVersion(int resId) {
        // Loads the raw resource text from the current context. Everything below only rewrites
        // this copy, so the resource itself is unchanged.
        String text = getContext().getString(resId);

        // Reads Constants.whichPitch at call time. A label set earlier keeps its old text until it
        // is set again, which is why pitch changes go through recreate. For a PURE value, or any
        // value other than NONE or LOVE, the text is returned exactly as stored.
        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            // replaceAll takes a regular expression, but "432" holds only digits, so it matches
            // literally and every occurrence is replaced. For example, a text containing "432"
            // twice comes back with both occurrences changed.
            text = text.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            text = text.replaceAll("432", "528");
        }

        // Every visible label, share string and tip in this view goes through this method, so all
        // of them follow the same pitch rule.
        return text;
    }

    /**
     * These are public so other code can reach them. init fills them through Glide, and the image
     * rows pass them to AlertHelper so a newly chosen image can be shown in place.
     */
    public ImageView backImageThumb, defaultImageThumb;

    /**
     * The card at the root of the inflated layout. It is public, unlike most of the fields below.
     */
    public CardView menuContainer;
    private TextView credits, share, rate, more;
    /**
     * Each header label is paired with an inner container. The seven pairs (design, theme, files,
     * playback, general, radio and cast) make up the accordion that initMainHeaders wires.
     */
    private TextView designHeaderLabel;
    private LinearLayout designHeaderInnerContainer;
    private TextView themeHeaderLabel;
    private LinearLayout themeHeaderInnerContainer;
    private TextView filesHeaderLabel;
    private LinearLayout filesHeaderInnerContainer;
    private TextView playbackHeaderLabel;
    private LinearLayout playbackHeaderInnerContainer;
    private TextView generalHeaderLabel;
    private LinearLayout generalHeaderInnerContainer;
    private TextView radioHeaderLabel;
    private LinearLayout radioHeaderInnerContainer;
    private TextView castHeaderLabel;
    private LinearLayout castHeaderInnerContainer;
    /**
     * Each of these switches mirrors one boolean key in localDataBase. Several are shown as the
     * inverse of a "hide_" or "_as_list" key, so checked means the feature is shown.
     */
    private SwitchCompat bypassIndicatorSwitch, voteIndicatorSwitch, showSongArtSwitch, showArtistsGridSwitch, showAlbumsGridSwitch;
    /**
     * The tip text under the bypass switch. setOnClicks fills both from getStringByVersion.
     */
    private TextView bypassIndicatorTextTip;
    /**
     * Row for the staggered-grid option. It is only visible while the artist or album grid switch
     * is checked.
     */
    private LinearLayout staggeredContainer;
    private SwitchCompat staggeredGridSwitch, scrollSongSwitch;
    private LinearLayout scrollSongContainer;
    private LinearLayout visualiserContainer;
    private TextView visualiserText;
    /**
     * Rows that open pickers or dialogs. colorContainer and bottomColorContainer are also dimmed
     * while adaptive colours are on.
     */
    private LinearLayout themeContainer, colorContainer, sortContainer, bottomColorContainer, widgetColorContainer;
    private ImageView themeImage;
    private TextView themeText;
    private TextView adaptiveColors;
    private SwitchCompat altPlaylistsSwitch, artistArtSearchSwitch, filterSwitch;
    /**
     * Rows that start actions rather than toggling a key. backupContainer is hidden on Android Q
     * and later.
     */
    private LinearLayout foldersContainer, scanMusicContainer, backupContainer, timerContainer, bufferContainer, pitchContainer;
    private SwitchCompat stickySwitch, keepScreenSwitch;
    private TextView pitchText, pitchTextTip;
    private SwitchCompat fadeInOutSwitch;
    /**
     * These switches are public so code outside this view can reach them. Each is set from its
     * stored key in setOnClicks.
     */
    public SwitchCompat favouriteRadioSwitch, recentRadioSwitch, recentSwitch;
    private LinearLayout supportedContainer;
    /**
     * Chooses between the AudioTrack and OpenSL output modes through the "supported_device" key.
     * Changing it restarts the audio engine.
     */
    public SwitchCompat supportedSwitch;
    public SwitchCompat supportedSampleRate;
    private SwitchCompat landscapeSwitch, lockScreenSwitch, lockScreenAltSwitch, earphonesSwitch;
    /**
     * The pitch-mode switch. configPro sets its state from Constants.whichPitch and, for pro or
     * subscribed users, attaches the listener that writes the new mode.
     */
    public SwitchCompat pureLoveSwitch;
    private TextView albumsSearch;
    private TextView donationText;
    private CardView donationContainer;
    private LinearLayout radioSortContainer, radioBufferContainer, castActivateContainer, castDevicesContainer;
    private LinearLayout backImageContainer,defaultImageContainer;
    /**
     * The sort texts come in pairs: the "sorted" text names the current order and the "sort" text
     * names the order a tap will switch to.
     */
    private TextView sortByText, sortedByText, radioSortByText, radioSortedByText;
    private TextView adRemovalText;
    private ImageView donationDismiss;
    private LinearLayout removeAdContainer;
    private LinearLayout privacyContainer, exitContainer;
    private LinearLayout pureLoveContainer;
    /**
     * Labels shown to users without pro or a subscription. Tapping some of them opens the
     * subscription view.
     */
    private ProLabelView pureLoveProText, castProText;
    private ProLabelView radioProText;
    private TextView castingTipText;

    /**
     * Stays null until setExtraViewContainer is called. Most handlers that open credits, timer,
     * folder or subscription views check it first.
     */
    private ExtraViewContainer extraViewContainer;

    /**
     * Called from every constructor. View lookups must follow the inflate, because before it this
     * layout has no children to find.
     */
    private void init() {
        // Passing this as the root attaches the layout's children directly to this view, so each
        // findViewById below searches them.
        inflate(getContext(), R.layout.view_menu, this);

        menuContainer = findViewById(R.id.menu_container);
        credits = findViewById(R.id.credits);
        share = findViewById(R.id.share);
        rate = findViewById(R.id.rate);
        more = findViewById(R.id.more);

        designHeaderLabel = findViewById(R.id.design_header_label);
        designHeaderInnerContainer = findViewById(R.id.design_header_inner_container);

        themeHeaderLabel = findViewById(R.id.theme_header_label);
        themeHeaderInnerContainer = findViewById(R.id.theme_header_inner_container);

        filesHeaderLabel = findViewById(R.id.files_header_label);
        filesHeaderInnerContainer = findViewById(R.id.files_header_inner_container);

        playbackHeaderLabel = findViewById(R.id.playback_header_label);
        playbackHeaderInnerContainer = findViewById(R.id.playback_header_inner_container);

        generalHeaderLabel = findViewById(R.id.general_header_label);
        generalHeaderInnerContainer = findViewById(R.id.general_header_inner_container);

        radioHeaderLabel = findViewById(R.id.radio_header_label);
        radioHeaderInnerContainer = findViewById(R.id.radio_header_inner_container);

        castHeaderLabel = findViewById(R.id.cast_header_label);
        castHeaderInnerContainer = findViewById(R.id.cast_header_inner_container);

        bypassIndicatorSwitch = findViewById(R.id.bypass_indicator_text);
        bypassIndicatorTextTip = findViewById(R.id.bypass_indicator_tip);
        voteIndicatorSwitch = findViewById(R.id.vote_indicator_text);
        recentSwitch = findViewById(R.id.recent_text);
        favouriteRadioSwitch = findViewById(R.id.radio_favourites_text);
        recentRadioSwitch = findViewById(R.id.radio_recent_text);
        showSongArtSwitch = findViewById(R.id.show_song_album_text);
        showArtistsGridSwitch = findViewById(R.id.artists_list_grid_text);
        showAlbumsGridSwitch = findViewById(R.id.albums_list_grid_text);
        staggeredContainer = findViewById(R.id.staggered_ll);
        staggeredGridSwitch = findViewById(R.id.staggered_text);
        scrollSongContainer = findViewById(R.id.scroll_song_playlist);
        scrollSongSwitch = findViewById(R.id.scroll_song_text);
        visualiserContainer = findViewById(R.id.visualizer_ll);
        visualiserText = findViewById(R.id.visualizer_text);
        themeContainer = findViewById(R.id.theme_ll);
        themeImage = findViewById(R.id.themeImage);
        themeText = findViewById(R.id.themeText);
        adaptiveColors = findViewById(R.id.adaptive_color_text);
        colorContainer = findViewById(R.id.color_ll);
        bottomColorContainer = findViewById(R.id.bottom_color_ll);
        widgetColorContainer = findViewById(R.id.widget_color_ll);
        backImageContainer = findViewById(R.id.back_image_ll);
        defaultImageContainer = findViewById(R.id.default_image_ll);
        backImageThumb = findViewById(R.id.back_image_thumb);
        defaultImageThumb = findViewById(R.id.default_image_thumb);
        sortContainer = findViewById(R.id.sort_ll);
        altPlaylistsSwitch = findViewById(R.id.alt_playlists);
        artistArtSearchSwitch = findViewById(R.id.artist_art_search_text);
        filterSwitch = findViewById(R.id.filter_text);
        foldersContainer = findViewById(R.id.folders_ll);
        scanMusicContainer = findViewById(R.id.scan_music_ll);
        stickySwitch = findViewById(R.id.sticky);
        keepScreenSwitch = findViewById(R.id.keep_screen);
        backupContainer = findViewById(R.id.backup_ll);
        timerContainer = findViewById(R.id.timer_ll);
        bufferContainer = findViewById(R.id.buffer_ll);
        pitchContainer = findViewById(R.id.pitch_ll);
        pitchText = findViewById(R.id.pitch_text);
        pitchTextTip = findViewById(R.id.pitch_text_tip);
        // This id comes from a different R class than the other lookups, so the fade switch
        // resource is declared in a separate resource package.
        fadeInOutSwitch = findViewById(com.pelvinix.appumslibrary.R.id.fade);

        supportedContainer = findViewById(R.id.supported_ll);
        supportedSwitch = findViewById(R.id.supported_switch);
        supportedSampleRate = findViewById(R.id.sample_rate_switch);
        landscapeSwitch = findViewById(R.id.landscape_text);
        lockScreenSwitch = findViewById(R.id.lockscreen_text);
        lockScreenAltSwitch = findViewById(R.id.lockscreen_alt_text);
        earphonesSwitch = findViewById(R.id.earphones);
        albumsSearch = findViewById(R.id.album_search);
        donationText = findViewById(R.id.donation_title);
        donationContainer = findViewById(R.id.donation_ll);
        radioSortContainer = findViewById(R.id.radio_sort_ll);
        radioBufferContainer = findViewById(R.id.radio_buffer_ll);
        castActivateContainer = findViewById(R.id.cast_activate_ll);
        castDevicesContainer = findViewById(R.id.cast_devices_ll);
        sortByText = findViewById(R.id.sort_by);
        sortedByText = findViewById(R.id.sorted_by);
        radioSortByText = findViewById(R.id.radio_sort_by);
        radioSortedByText = findViewById(R.id.radio_sorted_by);
        castingTipText = findViewById(R.id.casting_tip);
        adRemovalText = findViewById(R.id.remove_ad_button);
        donationDismiss = findViewById(R.id.donation_dismiss);
        removeAdContainer = findViewById(R.id.remove_ad_ll);
        privacyContainer = findViewById(R.id.privacy_ll);
        exitContainer = findViewById(R.id.exit_ll);
        pureLoveContainer = findViewById(R.id.switch_tune_ll);
        pureLoveSwitch = findViewById(R.id.switch_tune);
        pureLoveProText = findViewById(R.id.switch_pro);
        radioProText = findViewById(R.id.radio_pro);
        castProText = findViewById(R.id.cast_pro);

        // Each image load has its own try, so a failure in the first (for example an unreadable
        // path) does not stop the second image or the rest of the setup.
        try {
            // Only a non-null, non-empty path is loaded. Otherwise the thumbnail keeps whatever
            // the layout gives it.
            if (Constants.localDataBase.getString("background_image") != null && Constants.localDataBase.getString("background_image").length() > 0) {
                // The signature uses the current time, so each load gets a new cache key. A file
                // replaced at the same path is fetched again instead of served from Glide's cache.
                // If loading fails, the gallery icon is shown.
                Glide.with(getContext())
                        .load(Constants.localDataBase.getString("background_image"))
                        .error(android.R.drawable.ic_menu_gallery)
                        .signature(new ObjectKey(System.currentTimeMillis()))
                        .into(backImageThumb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Same pattern for the default artwork thumbnail. If loading fails, the app's small
            // player icon is shown instead.
            if (Constants.localDataBase.getString("default_image") != null && Constants.localDataBase.getString("default_image").length() > 0) {
                Glide.with(getContext())
                        .load(Constants.localDataBase.getString("default_image"))
                        .error(R.mipmap.player_icon_small_color)
                        .signature(new ObjectKey(System.currentTimeMillis()))
                        .into(defaultImageThumb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // All remaining setup shares one try. If one step throws, the steps after it are skipped.
        // For example, an exception in initColors leaves every row without a listener and pro
        // state unapplied.
        try {
               // On API 29 (Q) and above the backup row is hidden. setOnClicks still attaches its
               // listener, but a GONE row cannot be tapped.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                   backupContainer.setVisibility(GONE);
               }

            // Colours are tinted before the listeners are attached. setOnClicks and the two posted
            // runnables come last, because they rely on views bound above.
            initColors();
            initMainHeaders();
            setOnClicks();
            userDonated();
            configPro();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the seven headers into an accordion. Tapping an open section closes it. Tapping a
     * closed section opens it and hides the other six, so after any opening tap only that section
     * is visible. Example: with design open, tapping theme shows theme and hides design; tapping
     * theme again leaves all seven hidden.
     */
    private void initMainHeaders() {
        designHeaderLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only VISIBLE counts as open. A container that is INVISIBLE or GONE is treated as
                // closed and gets opened.
                if (designHeaderInnerContainer.getVisibility() == VISIBLE) {
                    designHeaderInnerContainer.setVisibility(GONE);
                } else {
                    designHeaderInnerContainer.setVisibility(VISIBLE);
                    themeHeaderInnerContainer.setVisibility(GONE);
                    filesHeaderInnerContainer.setVisibility(GONE);
                    playbackHeaderInnerContainer.setVisibility(GONE);
                    generalHeaderInnerContainer.setVisibility(GONE);
                    radioHeaderInnerContainer.setVisibility(GONE);
                    castHeaderInnerContainer.setVisibility(GONE);
                }
            }
        });

        // Same toggle rule as the design header, applied to the theme section.
        themeHeaderLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (themeHeaderInnerContainer.getVisibility() == VISIBLE) {
                    themeHeaderInnerContainer.setVisibility(GONE);
                } else {
                    themeHeaderInnerContainer.setVisibility(VISIBLE);

                    designHeaderInnerContainer.setVisibility(GONE);
                    filesHeaderInnerContainer.setVisibility(GONE);
                    playbackHeaderInnerContainer.setVisibility(GONE);
                    generalHeaderInnerContainer.setVisibility(GONE);
                    radioHeaderInnerContainer.setVisibility(GONE);
                    castHeaderInnerContainer.setVisibility(GONE);
                }
            }
        });

        // Same toggle rule, applied to the files section.
        filesHeaderLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filesHeaderInnerContainer.getVisibility() == VISIBLE) {
                    filesHeaderInnerContainer.setVisibility(GONE);
                } else {
                    filesHeaderInnerContainer.setVisibility(VISIBLE);

                    designHeaderInnerContainer.setVisibility(GONE);
                    themeHeaderInnerContainer.setVisibility(GONE);
                    playbackHeaderInnerContainer.setVisibility(GONE);
                    generalHeaderInnerContainer.setVisibility(GONE);
                    radioHeaderInnerContainer.setVisibility(GONE);
                    castHeaderInnerContainer.setVisibility(GONE);
                }
            }
        });

        // Same toggle rule, applied to the playback section.
        playbackHeaderLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playbackHeaderInnerContainer.getVisibility() == VISIBLE) {
                    playbackHeaderInnerContainer.setVisibility(GONE);
                } else {
                    playbackHeaderInnerContainer.setVisibility(VISIBLE);

                    designHeaderInnerContainer.setVisibility(GONE);
                    themeHeaderInnerContainer.setVisibility(GONE);
                    filesHeaderInnerContainer.setVisibility(GONE);
                    generalHeaderInnerContainer.setVisibility(GONE);
                    radioHeaderInnerContainer.setVisibility(GONE);
                    castHeaderInnerContainer.setVisibility(GONE);
                }
            }
        });

        // Same toggle rule, applied to the general section.
        generalHeaderLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (generalHeaderInnerContainer.getVisibility() == VISIBLE) {
                    generalHeaderInnerContainer.setVisibility(GONE);
                } else {
                    generalHeaderInnerContainer.setVisibility(VISIBLE);

                    designHeaderInnerContainer.setVisibility(GONE);
                    themeHeaderInnerContainer.setVisibility(GONE);
                    filesHeaderInnerContainer.setVisibility(GONE);
                    playbackHeaderInnerContainer.setVisibility(GONE);
                    radioHeaderInnerContainer.setVisibility(GONE);
                    castHeaderInnerContainer.setVisibility(GONE);
                }
            }
        });
        // Same toggle rule, applied to the radio section.
        radioHeaderLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (radioHeaderInnerContainer.getVisibility() == VISIBLE) {
                    radioHeaderInnerContainer.setVisibility(GONE);
                } else {
                    radioHeaderInnerContainer.setVisibility(VISIBLE);

                    designHeaderInnerContainer.setVisibility(GONE);
                    themeHeaderInnerContainer.setVisibility(GONE);
                    filesHeaderInnerContainer.setVisibility(GONE);
                    playbackHeaderInnerContainer.setVisibility(GONE);
                    generalHeaderInnerContainer.setVisibility(GONE);
                    castHeaderInnerContainer.setVisibility(GONE);
                }
            }
        });
        // Same toggle rule for the cast section. Here the other six are hidden before cast is
        // shown, but the end state matches the other headers.
        castHeaderLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (castHeaderInnerContainer.getVisibility() == VISIBLE) {
                    castHeaderInnerContainer.setVisibility(GONE);
                } else {
                    // The order inside this branch does not change the result, because all
                    // visibility changes take effect together in the next layout pass.
                    radioHeaderInnerContainer.setVisibility(GONE);
                    designHeaderInnerContainer.setVisibility(GONE);
                    themeHeaderInnerContainer.setVisibility(GONE);
                    filesHeaderInnerContainer.setVisibility(GONE);
                    playbackHeaderInnerContainer.setVisibility(GONE);
                    generalHeaderInnerContainer.setVisibility(GONE);

                    castHeaderInnerContainer.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. Main is
     * checked before the general Activity case. A null context, or a context that is neither an
     * Activity nor a wrapper, returns null. The recursion goes one level deeper for each wrapping
     * layer.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Main)
            return (Main) cont;
        else if (cont instanceof Activity)
            return (AppCompatActivity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    /**
     * Applies pro and subscription state to the labels and the pitch switch. The work is posted
     * 200 ms later on this view's UI queue, so the flags are read when the runnable runs, not when
     * configPro is called. Later calls post a new runnable and attach new listeners.
     */
    public void configPro() {

        postDelayed(new Runnable() {
            @Override
            public void run() {

                // Reflect the current pitch mode on the switch
                if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
                    // The switch state is set here, before this run attaches its listener below.
                    // On the first call this initial sync therefore does not reach the listener
                    // that recreates the activity.
                    pureLoveSwitch.setChecked(true);
                } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
                    pureLoveSwitch.setChecked(true);
                } else if (Constants.whichPitch == Constants.SWITCH_PITCH.PURE.getValue()) {
                    pureLoveSwitch.setChecked(false);
                }


                // Either pro or a subscription unlocks the adaptive, artist-art, cast and
                // pitch-mode features. The radio label, further down, depends on the subscription
                // alone.
                if (Constants.proActivated || Constants.subscriptionActivated) {
                    Log.d(TAG, "Pro or Purchase");

                    // These two labels are looked up by id on each run instead of being kept in
                    // fields.
                    findViewById(R.id.adaptive_pro).setVisibility(GONE);
                    findViewById(R.id.artist_art_pro).setVisibility(GONE);
                    castProText.setVisibility(GONE);
                    pureLoveProText.setVisibility(GONE);

                    // Only this branch lets the pitch switch change the mode. Checked writes LOVE
                    // and unchecked writes PURE, so NONE is never written here.
                    pureLoveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            Log.d(TAG, "pureLoveSwitch: " + pureLoveSwitch.isChecked());

                            if (b) {
                                // The key is stored and the static value updated before recreate,
                                // so the rebuilt activity and getStringByVersion both see the new
                                // mode.
                                Constants.localDataBase.putInt("which_pitch", Constants.SWITCH_PITCH.LOVE.getValue());
                                Constants.whichPitch = Constants.SWITCH_PITCH.LOVE.getValue();
                            } else {
                                Constants.localDataBase.putInt("which_pitch", Constants.SWITCH_PITCH.PURE.getValue());
                                Constants.whichPitch = Constants.SWITCH_PITCH.PURE.getValue();
                            }

                            ((Main) getContext()).recreate();
                        }
                    });

                    pureLoveContainer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d(TAG, "Pro or Purchase");
                            // performClick toggles the switch, which fires the listener above.
                            // Tapping anywhere on the row therefore acts like tapping the switch.
                            pureLoveSwitch.performClick();
                        }
                    });

                } else {
                    // Free-user path: pro labels are shown, the pitch switch is locked, and both
                    // the row and the cast label lead to the subscription view.
                    Log.d(TAG, "ADS or No Purchase");

                    findViewById(R.id.adaptive_pro).setVisibility(VISIBLE);
                    findViewById(R.id.artist_art_pro).setVisibility(VISIBLE);
                    castProText.setVisibility(VISIBLE);

                    castProText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the pitch row, this label only closes the menu when the
                            // container is set. With no container, a tap does nothing.
                            if(extraViewContainer != null) {
                                ((Main)getContext()).slidingMenuLayer.closeLayer(true);
                                extraViewContainer.initSubscriptionView();
                            }
                        }
                    });


                    pureLoveProText.setVisibility(VISIBLE);

                    // The switch is made non-focusable, non-clickable and disabled, so taps reach
                    // the row's listener instead of toggling the switch.
                    pureLoveSwitch.setFocusable(false);
                    pureLoveSwitch.setFocusableInTouchMode(false);
                    pureLoveSwitch.setClickable(false);
                    pureLoveSwitch.setEnabled(false);

                    pureLoveContainer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Close the menu
                            ((Main) getContext()).slidingMenuLayer.closeLayer(true);

                            if(extraViewContainer != null){
                                extraViewContainer.initSubscriptionView();
                            }
                        }
                    });

                    // Only focus is removed from the landscape switch. It stays clickable and its
                    // listener from setOnClicks still works.
                    landscapeSwitch.setFocusable(false);
                    landscapeSwitch.setFocusableInTouchMode(false);
                }

                // The radio label depends only on the subscription. Example: proActivated true and
                // subscriptionActivated false hides the adaptive, artist-art, cast and pitch
                // labels, but the radio label stays visible.
                if (Constants.subscriptionActivated) {
                    Log.d(TAG, "Has Subscription");

                    radioProText.setVisibility(GONE);
                } else {
                    Log.d(TAG, "No Subscription");

                    radioProText.setVisibility(VISIBLE);

                    // Same behaviour as the cast label: the menu closes and the subscription view
                    // opens only when a container is set.
                    radioProText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(extraViewContainer != null){
                                ((Main) getContext()).slidingMenuLayer.closeLayer(true);
                                extraViewContainer.initSubscriptionView();
                            }
                        }
                    });
                }

                Log.d(TAG, "proActivated - " + Constants.proActivated);
            }
        }, 200);
    }


    public void initCast() {
       
    }

    /**
     * Tints the three colour swatches from Constants. A colour value of 0 is treated as unset.
     */
    public void initColors() {
        ImageView colorImage = findViewById(R.id.colorImage);
        // With no primary colour stored, the swatch keeps the tint given by the layout.
        if (Constants.primaryColor != 0)
            colorImage.setColorFilter(Constants.primaryColor);

        ImageView bottomColorImage = findViewById(R.id.bottom_colorImage);
        // A bottom colour of 0 falls back to the primary colour, so the bottom swatch matches the
        // main one until its own colour is picked.
        if (Constants.primaryBottomColor != 0)
            bottomColorImage.setColorFilter(Constants.primaryBottomColor);
        else
            bottomColorImage.setColorFilter(Constants.primaryColor);

        ImageView widgetColorImage = findViewById(R.id.widget_colorImage);
        // A widget colour of 0 falls back to the platform's dark background colour rather than to
        // the primary colour.
        if (Constants.primaryWidgetColor != 0)
            widgetColorImage.setColorFilter(Constants.primaryWidgetColor);
        else {
            widgetColorImage.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.background_dark));
        }

    }

    /**
     * Must be called after construction and before rows that open subviews are tapped. Until then
     * those rows either do nothing or, where unchecked, use the null field.
     */
    public void setExtraViewContainer(ExtraViewContainer extraViewContainer) {
        this.extraViewContainer = extraViewContainer;
    }

    /**
     * For each row, the widget is first set from its stored key and then given a listener. Most
     * toggles flip the stored value with putBoolean(key, !getBoolean(key)), while the switch flips
     * itself on click. The two stay in step only because each starts from the stored value.
     */
    public void setOnClicks() {
        Log.d(TAG, "setOnClicks");

        // Closes the sliding menu before showing credits, so the credits view is not covered by
        // the menu.
        credits.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Main) getContext()).slidingMenuLayer.closeLayer(true);

                if (extraViewContainer != null)
                    extraViewContainer.initCreditsView(null);
            }
        });

        // Any exception from the dialog is printed and swallowed, so a failed dialog leaves the
        // menu open and usable.
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertHelper.showMedidateDialog(getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every piece of the share message goes through getStringByVersion. The subject is
                // built as "<subject> - <app name>" and the body as "<body> <app name> : <url>".
                String shareUrl = getStringByVersion(R.string.share_url);

                ShareHelper.share(getContext(), ((Main) getContext()), getStringByVersion(com.example.library.R.string.app_name), getStringByVersion(R.string.app_analytics_id), getStringByVersion(R.string.share_subject) + " - " + getStringByVersion(com.example.library.R.string.app_name), getStringByVersion(R.string.share_body) + " " + getStringByVersion(com.example.library.R.string.app_name) + " : " + shareUrl);
            }
        });

        rate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // scanForActivity can return null here when no Activity is found in the context
                // chain. That result is passed on unchanged.
                AlertHelper.rateApp(scanForActivity(getContext()));
            }
        });

        // Stores "hide_donation" so userDonated keeps the donation card hidden when the menu is
        // built again.
        donationDismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.localDataBase.putBoolean("hide_donation", true);
                donationContainer.setVisibility(GONE);
            }
        });

        // Closes the menu and then asks about backup or restore. The activity found by
        // scanForActivity is cast to Main.
        backupContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Main) getContext()).slidingMenuLayer.closeLayer(true);

                AlertHelper.backupRestoreQuestion(((Main) scanForActivity(getContext())));
            }
        });

        // Closes the menu and opens the countdown timer view, when a container is set.
        timerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Main) getContext()).slidingMenuLayer.closeLayer(true);

                if (extraViewContainer != null)
                    extraViewContainer.initCountDownView(null);
            }
        });

        // The switch starts from the stored value, and each click flips the stored value to match
        // the switch's own toggle.
        scrollSongSwitch.setChecked(Constants.localDataBase.getBoolean("scroll_to_song"));
        scrollSongSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.localDataBase.putBoolean("scroll_to_song", !Constants.localDataBase.getBoolean("scroll_to_song"));
            }
        });

        // Shows the stored visualiser mode. 0 and 1 give the pitch text a 15-radius glow; any
        // other value is shown as off with no glow.
        if (Constants.localDataBase.getInt("visualiser_select") == 0) {
            visualiserText.setText(getStringByVersion(R.string.selected_visualiser_small));

            pitchText.setShadowLayer(15f, 0, 0, ContextCompat.getColor(getContext(),android.R.color.background_light));
        } else if (Constants.localDataBase.getInt("visualiser_select") == 1) {
            visualiserText.setText(getStringByVersion(R.string.selected_visualiser_big));

            pitchText.setShadowLayer(15f, 0, 0, ContextCompat.getColor(getContext(),android.R.color.background_light));
        } else {
            visualiserText.setText(getStringByVersion(R.string.selected_visualiser_off));

            pitchText.setShadowLayer(0f, 0, 0, ContextCompat.getColor(getContext(),android.R.color.background_light));
        }

        // Cycles visualiser_select from 0 to 1 to 2 and back to 0. Any value other than 0 or 1
        // falls into the last branch and becomes 0. Example: a stored 5 shows as off, and one tap
        // writes 0 and shows the small visualiser.
        visualiserContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (Constants.localDataBase.getInt("visualiser_select") == 0) {
                        Constants.localDataBase.putInt("visualiser_select", 1);

                        visualiserText.setText(getStringByVersion(R.string.selected_visualiser_big));

                        pitchText.setShadowLayer(15f, 0, 0, ContextCompat.getColor(getContext(),android.R.color.background_light));
                    } else if (Constants.localDataBase.getInt("visualiser_select") == 1) {
                        Constants.localDataBase.putInt("visualiser_select", 2);

                        visualiserText.setText(getStringByVersion(R.string.selected_visualiser_off));

                        pitchText.setShadowLayer(0f, 0, 0, ContextCompat.getColor(getContext(),android.R.color.background_light));
                    } else {
                        Constants.localDataBase.putInt("visualiser_select", 0);

                        visualiserText.setText(getStringByVersion(R.string.selected_visualiser_small));

                        pitchText.setShadowLayer(15f, 0, 0, ContextCompat.getColor(getContext(),android.R.color.background_light));
                    }

                    // Main is told about the change only while radio is active or the local player
                    // is playing. Otherwise only the stored value changes.
                    if (MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) || (Constants.player != null && Constants.player.isPlayerPlaying()))
                        ((Main) getContext()).continueLoad(Constants.TYPE_CALLBACK.CHANGE_VISUALISER.getValue(), null);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The label comes from the same key: true reads AudioTrack and false reads OpenSL.
        supportedSwitch.setChecked(Constants.localDataBase.getBoolean("supported_device"));
        supportedSwitch.setText(getStringByVersion(R.string.supported_device) + ": " + (Constants.localDataBase.getBoolean("supported_device") ? " AudioTrack" : " OpenSL"));
        supportedSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching back to OpenSL re-enables the fade switch but leaves it unchecked.
                // Switching to AudioTrack unchecks and disables it and stores fade_on false, so
                // fade cannot stay on in that mode.
                if (Constants.localDataBase.getBoolean("supported_device")) {
                    Constants.localDataBase.putBoolean("supported_device", false);

                    fadeInOutSwitch.setEnabled(true);
                    fadeInOutSwitch.setFocusable(true);
                    fadeInOutSwitch.setFocusableInTouchMode(true);
                    fadeInOutSwitch.setAlpha(1.0f);
                } else {
                    Constants.localDataBase.putBoolean("supported_device", true);

                    fadeInOutSwitch.setEnabled(false);
                    fadeInOutSwitch.setChecked(false);
                    fadeInOutSwitch.setFocusable(false);
                    fadeInOutSwitch.setFocusableInTouchMode(false);
                    fadeInOutSwitch.setAlpha(0.5f);
                    Constants.localDataBase.putBoolean("fade_on", false);
                }

                supportedSwitch.setText(getStringByVersion(R.string.supported_device) + ": " + (Constants.localDataBase.getBoolean("supported_device") ? " AudioTrack" : " OpenSL"));

                // The audio engine is restarted after the key is written, so it starts up with the
                // newly chosen output mode.
                AudioPlayer432.restartBASS(getContext());
            }
        });

        // Flips hq_sample_rate and restarts the audio engine so the new setting takes effect.
        supportedSampleRate.setChecked(Constants.localDataBase.getBoolean("hq_sample_rate"));
        supportedSampleRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.localDataBase.getBoolean("hq_sample_rate")) {
                    Constants.localDataBase.putBoolean("hq_sample_rate", false);
                } else {
                    Constants.localDataBase.putBoolean("hq_sample_rate", true);
                }

                AudioPlayer432.restartBASS(getContext());
            }
        });

        // Opens the buffer-size dialog. Storing the chosen value is left to AlertHelper.
        bufferContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertHelper.showBufferDialog(getContext());
            }
        });
        // Opens the radio buffer dialog, which is separate from the local playback buffer.
        radioBufferContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertHelper.showRadioBufferDialog(getContext());
            }
        });

        // The title and tip go through getStringByVersion. The switch is shown checked when
        // "hide_bypass" is false.
        bypassIndicatorSwitch.setText(getStringByVersion(R.string.bypass_show_title));
        bypassIndicatorTextTip.setText(getStringByVersion(R.string.bypass_show_tip));
        bypassIndicatorSwitch.setChecked(!Constants.localDataBase.getBoolean("hide_bypass"));
        bypassIndicatorSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // After flipping the key the whole activity is recreated, so every screen
                    // rebuilds with the new setting. This view is rebuilt with it, and init runs
                    // again.
                    Constants.localDataBase.putBoolean("hide_bypass", !Constants.localDataBase.getBoolean("hide_bypass"));

                    ((Main) getContext()).recreate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same pattern for "hide_vote": the switch shows the inverse, and each click flips the key
        // and recreates the activity.
        voteIndicatorSwitch.setChecked(!Constants.localDataBase.getBoolean("hide_vote"));
        voteIndicatorSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Constants.localDataBase.putBoolean("hide_vote", !Constants.localDataBase.getBoolean("hide_vote"));

                    ((Main) getContext()).recreate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Unlike the switches that recreate, this one only rebuilds the main list adapter after
        // flipping "hide_recent".
        recentSwitch.setChecked(!Constants.localDataBase.getBoolean("hide_recent"));
        recentSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Constants.localDataBase.putBoolean("hide_recent", !Constants.localDataBase.getBoolean("hide_recent"));

                    ((Main) getContext()).mainPage.setListAdapter(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Flips "hide_radio_favourites" and asks the radio page to update its favourites section.
        favouriteRadioSwitch.setChecked(!Constants.localDataBase.getBoolean("hide_radio_favourites"));
        favouriteRadioSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Constants.localDataBase.putBoolean("hide_radio_favourites", !Constants.localDataBase.getBoolean("hide_radio_favourites"));

                    ((Main) getContext()).radioPage.initFavouritesIfNeeded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Flips "hide_radio_recent" and asks the radio page to update its recents section.
        recentRadioSwitch.setChecked(!Constants.localDataBase.getBoolean("hide_radio_recent"));
        recentRadioSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Constants.localDataBase.putBoolean("hide_radio_recent", !Constants.localDataBase.getBoolean("hide_radio_recent"));

                    ((Main) getContext()).radioPage.initRecentsIfNeeded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // When tempo_change is false, the row offers the semitone mode; when true, the tempo mode.
        if (!Constants.localDataBase.getBoolean("tempo_change"))
            pitchText.setText(getStringByVersion(R.string.pitch_semi));
        else
            pitchText.setText(getStringByVersion(R.string.pitch_tempo));

        pitchTextTip.setText(getStringByVersion(R.string.pitch_music_tip));


        // Sets the same 15-radius glow as the visualiser block. Because it runs after that block,
        // pitchText always has the glow at construction, and only later visualiser taps change it.
        pitchText.setShadowLayer(15f, 0, 0, ContextCompat.getColor(getContext(),android.R.color.background_light));
        // Flips tempo_change and updates the label. Nothing else is refreshed here, so the rest of
        // the app reads the new value when it next checks the key.
        pitchContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Constants.localDataBase.getBoolean("tempo_change")) {
                    Constants.localDataBase.putBoolean("tempo_change", true);

                    pitchText.setText(getStringByVersion(R.string.pitch_tempo));
                } else {
                    Constants.localDataBase.putBoolean("tempo_change", false);

                    pitchText.setText(getStringByVersion(R.string.pitch_semi));
                }
            }
        });

        // Checked means album art is shown. Each click flips "hide_album_art" and recreates the
        // activity.
        showSongArtSwitch.setChecked(!Constants.localDataBase.getBoolean("hide_album_art"));
        showSongArtSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Constants.localDataBase.putBoolean("hide_album_art", !Constants.localDataBase.getBoolean("hide_album_art"));

                    ((Main) getContext()).recreate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Checked means artists are shown as a grid, the inverse of "artist_as_list". The click
        // clears the page's localSongsGrid before setArtistGridAdapter(true) rebuilds the list.
        showArtistsGridSwitch.setChecked(!Constants.localDataBase.getBoolean("artist_as_list"));
        showArtistsGridSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.localDataBase.putBoolean("artist_as_list", !Constants.localDataBase.getBoolean("artist_as_list"));

                ((Main) getContext()).artistsPage.localSongsGrid = null;
                ((Main) getContext()).artistsPage.setArtistGridAdapter(true);

                // The staggered option stays visible while at least one grid switch is checked.
                // Example: with artists checked and albums unchecked it is visible; unchecking
                // artists hides it.
                if (showArtistsGridSwitch.isChecked() || showAlbumsGridSwitch.isChecked())
                    staggeredContainer.setVisibility(VISIBLE);
                else
                    staggeredContainer.setVisibility(GONE);

            }
        });

        // Mirrors the artist switch for albums, using "album_as_list" and the albums page.
        showAlbumsGridSwitch.setChecked(!Constants.localDataBase.getBoolean("album_as_list"));
        showAlbumsGridSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.localDataBase.putBoolean("album_as_list", !Constants.localDataBase.getBoolean("album_as_list"));

                ((Main) getContext()).albumsPage.localSongsGrid = null;
                ((Main) getContext()).albumsPage.setAlbumGridAdapter(true);

                if (showAlbumsGridSwitch.isChecked() || showArtistsGridSwitch.isChecked())
                    staggeredContainer.setVisibility(VISIBLE);
                else
                    staggeredContainer.setVisibility(GONE);
            }
        });

        // Applies the same visibility rule at construction, so the staggered row matches the two
        // switches before any tap.
        if (showArtistsGridSwitch.isChecked() || showAlbumsGridSwitch.isChecked())
            staggeredContainer.setVisibility(VISIBLE);
        else
            staggeredContainer.setVisibility(GONE);

        // Flips staggered_grid, then clears and rebuilds both the artists grid and the albums
        // grid, since the option applies to both.
        staggeredGridSwitch.setChecked(Constants.localDataBase.getBoolean("staggered_grid"));
        staggeredGridSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.localDataBase.putBoolean("staggered_grid", !Constants.localDataBase.getBoolean("staggered_grid"));

                ((Main) getContext()).albumsPage.localSongsGrid = null;
                ((Main) getContext()).artistsPage.localSongsGrid = null;

                ((Main) getContext()).artistsPage.setArtistGridAdapter(true);
                ((Main) getContext()).albumsPage.setAlbumGridAdapter(true);
            }
        });

        Log.d(TAG, "Alt Playlists in menu: " + Constants.localDataBase.getBoolean("alt_playlists"));
        // Unlike most rows, the click writes the switch's own checked state instead of flipping
        // the stored value.
        altPlaylistsSwitch.setChecked(Constants.localDataBase.getBoolean("alt_playlists"));
        altPlaylistsSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (altPlaylistsSwitch.isChecked()) {
                    Constants.localDataBase.putBoolean("alt_playlists", true);
                } else {
                    Constants.localDataBase.putBoolean("alt_playlists", false);
                }

                // Clears the selected playlist before the playlists are rebuilt, so no selection
                // from the other playlist mode is carried over.
                Constants.currentlySelectedPlayList = null;
                PlayerUiHelper.setPlayLists(getContext(), false);
            }
        });

        artistArtSearchSwitch.setChecked(Constants.localDataBase.getBoolean("artist_art_search"));
        artistArtSearchSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires pro or a subscription. When the key is currently false, and so about to
                // turn on, the art search is started before the key is flipped. Turning it off
                // only flips the key.
                if(Constants.proActivated || Constants.subscriptionActivated) {
                    if (!Constants.localDataBase.getBoolean("artist_art_search"))
                        IntentManager.startAsyncManager(getContext(), Constants.ASYNC_TYPE.ARTIST_ALBUM_ART_SEARCH.getValue(), null, null);

                    Constants.localDataBase.putBoolean("artist_art_search", !Constants.localDataBase.getBoolean("artist_art_search"));

                } else {
                    extraViewContainer.initSubscriptionView();
                }
            }
        });

        filterSwitch.setChecked(Constants.localDataBase.getBoolean("filter_small_files"));
        // Flips "filter_small_files", resets Constants.isScanning to false, and reloads songs so
        // the library is scanned again with the new filter.
        filterSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.localDataBase.putBoolean("filter_small_files", !Constants.localDataBase.getBoolean("filter_small_files"));

                Constants.isScanning = false;
                ((Main) getContext()).reloadSongs();
            }
        });

        // Closes the menu and opens the folder selection view, when a container is set.
        foldersContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Main) getContext()).slidingMenuLayer.closeLayer(true);

                if (extraViewContainer != null)
                    extraViewContainer.initFolderSelectionView(null);
            }
        });

        // A stored theme value of 0 makes the row offer the light theme with a light swatch. Any
        // other value offers the dark theme.
        if (Constants.localDataBase.getInt("main_theme_color") == 0) {
            themeText.setText(getStringByVersion(R.string.switch_to_light_theme));

            themeImage.setImageResource(android.R.color.background_light);
        } else {
            themeText.setText(getStringByVersion(R.string.switch_to_dark_theme));

            themeImage.setImageResource(android.R.color.background_dark);
        }

        // themeText is passed to the dialog so it can update this label after the user answers.
        themeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertHelper.changeThemeQuestion(getContext(), themeText);
            }
        });

        // While adaptive colours are on, the colour and bottom-colour rows are dimmed to half
        // opacity. Their click handlers check the same key and do nothing. The widget row is
        // guarded the same way but is not dimmed.
        if (Constants.localDataBase.getBoolean("adaptive_colors")) {
            adaptiveColors.setText(getStringByVersion(R.string.adaptive_color_on));

            colorContainer.setAlpha(0.5f);
            bottomColorContainer.setAlpha(0.5f);
        } else {
            adaptiveColors.setText(getStringByVersion(R.string.adaptive_color_off));

            colorContainer.setAlpha(1f);
            bottomColorContainer.setAlpha(1f);
        }

        adaptiveColors.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without pro or a subscription, a tap opens the subscription view and the stored
                // value is left unchanged.
                if(Constants.proActivated || Constants.subscriptionActivated) {
                    try {
                        Constants.localDataBase.putBoolean("adaptive_colors", !Constants.localDataBase.getBoolean("adaptive_colors"));

                        // Turning adaptive colours on asks Main to derive colours from the current
                        // song.
                        if (Constants.localDataBase.getBoolean("adaptive_colors")) {
                            adaptiveColors.setText(getStringByVersion(R.string.adaptive_color_on));

                            colorContainer.setAlpha(0.5f);
                            bottomColorContainer.setAlpha(0.5f);

                            ((Main) getContext()).decideLayoutColorsAccordingToSong();
                        } else {
                            adaptiveColors.setText(getStringByVersion(R.string.adaptive_color_off));

                            colorContainer.setAlpha(1f);
                            bottomColorContainer.setAlpha(1f);

                            // Turning it off restores the saved manual colours into Constants
                            // before Main.setColors applies them.
                            Constants.primaryColor = Constants.localDataBase.getInt("primary_color");

                            // The bottom and widget reads each have their own try. If a read
                            // fails, the colour falls back to 0, which initColors treats as unset.
                            try {
                                Log.d(TAG, "Default Bottom Color: " + Constants.localDataBase.getInt("bottom_primary_color"));
                                Constants.primaryBottomColor = Constants.localDataBase.getInt("bottom_primary_color");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Constants.primaryBottomColor = 0;
                            }

                            try {
                                Log.d(TAG, "Default Widget Color: " + Constants.localDataBase.getInt("widget_primary_color"));
                                Constants.primaryWidgetColor = Constants.localDataBase.getInt("widget_primary_color");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Constants.primaryWidgetColor = 0;
                            }

                            ((Main) getContext()).setColors();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    extraViewContainer.initSubscriptionView();
                }
            }
        });


        // The primary colour picker opens only while adaptive colours are off.
        colorContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Constants.localDataBase.getBoolean("adaptive_colors")) {
                    AlertHelper.showColorPicker(getContext());
                }
            }
        });

        bottomColorContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Constants.localDataBase.getBoolean("adaptive_colors")) {
                    // The swatch is looked up again and passed to the picker so it can be retinted
                    // with the chosen colour.
                    ImageView bottomColorImage = findViewById(R.id.bottom_colorImage);
                    AlertHelper.showBottomColorPicker(getContext(), bottomColorImage);
                }
            }
        });

        widgetColorContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Constants.localDataBase.getBoolean("adaptive_colors")) {
                    // Same as the bottom row: the widget swatch is handed to its picker while
                    // adaptive colours are off.
                    ImageView widgetColorImage = findViewById(R.id.widget_colorImage);
                    AlertHelper.showWidgetColorPicker(getContext(), widgetColorImage);
                }
            }
        });

        // The thumbnail is passed to the dialog so it can show a newly chosen background image.
        backImageContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.changeBackgroundImageQuestion(getContext(), backImageThumb);
            }
        });

        // The thumbnail is passed to the dialog so it can show newly chosen default artwork.
        defaultImageContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.changeDefaultImageQuestion(getContext(), defaultImageThumb);
            }
        });

        // Resets Constants.isScanning to false and then asks Main to reload songs, like the filter
        // switch.
        scanMusicContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.isScanning = false;
                ((Main) getContext()).reloadSongs();
            }
        });

        // The switch's initial state is not set from storage here. The stored flag and the window
        // flag are both driven by the switch.
        keepScreenSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch has already flipped when this runs, so the new flag is its checked
                // state.
                Constants.isKeepScreen = keepScreenSwitch.isChecked();

                // Adds or clears FLAG_KEEP_SCREEN_ON on Main's window so the screen follows the
                // switch straight away.
                if (Constants.isKeepScreen) {
                    ((Main) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    ((Main) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });

        // With AudioTrack output, fade_on is forced off at startup and the switch is disabled.
        // Switching to OpenSL later re-enables it, and its listener is already attached.
        if (Constants.localDataBase.getBoolean("supported_device")) {
            fadeInOutSwitch.setEnabled(false);
            fadeInOutSwitch.setChecked(false);
            fadeInOutSwitch.setFocusable(false);
            fadeInOutSwitch.setFocusableInTouchMode(false);
            fadeInOutSwitch.setAlpha(0.5f);

            Constants.localDataBase.putBoolean("fade_on", false);
        } else {
            fadeInOutSwitch.setChecked(Constants.localDataBase.getBoolean("fade_on"));
            fadeInOutSwitch.setEnabled(true);
            fadeInOutSwitch.setFocusable(true);
            fadeInOutSwitch.setFocusableInTouchMode(true);
            fadeInOutSwitch.setAlpha(1.0f);
        }
        // The click flips fade_on and then sets the switch from the stored value, so the widget
        // always ends up matching the key.
        fadeInOutSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Constants.localDataBase.putBoolean("fade_on", !Constants.localDataBase.getBoolean("fade_on"));

                    Log.d(TAG, "Fade On " + Constants.localDataBase.getBoolean("fade_on"));

                    fadeInOutSwitch.setChecked(Constants.localDataBase.getBoolean("fade_on"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Flips sticky_on and asks the music service to restart its audio manager so the change
        // takes effect.
        stickySwitch.setChecked(Constants.localDataBase.getBoolean("sticky_on"));
        stickySwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.localDataBase.putBoolean("sticky_on", !Constants.localDataBase.getBoolean("sticky_on"));

                IntentManager.startMusicServiceWithExtra(getContext(), Constants.TYPE_CALLBACK.RESTART_AUDIO_MANAGER.getValue());
            }
        });

        // Checked means landscape is allowed, the inverse of "landscape_off". Main.initConfig
        // re-applies the setting after each change.
        landscapeSwitch.setChecked(!Constants.localDataBase.getBoolean("landscape_off"));
        landscapeSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.localDataBase.putBoolean("landscape_off", !Constants.localDataBase.getBoolean("landscape_off"));

                ((Main) getContext()).initConfig();
            }
        });

        lockScreenSwitch.setChecked(!Constants.localDataBase.getBoolean("lockscreen_off"));
        lockScreenSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key is flipped first, and the switch's checked state then decides what the
                // service is told. If the switch ends unchecked, the service hides the lock-screen
                // controls. If it ends checked, the service is told to show them only when a media
                // session already exists.
                Constants.localDataBase.putBoolean("lockscreen_off", !Constants.localDataBase.getBoolean("lockscreen_off"));

                if (!lockScreenSwitch.isChecked()) {
                    IntentManager.startMusicServiceWithExtra(getContext(), Constants.TYPE_CALLBACK.LOCKSCREEN_HIDE.getValue());
                } else {
                    if (Constants.mediaSessionCompat != null)
                        IntentManager.startMusicServiceWithExtra(getContext(), Constants.TYPE_CALLBACK.LOCKSCREEN_SHOW.getValue());
                }
            }
        });

        lockScreenAltSwitch.setChecked(Constants.localDataBase.getBoolean("lockscreen_alt"));
        // Turning this option on only stores the key. Turning it off also sends LOCKSCREEN_SHOW to
        // the service.
        lockScreenAltSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.localDataBase.putBoolean("lockscreen_alt", !Constants.localDataBase.getBoolean("lockscreen_alt"));

                if (!lockScreenAltSwitch.isChecked())
                    IntentManager.startMusicServiceWithExtra(getContext(), Constants.TYPE_CALLBACK.LOCKSCREEN_SHOW.getValue());
            }
        });

        // Only stores "listen_earphones". No service call is made here.
        earphonesSwitch.setChecked(Constants.localDataBase.getBoolean("listen_earphones"));
        earphonesSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Constants.localDataBase.putBoolean("listen_earphones", !Constants.localDataBase.getBoolean("listen_earphones"));
            }
        });

        // Sorting cycles name, date, artist, album and back to name, compared without regard to
        // case. sortedByText names the current order and sortByText the next one. Example: a
        // stored "date" shows "Date Added" and offers "Artist", and a tap stores artistTag. A
        // value matching none of these leaves the layout texts as they are.
        if (Constants.localDataBase.getString("sort_by").equalsIgnoreCase("name")) {
            sortedByText.setText(getStringByVersion(R.string.sorted_by) + " Name");
            sortByText.setText(getStringByVersion(R.string.sort_all_by) + " Date Added");
        } else if (Constants.localDataBase.getString("sort_by").equalsIgnoreCase("date")) {
            sortedByText.setText(getStringByVersion(R.string.sorted_by) + " Date Added");
            sortByText.setText(getStringByVersion(R.string.sort_all_by) + " Artist");
        } else if (Constants.localDataBase.getString("sort_by").equalsIgnoreCase(Constants.artistTag)) {
            sortedByText.setText(getStringByVersion(R.string.sorted_by) + " Artist");
            sortByText.setText(getStringByVersion(R.string.sort_all_by) + " Album");
        } else if (Constants.localDataBase.getString("sort_by").equalsIgnoreCase(Constants.albumTag)) {
            sortedByText.setText(getStringByVersion(R.string.sorted_by) + " Album");
            sortByText.setText(getStringByVersion(R.string.sort_all_by) + " Name");
        }

        // Each tap moves the stored order one step along the cycle and rebuilds the main list.
        // With an unmatched stored value, no branch runs and only the list is rebuilt.
        sortContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.localDataBase.getString("sort_by").equalsIgnoreCase("name")) {
                    Constants.localDataBase.putString("sort_by", "date");

                    sortedByText.setText(getStringByVersion(R.string.sorted_by) + " Date Added");
                    sortByText.setText(getStringByVersion(R.string.sort_all_by) + " Artist");
                } else if (Constants.localDataBase.getString("sort_by").equalsIgnoreCase("date")) {
                    Constants.localDataBase.putString("sort_by", Constants.artistTag);

                    sortedByText.setText(getStringByVersion(R.string.sorted_by) + " Artist");
                    sortByText.setText(getStringByVersion(R.string.sort_all_by) + " Album");
                } else if (Constants.localDataBase.getString("sort_by").equalsIgnoreCase(Constants.artistTag)) {
                    Constants.localDataBase.putString("sort_by", Constants.albumTag);

                    sortedByText.setText(getStringByVersion(R.string.sorted_by) + " Album");
                    sortByText.setText(getStringByVersion(R.string.sort_all_by) + " Name");
                } else if (Constants.localDataBase.getString("sort_by").equalsIgnoreCase(Constants.albumTag)) {
                    Constants.localDataBase.putString("sort_by", "name");

                    sortedByText.setText(getStringByVersion(R.string.sorted_by) + " Name");
                    sortByText.setText(getStringByVersion(R.string.sort_all_by) + " Date Added");
                }

                ((Main) getContext()).mainPage.setListAdapter(true);
            }
        });


        // Radio sorting toggles between "name" and "vote". Each label offers the order that is not
        // currently in use. Any other stored value leaves both labels unchanged.
        if (Constants.localDataBase.getString("radio_sort_by").equalsIgnoreCase("name")) {
            radioSortByText.setText(getStringByVersion(R.string.sort_by) + " Votes");
            radioSortedByText.setText(getStringByVersion(R.string.sorted_by) + " Name");
        } else if (Constants.localDataBase.getString("radio_sort_by").equalsIgnoreCase("vote")) {
            radioSortByText.setText(getStringByVersion(R.string.sort_by) + " Name");
            radioSortedByText.setText(getStringByVersion(R.string.sorted_by) + " Votes");
        }
        // Switches the radio order between vote and name and then refreshes every radio adapter.
        // An unmatched value triggers only the refresh.
        radioSortContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.localDataBase.getString("radio_sort_by").equalsIgnoreCase("vote")) {
                    Constants.localDataBase.putString("radio_sort_by", "name");

                    radioSortedByText.setText(getStringByVersion(R.string.sorted_by) + " Name");
                    radioSortByText.setText(getStringByVersion(R.string.sort_by) + " Votes");
                } else if (Constants.localDataBase.getString("radio_sort_by").equalsIgnoreCase("name")) {
                    Constants.localDataBase.putString("radio_sort_by", "vote");

                    radioSortedByText.setText(getStringByVersion(R.string.sorted_by) + " Votes");
                    radioSortByText.setText(getStringByVersion(R.string.sort_by) + " Name");
                }

                ((Main) getContext()).radioPage.refreshAllAdapters();
            }
        });

        // Shows an album-art search that is already running by dimming the row, tinting it with
        // the primary colour and showing the toolbar loading indicator. Exceptions here are
        // swallowed without logging.
        try {
            if (getContext() != null && Constants.searchingAlbums) {
                albumsSearch.setAlpha(0.5f);
                albumsSearch.setTextColor(Constants.primaryColor);

                ((Main) getContext()).toolbarHeaderView.showLoadingIndicatorContainer(getStringByVersion(R.string.albums_art_automatically));
            } else if (getContext() != null) {
                albumsSearch.setAlpha(1f);
                albumsSearch.setTextColor(ContextCompat.getColor(getContext(),android.R.color.background_light));
            }
        } catch (Exception e) {
        }

        // The search starts only if none is running. searchingAlbums is set before the service
        // starts, so repeated taps do not start it again. The menu closes on every tap.
        albumsSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Constants.searchingAlbums) {
                    Constants.searchingAlbums = true;

                    IntentManager.startAlbumFindService(getContext());

                    albumsSearch.setAlpha(0.5f);
                    albumsSearch.setTextColor(Constants.primaryColor);

                    ((Main) getContext()).toolbarHeaderView.showLoadingIndicatorContainer(getStringByVersion(R.string.albums_art_automatically));
                }
                ((Main) getContext()).slidingMenuLayer.closeLayer(true);
            }

        });

        // Opens the donation page in a browser. If no app can handle the link, the
        // ActivityNotFoundException is ignored and nothing happens.
        donationContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uriUrl = Uri.parse("https://www.player-site.example/");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);

                try {
                    getContext().startActivity(launchBrowser);
                } catch (ActivityNotFoundException e) {

                }
            }
        });

        // Opens the privacy policy page in a browser, ignoring the case where no app can handle
        // the link.
        privacyContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uriUrl = Uri.parse("https://www.player-site.example/privacy-policy");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                try {
                    getContext().startActivity(launchBrowser);
                } catch (ActivityNotFoundException e) {

                }
            }
        });

        // Sends the EXIT callback to the music service.
        exitContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentManager.startMusicServiceWithExtra(getContext(), Constants.TYPE_CALLBACK.EXIT.getValue());
            }
        });
    }

    /**
     * Decides which donation and ad-removal rows are shown, 200 ms after the call. With pro or a
     * subscription, the donation card shows unless it was dismissed. Example: proActivated true,
     * subscriptionActivated false and hide_donation false shows the donation card and hides the
     * ad-removal row.
     */
    public void userDonated() {
        try {
            // The try only covers posting the runnable. Exceptions thrown later inside run happen
            // outside it and are not caught here.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Constants.proActivated || Constants.subscriptionActivated) {
                        if (!Constants.localDataBase.getBoolean("hide_donation"))
                            donationContainer.setVisibility(VISIBLE);
                        else
                            donationContainer.setVisibility(GONE);


                        // Only subscribers see the ad-removal row, relabelled as cancelling the
                        // subscription. It opens a help page in the browser.
                        if (Constants.subscriptionActivated) {
                            removeAdContainer.setVisibility(VISIBLE);

                            adRemovalText.setText(getStringByVersion(R.string.cancel_subscribtion));

                            removeAdContainer.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Uri uriUrl = Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid");
                                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                                    try {
                                        getContext().startActivity(launchBrowser);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            removeAdContainer.setVisibility(GONE);
                        }

                    } else {

                        // Free-user path: the ad-removal row invites a purchase and opens the
                        // subscription view, and the donation card is hidden.
                        removeAdContainer.setVisibility(VISIBLE);
                        donationContainer.setVisibility(GONE);

                        adRemovalText.setText(getStringByVersion(R.string.buy_full_app));

                        removeAdContainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertHelper.showSubscriptionView(getContext());
                            }

                        });
                    }
                    // The donation title is set on every path, whether the card is shown or
                    // hidden.
                    donationText.setText(getStringByVersion(R.string.donation_complete));
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
