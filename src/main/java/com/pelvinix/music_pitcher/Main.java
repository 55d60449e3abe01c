package com.pelvinix.music_pitcher;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alexfu.countdownview.widget.CountDownView;
import com.bumptech.glide.Glide;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.lang.ref.WeakReference;

import fragments.BigPlayerFragment;

import managers.UI.AlertHelper;
import managers.UI.ImagesHelper;
import managers.UI.PlayerUiHelper;
import managers.background.ThreadPoolManager;
import managers.callbacks.MediaBrowserConnectionCallback;
import managers.callbacks.MusicCallback;
import managers.callbacks.OnAmbientColorChange;
import managers.callbacks.OnExtraViewShowListener;
import managers.callbacks.OnPlayerUIChangedListener;
import managers.data.ArrayHelper;
import managers.data.MusicPlayingHelper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.data.database.LocalDataBase;
import managers.other.BillingManager;
import managers.other.IntentManager;
import managers.receivers.LocalMusicBroadcastReceiver;

import objects.Constants;
import objects.Song;

import view.containers.ExtraViewContainer;
import view.containers.InnerContainerView;
import view.containers.SlidingUpPanelLayout;
import view.custom.MenuView;
import view.custom.PlayerView;
import view.custom.ToolbarHeaderView;
import view.pages.AlbumsPage;
import view.pages.ArtistsPage;
import view.pages.BasePage;
import view.pages.FoldersPage;
import view.pages.GenrePage;
import view.pages.MainPage;
import view.pages.PlayListPage;
import view.pages.RadioPage;

/**
 * The app's only activity. It hosts the pages in a pager under the toolbar header, the inner list
 * and extra view overlays, the big player in the sliding panel and the side menu. Its views cast
 * their context to Main, so they are inflated with this activity itself.
 */
