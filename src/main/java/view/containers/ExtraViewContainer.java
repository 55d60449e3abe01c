/*
 * Hosts one overlay panel at a time inside extraLayout, such as the equalizer, credits, metadata,
 * search, playlist, folder-selection, promo or countdown panel. Each init method first calls
 * removeAll, then builds a new panel with this container as its second constructor argument,
 * prepares it and passes it to showView. showView adds the panel invisible, records it along with
 * the view it replaces, and hands both to the OnExtraViewShowListener if one is set.
 * hideCurrentView and hideView notify the listener and then empty extraLayout, which init must
 * have looked up before removeAll can run.
 */
package view.containers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.alexfu.countdownview.core.TimerConstants;
import com.alexfu.countdownview.widget.CountDownView;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import managers.UI.AlertHelper;
import managers.callbacks.OnExtraViewShowListener;

import objects.Constants;
import objects.PlayList;
import objects.Song;

import view.custom.CreditsView;
import view.custom.CustomCountDownView;
import view.custom.EqualizerControlsView;
import view.custom.FoldersSelectionScanView;
import view.custom.MetaDataView;
import view.custom.PlaylistCreationView;
import view.custom.PromoView;
import view.custom.SongSearchView;
import view.custom.SubscriptionView;

public class ExtraViewContainer extends RelativeLayout {

    private static String TAG = ExtraViewContainer.class.getName();


    /**
     * Layout holding the currently shown extra view
     */
    public RelativeLayout extraLayout;


    /**
     * The last panel shown and the view it replaced, used by hideCurrentView; removeAll does not
     * reset them, only the next showView does.
     */
    private View localView;
    private View localFromView;


    private EqualizerControlsView equalizerControlsView;

    private CreditsView creditsView;

    private MetaDataView metaDataView;

    private SongSearchView songSearchView;

    private PlaylistCreationView playlistCreationView;

    private FoldersSelectionScanView foldersSelectionPlaylistView;

    private FoldersSelectionScanView foldersSelectionScanView;

    private CustomCountDownView countDownView;

    private PromoView promoView;

    private SubscriptionView subscriptionView;

    public ExtraViewContainer(Context context) {
        super(context);
        init();
    }

