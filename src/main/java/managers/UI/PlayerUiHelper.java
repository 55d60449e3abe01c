/*
 * Static helpers that push the shared playback and browsing state held in Constants into the views
 * of the Main activity. Most methods reach the activity through a WeakReference; the others take a
 * Context and cast it to Main. Nearly all work sits in broad try/catch blocks that log and swallow
 * failures. Navigation methods store a selection in Constants, switch the view pager, then fill
 * the list after a 200 ms delay. Refresh methods post to the main looper after 100 ms and save and
 * restore list state around adapter notifications. Song metadata is read on a pool thread, and
 * only the final label updates are posted back to the main thread.
 */
package managers.UI;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

import managers.audioFx.MediaActionHelper;
import managers.background.ThreadPoolManager;
import managers.data.ArrayHelper;
import managers.data.MusicPlayingHelper;
import managers.data.PlayListsManager;

import objects.Constants;
import objects.PlayList;
import objects.Song;
import objects.StreamingPlaylistItem;

import view.containers.ExtraViewContainer;
import view.containers.RecyclerContainer;
import view.containers.SlidingUpPanelLayout;

@SuppressWarnings("all")
public class PlayerUiHelper {

    /**
     * Log tag used by every log call here except those in performGridViewClick, which pass their
     * own literal tags.
     */
    private static String TAG = PlayerUiHelper.class.getName();

