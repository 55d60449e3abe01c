/*
 * Drives a radio screen with four parts: a search field that either plays a typed stream path at
 * once or searches for stations, a large station view with play and stop buttons, and horizontal
 * lists of search results, favourites, recents and top stations. Helpers report their results
 * through continueLoad, keyed by callback type; each branch stores the playlist in a field and
 * rebuilds its list on the UI thread. Playback always goes through the play button's click
 * handler, which stops any stream and clears the selected song before calling startPlayingRadio.
 * startPlayingRadio picks a stream path, resolves the static currentStreamingPlaylistItem against
 * the four playlists, builds a radio Song and hands it to MediaActionHelper. playPlaylistItem,
 * setStreamingSearchedPlaylist and startRadioByService first set or clear that shared item and
 * then click play. Constants.subscriptionActivated decides whether search works and how many list
 * positions can be played.
 */
package view.pages;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.AudioPlayer432;
import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import managers.UI.AlertHelper;
import managers.UI.MediaBroadcastManager;
import managers.UI.PlayerUiHelper;
import managers.audioFx.MediaActionHelper;
import managers.background.NetworkHelper;
import managers.background.ThreadPoolManager;
import managers.callbacks.MusicCallback;
import managers.data.ArrayHelper;
import managers.data.MusicEventsManager;
import managers.data.MusicPlayingHelper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.other.IntentManager;
import managers.stream.StreamingHelper;
import managers.stream.StreamingPlaylistsManager;

import objects.Constants;
import objects.Song;
import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;

import view.adapters.grid.RadioStationsAdapter;
import view.containers.CustomCardView;
import view.containers.RecyclerContainer;
import view.custom.RadioStationView;
import view.custom.SubLabelView;

/**
 * Passes itself as the callback to StreamingHelper, StorageHelper, the list adapters and the
 * context menu, so loaded data, votes and taps all come back into the overridden methods below.
 */
public class RadioPage extends BasePage implements MusicCallback {

    private String TAG = RadioPage.class.getName();

    /**
     * The station that is selected or playing; null means none is resolved yet, and
     * startPlayingRadio then falls back to other sources. Being static, it is shared by every
     * RadioPage instance and outlives any one view.
     */
    public static StreamingPlaylistItem currentStreamingPlaylistItem;

    private CustomCardView mainContainer;
    private AppBarLayout appBarLayout;

    private SearchView streamURL;
    private LinearLayout searchContainer;
    private TextView searchTitle;
    private RecyclerContainer searchRadioStations;

    private RelativeLayout radioStationContainer;
    private ProgressBar progressBar;
    private ProgressBar searchProgressBar;
    private RadioStationView radioStationView;
    private SubLabelView subLabelView;

    private RelativeLayout playStopContainer;
    private ImageView playRadio;
    private ImageView stopRadio;

    private LinearLayout favoriteContainer;
    private RecyclerContainer favoritetRadioStations;
    private TextView favoriteTitle;

    private LinearLayout recentsContainer;
    private RecyclerContainer recentRadioStations;
    private TextView recentsTitle;

    private LinearLayout top100Container;
    private RecyclerContainer top100RadioStations;
    private TextView top100Title;

    private TextView subscriptionDescription;

    /**
     * A single reused instance, so removeCallbacks in startPlayingRadio can cancel the pending
     * check before it is posted again.
     */
    private Runnable radioPlayRunnable;

    /**
     * These four playlists stay null until their data is loaded; lookups by path or id search
     * them, and a null one is skipped everywhere except the searched list in
     * recreatePlaylistItemIfNeeded.
     */
    public StreamingPlaylist streamingTop100Playlist;
    public StreamingPlaylist streamingRecentPlaylist;
    public StreamingPlaylist streamingSearchedPlaylist;
    public StreamingPlaylist streamingFavouritePlaylist;

    /**
     * Built on each startPlayingRadio; if building fails, the playback step below it still plays
     * whatever song this field holds from before.
     */
    private Song currentPlayingRadioSong;
    /**
     * Non-null while a delayed metadata reload is scheduled; RADIO_DATA_CHANGED schedules a new
     * one only when this is null, and the runnable sets it back to null when it runs.
     */
    private Runnable radioRunnable;
    /**
     * Reposts itself every minute while radio stays active and stops reposting on its own once
     * radio ends.
     */
    private Runnable metaDataUpdater;
    /**
     * Last title and art link shown in the UI; finishStreamMetaDataLoadingUI compares them with
     * the selected song to choose a full refresh, a cover-only refresh or nothing.
     */
    private String currentPlayingRadioTitle;
    private String currentPlayingRadioImage;

    public RadioPage(Context context) {
        super(context);
    }