    public ExtraViewContainer(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExtraViewContainer(Context context,
                              AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // The layout is inflated straight into this container, and extraLayout is then found
        // inside it.
        inflate(getContext(), R.layout.view_extra_container, this);
        extraLayout = findViewById(R.id.extra_layout);
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. It
     * returns null for a null context, or when the chain ends in a context that is neither an
     * Activity nor a wrapper.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) cont).getBaseContext());
        }

        return null;
    }

    private void showView(View viewToHide, View viewToShow) {
        // The panel background follows the theme value: 0 gives background_dark, and any other
        // value gives background_light.
        if (Constants.localDataBase.getInt("main_theme_color") == 0) {
            viewToShow.setBackgroundColor(ContextCompat.getColor(getContext(),
                    android.R.color.background_dark));
        } else {
            viewToShow.setBackgroundColor(ContextCompat.getColor(getContext(),
                    android.R.color.background_light));
        }
        // The panel is added INVISIBLE, and this method never makes it visible.
        viewToShow.setVisibility(View.INVISIBLE);
        localFromView = viewToHide;
        localView = viewToShow;
        extraLayout.addView(viewToShow);
        if (onExtraViewShow != null) {
            onExtraViewShow.showExtraView(viewToHide, viewToShow);
        }
    }

    public CountDownView getCountDownView() {
        return countDownView;
    }

    public CreditsView getCreditsView() {
        return creditsView;
    }

    public EqualizerControlsView getEqualizerControlsView() {
        return equalizerControlsView;
    }

    public FoldersSelectionScanView getFoldersSelectionPlaylistView() {
        return foldersSelectionPlaylistView;
    }

    public FoldersSelectionScanView getFoldersSelectionScanView() {
        return foldersSelectionScanView;
    }

    public MetaDataView getMetaDataView() {
        return metaDataView;
    }

    public PlaylistCreationView getPlaylistCreationView() {
        return playlistCreationView;
    }

    public SongSearchView getSongSearchView() {
        return songSearchView;
    }

    public void hideCurrentView() {
        // Notifies only if a panel has been shown at some point; extraLayout is emptied either
        // way.
        if (onExtraViewShow != null && localView != null) {
            onExtraViewShow.hideExtraView(localFromView, localView);
        }
        removeAll();
    }

    public void hideView(View viewToReapear, View viewToHide) {
        // Unlike hideCurrentView, here the caller names both the view to restore and the view to
        // hide.
        if (onExtraViewShow != null) {
            onExtraViewShow.hideExtraView(viewToReapear, viewToHide);
        }
        removeAll();
    }

    public void initCountDownView(View viewToHide) {

        removeAll();
        countDownView = new CustomCountDownView(getContext(), this);
        // A stopped timer starts the panel at 0; a running one resumes from
        // TimerConstants.currentMillis and keeps counting.
        if (!TimerConstants.isTimerRunning) {
            countDownView.setInitialTime(0);
        } else {
            countDownView.setInitialTime(TimerConstants.currentMillis);
            countDownView.start();
        }

        // The panel is shown only when the context is Main, which also becomes its listener. With
        // any other context the old panels are still removed, but nothing is shown.
        if (getContext() instanceof Main) {
            countDownView.setListener((Main) getContext());
            showView(viewToHide, countDownView);
        }
    }

    public void initCreditsView(final View viewToHide) {
        removeAll();
        this.creditsView = new CreditsView(getContext(), this);
        showView(viewToHide, this.creditsView);
    }

    public void initEqualizerControlsView(View viewToHide) {
        removeAll();
        this.equalizerControlsView = new EqualizerControlsView(getContext(), this);
        // The equalizer is set up before showView, so the listener receives a ready panel.
        this.equalizerControlsView.initEqualizer();
        showView(viewToHide, this.equalizerControlsView);
    }

    public void initFolderSelectionPlaylistView(View viewToHide, PlayList playList) {
        removeAll();

        // Uses the same panel class as initFolderSelectionView, but is given a playlist and kept
        // in a separate field.
        this.foldersSelectionPlaylistView = new FoldersSelectionScanView(getContext(), this);
        this.foldersSelectionPlaylistView.initFoldersSelection(playList);
        showView(viewToHide, this.foldersSelectionPlaylistView);
    }

    public void initFolderSelectionView(View viewToHide) {

        removeAll();

        this.foldersSelectionScanView = new FoldersSelectionScanView(getContext(), this);
        // A null playlist is passed in the plain scan case.
        this.foldersSelectionScanView.initFoldersSelection(null);
        showView(viewToHide, this.foldersSelectionScanView);
    }

    public void initMetaDataView(final View viewToHide, Song origSong) {
        removeAll();
        this.metaDataView = new MetaDataView(getContext(), this);
        this.metaDataView.setExistMetaData(origSong);
        showView(viewToHide, this.metaDataView);
    }

    public void initPlaylistCreationDialog(View viewToHide, PlayList playList, boolean rearrange) {

        removeAll();

        // When rearrange is true, the panel is built inside this container. When it is false, a
        // dialog opens through AlertHelper instead, after the current panel has been removed.
        if (rearrange) {
            initPlaylistCreationView(viewToHide, playList, rearrange);
        } else {
            AlertHelper.showPlaylistCreationDialog(viewToHide, this, playList);
        }
    }

    public void initPlaylistCreationView(final View viewToHide, PlayList playList, boolean rearrange) {

        removeAll();

        this.playlistCreationView = new PlaylistCreationView(getContext(), this);

        this.playlistCreationView.initPlayListView(playList, rearrange);

        showView(viewToHide, this.playlistCreationView);
    }

    public void initPromoView(View viewToHide) {
        removeAll();
        this.promoView = new PromoView(getContext(), this);
        showView(viewToHide, this.promoView);
    }

    public void initSongSearchView(View viewToHide) {
        removeAll();

        this.songSearchView = new SongSearchView(getContext(), this);
        this.songSearchView.implementSearch();

        showView(viewToHide, this.songSearchView);
    }

    public void initSubscriptionView() {
        // This leaves the container untouched; the view is shown through AlertHelper.
        AlertHelper.showSubscriptionView(getContext());
    }

    public void removeAll() {

        // Six panel fields are set to null, so their getters return null afterwards, while the
        // folder-selection and promo fields keep their last panel. All child views of extraLayout
        // are then removed.
        this.creditsView = null;

        this.metaDataView = null;

        this.songSearchView = null;

        this.playlistCreationView = null;

        this.countDownView = null;

        this.equalizerControlsView = null;


        extraLayout.removeAllViews();

    }


    /**
     * Optional: every use checks for null, so without a listener panels are added and removed with
     * no notification.
     */
    private OnExtraViewShowListener onExtraViewShow;

    public void setOnExtraViewShowListener(OnExtraViewShowListener onExtraViewShow) {
        this.onExtraViewShow = onExtraViewShow;
    }
}