public class Main extends AppCompatActivity implements OnPlayerUIChangedListener, OnAmbientColorChange,
        MusicCallback, CountDownView.CountDownListener {

    /**
     * The class name, used as the log tag and passed by playToggle to show where a selection came
     * from.
     */
    private static String TAG = Main.class.getName();

    /**
     * The storage permission request code that AlertHelper and IntentManager use as well.
     */
    public static final int STORAGE_PERMISSION_CODE = 1234;

    public BigPlayerFragment bigPlayerFragment;
    public PlayerView playerView;
    public SlidingUpPanelLayout slidingLayout;
    public SlidingLayer slidingMenuLayer;
    public ViewPager viewPager;
    public ToolbarHeaderView toolbarHeaderView;
    public InnerContainerView innerContainerView;
    public ExtraViewContainer extraViewContainer;
    public MenuView menuView;
    public BillingManager billingManager;
    public ImageView backgroundImage;

    /**
     * The pages stay null until initFragmentPager runs. That is why the colour callbacks check
     * radioPage before using it.
     */
    public MainPage mainPage;
    public AlbumsPage albumsPage;
    public ArtistsPage artistsPage;
    public GenrePage genrePage;
    public PlayListPage playListPage;
    public FoldersPage foldersPage;
    public RadioPage radioPage;

    /**
     * Stands in for the ad service's banner, which no library here provides.
     */
    private TextView adBanner;
    /**
     * Set in initFragmentPager. On a page change it is paused before the new page takes its place
     * and is resumed.
     */
    private BasePage shownPage;
    /**
     * Kept so that onDestroy can unregister the same receiver instance.
     */
    private LocalMusicBroadcastReceiver localMusicBroadcastReceiver;
    /**
     * Kept so that onDestroy can disconnect it.
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * The path of the song that another app opened with Main, played once the songs are loaded.
     */
    private String songToOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom views read the stored settings while they are inflated, so these come before
        // setContentView.
        Constants.localDataBase = new LocalDataBase(this);
        MusicPlayingHelper.initMusicServiceEssentials(this);
        initConfig();
        // Stays set while this activity exists, also in the background: the song scan result is
        // only broadcast, and a plain service start only kept, while it is set.
        Constants.isActivityRunning = true;

        setContentView(R.layout.activity_main);
        // Theme 0 is the dark one, which the views' own colours are made for.
        getWindow().setBackgroundDrawableResource(Constants.localDataBase.getInt("main_theme_color") == 0
                ? android.R.color.background_dark : android.R.color.background_light);

        backgroundImage = findViewById(R.id.main_background);
        toolbarHeaderView = findViewById(R.id.main_toolbar_header);
        adBanner = findViewById(R.id.main_ad_banner);
        viewPager = findViewById(R.id.main_view_pager);
        innerContainerView = findViewById(R.id.main_inner_container);
        slidingLayout = findViewById(R.id.main_sliding_layout);
        slidingMenuLayer = findViewById(R.id.main_menu_layer);
        menuView = findViewById(R.id.main_menu);
        extraViewContainer = findViewById(R.id.main_extra_container);
        // The big player is a framework fragment, so it is found through getFragmentManager. Its
        // view exists once setContentView has inflated the layout, which lets the footer be taken
        // from it on the next line.
        bigPlayerFragment = (BigPlayerFragment) getFragmentManager().findFragmentById(R.id.main_big_player);
        // playerView must be set before the layout listener below and before anything else that
        // reads it.
        setBottomPlayer((PlayerView) bigPlayerFragment.getView().findViewById(R.id.player_footer));
        // The small player's height follows the parts it shows; the collapsed panel follows it.
        playerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on every layout pass of the small player, so the panel height always
                // matches its current height.
                setFullPlayer();
            }
        });

        // The header, the menu and the player all share this one container. An extra view opened
        // from any of them therefore lands in the same place, and back closes it.
        toolbarHeaderView.setExtraViewContainer(extraViewContainer);
        toolbarHeaderView.setSlidingMenuLayer(slidingMenuLayer);
        toolbarHeaderView.decideMoreButton();
        toolbarHeaderView.decideFoldersIndicator();
        menuView.setExtraViewContainer(extraViewContainer);
        // Each extra view is added invisible; it is shown here and simply taken away on hide.
        extraViewContainer.setOnExtraViewShowListener(new OnExtraViewShowListener() {
            @Override
            public void showExtraView(View viewToHide, View viewToShow) {
                viewToShow.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideExtraView(View viewToReappear, View viewToHide) {
                viewToHide.setVisibility(View.GONE);
            }
        });

        try {
            // Nothing is loaded when no background image has been stored, and the window colour
            // set above stays.
            if (Constants.localDataBase.getString("background_image") != null && Constants.localDataBase.getString("background_image").length() > 0) {
                Glide.with(this).load(Constants.localDataBase.getString("background_image")).into(backgroundImage);
            }
        } catch (Exception e) {
            // A path that cannot be loaded leaves the default background instead of ending
            // onCreate.
            e.printStackTrace();
        }

        // A recreated activity takes over the progress updates of a song that is still playing.
        AudioPlayer432.setOnPlayerUIChangedListener(this);
        if (Constants.player != null && Constants.player.isPlayerPlaying()) {
            Constants.player.sendProgressUpdate();
        }

        // The weak reference keeps the receiver from holding a destroyed Main. onDestroy
        // unregisters it.
        localMusicBroadcastReceiver = new LocalMusicBroadcastReceiver(new WeakReference<>(this));
        LocalBroadcastManager.getInstance(this).registerReceiver(localMusicBroadcastReceiver,
                new IntentFilter(Constants.BROADCAST_INTENT_ACTION));

        try {
            // Purchases are checked right away. Their answer decides pro state and the ad banner.
            billingManager = new BillingManager(new WeakReference<>(this));
            billingManager.checkPurchases();
            billingManager.checkSubAndInAppPurchases();
        } catch (Exception e) {
            // Without the billing nothing counts as bought.
            e.printStackTrace();
            // Only this failure path shows the banner directly. Otherwise the billing's answer
            // calls initAdIfNeeded.
            initAdIfNeeded();
        }

        // The callback needs the browser before the connection completes.
        MediaBrowserConnectionCallback connectionCallback = new MediaBrowserConnectionCallback(this);
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class), connectionCallback, null);
        connectionCallback.setBrowser(mediaBrowser);
        // The connection is async. connectionCallback receives the result once the service is
        // bound.
        mediaBrowser.connect();
        // a recreated Main (savedInstanceState kept) has already opened its intent's song
        if (savedInstanceState == null) {
            // null when Main was started without data. openSong then does nothing.
            songToOpen = pathOf(getIntent().getData());
        }

        // The scan answers through the SONG_SCAN broadcast, which builds the pages in
        // initFragmentPager; without the permission the answer to the request starts it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Read and write are asked for together, because the backups and saved images write to
            // external storage.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        } else {
            // With access already given, the scan starts at once. Its broadcast builds the pages.
            IntentManager.startUISongsScan(new WeakReference<>(this));
        }
    }

    /**
     * Another app opens a song while Main exists (IntentManager.startMainActivity uses CLEAR_TOP).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one Main was
        // created with.
        setIntent(intent);
        songToOpen = pathOf(intent.getData());
        // With no adapter the songs are not loaded yet. initFragmentPager will play songToOpen
        // once they are.
        if (viewPager.getAdapter() != null) {
            openSong();
        }
    }

    /**
     * A file URI's path; for a content URI, the file that the media provider gives for it.
     */
    private String pathOf(Uri data) {
        // No data means no song to open.
        if (data == null) {
            return null;
        }
        // A file URI, or any non-content scheme, already carries the path.
        if (!ContentResolver.SCHEME_CONTENT.equals(data.getScheme())) {
            return data.getPath();
        }
        // The media provider is asked for the file path of the row. A null cursor or an empty
        // result gives null, and try-with-resources closes the cursor on every exit.
        try (Cursor cursor = getContentResolver().query(data, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            e.printStackTrace();
            // A provider that refuses the query gives no song rather than ending the caller.
            return null;
        }
    }

    /**
     * Plays the song that was opened, found in the loaded songs (a toast when the folder filter
     * hides it).
     */
    private void openSong() {
        if (songToOpen != null) {
            SongsQueryManager.loadSingleSongFromFoldersNoMediaScan(this, songToOpen);
            // Cleared right after use, so a later rebuild of the pages (a rescan) does not play
            // the same song again.
            songToOpen = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared first, so a scan finishing during teardown no longer broadcasts to this
        // activity.
        Constants.isActivityRunning = false;
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localMusicBroadcastReceiver);
            mediaBrowser.disconnect();
            if (billingManager != null) {
                billingManager.onDestroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass is called last, after the receiver, browser and billing are released.
        super.onDestroy();
    }

    /**
     * The same code also answers the image pick and backup requests, which come after the pages
     * exist, so only the first answer starts the scan; it starts whether or not access was given.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The adapter is null only before the first pages exist. A later answer with this code
        // leaves the built pages alone.
        if (requestCode == STORAGE_PERMISSION_CODE && viewPager.getAdapter() == null) {
            IntentManager.startUISongsScan(new WeakReference<>(this));
        }
    }

    /**
     * 7331 is album art for the song being edited, 27786 the background image and 68772 the
     * thumbnail for songs without art (AlertHelper); 3399 the folder to restore a backup from;
     * the rest belong to the billing purchase flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Billing goes first, because it claims its own request codes whatever their result.
            if (billingManager != null && billingManager.handleActivityResult(requestCode, resultCode)) {
                billingManager.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 3399) {
                restoreBackup(resultCode == RESULT_OK);
            } else if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                if (requestCode == 7331) {
                    extraViewContainer.getMetaDataView().saveAlbumArtFromGallery(data.getData());
                } else if (requestCode == 27786) {
                    String path = StorageHelper.saveArtToExternalFromGalleryForRead(this, data.getData(), "background_image");
                    Constants.localDataBase.putString("background_image", path);
                    Glide.with(this).load(path).into(backgroundImage);
                } else if (requestCode == 68772) {
                    // As when the image is cleared, the cache goes and the views are built again.
                    String path = StorageHelper.saveArtToExternalFromGalleryForRead(this, data.getData(), "default_image");
                    Constants.localDataBase.putString("default_image", path);
                    // The cache is emptied so no image made with the old default is reused, and
                    // recreate rebuilds every view with the new one.
                    StorageHelper.deleteCache(this);
                    recreate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The restore that AlertHelper.backupRestoreQuestion leaves to the folder pick on API 29 and
     * above; the loading banner it showed is hidden in any case.
     */
    private void restoreBackup(final boolean picked) {
        // The file copies run on a pool thread, off the UI thread.
        ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
            @Override
            public void run() {
                // Stays false when the pick was cancelled or any step threw, and then no success
                // message is shown.
                boolean restored = false;
                try {
                    if (picked) {
                        // Order: databases and files first, then the settings (which replace every
                        // setting), then the playlists database.
                        StorageHelper.restoreFolders(Main.this);
                        StorageHelper.loadSharedPreferencesFromFile(Main.this);
                        StorageHelper.loadPlaylistsFromFile(Main.this);
                        restored = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy, because the inner Runnable can only capture effectively final
                // locals.
                final boolean succeeded = restored;
                // The header view is touched only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toolbarHeaderView.hideLoadingIndicatorContainer();
                        if (succeeded) {
                            AlertHelper.showRestoreSuccess(Main.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Closes, in this order, the side menu, an extra view, the expanded player and the inner list,
     * or goes one folder up; with nothing of these open it asks whether to exit.
     */
    @Override
    public void onBackPressed() {
        try {
            if (slidingMenuLayer.isOpened()) {
                slidingMenuLayer.closeLayer(true);
            } else if (extraViewContainer.extraLayout.getChildCount() > 0) {
                extraViewContainer.hideCurrentView();
            } else if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (innerContainerView.getVisibility() == View.VISIBLE) {
                // An inner list opened from albums, artists or genres goes back to that page
                // through PlayerUiHelper. Any other inner list clears the selected playlist and is
                // hidden.
                if (innerContainerView.tempWhichFragment == Constants.TYPE_FRAGMENT.ALBUMS_INNER.getValue()) {
                    PlayerUiHelper.setAlbums(this, true);
                } else if (innerContainerView.tempWhichFragment == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
                    PlayerUiHelper.setArtists(this, Constants.TYPE_FRAGMENT.ARTISTS.getValue());
                } else if (innerContainerView.tempWhichFragment == Constants.TYPE_FRAGMENT.GENRES_INNER.getValue()) {
                    PlayerUiHelper.setGenres(this, true);
                } else {
                    Constants.currentlySelectedPlayList = null;
                    innerContainerView.hide();
                }
            } else if (!isInFoldersPage() || !foldersPage.onBackPressed()) {
                AlertHelper.exitQuestion(this);
            }
        } catch (Exception e) {
            // A view that is not ready yet makes back do nothing instead of crashing.
            e.printStackTrace();
        }
    }

    public InnerContainerView getInnerContainerView() {
        return innerContainerView;
    }

    /**
     * Loads the stored settings that the views read and applies the orientation: free rotation is
     * for pro users who have not turned landscape off (as in BillingManager.makePro). Pro itself
     * is left to the billing's answer.
     */
    public void initConfig() {
        // These globals must be set before setContentView, because the views read them while
        // inflating.
        Constants.whichPitch = Constants.localDataBase.getInt("which_pitch");
        Constants.primaryColor = Constants.localDataBase.getInt("primary_color");
        Constants.primaryBottomColor = Constants.localDataBase.getInt("bottom_primary_color");
        Constants.primaryWidgetColor = Constants.localDataBase.getInt("widget_primary_color");

        // Both flags are read as they stand when this runs; the billing's answer may change them
        // later.
        if ((Constants.proActivated || Constants.subscriptionActivated) && !Constants.localDataBase.getBoolean("landscape_off")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Builds the seven pages once the songs are known (again after a rescan) and binds the tabs
     * to them. A page builds its lists when it is shown.
     */
    public void initFragmentPager() {
        Log.d(TAG, "initFragmentPager");
        // Kept so that rebuilding after a rescan stays on the tab the user was on.
        int currentItem = viewPager.getCurrentItem();

        mainPage = new MainPage(this);
        albumsPage = new AlbumsPage(this);
        artistsPage = new ArtistsPage(this);
        genrePage = new GenrePage(this);
        playListPage = new PlayListPage(this);
        foldersPage = new FoldersPage(this);
        radioPage = new RadioPage(this);

        // The array order is the tab order. isInFoldersPage compares the position with
        // TYPE_FRAGMENT.FOLDERS, so both must agree.
        final BasePage[] pages = {mainPage, albumsPage, artistsPage, genrePage, playListPage, foldersPage, radioPage};
        final String[] titles = {getString(R.string.songs), getString(R.string.header_album),
                getString(R.string.main_tab_artists), getString(R.string.header_genre),
                getString(R.string.header_playlists), getString(R.string.playlist_folders_select),
                getString(R.string.header_radio)};

        // A limit of pages.length - 1 (6) keeps all seven pages attached, so the pager never
        // destroys one and its lists survive tab changes.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page view is its own key object, returned from instantiateItem.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Only reached when the pager drops a page, which the offscreen limit above avoids
                // while this adapter is set.
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // false jumps without the scroll animation.
        viewPager.setCurrentItem(currentItem, false);

        // The listener is only set after the tab is restored. shownPage is assigned just below,
        // and on the first build it is null before that.
        toolbarHeaderView.setViewPager(viewPager, new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only the shown page is resumed, and a page builds its lists when resumed.
                shownPage.onPause();
                shownPage = pages[position];
                shownPage.onResume();
            }
        });
        shownPage = pages[viewPager.getCurrentItem()];
        shownPage.onResume();
        // the songs are listed: now their genres and cover art (its answer hides the loading indicator)
        IntentManager.startAsyncManager(this, Constants.ASYNC_TYPE.SONGS_EXTRA_SCAN.getValue(), null, null);
        // and the artists' pictures and bios, first from the stored rows, when the search is on
        if (Constants.localDataBase.getBoolean("artist_art_search")) {
            IntentManager.startAsyncManager(this, Constants.ASYNC_TYPE.ARTIST_ALBUM_ART_SEARCH.getValue(), null, null);
        }
        // The songs are now loaded, so a song opened from another app can be found and played.
        openSong();
    }

    public boolean isInFoldersPage() {
        // The pager position equals the TYPE_FRAGMENT value only because of the page order in
        // initFragmentPager.
        return viewPager != null && viewPager.getCurrentItem() == Constants.TYPE_FRAGMENT.FOLDERS.getValue();
    }

    /**
     * Scans the device again; the answer rebuilds the pages.
     */
    public void reloadSongs() {
        // The old list is dropped before the scan runs.
        Constants.songsList = null;
        IntentManager.startUISongsScan(new WeakReference<>(this));
    }

    /**
     * Lets the view that asked for it close first.
     */
    public void reloadSongsDelay() {
        // 500 ms on the main looper, enough for the asking view to finish closing first.
        new Handler(Looper.getMainLooper()).postDelayed(this::reloadSongs, 500);
    }

    /**
     * The bottom player of the big player fragment is the activity's player view.
     */
    public void setBottomPlayer(PlayerView playerView) {
        this.playerView = playerView;
        playerView.setExtraViewContainer(extraViewContainer);
    }

    /**
     * Runs once the player buttons have been laid out: the mini player is shown opened, whole, in
     * the collapsed panel.
     */
    public void setFullPlayer() {
        playerView.setVisibility(View.VISIBLE);
        // The collapsed panel shows exactly the player's current height in pixels.
        slidingLayout.setPanelHeight(playerView.getHeight());
    }

    /**
     * Applies the current primary, bottom and widget colours to the header, menu and players.
     */
    public void setColors() {
        try {
            // A bottom colour of 0 means none was chosen, and the primary colour is used instead.
            int bottomColor = Constants.primaryBottomColor != 0 ? Constants.primaryBottomColor : Constants.primaryColor;
            toolbarHeaderView.headerContainer.setBackgroundColor(Constants.primaryColor);
            menuView.initColors();
            playerView.initPlayerColor();
            bigPlayerFragment.initHeaderDesign(Constants.primaryColor);
            bigPlayerFragment.initFooterDesign(bottomColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the colours of the current song's art; they come back through the colour callbacks.
     */
    public void decideLayoutColorsAccordingToSong() {
        ImagesHelper.decideLayoutColorsAccordingToSong(new WeakReference<>(this), this);
    }

    /**
     * With adaptive colours the art colours have already replaced the primary colours.
     */
    @Override
    public void onBackColorChange(int color) {
        // Before the pages are built there is no radio page to colour.
        if (radioPage != null) {
            radioPage.decideBackColorsAccordingToSong(color);
        }
        // Without adaptive colours, the chosen primary colours stay and only the radio page
        // follows the art.
        if (Constants.localDataBase.getBoolean("adaptive_colors")) {
            setColors();
        }
    }

    @Override
    public void onPrimaryColorChange(int color) {
        bigPlayerFragment.decidePrimaryColorsAccordingToSong(color);
        if (radioPage != null) {
            radioPage.decidePrimaryColorsAccordingToSong(color);
        }
    }

    @Override
    public void onSecondaryColorChange(int color) {
        bigPlayerFragment.decideSecondaryColorsAccordingToSong(color);
        if (radioPage != null) {
            radioPage.decideSecondaryColorsAccordingToSong(color);
        }
    }

    /**
     * A new or started track: the players, the list selection, the visualiser, the colours and
     * the extra details follow it.
     */
    public void playToggle() {
        try {
            bigPlayerFragment.initDetails();
            bigPlayerFragment.handleSmallPlayerTextUI();
            // TAG goes only into the log line, to show where the selection came from.
            selectCurrentSongInRelevantList(TAG);
            innerContainerView.showVisualizer();
            decideLayoutColorsAccordingToSong();
            PlayerUiHelper.getExtraMetaDataInfo(new WeakReference<>(this));
            PlayerUiHelper.countSongPlays(new WeakReference<>(this), extraViewContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseToggle() {
        // The small player's play button follows the pause; the visualiser stops with it.
        bigPlayerFragment.handleSmallPlayerPlayButtonUi(true);
        hideVisualizer();
    }

    public void hideVisualizer() {
        innerContainerView.hideVisualizer();
    }

    public void selectCurrentSongInRelevantList(String tag) {
        Log.d(TAG, "selectCurrentSongInRelevantList from " + tag);
        PlayerUiHelper.handleSongSelected(new WeakReference<>(this));
    }

    /**
     * ADD_REMOVE_QUEUE and SHOW_META come with a song; CHANGE_VISUALISER redraws the visualisers
     * for the new choice.
     */
    @Override
    public void continueLoad(int which, Object obj) {
        try {
            if (which == Constants.TYPE_CALLBACK.ADD_REMOVE_QUEUE.getValue()) {
                // For ADD_REMOVE_QUEUE and SHOW_META the object must be a Song. Any other type is
                // caught below.
                ArrayHelper.addRemoveSongFromQueue(new WeakReference<>(this), ((Song) obj).getId(), bigPlayerFragment.nextSongView);
            } else if (which == Constants.TYPE_CALLBACK.SHOW_META.getValue()) {
                extraViewContainer.initMetaDataView(null, (Song) obj);
            } else if (which == Constants.TYPE_CALLBACK.CHANGE_VISUALISER.getValue()) {
                innerContainerView.showVisualizer();
                PlayerUiHelper.notifyAllAdapters(new WeakReference<>(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once a second while a song plays; the players show the time played and the length.
     */
    @Override
    public void onTrackProgressChanged(double progressInPercent, long timeTrack) {
        // The two players take their arguments in opposite orders: the small one duration first,
        // the big one time first.
        long duration = AudioPlayer432.getDuration();
        playerView.initDurations(duration, timeTrack);
        bigPlayerFragment.initDurations(timeTrack, duration);
    }

    /**
     * The menu's timer has run out: playback ends as with the exit question's exit answer.
     */
    @Override
    public void onFinishCountDown() {
        // Cleared before the EXIT command, so the service has no song left to resume.
        Constants.selectedSongToPlay = null;
        IntentManager.startMusicServiceWithExtra(this, Constants.TYPE_CALLBACK.EXIT.getValue());
    }

    /**
     * The banner is shown to free users only (after the billing found no purchase).
     */
    public void initAdIfNeeded() {
        // BuildConfig.ADS is a build flag. Without it the banner is never shown.
        if (BuildConfig.ADS && !Constants.proActivated && !Constants.subscriptionActivated) {
            adBanner.setVisibility(View.VISIBLE);
        }
    }

    public void hideAdIfNeeded() {
        // Only hides. A free user's banner stays until a purchase is found.
        if (Constants.proActivated || Constants.subscriptionActivated) {
            adBanner.setVisibility(View.GONE);
        }
    }
}