    public RadioPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on the main thread after stream metadata changes and does nothing while the radio is
     * paused. The outcome is traced from the stored title and image: stored "A" and "x" with song
     * "A" and "x" returns early; song "A" with art "y" stores "y" and refreshes only the big
     * player's cover; song "B" stores "B" and runs a full startRadioUI. A null stored image always
     * leads to the full refresh.
     */
    private void finishStreamMetaDataLoadingUI() {
        if(getContext()!=null && !MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)){
            try {
                // An empty stream title is replaced by the station name so the UI never shows a
                // blank title. If no station is resolved, the exception is caught by the outer try
                // and the rest is skipped.
                if(Constants.selectedSongToPlay.getTitle()!=null && Constants.selectedSongToPlay.getTitle().length()==0){
                    Constants.selectedSongToPlay.setTitle(currentStreamingPlaylistItem.getItemName());
                }
                // Shows the stop button while the stream plays and the play button while it is
                // paused.
                if(!MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)){
                    stopRadio.setVisibility(View.VISIBLE);
                    playRadio.setVisibility(View.GONE);
                }
                else{
                    stopRadio.setVisibility(View.GONE);
                    playRadio.setVisibility(View.VISIBLE);
                }

                // The arrival of metadata means loading has finished, so a visible spinner is
                // hidden.
                if(progressBar.getVisibility()==View.VISIBLE){
                    stopProgress();
                }

                Log.d(TAG, "finishStreamMetaDataLoadingUI: " + Constants.selectedSongToPlay.getTitle());
                Log.d(TAG, "currentPlayingRadioTitle: " + currentPlayingRadioTitle);
                try {
                    if(currentPlayingRadioImage !=null && (currentPlayingRadioTitle==null || currentPlayingRadioTitle.equals(Constants.selectedSongToPlay.getTitle()))){
                        if(currentPlayingRadioImage==null || currentPlayingRadioImage.equals(Constants.selectedSongToPlay.getAlbumArtLink())){
                            return;
                        }

                        Log.d(TAG, "currentPlayingRadioImage: " + currentPlayingRadioImage);
                        currentPlayingRadioImage = Constants.selectedSongToPlay.getAlbumArtLink();
                        ((Main)getContext()).bigPlayerFragment.setOneTimeViewAlbumCover();
                        return;
                    }
                    currentPlayingRadioTitle = Constants.selectedSongToPlay.getTitle();
                    startRadioUI(false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs from restartViews on each resume. It sets the buttons from the current playback state
     * and shows search results only when there is both query text and a searched playlist. It then
     * wires the play and stop buttons again, which replaces the earlier listeners, and refreshes
     * the subscription state.
     */
    private void initializeUIElements(){
        try {
            if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)){
                startRadioUI(false);
            }
            else {
                stopRadioUI();
            }

            if(streamURL.getQuery().length()>0 && streamingSearchedPlaylist !=null){
                searchContainer.setVisibility(View.VISIBLE);
            }
            else {
                searchContainer.setVisibility(View.GONE);
            }

            playRadio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network nothing is stopped or started; only a toast is shown.
                    if (NetworkHelper.isNetworkOffline(getContext())){
                        PlayerUiHelper.showSpecialToast(getContext(),"Network Offline..");
                        return;
                    }

                    // A selected song that is not a live radio is paused first, so it does not
                    // play alongside the stream.
                    if(Constants.selectedSongToPlay!=null && !MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                        MusicEventsManager.pauseEvent(getContext(), false, false);
                    }

                    // When no station is selected but the query text is itself a live radio path,
                    // a placeholder item is built from that text so it can be played without a
                    // search.
                    if(currentStreamingPlaylistItem==null && MusicPlayingHelper.isLiveRadioPath(streamURL.getQuery().toString())){
                        Log.d(TAG, "No Query, Play Directly");
                        currentStreamingPlaylistItem = StreamingPlaylistsManager.createDummyStreamingPlaylistItem(getContext(), streamURL.getQuery().toString());
                    }

                    // The running stream is stopped before the new one is started.
                    MediaActionHelper.stopStreaming(getContext(), false);

                    IntentManager.startMusicServiceWithSpecificUpdate(getContext(), Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PLAY_ACTION.getValue(), TAG);

                    // The previous selected song is cleared before startPlayingRadio builds and
                    // plays a new radio song.
                    if(getContext()!=null){
                        Constants.selectedSongToPlay = null;
                        startPlayingRadio();
                    }
                    else if(getContext()!=null){
                        Toast.makeText(getContext(), "Network Offline...", Toast.LENGTH_SHORT).show();
                    }

                    // Schedules a notification update every 60 s (1000 * 60 = 60000 ms). The
                    // runnable is created once and reused, and it reposts itself only while the
                    // radio is active.
                    if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                        if(metaDataUpdater==null){
                            metaDataUpdater = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)) {
                                            IntentManager.startMusicServiceWithSpecificUpdate(getContext(), Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PLAY_ACTION.getValue(), TAG);
                                            playRadio.postDelayed(metaDataUpdater, 1000 * 60);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            };
                        }
                        playRadio.postDelayed(metaDataUpdater, 1000 * 60);
                    }

                }
            });

            // Clearing the loading flag lets continueLoad accept a RADIO_SELECTED tap again; the
            // stop itself is sent as a broadcast.
            stopRadio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer432.isLoading = false;
                    MediaBroadcastManager.stopRadio(getContext());
                }
            });

            makeSubscribed();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Acts only when no station is resolved, so an existing item is kept even if its URL differs
     * from the path. It searches for the path in the top, searched, recent and favourite lists in
     * that order, and the first match wins. If none matches, it builds a placeholder item from the
     * selected song, so the field is non-null afterwards unless that builder returns null.
     */
    private void recreatePlaylistItemIfNeeded(String currentStreamFullPath) {
        if(currentStreamingPlaylistItem==null && streamingTop100Playlist!=null){
            currentStreamingPlaylistItem = StreamingPlaylistsManager.getStreamingPlaylistItemBySong(currentStreamFullPath, streamingTop100Playlist);
        }
        if(currentStreamingPlaylistItem==null){
            currentStreamingPlaylistItem = StreamingPlaylistsManager.getStreamingPlaylistItemBySong(currentStreamFullPath, streamingSearchedPlaylist);
        }
        if(currentStreamingPlaylistItem==null && streamingRecentPlaylist!=null){
            currentStreamingPlaylistItem = StreamingPlaylistsManager.getStreamingPlaylistItemBySong(currentStreamFullPath, streamingRecentPlaylist);
        }
        if(currentStreamingPlaylistItem==null && streamingFavouritePlaylist!=null){
            currentStreamingPlaylistItem = StreamingPlaylistsManager.getStreamingPlaylistItemBySong(currentStreamFullPath, streamingFavouritePlaylist);
        }
        if(currentStreamingPlaylistItem==null){
            currentStreamingPlaylistItem = StreamingPlaylistsManager.createDummyStreamingPlaylistItem(getContext(), Constants.selectedSongToPlay);
        }
    }

    /**
     * Finds the station with this id in each loaded list and notifies only that row, so the
     * selection or vote state redraws without rebuilding a whole list. An index of -1 means the
     * station is absent from that list. For example, an id at position 3 in the top list and
     * absent elsewhere redraws only top row 3. Each list is copied into a new ArrayList before the
     * search.
     */
    private void updateRadioStationViewAndAdaptersIfNeeded(String  id) {
        try {
            int top100Index = -1;
            int searchedIndex = -1;
            int recentIndex = -1;
            int favouriteIndex = -1;
            if(streamingTop100Playlist !=null){
                top100Index = ArrayHelper.indexOfStreamingPlaylistById(new ArrayList<>(streamingTop100Playlist.getPlaylistItems()), id);
            }
            if(streamingSearchedPlaylist !=null){
                searchedIndex = ArrayHelper.indexOfStreamingPlaylistById(new ArrayList<>(streamingSearchedPlaylist.getPlaylistItems()), id);
            }
            if(streamingRecentPlaylist !=null){
                recentIndex = ArrayHelper.indexOfStreamingPlaylistById(new ArrayList<>(streamingRecentPlaylist.getPlaylistItems()), id);
            }
            if(streamingFavouritePlaylist !=null){
                favouriteIndex = ArrayHelper.indexOfStreamingPlaylistById(new ArrayList<>(streamingFavouritePlaylist.getPlaylistItems()), id);
            }
            if(top100Index>=0){
                top100RadioStations.getAdapter().notifyItemChanged(top100Index);
            }
            if(searchedIndex>=0){
                searchRadioStations.getAdapter().notifyItemChanged(searchedIndex);
            }
            if(recentIndex>=0){
                recentRadioStations.getAdapter().notifyItemChanged(recentIndex);
            }
            if(favouriteIndex>=0){
                favoritetRadioStations.getAdapter().notifyItemChanged(favouriteIndex);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Single entry point for results reported by helpers, which may run off the UI thread. Every
     * branch that touches views moves to the main thread, through the main thread executor or
     * View.post. Some branches store their data before posting and others store it inside the
     * posted runnable.
     */
    @Override
    public void continueLoad(int which, final Object object) {
        try {
            // A tapped station is ignored while AudioPlayer432.isLoading is set, which the stop
            // button clears.
            if (which == Constants.TYPE_CALLBACK.RADIO_SELECTED.getValue()) {
                ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //TODO do not click while loading
                            if(!AudioPlayer432.isLoading) {
                                playPlaylistItem((StreamingPlaylistItem) object);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else if(which==Constants.TYPE_CALLBACK.RADIO_SEARCH.getValue()){
                // Search results arrive here; the search spinner is stopped in both the empty and
                // the filled case.
                searchRadioStations.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            stopSearchProgress();
                            // A null search result shows an empty horizontal list and a toast
                            // instead of keeping the old results on screen, and forgets them, so
                            // that the same search can be made again.
                            if (object == null) {
                                streamingSearchedPlaylist = null;
                                try {
                                    if (searchRadioStations != null && searchRadioStations.getContext()!=null) {
                                        RadioStationsAdapter playlistAdapter = new RadioStationsAdapter(searchRadioStations.getContext(), RadioPage.this, new ArrayList<>(), true);
                                        RecyclerContainer.WrapContentLinearLayoutManager recylerViewLayoutManager = new RecyclerContainer.WrapContentLinearLayoutManager(searchRadioStations.getContext(), LinearLayoutManager.HORIZONTAL, false);
                                        searchRadioStations.showRecycler(playlistAdapter, recylerViewLayoutManager);
                                        PlayerUiHelper.showSpecialToast(getContext(), getStringByVersion(R.string.empty_radio_results));
                                        return;
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            else {
                                try {
                                    streamingSearchedPlaylist = (StreamingPlaylist) object;
                                    updateSearchRadioStations();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else if(which==Constants.TYPE_CALLBACK.RADIO_TOP.getValue()){
                // The top list is stored at once and rebuilt later on the UI thread, so code
                // running before the post already sees the new playlist.
                streamingTop100Playlist = (StreamingPlaylist) object;
                top100Container.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateTop100RadioStations();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else if(which==Constants.TYPE_CALLBACK.RADIO_DATA_CHANGED.getValue()){
                // Refreshes the UI for the new metadata and then, if no reload is pending,
                // schedules one through the RADIO_DATA branch.
                ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finishStreamMetaDataLoadingUI();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                if(radioRunnable==null){
                    continueLoad(Constants.TYPE_CALLBACK.RADIO_DATA.getValue(), object);
                }
            }
            else if(which==Constants.TYPE_CALLBACK.RADIO_DATA.getValue() ){

                // The reload runnable is created once and runs after 20 s (1000 * 20 = 20000 ms).
                // When it runs, it loads extra data only if radio is active and the song path
                // contains "http". In both cases it removes itself from the pool and sets
                // radioRunnable back to null, so the next RADIO_DATA_CHANGED can schedule again.
                if(radioRunnable==null){
                    radioRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG) && Constants.selectedSongToPlay.getPath().contains("http")){
                                    try {
                                        StreamingHelper.loadExtraSongDataIfNeeded(RadioPage.this);
                                        ThreadPoolManager.getThreadPool().remove(radioRunnable);
                                        radioRunnable = null;
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                                else{
                                    ThreadPoolManager.getThreadPool().remove(radioRunnable);
                                    radioRunnable = null;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    };
                }
                ThreadPoolManager.getThreadPoolManager().runDelayedTask(radioRunnable, 1000 * 20);
            }
            else if(which==Constants.TYPE_CALLBACK.RADIO_VOTED.getValue() && object instanceof String[]){
                final String  id = ((String[]) object)[0];
                radioStationView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateRadioStationViewAndAdaptersIfNeeded(id);
                            if(radioStationView!=null){
                                radioStationView.reVote();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else if(which==Constants.TYPE_CALLBACK.RADIO_VOTED.getValue() && object instanceof StreamingPlaylistItem){
                final StreamingPlaylistItem  streamingPlaylistItem = (StreamingPlaylistItem) object;
                radioStationView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateRadioStationViewAndAdaptersIfNeeded(streamingPlaylistItem.getId());
                            if(radioStationView!=null){
                                radioStationView.reVote();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else if(which==Constants.TYPE_CALLBACK.RADIO_REC_LOADED.getValue()){

                // A null result leaves the recents list as it was.
                if(object==null){
                    return;
                }

                recentRadioStations.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(recentRadioStations!=null){
                                // The scroll state is saved before the adapter is replaced and
                                // restored from bundleRecyclerViewState afterwards, so a rebuild
                                // does not jump back to the start.
                                recentRadioStations.saveState();
                            }
                            streamingRecentPlaylist = (StreamingPlaylist) object;
                            recentsContainer.setVisibility(View.VISIBLE);
                            // Sorting returns a playlist that replaces the stored one, so later
                            // index lookups use the sorted order the adapter shows.
                            streamingRecentPlaylist = ArrayHelper.sortStreamingPlayListStations(streamingRecentPlaylist);
                            RadioStationsAdapter playlistAdapter = new RadioStationsAdapter(getContext(), RadioPage.this, streamingRecentPlaylist.getPlaylistItems(), false);
                            RecyclerContainer.WrapContentLinearLayoutManager recylerViewLayoutManager = new RecyclerContainer.WrapContentLinearLayoutManager(top100RadioStations.getContext(), LinearLayoutManager.HORIZONTAL, false);
                            recentRadioStations.showRecycler(playlistAdapter, recylerViewLayoutManager);
                            recentRadioStations.restoreState(bundleRecyclerViewState);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else if(which==Constants.TYPE_CALLBACK.RADIO_FAV_LOADED.getValue()){

                // A null result leaves the favourites list as it was.
                if(object==null){
                    return;
                }

                favoritetRadioStations.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(favoritetRadioStations!=null){
                                // As with recents, the scroll state is saved before the rebuild
                                // and restored after it.
                                favoritetRadioStations.saveState();
                            }
                            streamingFavouritePlaylist = (StreamingPlaylist) object;
                            favoriteContainer.setVisibility(View.VISIBLE);
                            streamingFavouritePlaylist = ArrayHelper.sortStreamingPlayListStations(streamingFavouritePlaylist);
                            RadioStationsAdapter playlistAdapter = new RadioStationsAdapter(getContext(), RadioPage.this, streamingFavouritePlaylist.getPlaylistItems(), false);
                            RecyclerContainer.WrapContentLinearLayoutManager recylerViewLayoutManager = new RecyclerContainer.WrapContentLinearLayoutManager(top100RadioStations.getContext(), LinearLayoutManager.HORIZONTAL, false);
                            favoritetRadioStations.showRecycler(playlistAdapter, recylerViewLayoutManager);
                            favoritetRadioStations.restoreState(bundleRecyclerViewState);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else if(which==Constants.TYPE_CALLBACK.RADIO_REC_CHANGE.getValue()){
                // A change to recents or favourites reruns the matching init method, which reuses
                // the cached playlist when there is one and loads by stored ids otherwise.
                recentRadioStations.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            initRecentsIfNeeded();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            else if(which==Constants.TYPE_CALLBACK.RADIO_FAV_CHANGE.getValue()){
                favoritetRadioStations.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            initFavouritesIfNeeded();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Multiplies one color onto the background of every section and of the play/stop bar. The
     * search spinner is tinted through DrawableCompat wrap, tint and unwrap before Lollipop, and
     * with an SRC_IN color filter on newer versions.
     */
    public void decideBackColorsAccordingToSong(int i){
        Log.d(TAG, "decideMainColorsAccordingToSong");
        try {
            searchContainer.getBackground().setColorFilter(i, PorterDuff.Mode.MULTIPLY);
            favoriteContainer.getBackground().setColorFilter(i, PorterDuff.Mode.MULTIPLY);
            recentsContainer.getBackground().setColorFilter(i, PorterDuff.Mode.MULTIPLY);
            top100Container.getBackground().setColorFilter(i, PorterDuff.Mode.MULTIPLY);
            playStopContainer.getBackground().setColorFilter(i, PorterDuff.Mode.MULTIPLY);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                final Drawable drawable = DrawableCompat.wrap(searchProgressBar.getIndeterminateDrawable());
                DrawableCompat.setTint(drawable, i);
                searchProgressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
            } else {
                searchProgressBar.getIndeterminateDrawable().setColorFilter(i, PorterDuff.Mode.SRC_IN);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void customizeSearch(final int i) {
    }

    /**
     * Applying a new primary color also rebinds the search field, which refreshes its enabled
     * state for the current subscription.
     */
    public void decidePrimaryColorsAccordingToSong(final int primaryColor) {
        Log.d(TAG, "decidePrimaryColorsAccordingToSong");
        try {
            customizeSearch(primaryColor);
            implementSearch();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tints the visualiser bars and marks the current station's URL as playing; nothing happens
     * while no station is resolved.
     */
    public void decideSecondaryColorsAccordingToSong(int i) {
        Log.d(TAG, "decideSecondaryColorsAccordingToSong");
        try {
            if(currentStreamingPlaylistItem==null){
                return;
            }
            radioStationView.visualiserBarsView.setForegroundColor(i);
            radioStationView.setPlay(currentStreamingPlaylistItem.getItemUrl());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public StreamingPlaylist getStreamingSearchedPlaylist() {
        return streamingSearchedPlaylist;
    }

    /**
     * Binds the search field in one of two modes. With a subscription, a submitted query either
     * plays at once, when it is an audio or live stream path, or starts a station search, and
     * clearing the text hides the results. Without one, the field is dimmed to 0.75 alpha and made
     * non-focusable, and any typing or submit opens the subscription view instead.
     */
    public void implementSearch() {
        if (Constants.subscriptionActivated) {
            streamURL.setEnabled(true);
            streamURL.setFocusableInTouchMode(true);
            streamURL.setFocusable(true);
            streamURL.setAlpha(1f);
            streamURL.setOnQueryTextListener(null);
            streamURL.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    if (s.length() > 0) {
                        Log.d(TAG, "Start Query: " + s);
                        // Each new query drops the previous station, so a later play does not
                        // reuse it.
                        currentStreamingPlaylistItem = null;
                        //play directly if the query is an audio or live stream path
                        if (StreamingPlaylistsManager.checkIfAudio(s) || MusicPlayingHelper.isLiveRadioPath(s)) {
                            Log.d(TAG, "No Query, Play Directly");
                            searchContainer.setVisibility(View.GONE);
                            currentStreamingPlaylistItem = StreamingPlaylistsManager.createDummyStreamingPlaylistItem(getContext(), s);
                            // Clicking play sends the direct path through the same route as a user
                            // tap.
                            playRadio.performClick();
                        }
                        //search stations for the query
                        else {
                            Log.d(TAG, "Query, Search for Query");
                            searchTitle.setText(getContext().getString(R.string.search_radio_results) + " " + s);
                            searchContainer.setVisibility(View.VISIBLE);
                            startSearchProgress();
                            // The previous searched playlist is passed along; results come back
                            // through continueLoad as RADIO_SEARCH.
                            StreamingHelper.searchRadioStations(getContext(), RadioPage.this, streamingSearchedPlaylist, s);
                        }
                    } else {
                        Log.d(TAG, "No Query");
                        searchTitle.setText("");
                        searchContainer.setVisibility(View.GONE);
                        stopSearchProgress();
                    }
                    // Returning false lets SearchView carry out its own default handling after
                    // this listener.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Emptying the field hides the results section and its spinner at once,
                    // without waiting for a submit.
                    if (s.length() <= 0) {
                        Log.d(TAG, "No Query");
                        searchTitle.setText("");
                        searchContainer.setVisibility(View.GONE);
                        stopSearchProgress();
                    }
                    return false;
                }
            });
        }

        else {

            streamURL.setFocusableInTouchMode(false);
            streamURL.setFocusable(false);
            streamURL.setAlpha(0.75f);
            streamURL.setOnQueryTextListener(null);
            streamURL.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    getExtraViewContainer().initSubscriptionView();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    getExtraViewContainer().initSubscriptionView();
                    return false;
                }
            });

            // The subscription label, and the subscribe button through it, open the subscription
            // view.
            subLabelView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getExtraViewContainer().initSubscriptionView();
                }
            });

            findViewById(R.id.subscribe_radio).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    subLabelView.performClick();
                }
            });
        }
    }

    @Override
    public void init() {
        inflate(getContext(), R.layout.fragment_radio, this);
        mainContainer = findViewById(R.id.inner_container);
        appBarLayout = findViewById(R.id.list_header_container);

        subLabelView = findViewById(R.id.sub_label_radio);

        streamURL = findViewById(R.id.stream_url);

        searchContainer = findViewById(R.id.top_radio_container);
        searchTitle = findViewById(R.id.top_title);
        searchRadioStations = findViewById(R.id.top_radio_stations);

        radioStationContainer = findViewById(R.id.radio_station_container);
        progressBar = findViewById(R.id.radio_progress);
        searchProgressBar = findViewById(R.id.radio_search_progress);
        radioStationView = findViewById(R.id.radio_station_view);

        playStopContainer = findViewById(R.id.play_stop_container);
        playRadio = findViewById(R.id.play_radio);
        stopRadio = findViewById(R.id.pause_radio);

        favoriteContainer = findViewById(R.id.favourite_container);
        favoriteTitle = findViewById(R.id.favourite_title);
        favoritetRadioStations = findViewById(R.id.favourite_radio_stations);

        recentsContainer = findViewById(R.id.recent_stations_container);
        recentsTitle = findViewById(R.id.recent_stations_title);
        recentRadioStations = findViewById(R.id.recent_stations_radio_stations);

        subscriptionDescription = findViewById(R.id.subscribe_description);

        top100Container = findViewById(R.id.top_100_container);
        top100Title = findViewById(R.id.top_100_title);
        top100RadioStations = findViewById(R.id.top_100_radio_stations);

        // The loading bar has a range of 0 to 100 and stays hidden until startProgress shows it.
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);

        if(Constants.localDataBase.getInt("main_theme_color")==0){
            searchContainer.setBackgroundResource(R.drawable.light_gradient);
            favoriteContainer.setBackgroundResource(R.drawable.light_gradient);
            recentsContainer.setBackgroundResource(R.drawable.light_gradient);
            top100Container.setBackgroundResource(R.drawable.light_gradient);
        }
        else {
            searchContainer.setBackgroundResource(R.drawable.very_light_gradient);
            favoriteContainer.setBackgroundResource(R.drawable.very_light_gradient);
            recentsContainer.setBackgroundResource(R.drawable.very_light_gradient);
            top100Container.setBackgroundResource(R.drawable.very_light_gradient);
        }

    }

    /**
     * Always asks the big player to set up its favourites first. The favourites section is shown
     * only with a subscription, when the hide setting is off and when the stored id list is
     * non-empty; otherwise it is hidden. An empty list is loaded by stored ids, and a cached
     * playlist is passed straight to the RADIO_FAV_LOADED branch.
     */
    public void initFavouritesIfNeeded() {
        try {
            ((Main) getContext()).bigPlayerFragment.initFavorites();
            if (Constants.subscriptionActivated && !Constants.localDataBase.getBoolean("hide_radio_favourites")) {
                if (Constants.localDataBase.getList("favourite_radio_stations") != null && Constants.localDataBase.getList("favourite_radio_stations").size() > 0) {
                    Log.d(TAG, "initFavouritesIfNeeded: " + Constants.localDataBase.getList("favourite_radio_stations").size());
                    if(streamingFavouritePlaylist==null) {
                        StreamingHelper.loadRadioStationsByUUIDs(getContext(), Constants.localDataBase.getList("favourite_radio_stations"), Constants.TYPE_CALLBACK.RADIO_FAV_LOADED.getValue(), this);
                    }
                    else {
                        continueLoad(Constants.TYPE_CALLBACK.RADIO_FAV_LOADED.getValue(), streamingFavouritePlaylist);
                    }
                } else {
                    Log.d(TAG, "init favourites if needed: Hide no data");
                    favoriteContainer.setVisibility(View.GONE);
                }
            } else {
                Log.d(TAG, "init favourites if needed: Hide");
                favoriteContainer.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Follows the same rules as favourites, using the recent_radio_stations ids and the
     * hide_radio_recent setting.
     */
    public void initRecentsIfNeeded(){
        try {
            if (Constants.subscriptionActivated && !Constants.localDataBase.getBoolean("hide_radio_recent")) {
                if (Constants.localDataBase.getList("recent_radio_stations") != null && Constants.localDataBase.getList("recent_radio_stations").size() > 0) {
                    Log.d(TAG, "initRecentsIfNeeded: " + Constants.localDataBase.getList("recent_radio_stations").size());
                    if(streamingRecentPlaylist==null) {
                        StreamingHelper.loadRadioStationsByUUIDs(getContext(), Constants.localDataBase.getList("recent_radio_stations"), Constants.TYPE_CALLBACK.RADIO_REC_LOADED.getValue(), this);
                    }
                    else {
                        continueLoad(Constants.TYPE_CALLBACK.RADIO_REC_LOADED.getValue(), streamingRecentPlaylist);
                    }
                } else {
                    Log.d(TAG, "init recents if needed: Hide no data");
                    recentsContainer.setVisibility(View.GONE);
                }
            } else {
                Log.d(TAG, "init recents if needed: Hide");
                recentsContainer.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebinds search at once. After 2000 ms it shows or hides the subscription label, description
     * and button, then rebuilds all four lists.
     */
    public void makeSubscribed() {
        Log.d(TAG, "makeSubscribed?");
        implementSearch();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Constants.subscriptionActivated) {
                    Log.d(TAG, "makeSubscribed");
                    subLabelView.setVisibility(View.GONE);
                    subscriptionDescription.setVisibility(View.GONE);
                    findViewById(R.id.subscribe_radio).setVisibility(View.GONE);
                } else {
                    subLabelView.setVisibility(View.VISIBLE);
                    subscriptionDescription.setVisibility(View.VISIBLE);
                    findViewById(R.id.subscribe_radio).setVisibility(View.VISIBLE);
                }

                refreshAllAdapters();


            }
        }, 2000);
    }

    /**
     * Runs when the radio is not paused: it marks radio as the current page, asks the service for
     * a notification update, redraws the radio UI and colors, and requests extra metadata. It runs
     * 3 s after every start, on each restart and from stopProgressIfNeeded.
     */
    public void makeSureRadioPlayUI() {
        try {
            if (!MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)) {
                Constants.whichFragment = Constants.TYPE_FRAGMENT.RADIO.getValue();
                Log.d(TAG, "make sure play");
                IntentManager.startMusicServiceWithSpecificUpdate(getContext(), Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PLAY_ACTION.getValue(), TAG);
                startRadioUI(false);
                ((Main) getContext()).decideLayoutColorsAccordingToSong();
                PlayerUiHelper.getExtraMetaDataInfo(new WeakReference<Main>(((Main) getContext())));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Positions up to and including the limit can be played. For example, with a limit of 5, rows
     * 0 to 5 play and row 6 opens the subscription view. The limit is stationsMax with a
     * subscription and trialStationsMax without one.
     */
    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, final Object object) {
        try {
            Constants.whichFragment = Constants.TYPE_FRAGMENT.RADIO.getValue();
            int stationsNumber;

            if (Constants.subscriptionActivated) {
                stationsNumber = Constants.stationsMax;
            } else {
                stationsNumber = Constants.trialStationsMax;
            }
            Log.d(TAG, "Radio stationsNumber: " + stationsNumber);
            Log.d(TAG, "Radio onItemClick: " + position);
            if (position <= stationsNumber) {
                if (object != null) {
                    // The previous station is deselected and its row redrawn before the new one is
                    // marked, so only one row shows as selected.
                    if(currentStreamingPlaylistItem!=null){
                        currentStreamingPlaylistItem.setSelected(false);
                        updateRadioStationViewAndAdaptersIfNeeded(currentStreamingPlaylistItem.getId());
                    }
                    playPlaylistItem((StreamingPlaylistItem) object);
                }
            } else {
                getExtraViewContainer().initSubscriptionView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, final Object object) {
        Constants.whichFragment = Constants.TYPE_FRAGMENT.RADIO.getValue();
        int stationsNumber;
        if (Constants.subscriptionActivated) {
            stationsNumber = Constants.stationsMax;
        } else {
            stationsNumber = Constants.trialStationsMax;
        }
        if (position <= stationsNumber) {
            StreamingPlaylistItem streamingPlaylistItem = (StreamingPlaylistItem) object;
            AlertHelper.showRadioContextMenu(getContext(), this, streamingPlaylistItem);
        } else {
            getExtraViewContainer().initSubscriptionView();
        }
        return true;
    }

    @Override
    public void onResume() {
        restartViews();
    }

    /**
     * Marks the station as selected, redraws its rows and clicks play, which reads the station
     * from the static field.
     */
    public synchronized void playPlaylistItem(StreamingPlaylistItem streamingPlaylistItem){
        try {
            currentStreamingPlaylistItem = streamingPlaylistItem;
            streamingPlaylistItem.setSelected(true);
            updateRadioStationViewAndAdaptersIfNeeded(currentStreamingPlaylistItem.getId());
            playRadio.performClick();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Favourites and recents may load asynchronously; the search and top lists rebuild only when
     * their playlists can be streamed.
     */
    public void refreshAllAdapters() {
        initFavouritesIfNeeded();
        initRecentsIfNeeded();
        updateSearchRadioStations();
        updateTop100RadioStations();
    }

    @Override
    public void restartViews() {
        initializeUIElements();

        Log.d(TAG, "Radio Fragment Visible");

        StreamingHelper.updateDnsList(getContext(), RadioPage.this, streamingTop100Playlist);

        makeSureRadioPlayUI();
    }

    /**
     * Sets the station to play, not the searched playlist. It clears the query without submitting
     * it, so no search starts, and then plays.
     */
    public void setStreamingSearchedPlaylist(StreamingPlaylistItem streamingPlaylistItem) {
        currentStreamingPlaylistItem = streamingPlaylistItem;
        streamURL.setQuery("",false);
        playRadio.performClick();
    }

    /**
     * Chooses the stream path in priority order: the current station when it can be streamed, then
     * the selected song when it is a live radio, then the first top station. With none of these
     * and no station at all it returns; with a station that cannot be streamed the path stays null
     * and the method goes on. It then resolves the station, records it as recent and builds the
     * radio Song from its fields.
     */
    public synchronized void startPlayingRadio() {
        Log.d(TAG, "Start Playing Radio");
        startProgress();
        try {
            // Switches the pager to the radio page when another page is showing.
            if(((Main)getContext()).viewPager!=null && ((Main)getContext()).viewPager.getCurrentItem()!=Constants.TYPE_FRAGMENT.RADIO.getValue()){
                ((Main)getContext()).viewPager.setCurrentItem(Constants.TYPE_FRAGMENT.RADIO.getValue(), true);
            }
            String currentStreamFullPath = null;
            //stream from current select
            if(currentStreamingPlaylistItem!=null && currentStreamingPlaylistItem.getItemUrl() !=null ){
                Log.d(TAG, "currentStreamingPlaylistItem url: "+ currentStreamingPlaylistItem.getItemUrl());
            }

            if(StreamingHelper.isStreamingPossibleForItem(getContext(), currentStreamingPlaylistItem)){
                currentStreamFullPath = currentStreamingPlaylistItem.getItemUrl();
                Log.d(TAG, "currentStreamFullPath from currentStreamingPlaylistItem");
            }
            //get from live selected song to play
            else if(MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)){
                currentStreamFullPath = Constants.selectedSongToPlay.getPath();
                Log.d(TAG, "currentStreamFullPath from selectedSongToPlay");
            }
            //get 1st item in top if no selected item is identified
            else if(StreamingHelper.isStreamingPossible(null, streamingTop100Playlist)){
                currentStreamFullPath = streamingTop100Playlist.getPlaylistItems().get(0).getItemUrl();
                Log.d(TAG, "currentStreamFullPath from getPlaylistItems");
            }
            else if(currentStreamingPlaylistItem==null) {
                Log.d(TAG, "currentStreamFullPath from NONE");
                //impossible at this point to start streaming
                return;
            }

            Log.d(TAG, "currentStreamFullPath: " + currentStreamFullPath);

            recreatePlaylistItemIfNeeded(currentStreamFullPath);

            // With no station resolved there is nothing to describe the song, so nothing is
            // played.
            if(currentStreamingPlaylistItem==null){
                return;
            }

            StorageHelper.putRecentRadioStation(getContext(), currentStreamingPlaylistItem, this);

            currentPlayingRadioSong = SongsQueryManager.createRadioSong(getContext(), currentStreamFullPath);
            currentPlayingRadioSong.setId(String.valueOf(currentStreamingPlaylistItem.getId()));
            currentPlayingRadioSong.setAlbumArtLink(currentStreamingPlaylistItem.getItemIcon().replace("http:","https:"));
            currentPlayingRadioSong.setTitle(currentStreamingPlaylistItem.getItemName());
            currentPlayingRadioSong.setBitrate(currentStreamingPlaylistItem.getItemBitRate());
            currentPlayingRadioSong.setVotes(currentStreamingPlaylistItem.getItemVotes());
            currentPlayingRadioSong.setFormat(currentStreamingPlaylistItem.getItemExtension());
            Log.d(TAG, "start from: " + currentPlayingRadioSong.getPath());
            Log.d(TAG, "start with current title: " + currentPlayingRadioSong.getTitle());
            Log.d(TAG, "start with current artist: " + currentPlayingRadioSong.getArtist());
        } catch (Exception e) {
            //ignored, playback below goes on with the last created radio song
        }

        // This block runs even when the one above failed, so the play call may use a song from an
        // earlier start.
        try {
            //start playing the currently selected item
            Constants.forceUpdateWidget = true;

            // The widget is forced to update for the new song.
            MediaActionHelper.playSong(getContext(), currentPlayingRadioSong);

            StreamingHelper.loadExtraSongDataIfNeeded(RadioPage.this);

            initRecentsIfNeeded();

            // Any pending check is removed before the next is posted, so only one check is queued;
            // it runs after 3000 ms.
            searchContainer.removeCallbacks(radioPlayRunnable);
            if(radioPlayRunnable==null){
                radioPlayRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "make sure play?");
                        makeSureRadioPlayUI();
                    }
                };
            }
            searchContainer.postDelayed(radioPlayRunnable, 1000 * 3);

        }catch(Exception e){
            // On failure the spinner is hidden so it does not stay up.
            e.printStackTrace();
            stopProgress();
        }

    }

    /**
     * Expands the app bar and hides the search spinner. The page spinner and the player's radio
     * spinner appear after 200 ms, and stopProgress is called at 1200 ms (1000 * 1 + 200); since
     * stopProgress waits a further 200 ms, the spinners hide at about 1400 ms unless hidden
     * earlier.
     */
    public void startProgress(){
        try {
            Log.d(TAG, "startProgress");
            if (getContext() != null) {
                appBarLayout.setExpanded(true, true);
                stopSearchProgress();
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                        ((Main) getContext()).playerView.radioProgressBar.setVisibility(View.VISIBLE);
                    }
                }, 200);
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopProgress();
                    }
                }, 1000 * 1 + 200);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * After 200 ms it clicks play. With newPlay the station is cleared first, so startPlayingRadio
     * picks the path from the selected song or the top list instead.
     */
    public void startRadioByService(final boolean newPlay) {
        playRadio.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(newPlay) {
                        currentStreamingPlaylistItem = null;
                    }

                    playRadio.performClick();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Records the selected song's title and art as the baseline that finishStreamMetaDataLoadingUI
     * compares against. userInteraction set to true shows the stop button even if the radio
     * reports being paused. A null selected song leaves the UI unchanged.
     */
    public void startRadioUI(boolean userInteraction) {
        try {
            Log.d(TAG, "startRadioUI");
            Log.d(TAG, "userInteraction: " + userInteraction);
            Log.d(TAG, "isRadioPaused: " + MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay));
            if(Constants.selectedSongToPlay==null){
                Log.d(TAG, "selectedSongToPlay is null");
                return;
            }

            currentPlayingRadioTitle = Constants.selectedSongToPlay.getTitle();
            currentPlayingRadioImage = Constants.selectedSongToPlay.getAlbumArtLink();

            if(!userInteraction && MusicPlayingHelper.isRadioPaused(Constants.selectedSongToPlay)){
                stopRadio.setVisibility(View.GONE);
                playRadio.setVisibility(View.VISIBLE);
                ((Main) getContext()).bigPlayerFragment.radioStartUI();
            }
            else {
                stopRadio.setVisibility(View.VISIBLE);
                playRadio.setVisibility(View.GONE);
                ((Main) getContext()).bigPlayerFragment.radioStopUI();
            }

            // A station missing while radio is active is looked up by the playing path, or a
            // placeholder is built.
            if(currentStreamingPlaylistItem==null && MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG)){
                recreatePlaylistItemIfNeeded(Constants.selectedSongToPlay.getPath());
            }

            IntentManager.startMusicServiceWithSpecificUpdate(getContext(), Constants.TYPE_NOTIFICATION_UPDATE_CALLBACK.PLAY_ACTION.getValue(), TAG);

            // The big station view is given the current station, which may still be null.
            radioStationView.setBigStation(currentStreamingPlaylistItem);
            ((Main) getContext()).bigPlayerFragment.radioStartUI();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows the search spinner after 200 ms; stopSearchProgress hides it when results arrive in
     * continueLoad. At 1200 ms the page's loading bar is stopped as well.
     */
    public void startSearchProgress(){
        try {
            Log.d(TAG, "startSearchProgress");
            if (getContext() != null) {
                searchProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchProgressBar.setVisibility(View.VISIBLE);
                    }
                }, 200);
                searchProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopProgress();
                    }
                }, 1000 * 1 + 200);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides both spinners after 200 ms. Because the show in startProgress uses the same delay on
     * the same view, a stop posted after a show always runs after it.
     */
    public void stopProgress(){
        try {
            Log.d(TAG, "stopProgress");
            if (getContext() != null) {
                progressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressBar.setVisibility(View.GONE);
                            ((Main) getContext()).playerView.radioProgressBar.setVisibility(View.GONE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 200);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The play UI is checked before the spinner is hidden.
     */
    public void stopProgressIfNeeded() {
        makeSureRadioPlayUI();
        stopProgress();
    }

    /**
     * Stops after 200 ms by clicking stop, taking the same route as a user tap.
     */
    public void stopRadioByService() {
        stopRadio.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    stopRadio.performClick();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Each step has its own try, so a failure in the big player or the player view still leaves
     * the buttons, station view and lists updated.
     */
    public void stopRadioUI() {
        Log.d(TAG, "stopRadioUI");
        try {
            ((Main) getContext()).bigPlayerFragment.radioStopUI();
            stopRadio.setVisibility(View.GONE);
            playRadio.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if (getContext() != null) {
                ((Main) getContext()).playerView.showHideRadioPlayer();
                ((Main) getContext()).hideVisualizer();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        radioStationView.setNotPlay();
        refreshAllAdapters();
    }

    /**
     * Hides the search spinner after the same 200 ms delay used to show it, keeping show and hide
     * in order.
     */
    public void stopSearchProgress(){
        try {
            Log.d(TAG, "stopSearchProgress");
            if (getContext() != null) {
                searchProgressBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            searchProgressBar.setVisibility(View.GONE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 200);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the results list only when the searched playlist can be streamed, sorting it first;
     * otherwise the list keeps what it shows.
     */
    public void updateSearchRadioStations() {
        try {
            if (searchRadioStations != null && searchRadioStations.getContext() != null && StreamingHelper.isStreamingPossible(getContext(), streamingSearchedPlaylist)) {
                streamingSearchedPlaylist = ArrayHelper.sortStreamingPlayListStations(streamingSearchedPlaylist);
                RadioStationsAdapter playlistAdapter = new RadioStationsAdapter(searchRadioStations.getContext(), RadioPage.this, streamingSearchedPlaylist.getPlaylistItems(), true);
                RecyclerContainer.WrapContentLinearLayoutManager recylerViewLayoutManager = new RecyclerContainer.WrapContentLinearLayoutManager(searchRadioStations.getContext(), LinearLayoutManager.HORIZONTAL, false);
                searchRadioStations.showRecycler(playlistAdapter, recylerViewLayoutManager);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the top list only when its playlist can be streamed. The sorted playlist replaces
     * the stored one, and the scroll state is saved before the rebuild and restored after it.
     */
    public void updateTop100RadioStations() {
        try {
            if (top100RadioStations != null && top100RadioStations.getContext() != null && StreamingHelper.isStreamingPossible(getContext(), streamingTop100Playlist)) {
                streamingTop100Playlist = ArrayHelper.sortStreamingPlayListStations(streamingTop100Playlist);
                if(top100RadioStations!=null){
                    top100RadioStations.saveState();
                }
                RadioStationsAdapter playlistAdapter = new RadioStationsAdapter(top100RadioStations.getContext(), RadioPage.this, streamingTop100Playlist.getPlaylistItems(), true);
                RecyclerContainer.WrapContentLinearLayoutManager recylerViewLayoutManager = new RecyclerContainer.WrapContentLinearLayoutManager(top100RadioStations.getContext(), LinearLayoutManager.HORIZONTAL, false);
                top100RadioStations.showRecycler(playlistAdapter, recylerViewLayoutManager);
                top100RadioStations.restoreState(bundleRecyclerViewState);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