    /**
     * Compares the stored play counter with two thresholds and may prompt the user. The rate
     * question and the subscription view are decided separately, so both can fire in one call.
     */
    public static void countSongPlays(final WeakReference<Main> mainActivity, ExtraViewContainer extraViewContainer) {
        try {
            // At 100 or more plays the rate question is shown whenever rate_message_shown is
            // false. This method does not set that flag, so the question appears on each call
            // until it is set.
            if(Constants.localDataBase.getInt("songs_played") >= 100) {
                if(!Constants.localDataBase.getBoolean("rate_message_shown")) {
                    AlertHelper.showRateQuestion(mainActivity.get());
                }
            }

            if(Constants.localDataBase.getInt("songs_played") >= 528) {
                // The subscription view is offered only when neither the pro flag nor the
                // subscription flag is active.
                if(!Constants.localDataBase.getBoolean("pro_count_message_shown") && !Constants.proActivated && !Constants.subscriptionActivated) {
                    // The flag is written before the view opens. The view therefore appears at
                    // most once, even if initSubscriptionView throws and the catch below swallows
                    // the failure.
                    Constants.localDataBase.putBoolean("pro_count_message_shown", true);
                    extraViewContainer.initSubscriptionView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks scanning as finished and rebuilds the fragment pager when the activity still exists
     * and a song list has been loaded. isScanning is cleared first, so it ends up false even when
     * the method returns early.
     */
    public static void finishScanningMedia(final WeakReference<Main> mainActivity) {
        Log.d(TAG, "finishScanningMedia");
        Constants.isScanning = false;
        if (mainActivity.get() == null) {
            return;
        }

        try {
            // A null songsList means there are no scan results to show, so the pager is left as it
            // is.
            if (Constants.songsList == null) {
                return;
            }
            mainActivity.get().initFragmentPager();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Fills the bitrate, sample-rate and format labels of both the big player and the player view
     * for the selected song. The lookup runs on the thread pool because opening a media source can
     * block. Each result is posted back to the main looper after 10 ms, since views may only be
     * changed on the UI thread. The method returns at once when no song is selected.
     */
    public static void getExtraMetaDataInfo(final WeakReference<Main> mainActivity) {
        try {
            if (Constants.selectedSongToPlay == null) {
                return;
            }

            // The handler is created on the calling thread but bound to the main looper, so the
            // pool task below can post UI updates through it from any thread.
            Handler newHandler = new Handler(Looper.getMainLooper());
            ThreadPoolManager.getThreadPoolManager().runTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        // kbps stays null when the song has no stored bitrate, and null tells the
                        // extractor step below to read one from the file. Example: a stored
                        // bitrate of 320 gives "320 Kbps" and skips that lookup.
                        String kbps = null;
                        if (Constants.selectedSongToPlay.getBitrate() > 0) {
                            kbps = Constants.selectedSongToPlay.getBitrate() + " Kbps";
                        }

                        final String format = Constants.selectedSongToPlay.getFormat();

                        String path = Constants.selectedSongToPlay.getPath();
                        // Live radio paths never open a media source. The stored bitrate, or null,
                        // and the format are posted straight to the labels, and the task returns.
                        if (MusicPlayingHelper.isLiveRadioPath(path)) {
                            // The value is copied to a final local because the anonymous Runnable
                            // can only capture effectively final variables, and kbps is reassigned
                            // later in this method.
                            final String radioKbpsValue = kbps;
                            newHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mainActivity.get().bigPlayerFragment.carRate.setText("" + "" != null ? "" : format);
                                        mainActivity.get().playerView.rate.setText("" + "" != null ? "" : format);
                                        mainActivity.get().bigPlayerFragment.carKbps.setText("" + radioKbpsValue);
                                        mainActivity.get().playerView.kbps.setText("" + radioKbpsValue);
                                        mainActivity.get().bigPlayerFragment.carExtension.setText("" + format);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 10);
                            return;
                        }

                        // rateSample stays empty when the extractor cannot open the source. The
                        // rate labels are then set to empty text.
                        String rateSample = "";
                        MediaExtractor mediaExtractor = new MediaExtractor();
                        try {
                            mediaExtractor.setDataSource(Constants.selectedSongToPlay.getPath());
                            // Only track 0 is read. Its format supplies the sample rate and, when
                            // no bitrate is stored, the bitrate as well.
                            MediaFormat trackFormat = mediaExtractor.getTrackFormat(0);

                            String kBit;

                            // A stored bitrate takes precedence. The track's KEY_BIT_RATE is read
                            // only while kbps is still null.
                            if (kbps == null) {
                                try {
                                    // KEY_BIT_RATE is in bits per second, so dividing by 1000
                                    // gives kilobits: 128000 becomes "128 Kbps". When the key is
                                    // absent, getInteger throws and the bitrate text becomes
                                    // empty.
                                    kBit = trackFormat.getInteger(MediaFormat.KEY_BIT_RATE) / 1000 + " Kbps";
                                } catch (Exception e1) {
                                    kBit = "";
                                }
                                kbps = kBit;
                            }

                            // The sample rate is read after the bitrate. If this key is missing,
                            // the exception jumps to the fallback below, and that fallback
                            // overwrites kbps whenever the retriever returns a usable bitrate,
                            // even when a stored value was set.
                            rateSample = String.valueOf(trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)) + " Hz";
                        } catch (Exception e) {
                            // Extractor failed, fall back to the metadata retriever for the bitrate
                            try {
                                String kBit;
                                // METADATA_KEY_BITRATE comes back as a decimal string in bits per
                                // second. If it is null or not a number, parseInt throws, the
                                // empty catch absorbs it, and kbps keeps its previous value.
                                MediaMetadataRetriever meta = new MediaMetadataRetriever();
                                if (MusicPlayingHelper.isLiveRadioPath(Constants.selectedSongToPlay.getPath())) {
                                    meta.setDataSource(Constants.selectedSongToPlay.getSubItemPath(), new HashMap());
                                } else {
                                    meta.setDataSource(Constants.selectedSongToPlay.getPath());
                                }

                                String bitrate = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                                kBit = Integer.parseInt(bitrate) / 1000 + " Kbps";
                                kbps = kBit;
                            } catch (Exception e1) {

                            }
                        }

                        // These are final copies for the posted Runnable. The sample-rate text may
                        // be empty, and the bitrate text may still be null when no source gave a
                        // value.
                        final String sampleRateValue = rateSample;
                        final String kbpsValue = kbps;
                        // The labels are updated through the main-looper handler because this code
                        // runs on a pool thread.
                        newHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mainActivity.get().bigPlayerFragment.carRate.setText("" + sampleRateValue != null ? sampleRateValue : format);
                                    mainActivity.get().playerView.rate.setText("" + sampleRateValue != null ? sampleRateValue : format);
                                    mainActivity.get().bigPlayerFragment.carKbps.setText("" + kbpsValue);
                                    mainActivity.get().playerView.kbps.setText("" + kbpsValue);
                                    // The extension label always shows the song's stored format
                                    // unchanged.
                                    mainActivity.get().bigPlayerFragment.carExtension.setText("" + format);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 10);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works out the orientation from the default display's pixel width and height instead of the
     * current configuration. Equal sides give ORIENTATION_SQUARE, a narrower width gives portrait,
     * and anything else gives landscape. Example: 1080 by 1920 is portrait and 1920 by 1080 is
     * landscape. Portrait is also returned for a null reference or when any lookup throws, which
     * includes a cleared reference.
     */
    public static int getScreenOrientation(final WeakReference<Main> mainActivity) {
        int orientation;
        if (mainActivity == null) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        try {
            Display display = mainActivity.get().getWindowManager().getDefaultDisplay();
            if (display.getWidth() == display.getHeight()) {
                orientation = Configuration.ORIENTATION_SQUARE;
            } else if (display.getWidth() < display.getHeight()) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
            return orientation;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * Maps Constants.whichFragment to the RecyclerContainer that currently lists songs. Value 0
     * gives the main page's container, 10, 20, 30 and 40 give the inner container, and 5 gives the
     * folders page's files recycler. Any other value, a cleared activity reference or a missing
     * page yields null, so callers must check the result.
     */
    public static RecyclerContainer getSpecificRecyclerContainer(final WeakReference<Main> mainActivity) {
        RecyclerContainer recyclerView;
        switch (Constants.whichFragment) {
            case 0:
                try {
                    recyclerView = mainActivity.get().mainPage.recyclerContainer;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return recyclerView;
            case 10:
            case 20:
            case 30:
            case 40:
                try {
                    recyclerView = mainActivity.get().getInnerContainerView().recycler;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return recyclerView;
            case 5:
                try {
                    recyclerView = mainActivity.get().foldersPage.filesRecycler;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return recyclerView;
            default:
                return null;
        }
    }

    /**
     * Opens the radio tab, first passing the chosen station to the radio page when one is given. A
     * null album still hides the inner container and switches tabs, leaving the radio page's
     * previous content in place.
     */
    public static void goSelectedRadioStation(final WeakReference<Main> mainActivity, StreamingPlaylistItem album) {
        try {
            Log.d(TAG, "goSelectedRadioStation");
            if (album != null) {
                Log.d(TAG, "goSelectedRadioStation - " + album.getItemName());
                mainActivity.get().radioPage.setStreamingSearchedPlaylist(album);
            }

            mainActivity.get().innerContainerView.hide();
            mainActivity.get().viewPager.setCurrentItem(Constants.TYPE_FRAGMENT.RADIO.getValue(), true);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Jumps from a song to its album's song list on the albums tab. It rebuilds the album grid
     * list, finds the entry whose album id matches the song's, stores that id in Constants,
     * switches the pager, and fills the album list 200 ms later. If no entry matches, it returns
     * before changing any state. Finally it makes the current song list the playing list and
     * passes the activity to ArrayHelper.handleShuffleArray.
     */
    public static void goSelectedSongAlbum(final WeakReference<Main> mainActivity, Song selectedSong, boolean createAlbumGrid) {
        try {
            Log.d(TAG, "goSelectedSongAlbum - " + selectedSong.getAlbum());
            // When createAlbumGrid is true and the albums page exists, its grid adapter is set up
            // before the lookup below.
            if (createAlbumGrid) {
                Log.d(TAG, "albumsGrid was null");
                if (mainActivity.get().albumsPage != null) {
                    mainActivity.get().albumsPage.setAlbumGridAdapter(true);
                }
            }

            // The grid list holds song ids. They are resolved to Song objects so each entry's
            // album id can be compared with the selected song's.
            LinkedList<String> selectedSongIds = ArrayHelper.createAlbumGridList();
            LinkedList<Song> selectedAlbums = ArrayHelper.getSongsFromIds(selectedSongIds);
            Log.d(TAG, "Albums - " + selectedAlbums.size());
            int indexOfAlbum = ArrayHelper.indexOfAlbum(selectedAlbums, selectedSong.getAlbumId());
            Log.d(TAG, "indexOfAlbum - " + indexOfAlbum);
            // A negative index means the song's album is not in the grid. Nothing is hidden,
            // stored or switched in that case.
            if (indexOfAlbum < 0) {
                return;
            }

            if (mainActivity.get().innerContainerView != null && mainActivity.get().innerContainerView.getVisibility() == View.VISIBLE) {
                mainActivity.get().innerContainerView.hide();
            }
            // The id is kept in Constants because the delayed task below reads it from there
            // rather than from a local variable.
            Constants.currentlySelectedAlbum = selectedAlbums.get(indexOfAlbum).getAlbumId();
            mainActivity.get().viewPager.setCurrentItem(Constants.TYPE_FRAGMENT.ALBUMS.getValue(), true);
            // The list adapter is set 200 ms after the page switch is requested. The task checks
            // the weak reference again because the activity may be gone by then.
            ThreadPoolManager.getThreadPoolManager().getMainThreadDelayedExecutor(200).execute(new Runnable() {
                @Override
                public void run() {
                    if (mainActivity.get() == null) {
                        return;
                    }
                    mainActivity.get().albumsPage.setAlbumListAdapter(Constants.currentlySelectedAlbum);
                }
            });
            // This assigns the same list object, not a copy, so later changes made through either
            // name are seen through both.
            Constants.playingSongsList = Constants.currentSongsList;
            ArrayHelper.handleShuffleArray(mainActivity.get());
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Follows the same flow as the album jump, but keyed on the artist name. It finds the grid
     * entry whose artist matches the song's, stores that name, switches to the artists tab, and
     * fills the artist list 200 ms later. Unlike the album jump, it leaves the playing list
     * untouched.
     */
    public static void goSelectedSongArtist(final WeakReference<Main> mainActivity, Song selectedSong, boolean createArtistGrid) {
        try {
            Log.d(TAG, "goSelectedSongArtist - " + selectedSong.getArtist());

            if (mainActivity.get().artistsPage == null) {
                Log.d(TAG, "artistGrid was null");
                if (mainActivity.get().artistsPage != null) {
                    mainActivity.get().artistsPage.setArtistGridAdapter(true);
                }
            }

            LinkedList<String> selectedSongIds = ArrayHelper.createArtistGridList();
            LinkedList<Song> selectedArtist = ArrayHelper.getSongsFromIds(selectedSongIds);
            Log.d(TAG, "Artist - " + selectedArtist.size());
            int indexOfAlbum = ArrayHelper.indexOfArtist(selectedArtist, selectedSong.getArtist());
            Log.d(TAG, "indexOfAlbum - " + indexOfAlbum);
            if (indexOfAlbum < 0) {
                return;
            }

            if (mainActivity.get().innerContainerView != null && mainActivity.get().innerContainerView.getVisibility() == View.VISIBLE) {
                mainActivity.get().innerContainerView.hide();
            }
            // The stored artist is the string taken from the matched grid entry. A missing artist
            // already returned above, so the selection is only replaced on a match.
            Constants.currentlySelectedArtist = selectedArtist.get(indexOfAlbum).getArtist();
            mainActivity.get().viewPager.setCurrentItem(Constants.TYPE_FRAGMENT.ARTISTS.getValue(), true);
            ThreadPoolManager.getThreadPoolManager().getMainThreadDelayedExecutor(200).execute(new Runnable() {
                @Override
                public void run() {
                    if (mainActivity.get() == null) {
                        return;
                    }
                    // currentlySelectedAlbumInArtist is passed as it stands, because this method
                    // neither resets nor sets it.
                    mainActivity.get().artistsPage.setArtistListAdapter(Constants.currentlySelectedArtist, Constants.currentlySelectedAlbumInArtist, false);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Opens the genres tab on the given genre name. It makes sure the genre grid adapter exists,
     * looks the name up in the genre grid list, stores the matched entry, switches pages, and
     * fills the genre list 200 ms later. A name that is not in the grid list ends the method
     * before any state changes.
     */
    public static void goSelectedSongGenre(final WeakReference<Main> mainActivity, String selectedSongGenre, boolean createGenreGrid) {
        try {
            Log.d(TAG, "goSelectedSongGenre - " + selectedSongGenre);
            if (mainActivity.get().genrePage.genreGridAdapter == null) {
                Log.d(TAG, "genreGrid was null");
                if (mainActivity.get().genrePage != null) {
                    mainActivity.get().genrePage.setGenresGridAdapter(true);
                }
            }

            // Unlike the album and artist lists, the genre grid list holds genre strings directly,
            // so the lookup needs no song resolution.
            LinkedList<String> selectedGenres = ArrayHelper.createGenreGridList(mainActivity.get());
            Log.d(TAG, "Genre - " + selectedGenres.size());
            int indexOfGenre = ArrayHelper.indexOfGenre(selectedGenres, selectedSongGenre);
            Log.d(TAG, "indexOfGenre - " + indexOfGenre);
            if (indexOfGenre < 0) {
                return;
            }

            if (mainActivity.get().innerContainerView != null && mainActivity.get().innerContainerView.getVisibility() == View.VISIBLE) {
                mainActivity.get().innerContainerView.hide();
            }
            // The entry from the grid list is stored, not the argument, and the delayed task reads
            // it back from Constants.
            Constants.currentlySelectedGenre = selectedGenres.get(indexOfGenre);
            mainActivity.get().viewPager.setCurrentItem(Constants.TYPE_FRAGMENT.GENRES.getValue(), true);
            ThreadPoolManager.getThreadPoolManager().getMainThreadDelayedExecutor(200).execute(new Runnable() {
                @Override
                public void run() {
                    if (mainActivity.get() == null) {
                        return;
                    }
                    mainActivity.get().genrePage.setGenresListAdapter(Constants.currentlySelectedGenre);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Overload taking a Song. It behaves like the String version but uses selectedSong.getGenre(),
     * so a null song throws inside the try and nothing changes.
     */
    public static void goSelectedSongGenre(final WeakReference<Main> mainActivity, Song selectedSong, boolean createGenreGrid) {
        try {
            Log.d(TAG, "goSelectedSongGenre - " + selectedSong.getGenre());
            if (mainActivity.get().genrePage.genreGridAdapter == null) {
                Log.d(TAG, "genreGrid was null");
                if (mainActivity.get().genrePage != null) {
                    mainActivity.get().genrePage.setGenresGridAdapter(true);
                }
            }

            LinkedList<String> selectedGenres = ArrayHelper.createGenreGridList(mainActivity.get());
            Log.d(TAG, "Genre - " + selectedGenres.size());
            int indexOfGenre = ArrayHelper.indexOfGenre(selectedGenres, selectedSong.getGenre());
            Log.d(TAG, "indexOfGenre - " + indexOfGenre);
            if (indexOfGenre < 0) {
                return;
            }

            if (mainActivity.get().innerContainerView != null && mainActivity.get().innerContainerView.getVisibility() == View.VISIBLE) {
                mainActivity.get().innerContainerView.hide();
            }
            Constants.currentlySelectedGenre = selectedGenres.get(indexOfGenre);
            mainActivity.get().viewPager.setCurrentItem(Constants.TYPE_FRAGMENT.GENRES.getValue(), true);
            ThreadPoolManager.getThreadPoolManager().getMainThreadDelayedExecutor(200).execute(new Runnable() {
                @Override
                public void run() {
                    if (mainActivity.get() == null) {
                        return;
                    }
                    mainActivity.get().genrePage.setGenresListAdapter(Constants.currentlySelectedGenre);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Switches to the all-songs tab and plays the song, but only when its id is in the full
     * library list Constants.songsList. A song outside the library returns without changing pages,
     * and a null song throws on getId and is swallowed by the catch.
     */
    public static void goSelectedSongInAllSongs(final WeakReference<Main> mainActivity, Song selectedSong) {
        try {
            int indexOfTitle = ArrayHelper.indexOf(Constants.songsList, selectedSong.getId());
            Log.d(TAG, "goSelectedSongInAllSongs indexOfTitle - " + indexOfTitle);
            if (indexOfTitle < 0) {
                return;
            }

            mainActivity.get().viewPager.setCurrentItem(Constants.TYPE_FRAGMENT.ALL_SONGS.getValue(), true);
            if (selectedSong != null) {
                MediaActionHelper.playSong(mainActivity.get(), selectedSong);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Refreshes the current page's list, then shows a toast whose text depends on whether the
     * pitch is bypassed. notifyAdaptersSpecific posts its refresh with a delay, so the toast is
     * requested before the list redraws.
     */
    public static void handleSongListBypasses(final WeakReference<Main> mainActivity, boolean isPitchBypassed) {
        try {
            notifyAdaptersSpecific(mainActivity);
            if (!isPitchBypassed) {
                showSpecialToast(mainActivity.get(), "All Songs In List Are Pitched To 432hz");
            } else {
                showSpecialToast(mainActivity.get(), " Pitch For All Songs Has Been Canceled");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Redraws the visible song list after the selected song changes and, on non-folder pages, can
     * scroll to that song. Nothing happens unless the container from getSpecificRecyclerContainer
     * has a recycler with an adapter. The song's position is found by id in currentSongsList, and
     * -1 means it is absent, which suppresses scrolling.
     */
    public static void handleSongSelected(final WeakReference<Main> mainActivity) {
        RecyclerContainer recyclerContainer;
        int indexOfSong = -1;
        try {
            recyclerContainer = getSpecificRecyclerContainer(mainActivity);
            if (recyclerContainer == null || recyclerContainer.recycler == null || recyclerContainer.recycler.getAdapter() == null) {
                return;
            }

            // With no current list the index stays -1. selectedSongToPlay must be non-null here,
            // otherwise the outer catch ends the method.
            if (Constants.currentSongsList != null) {
                indexOfSong = Constants.currentSongsList.indexOf(Constants.selectedSongToPlay.getId());
            }

            Log.d(TAG, "handleSongSelected: " + indexOfSong);
            // These are the page values getSpecificRecyclerContainer maps to a container. Any
            // other value returns here.
            switch (Constants.whichFragment) {
                case 0:
                case 5:
                case 10:
                case 20:
                case 30:
                case 40:
                    break;
                default:
                    return;
            }

            try {
                // The folders page gets no scroll. Both its files adapter and its merge adapter
                // are notified, and the method returns early if the files adapter does not exist
                // yet.
                if (Constants.whichFragment == 5) {
                    if (mainActivity.get().foldersPage.filesAdapter == null) {
                        return;
                    }

                    int mScroll;

                    // mScroll is one less than the directories adapter's item count, or 0 when
                    // there is no directories adapter. Example: 4 directories give 3. It only
                    // appears in the log line.
                    if (mainActivity.get().foldersPage.directoriesAdapter != null) {
                        mScroll = mainActivity.get().foldersPage.directoriesAdapter.getItemCount() - 1;
                    } else {
                        mScroll = 0;
                    }

                    mainActivity.get().foldersPage.filesAdapter.notifyDataSetChanged();
                    mainActivity.get().foldersPage.mergeAdapter.notifyDataSetChanged();
                    Log.d(TAG, "Which Fragment - " + Constants.whichFragment);
                    Log.d(TAG, "Scroll to - " + mScroll + indexOfSong);


                } else {
                    // All other handled pages refresh their recycler's own adapter with a full
                    // dataset change before any scroll is attempted.
                    recyclerContainer.recycler.getAdapter().notifyDataSetChanged();
                    Log.d(TAG, "Which Fragment - " + Constants.whichFragment);
                    if (Constants.localDataBase.getBoolean("scroll_to_song")) {
                        Log.d(TAG, "try scroll to song");
                    }
                    // The stored scroll_to_song flag controls scrolling, which also needs the song
                    // to be present in the current list.
                    if (Constants.localDataBase.getBoolean("scroll_to_song") && indexOfSong >= 0) {
                        recyclerContainer.recycler.scrollToPosition(indexOfSong);
                        Log.d(TAG, "Scroll to - " + indexOfSong);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Fills a page's inner song list from the selection held in Constants. The page is chosen by
     * comparing the tag, ignoring case, with the artist, artist-album, album and genre tags. The
     * artist and artist-album tags make the same call, and an unknown tag does nothing. A context
     * that is not a Main, or a null tag, throws inside the try and is only logged.
     */
    public static void initGridToListSongs(Context context, String fragment) {
        if (context == null) {
            return;
        }

        try {
            if (fragment.equalsIgnoreCase(Constants.artistTag)) {
                Log.d(TAG, "initArtistAlbumListSongs (Artist) - " + Constants.currentlySelectedArtist);
                ((Main) context).artistsPage.setArtistListAdapter(Constants.currentlySelectedArtist, Constants.currentlySelectedAlbumInArtist, false);
            } else if (fragment.equalsIgnoreCase(Constants.artistAlbumTag)) {
                Log.d(TAG, "initArtistListSongs (Artist) - " + Constants.currentlySelectedArtist);
                Log.d(TAG, "initArtistListSongs (Album) - " + Constants.currentlySelectedAlbumInArtist);
                ((Main) context).artistsPage.setArtistListAdapter(Constants.currentlySelectedArtist, Constants.currentlySelectedAlbumInArtist, false);
            } else if (fragment.equalsIgnoreCase(Constants.albumTag)) {
                Log.d(TAG, "initAlbumListSongs (Album) - " + Constants.currentlySelectedAlbum);
                ((Main) context).albumsPage.setAlbumListAdapter(Constants.currentlySelectedAlbum);
            } else if (fragment.equalsIgnoreCase(Constants.genreTag)) {
                Log.d(TAG, "initGenreListSongs (Genre) - " + Constants.currentlySelectedGenre);
                ((Main) context).genrePage.setGenresListAdapter(Constants.currentlySelectedGenre);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After 100 ms on the main looper, refreshes only the list tied to the current page rather
     * than every adapter. If the sliding panel is expanded and the big player's inner list is
     * open, only that list is refreshed, with its state saved before and restored after, and the
     * run stops there. Otherwise the inner container's state is saved, the page chosen by
     * whichFragment is refreshed or built, and the saved recycler state is restored at the end.
     */
    public static void notifyAdaptersSpecific(final WeakReference<Main> mainActivity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.i(TAG, "notifyAdaptersSpecific");


                try {
                    // Any exception in this check, such as a missing fragment, falls through to
                    // the page refresh below instead of ending the run.
                    if (mainActivity.get().slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                            && mainActivity.get().bigPlayerFragment.bigInnerContainerExpandableLayout.isExpanded()) {
                        mainActivity.get().bigPlayerFragment.bigInnerContainerView.saveState();
                        mainActivity.get().bigPlayerFragment.bigInnerContainerView.songListAdapter.notifyDataSetChanged();
                        mainActivity.get().bigPlayerFragment.bigInnerContainerView.restoreState();
                        return;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (mainActivity.get() == null) {
                    return;
                }
                mainActivity.get().getInnerContainerView().saveState();

                switch (Constants.whichFragment) {
                    case 0:
                        try {
                            // notifyItemRangeChanged over the whole current list makes every row
                            // rebind without reporting insertions or removals.
                            mainActivity.get().mainPage.songListAdapter.notifyItemRangeChanged(0, Constants.currentSongsList.size());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            mainActivity.get().albumsPage.albumGridAdapter.notifyItemRangeChanged(0, mainActivity.get().albumsPage.albumGridAdapter.getItemCount());
                        } catch (Exception e12) {
                            e12.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            mainActivity.get().artistsPage.artistGridAdapter.notifyItemRangeChanged(0, mainActivity.get().artistsPage.artistGridAdapter.getItemCount());
                        } catch (Exception e13) {
                            e13.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            mainActivity.get().genrePage.genreGridAdapter.notifyItemRangeChanged(0, mainActivity.get().genrePage.genreGridAdapter.getItemCount());
                        } catch (Exception e14) {
                            e14.printStackTrace();
                        }
                        break;
                    case 5:
                        try {
                            // The folders page rebuilds its files adapter before the merge adapter
                            // is notified.
                            mainActivity.get().foldersPage.setFilesAdapter();
                            mainActivity.get().foldersPage.mergeAdapter.notifyDataSetChanged();
                        } catch (Exception e5) {
                            e5.printStackTrace();
                        }
                        break;
                    case 10:
                        // Pages 10 and 30 only build the inner list when it has no adapter yet. An
                        // existing adapter is not notified here.
                        if (mainActivity.get().getInnerContainerView().songListAdapter == null) {
                            mainActivity.get().getInnerContainerView().setAlbumsListAdapter(Constants.currentlySelectedAlbum);
                        }
                        break;
                    case 20:
                    case 200:
                        // For 20 and 200, a missing adapter is built from the stored artist and
                        // album-in-artist. Otherwise the list header's extra albums recycler is
                        // shown, and failures there are ignored.
                        if (mainActivity.get().getInnerContainerView().songListAdapter == null) {
                            mainActivity.get().getInnerContainerView().setArtistListAdapter(Constants.currentlySelectedArtist, Constants.currentlySelectedAlbumInArtist, false);
                            break;
                        } else {
                            try {
                                Log.d(TAG, "Notify list and albums");

                                mainActivity.get().getInnerContainerView().recycler.listHeaderView.showExtraAlbumsRecycler();
                            } catch (Exception e) {

                            }
                        }
                        break;
                    case 30:
                        if (mainActivity.get().getInnerContainerView().songListAdapter == null) {
                            mainActivity.get().getInnerContainerView().setGenresListAdapter(Constants.currentlySelectedGenre);
                        }
                        break;
                    case 4:
                        // Page 4 reloads the playlists through setPlayLists, which adds its own
                        // 200 ms delay. Passing false means no fallback dialog is requested.
                        setPlayLists(mainActivity.get(), false);
                        break;
                    case 40:
                        try {
                            mainActivity.get().getInnerContainerView().songListAdapter.notifyItemRangeChanged(0, Constants.currentSongsList.size());
                            break;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            break;
                        }
                    default:
                        break;
                }

                // This runs after the switch for every page value, so the inner container's
                // recycler returns to its saved state even when another page was refreshed.
                mainActivity.get().getInnerContainerView().recycler.restoreState(mainActivity.get().getInnerContainerView().bundleRecyclerViewState);
            }
        }, 100);
    }

    /**
     * After 100 ms, calls notifyDataSetChanged on each list and grid adapter the activity holds:
     * inner container, albums, artists, genres, the folders merge adapter and the main page. Each
     * call has its own empty catch, so a page that does not exist yet does not stop the rest.
     * Unlike notifyAdaptersSpecific, refreshing the big player's inner list does not end the run.
     */
    public static void notifyAllAdapters(final WeakReference<Main> mainActivity) {
        Log.i(TAG, "notifyAllAdapters");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                try {
                    if (mainActivity.get().slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                            && mainActivity.get().bigPlayerFragment.bigInnerContainerExpandableLayout.isExpanded()) {
                        mainActivity.get().bigPlayerFragment.bigInnerContainerView.saveState();
                        mainActivity.get().bigPlayerFragment.bigInnerContainerView.songListAdapter.notifyDataSetChanged();
                        mainActivity.get().bigPlayerFragment.bigInnerContainerView.restoreState();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                if (mainActivity.get() == null) {
                    return;
                }
                // The inner container's state is saved before the full refresh and restored after
                // it, because notifyDataSetChanged rebinds every row.
                mainActivity.get().getInnerContainerView().saveState();

                try {
                    mainActivity.get().getInnerContainerView().songListAdapter.notifyDataSetChanged();
                } catch (Exception e12) {

                }
                try {
                    mainActivity.get().albumsPage.albumGridAdapter.notifyDataSetChanged();
                } catch (Exception e13) {

                }
                try {
                    mainActivity.get().artistsPage.artistGridAdapter.notifyDataSetChanged();
                } catch (Exception e14) {

                }
                try {
                    mainActivity.get().genrePage.genreGridAdapter.notifyDataSetChanged();
                } catch (Exception e15) {

                }
                try {
                    mainActivity.get().foldersPage.mergeAdapter.notifyDataSetChanged();
                } catch (Exception e5) {

                }
                try {
                    mainActivity.get().mainPage.songListAdapter.notifyDataSetChanged();
                } catch (Exception e17) {

                }

                mainActivity.get().getInnerContainerView().restoreState();
            }
        }, 100);
    }

    /**
     * After 100 ms, rebuilds each page instead of only notifying it. Playlists, albums, artists,
     * genres and folders restart their views, and the main page resets its list adapter. The
     * albums and artists pages have localSongsGrid set to null before their restart, and each step
     * is isolated by its own empty catch.
     */
    public static void notifyAllAdaptersAlbumRefresh(final WeakReference<Main> mainActivity) {
        Log.i(TAG, "notifyAllAdaptersAlbumRefresh");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                try {
                    if (mainActivity.get().slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                            && mainActivity.get().bigPlayerFragment.bigInnerContainerExpandableLayout.isExpanded()) {
                        mainActivity.get().bigPlayerFragment.bigInnerContainerView.saveState();
                        mainActivity.get().bigPlayerFragment.bigInnerContainerView.songListAdapter.notifyDataSetChanged();
                        mainActivity.get().bigPlayerFragment.bigInnerContainerView.restoreState();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                if (mainActivity.get() == null) {
                    return;
                }
                mainActivity.get().getInnerContainerView().saveState();

                try {
                    mainActivity.get().playListPage.restartViews();
                } catch (Exception e11) {

                }

                try {
                    mainActivity.get().albumsPage.localSongsGrid = null;
                    mainActivity.get().albumsPage.restartViews();
                } catch (Exception e12) {

                }
                try {
                    mainActivity.get().artistsPage.localSongsGrid = null;
                    mainActivity.get().artistsPage.restartViews();
                } catch (Exception e13) {

                }
                try {
                    mainActivity.get().genrePage.restartViews();
                } catch (Exception e14) {

                }
                try {
                    mainActivity.get().foldersPage.restartViews();
                } catch (Exception e15) {

                }
                try {
                    mainActivity.get().mainPage.setListAdapter(true);
                } catch (Exception e16) {

                }

                mainActivity.get().getInnerContainerView().restoreState();
            }
        }, 100);
    }

    /**
     * Handles a tap on a grid cell. It first closes the sliding menu layer if it is open, then
     * stores the tapped entry as the current selection for the grid type and opens its song list
     * through initGridToListSongs. The album and artist grids hold song ids, so the entry is
     * resolved to a Song to read its album id or artist, while the genre grid holds the genre
     * string itself. A position out of range throws inside the branch's try and is only logged.
     */
    public static void performGridViewClick(final WeakReference<Main> mainActivity, int position, String gridType) {
        if (mainActivity.get() == null) {
            return;
        }
        if (mainActivity.get().slidingMenuLayer != null && mainActivity.get().slidingMenuLayer.isOpened()) {
            mainActivity.get().slidingMenuLayer.closeLayer(true);
        }

        if (gridType.equalsIgnoreCase(Constants.artistTag)) {
            try {
                Log.d("Which Artist", "Position - " + position);
                Constants.currentlySelectedArtist = ArrayHelper.getSongFromId(mainActivity.get().artistsPage.artistGridAdapter.getItems().get(position)).getArtist();
                Log.d("Which Artist", "Artist - " + Constants.currentlySelectedArtist);
                PlayerUiHelper.initGridToListSongs(mainActivity.get(), gridType);
            } catch (Exception e103) {
                e103.printStackTrace();
            }
        } else if (gridType.equalsIgnoreCase(Constants.artistAlbumTag)) {
            // This branch reads the artist and album-in-artist already held in Constants rather
            // than the tapped position.
            try {
                Log.d("Which Artist Album", "Position - " + position);
                mainActivity.get().artistsPage.setArtistListAdapter(Constants.currentlySelectedArtist, Constants.currentlySelectedAlbumInArtist, false);
                Log.d("Which Artist", "Artist Album - " + Constants.currentlySelectedAlbumInArtist);
                PlayerUiHelper.initGridToListSongs(mainActivity.get(), gridType);
            } catch (Exception e103) {
                e103.printStackTrace();
            }
        } else if (gridType.equalsIgnoreCase(Constants.albumTag)) {
            try {
                Log.d("Which Album", "Position - " + position);
                Constants.currentlySelectedAlbum = ArrayHelper.getSongFromId(mainActivity.get().albumsPage.albumGridAdapter.getItems().get(position)).getAlbumId();
                Log.d("Which Album", "Album - " + Constants.currentlySelectedAlbum);
                PlayerUiHelper.initGridToListSongs(mainActivity.get(), gridType);
            } catch (Exception e104) {
                e104.printStackTrace();
            }
        } else if (gridType.equalsIgnoreCase(Constants.genreTag)) {
            try {
                Log.d("Which Genre", "Position - " + position);
                Constants.currentlySelectedGenre = mainActivity.get().genrePage.genreGridAdapter.getItems().get(position);
                Log.d("Which Genre", "Genre - " + Constants.currentlySelectedGenre);
                PlayerUiHelper.initGridToListSongs(mainActivity.get(), gridType);
            } catch (Exception e105) {
                e105.printStackTrace();
            }
        }
    }

    /**
     * With restartGrid, goes back to the album grid: it sets the selected album to -1, records the
     * albums page in whichFragment, hides the inner container and restarts the page's views.
     * Otherwise it reopens the stored album's list. If that throws, the method calls itself with
     * restartGrid true, and that branch never calls back, so recursion stops after one level.
     */
    public static void setAlbums(final Context context, boolean restartGrid) {
        if (context == null) {
            return;
        }

        if (restartGrid) {
            try {
                Log.w(TAG, "setAlbums - Loaded Album Grid");
                if (((Main) context).albumsPage != null) {
                    Constants.currentlySelectedAlbum = -1;
                    Constants.whichFragment = Constants.TYPE_FRAGMENT.ALBUMS.getValue();
                    ((Main) context).innerContainerView.hide();
                    ((Main) context).albumsPage.restartViews();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Album ids of 0 or below, including the -1 reset value, count as no selection, so
                // no list is opened.
                if (((Main) context).albumsPage != null && Constants.currentlySelectedAlbum > 0) {
                    initGridToListSongs(context, Constants.albumTag);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                setAlbums(context, true);
            }
        }

    }

    /**
     * Acts on the page value passed in. ARTISTS resets to the artist grid, clearing the stored
     * artist to null and the album-in-artist to -1. ARTISTS_INNER reopens the stored artist's list
     * when one is set, and any other value does nothing. Unlike setAlbums and setGenres, a failure
     * in the inner branch is only logged, with no fallback to the grid.
     */
    public static void setArtists(final Context context, int type) {
        if (context == null) {
            return;
        }

        if (type == Constants.TYPE_FRAGMENT.ARTISTS.getValue()) {
            try {
                Log.w(TAG, "setArtists - Loaded Artist Grid");
                if (((Main) context).artistsPage != null) {
                    Constants.whichFragment = Constants.TYPE_FRAGMENT.ARTISTS.getValue();
                    Constants.currentlySelectedArtist = null;
                    Constants.currentlySelectedAlbumInArtist = -1;
                    ((Main) context).innerContainerView.hide();
                    ((Main) context).artistsPage.restartViews();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == Constants.TYPE_FRAGMENT.ARTISTS_INNER.getValue()) {
            try {
                if (((Main) context).artistsPage != null && Constants.currentlySelectedArtist != null) {
                    initGridToListSongs(context, Constants.artistTag);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    /**
     * Mirrors setAlbums for genres. restartGrid clears the stored genre to null and returns to the
     * genre grid. Otherwise a stored genre's list is reopened, falling back to a grid restart if
     * that throws.
     */
    public static void setGenres(final Context context, boolean restartGrid) {
        if (context == null) {
            return;
        }

        if (restartGrid) {
            try {
                Log.w(TAG, "setGenres - Loaded Genre Grid");
                if (((Main) context).genrePage != null) {
                    Constants.currentlySelectedGenre = null;
                    Constants.whichFragment = Constants.TYPE_FRAGMENT.GENRES.getValue();
                    ((Main) context).innerContainerView.hide();
                    ((Main) context).genrePage.restartViews();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (((Main) context).genrePage != null && Constants.currentlySelectedGenre != null) {
                    initGridToListSongs(context, Constants.genreTag);
                }

            } catch (Exception e2) {
                e2.printStackTrace();
                setGenres(context, true);
            }
        }

    }

    /**
     * Decides what the playlist area shows and returns true when it loaded songs or the creation
     * view. The checks run in a fixed order: creation mode, then a playlist found by id, then a
     * selected play-next playlist, then any other selected playlist. With no selection it reloads
     * the playlist overview and returns false. A missing playlists page, or any exception, also
     * returns false.
     */
    public static boolean setInnerPlayList(final Context context, final String playlistId, LinkedList<String> innerSongs, boolean createNewPlaylist) {
        try {
            Log.d(TAG, "setInnerPlayList");

            PlayList playList = null;
            // A null id skips the lookup, so the streaming branch below only fires for an explicit
            // id.
            if (playlistId != null) {
                playList = PlayListsManager.getPlayListFromId(context, playlistId);
            }

            // Creation mode passes innerSongs to the creation view and ignores any playlist found
            // by id.
            if (createNewPlaylist) {
                Log.d(TAG, "setInnerPlayList create");
                ((Main) context).extraViewContainer.getPlaylistCreationView().finishLoadExistingSongs(innerSongs);
                return true;
            }

            // A found playlist of any type other than regular, favorites or recents is loaded from
            // its streaming song paths through PlayListsManager.
            if (playList != null && !playList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.REGULAR.getValue())
                    && !playList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())
                    && !playList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.RECENTS.getValue())) {
                Log.d(TAG, "Streaming Playlist Inner Songs");
                ((Main) context).playListPage.initSelectedPlaylistSongs(PlayListsManager.getAllStreamingPlaylistSongsPaths(context, playlistId));
                return true;
            }

            // A play-next selection is filled by the inner container's own adapter, not by the
            // playlists page, so it is checked before the general selected-playlist case.
            if (Constants.currentlySelectedPlayList != null && Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())) {
                Log.d(TAG, "Play Next PlayList Loading - Start Loading Playlist Songs - " + Constants.currentlySelectedPlayList.getName());
                ((Main) context).getInnerContainerView().setPlayListInnerListAdapter();
                return true;
            } else if (Constants.currentlySelectedPlayList != null) {
                // This path needs the playlists page and a non-null innerSongs. An empty list
                // shows a toast and is still passed on.
                if (((Main) context).playListPage == null) {
                    return false;
                } else if (innerSongs.size() == 0) {
                    showSpecialToast(context, context.getString(R.string.no_songs_found_folders));
                }

                Log.d(TAG, "Play List Loading - Start Loading Playlist Songs - " + Constants.currentlySelectedPlayList.getName());
                ((Main) context).playListPage.initSelectedPlaylistSongs(innerSongs);
                return true;
            } else if (((Main) context).playListPage == null) {
                return false;
            } else {


                ((Main) context).playListPage.initPlayLists();
                // The open song list is hidden only when the pager is on the playlists or inner
                // playlists page, so the reloaded overview is what that page shows.
                if (((Main) context).viewPager.getCurrentItem() == Constants.TYPE_FRAGMENT.PLAYLISTS.getValue() || ((Main) context).viewPager.getCurrentItem() == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {
                    ((Main) context).playListPage.hideSelectedPlaylistSongs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * After 200 ms on the main thread, runs setInnerPlayList with no id, no songs and no creation,
     * so the result depends on Constants.currentlySelectedPlayList and whether the pages exist.
     * With isFallback, the playlists page's last-playlist fallback dialog is then requested,
     * whatever setInnerPlayList returned.
     */
    public static void setPlayLists(final Context context, boolean isFallback) {
        try {
            Log.d(TAG, "setPlayLists");
            ThreadPoolManager.getThreadPoolManager().getMainThreadDelayedExecutor(200).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PlayerUiHelper.setInnerPlayList(context, null, null, false);
                        if (isFallback) {
                            ((Main) context).playListPage.showLastPlaylistFallbackDialog();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Shows a short toast built from toast_layout, with its background set to
     * Constants.primaryColor. If inflating or styling throws, a plain text toast with the same
     * message is shown instead. A null context shows nothing.
     */
    public static void showSpecialToast(final Context context, String message) {
        if (context == null) {
            return;
        }

        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.toast_layout, null);
            TextView text = layout.findViewById(R.id.text);
            layout.setBackgroundColor(Constants.primaryColor);
            text.setText(message);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Refreshes the current page's list when the playing song matches an entry in the given list.
     * It runs only when visualiser_select is 0 and the song is not a live radio object. Album,
     * then artist, then genre is tried, and the first match triggers a single
     * notifyAdaptersSpecific call. Example: when the album id is found, the artist and genre
     * checks are skipped.
     */
    public static void updateGridItemIfNeeded(final WeakReference<Main> mainActivity, LinkedList<String> songs) {
        if (Constants.localDataBase.getInt("visualiser_select") != 0 || MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
            return;
        }

        Log.d(TAG, "update album grid adapter for visualizer");
        if (Constants.selectedSongToPlay != null) {
            // The ids are resolved once, so the album and artist checks share the same Song list.
            LinkedList<Song> songsList = ArrayHelper.getSongsFromIds(songs);
            int indexAlbum = ArrayHelper.indexOfAlbum(songsList, Constants.selectedSongToPlay.getAlbumId());
            if (indexAlbum >= 0) {
                Log.d(TAG, "show album grid visualizer");
                notifyAdaptersSpecific(mainActivity);
                return;
            }

            int indexArtist = ArrayHelper.indexOfArtist(songsList, Constants.selectedSongToPlay.getArtist());
            if (indexArtist >= 0) {
                Log.d(TAG, "show artist grid visualizer");
                notifyAdaptersSpecific(mainActivity);
                return;
            }

            // The genre check runs on the raw strings of songs, not on the resolved Song list.
            int indexGenre = ArrayHelper.indexOfGenre(songs, Constants.selectedSongToPlay.getGenre());
            if (indexGenre >= 0) {
                Log.d(TAG, "show genre grid visualizer");
                notifyAdaptersSpecific(mainActivity);
                return;
            }
        }
    }
}
