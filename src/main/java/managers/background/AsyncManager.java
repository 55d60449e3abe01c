/*
 * Runs a music player's background work. An intent queued through enqueueWork arrives in
 * onHandleWork, which reads an integer action and optional string and boolean arrays from the
 * extras, then dispatches to one task method. Tasks read and change shared static state in
 * Constants (the selected song, song lists, scan flags and the localDataBase store), work with
 * files and online services, and report results through MediaBroadcastManager broadcasts rather
 * than return values. Artist extras go to a SQLite database held in two static fields:
 * beginArtistsExtraDatabase opens a transaction before rows are written, and
 * endArtistExtraDatabase commits it. Several tasks hold the service instance's lock while they
 * run.
 */
package managers.background;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.core.app.MyServiceImpl2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import managers.UI.ImagesHelper;
import managers.UI.MediaBroadcastManager;
import managers.UI.WidgetUiHelper;
import managers.data.ArrayHelper;
import managers.data.Id3Helper;
import managers.data.MusicPlayingHelper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.data.XmlHelper;
import managers.data.database.ArtistsInfoDatabase;

import objects.Constants;
import objects.Song;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AsyncManager extends MyServiceImpl2 {

    /**
     * Job id passed to the inherited enqueueWork overload together with this class, so every
     * request made through the static helper carries the same id.
     */
    public static final int JOB_ID = 0x210;
    /**
     * Log tag for most log calls here; a few calls use their own literal tags instead.
     */
    private static String TAG = "managers.background.AsyncManager";
    /**
     * Helper for the artist extras table. It is created lazily on first use and reused by every
     * later call, and it is static so the static begin/end helpers and the instance tasks share
     * one object.
     */
    public static ArtistsInfoDatabase artistsInfoDatabase;
    /**
     * Writable handle obtained from artistsInfoDatabase. It is kept static so that the transaction
     * opened by a begin call is the same one endArtistExtraDatabase commits. It is replaced
     * whenever it is found null or closed.
     */
    public static SQLiteDatabase artistsSqLiteDatabase;

    //STATIC METHODS
    public static void beginArtistsExtraDatabase(Context appContext) {
        // Prepares the shared handle for writing in guarded steps: create the helper if absent,
        // get or reopen a writable handle, then start a transaction unless one is running. A
        // second call in a row does nothing extra, since each step checks first. It must run
        // before artist rows are written so endArtistExtraDatabase has a transaction to commit.
        if (artistsInfoDatabase == null) {
            artistsInfoDatabase = ArtistsInfoDatabase.getInstance(appContext);
        }
        if(artistsSqLiteDatabase == null){
            artistsSqLiteDatabase = artistsInfoDatabase.getWritableDatabase();
        }
        // A handle closed elsewhere cannot be used, so a fresh one is requested from the same
        // helper.
        if(!artistsSqLiteDatabase.isOpen()){
            artistsSqLiteDatabase = artistsInfoDatabase.getWritableDatabase();
        }
        // The inTransaction check keeps repeated calls from starting another transaction on top of
        // the open one.
        if (!artistsSqLiteDatabase.inTransaction()) {
            artistsSqLiteDatabase.beginTransaction();
        }
    }

    /**
     * Lighter variant of the begin helper that acts only when the handle is missing or closed. The
     * first branch delegates to beginArtistsExtraDatabase; the next two fetch a new writable
     * handle and start a transaction on it. When the existing handle is open, it returns without
     * checking inTransaction, so no transaction is started in that case.
     */
    public static void beginNewArtistsExtraDatabaseIfNeeded(Context appContext) {
        Log.d(TAG, "beginNewArtistsExtraDatabaseIfNeeded?");
        if (artistsInfoDatabase == null) {
            Log.d(TAG, "beginNewArtistsExtraDatabaseIfNeeded1");
            beginArtistsExtraDatabase(appContext);
        }else if(artistsSqLiteDatabase == null){
            Log.d(TAG, "beginNewArtistsExtraDatabaseIfNeeded2");
            artistsSqLiteDatabase = artistsInfoDatabase.getWritableDatabase();
            artistsSqLiteDatabase.beginTransaction();
        }else if(!artistsSqLiteDatabase.isOpen()){
            Log.d(TAG, "beginNewArtistsExtraDatabaseIfNeeded3");
            artistsSqLiteDatabase = artistsInfoDatabase.getWritableDatabase();
            artistsSqLiteDatabase.beginTransaction();
        }else{
            Log.d(TAG, "beginNewArtistsExtraDatabaseIfNeeded - No transaction needed");
        }
    }

    /**
     * Commits the work done since a begin call. Marking the transaction successful before ending
     * it makes endTransaction keep the writes instead of rolling them back. A null handle is
     * skipped, and any exception from either call is printed and swallowed, so callers never see
     * it.
     */
    public static void endArtistExtraDatabase() {
        try{
            if (artistsSqLiteDatabase != null) {
                artistsSqLiteDatabase.setTransactionSuccessful();
                artistsSqLiteDatabase.endTransaction();
                Log.d(TAG, "endArtistExtraDatabase endTransaction");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //STATIC METHODS - END

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        // Forwards to the inherited enqueueWork overload with this class and JOB_ID. Any exception
        // it raises is printed and swallowed, so the caller gets no signal when the request could
        // not be queued.
        try {
            enqueueWork(context, AsyncManager.class, JOB_ID, work);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks which action is requested and runs the matching task
     *
     * @param intent Contains information about the activity that started the service
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // Requests carrying inner_async_callback_action are handled first. The widget action is
        // read only when that extra is absent, so one intent drives one branch.
        try {
            if (intent.hasExtra("inner_async_callback_action")) {
                Log.d(TAG, "intent has extra: inner_async_callback_action");
                // A missing action reads as -1. The strings and booleans arrays can be null, and
                // branches that index them depend on the sender having filled them.
                int intentExtraCommand = intent.getIntExtra("inner_async_callback_action", -1);
                Log.d(TAG, "intentExtraCommand: " + intentExtraCommand);
                String[] stringsArray = intent.getStringArrayExtra("inner_async_callback_strings");
                boolean[] boolsArray = intent.getBooleanArrayExtra("inner_async_callback_booleans");
                intent.getExtras().getParcelable("inner_async_callback_paracelable");
                // Each branch compares the command against the integer value of a
                // Constants.ASYNC_TYPE entry. A command that matches no branch does nothing.
                if (intentExtraCommand == Constants.ASYNC_TYPE.SONG_SCAN.getValue()) {
                    //songs scanning
                    if (!Constants.isScanning) {
                        // The flag is read here without a lock, then checked again inside
                        // songsScanTask's synchronized block, which is where it is set.
                        songsScanTask();
                    }
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.FILES_SCAN.getValue()) {
                    //folder files scanning
                    loadMusicInFoldersTask();
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.RADIO_SCAN.getValue()) {
                    //radio scan is not handled here
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.SONG_SELECT.getValue()) {
                    //selects song from current song list
                    listItemSelectedTask();
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.LYRICS_LOAD.getValue()) {
                    //finds lyrics for current song
                    lyricsLoadTask();
                }
                else if (intentExtraCommand == Constants.ASYNC_TYPE.LYRICS_SEARCH.getValue()) {
                    //search online for lyrics for current song
                    lyricsSearchTask();
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.LYRICS_UPDATE.getValue()) {
                    //updates lyrics for current song
                    lyricsUpdateTask(stringsArray[0]);
                }
                else if (intentExtraCommand == Constants.ASYNC_TYPE.LOAD_NEXT_SONG.getValue()) {
                    //gets next song to be played
                    if (Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.getId() != null) {
                        boolean isRadioActive = MusicPlayingHelper.isRadioActive(Constants.selectedSongToPlay, TAG);
                        if (!isRadioActive) {
                            // The next-song lookup runs only when there is a selected song with an
                            // id that MusicPlayingHelper.isRadioActive does not report as radio.
                            nextSongTask();
                        }
                    }
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.RECENT_INSERT.getValue()) {
                    //adds the song to the recent list
                    recentInsertTask(stringsArray[0]);
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.RADIO_FAV_INSERT.getValue()) {
                    //adds the radio station to the favourites
                    radioFavouritesInsertTask(stringsArray[0]);
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.RADIO_RECENT_INSERT.getValue()) {
                    //adds the radio station to the recent list
                    radioRecentInsertTask(stringsArray[0]);
                }
                else if (intentExtraCommand == Constants.ASYNC_TYPE.ALBUM_ART_SEARCH.getValue()) {
                    //searches album art online for current song
                    searchSongAlbumArtTask(stringsArray[0]);
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.ARTIST_ALBUM_ART_SEARCH.getValue()) {
                    //searches artist album art online
                    searchArtistAlbumArtTask();
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.ALBUM_ART_UPDATE.getValue()) {
                    //updates album art for current song
                    if (stringsArray.length > 1) {
                        // The second string is optional. When only the URL is sent, the null file
                        // location makes songAlbumArtUpdateTask skip saving and broadcast the
                        // default image.
                        songAlbumArtUpdateTask(stringsArray[0], stringsArray[1]);
                    } else {
                        songAlbumArtUpdateTask(stringsArray[0], null);
                    }
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.ARTIST_ALBUM_ART_UPDATE.getValue()) {
                    //updates artist album art
                    if (stringsArray.length > 1) {
                        artistAlbumArtUpdateTask(stringsArray[0], stringsArray[1]);
                    } else {
                        artistAlbumArtUpdateTask(stringsArray[0], null);
                    }
                }
                else if (intentExtraCommand == Constants.ASYNC_TYPE.SONG_LIST_PITCH.getValue()) {
                    //updates the songs pitch as per user update
                    ArrayHelper.updateSongsListDataTask(this, Constants.currentSongsList, boolsArray[0]);
                    // The same boolean that updated the list data is broadcast, so the UI receives
                    // the choice that was applied.
                    MediaBroadcastManager.updateSongListPitchUIBroadcast(this, boolsArray[0]);
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.SONG_LIST_SHUFFLE.getValue()) {
                    //shuffles the gui songs
                   ArrayHelper.songsShuffleTask();
                }
                else if (intentExtraCommand == Constants.ASYNC_TYPE.COMBINE_ALBUM_ART.getValue()) {
                    //create playlist header
                    tryCreatePlayListHeader();
                }
                else if (intentExtraCommand == Constants.ASYNC_TYPE.SONGS_EXTRA_SCAN.getValue()) {
                    //update songs extra data background task
                    getSongsExtras();
                }
            } else if (intent.hasExtra("inner_widget_callback_action")) {
                // Widget requests pass their integer action straight to WidgetUiHelper; -1 is
                // passed when the extra holds no int.
                WidgetUiHelper.updateWidget(this, intent.getIntExtra("inner_widget_callback_action", -1));
            }
        }catch (Exception e){
            // Any exception from the dispatch or a task is printed here, so a bad request ends
            // without propagating out of onHandleWork.
            e.printStackTrace();
        }
    }

    /**
     * Loads the songs found in the current folder
     */
    public void loadMusicInFoldersTask() {
        // Holds the service lock while the folder query runs, so it cannot overlap the other
        // synchronized tasks on this instance. Its inputs come from shared state:
        // Constants.currentFolder and Constants.isInSD.
        synchronized (this) {
            try {
                SongsQueryManager.getAllSongsInSpecificFolder(this, Constants.currentFolder, false, Constants.isInSD);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Searches for selected song album art in online services
     */

    public void searchSongAlbumArtTask(String selectedSongId) {
        // Builds a track.getinfo request from the song's cleaned title and its artist, picks one
        // image URL from the XML reply and broadcasts it. The broadcast carries null when no image
        // was found or the reply could not be parsed.
        Log.d(TAG, "searchAlbumArtTask: " + selectedSongId);
        Song selectedSong = ArrayHelper.getSongFromId(selectedSongId);
        String albumArtURL = null;
        String urlForArt = null;
        String albumName;
        String artistName;
        try {
            // The regex removes each bracketed part non-greedily before Id3Helper.getOnlyStrings
            // filters what is left. For example, "Song [Live] [2]" becomes "Song" after trimming,
            // before getOnlyStrings runs.
            String trackName = Id3Helper.getOnlyStrings(selectedSong.getTitle().replaceAll("\\[.*?\\]", "").trim());
            Log.d("RetrieveAlbumTask", "trackName = " + trackName);
            albumName = selectedSong.getAlbum();
            Log.d("RetrieveAlbumTask", "albumName = " + albumName);
            artistName = selectedSong.getArtist();
            Log.d("RetrieveAlbumTask", "artistName = " + artistName);
            // The cleaned album name is only logged; the request below sends just the track and
            // the artist.
            String albumNameClean = Id3Helper.getOnlyStrings(albumName.replaceAll("\\[.*?\\]", "").trim());
            Log.d("RetrieveAlbumTask", "new albumName = " + albumNameClean);
            // autocorrect=1 is encoded like the other parameters. Any exception while building,
            // such as from a null title or artist, leaves urlForArt null and skips the network
            // step.
            urlForArt = "https://ws.audioscrobbler.com/2.0/?method=track.getinfo&api_key=YOUR_LASTFM_API_KEY&autocorrect=" +
                    URLEncoder.encode("1", "UTF-8") + "&track=" + URLEncoder.encode(trackName, "UTF-8") + "&artist=" + URLEncoder.encode(artistName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("RetrieveAlbumTask", "urlForArt null");
        }
        if (urlForArt != null) {
            try {
                XmlHelper xmlHelper = new XmlHelper();
                String xml = xmlHelper.getXmlFromUrl(this, urlForArt);
                if (xml != null && xml.length() > 0) {
                    // Image size preference comes from the order of the loops. A medium image is
                    // taken first, a large one overwrites it, and small images are checked only
                    // when neither was found. Within each pass the last matching element wins.
                    // Example: elements small, medium and large yield the large URL; a lone small
                    // element yields the small URL.
                    NodeList imagesList = xmlHelper.getDomElement(xml).getElementsByTagName("image");
                    Element element;
                    for (int j = 0; j < imagesList.getLength(); j++) {
                        element = (Element) imagesList.item(j);
                        Log.d("RetrieveAlbumTask", "Size = " + element.getAttribute("size") + " = " + xmlHelper.getElementValue(element));
                        if (element.getAttribute("size").contentEquals("medium")) {
                            albumArtURL = xmlHelper.getElementValue(element);
                        }
                    }
                    for (int j = 0; j < imagesList.getLength(); j++) {
                        element = (Element) imagesList.item(j);
                        Log.d("RetrieveAlbumTask", "Size = " + element.getAttribute("size") + " = " + xmlHelper.getElementValue(element));
                        if (element.getAttribute("size").contentEquals("large")) {
                            albumArtURL = xmlHelper.getElementValue(element);
                        }
                    }
                    if (albumArtURL == null) {
                        for (int j = 0; j < imagesList.getLength(); j++) {
                            element = (Element) imagesList.item(j);
                            Log.d("RetrieveAlbumTask", "Size = " + element.getAttribute("size") + " = " + xmlHelper.getElementValue(element));
                            if (element.getAttribute("size").contentEquals("small")) {
                                albumArtURL = xmlHelper.getElementValue(element);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("RetrieveAlbumTask", "albumArtUrl = " + albumArtURL);
            // The broadcast runs whenever a URL was built, even if fetching or parsing threw, so
            // the receiver must handle null.
            MediaBroadcastManager.artSearchUIBroadcast(this, albumArtURL);
        } else
            Log.d("RetrieveAlbumTask", "urlForArt null");
    }

    public void artistAlbumArtUpdateTask(String url, String albumArtName) {

    }

    /**
     * Builds a playlist header from the album art of up to the first four songs in
     * Constants.currentSongsList, combines them into one bitmap and broadcasts it as JPEG bytes.
     * Failure paths broadcast null instead, so a failed attempt still produces a broadcast.
     */
    private void tryCreatePlayListHeader() {
        try {
            ArrayList<Bitmap> bitmapArrayList = new ArrayList<>(Constants.currentSongsList.size());
            Bitmap finalPlaylistHeaderBitmap;
            // countCards ends as the smaller of 4 and the list size. With 7 songs it stays 4; with
            // 2 songs it becomes 2; with an empty list the loop does not run and an empty bitmap
            // list is passed on.
            int countCards = 4;
            if (Constants.currentSongsList.size() >= countCards) {
            } else {
                countCards = Constants.currentSongsList.size();
            }
            for (int i = 0; i < countCards; i++) {
                try {
                    Song tmpSong = ArrayHelper.getSongFromId(Constants.currentSongsList.get(i));
                    // Songs whose thumbnail is null, empty or recycled are skipped, so the
                    // combined image can come from fewer than countCards bitmaps. Each kept bitmap
                    // is rescaled before it is added.
                    if (tmpSong != null) {
                        Bitmap bitmap = tmpSong.getThumbAlbumArtBitmap(this);
                        if (bitmap != null && bitmap.getByteCount() > 0 && !bitmap.isRecycled()) {
                            bitmapArrayList.add(ImagesHelper.rescaleBitmap(true, bitmap));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // ImagesHelper.combineAlbumArt decides the layout. A null or empty result leads to the
            // null broadcast below.
            finalPlaylistHeaderBitmap = ImagesHelper.combineAlbumArt(bitmapArrayList);
            if (finalPlaylistHeaderBitmap != null && finalPlaylistHeaderBitmap.getByteCount() > 0) {
                finalPlaylistHeaderBitmap = ImagesHelper.rescaleBitmap(true, finalPlaylistHeaderBitmap);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG setting. The broadcast carries the compressed
                // bytes, not the Bitmap itself.
                finalPlaylistHeaderBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                MediaBroadcastManager.combinedPlaylistAlbumsUIBroadcast(this, stream.toByteArray());
            } else {
                MediaBroadcastManager.combinedPlaylistAlbumsUIBroadcast(this, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                MediaBroadcastManager.combinedPlaylistAlbumsUIBroadcast(this, null);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * For each artist name from ArrayHelper, puts an {art path, bio} pair into
     * ImagesHelper.artistImagesMap. It reuses a usable row from the artist database when there is
     * one; otherwise, if the artist_art_search setting is on, it fetches cover art and a bio
     * online and stores them. Rows are written inside the transaction opened at the start, which
     * endArtistExtraDatabase commits before the completion broadcast.
     */
    public void searchArtistAlbumArtTask() {
        synchronized (this) {
            Log.d(TAG, "searchArtistAlbumArtTask");
            beginArtistsExtraDatabase(this);
            LinkedList<String> artistNamesList = ArrayHelper.createArtistNamesList();
            // The shared map is created on first use. Entries are overwritten per artist and never
            // cleared here.
            if (ImagesHelper.artistImagesMap == null) {
                ImagesHelper.artistImagesMap = new HashMap<>();
            }
            try {
                for (int i = 0; i < artistNamesList.size(); i++) {

                    String artistName = artistNamesList.get(i);

                    // ArrayHelper.getFirstArtistAlbum supplies the album for the release-group
                    // query, and that release's front cover becomes the artist picture.
                    String albumName = ArrayHelper.getFirstArtistAlbum(artistName);
                    String urlForArt = "";
                    // Defaults used when nothing is found: an empty art path and the text "No
                    // Bio".
                    String profileText = "No Bio";
                    String releaseGroupID = null;
                    Log.d(TAG, "artistExtrasExists (artist): " + artistName);
                    Log.d(TAG, "artistExtrasExists (albumName): " + albumName);
                    boolean artistExtrasExists = artistsInfoDatabase.artistExists(artistName);
                    if (artistExtrasExists) {
                        Log.d(TAG, "artistExtrasExists: " + artistExtrasExists);
                        String[] artistExtras = artistsInfoDatabase.getAllExtrasFromId(artistName);
                        // A stored row counts as usable when it has a non-empty art path or a
                        // non-empty bio. Rows with neither fall through to the online search.
                        if (artistExtras != null && artistExtras[0] != null && artistExtras[0].length() > 0 || artistExtras[1] != null && artistExtras[1].length() > 0) {
                            // Art paths containing "lastfm" are not reused, so those artists go
                            // through the online search again when it is enabled.
                            if (artistExtras[0] != null && artistExtras[0].contains("lastfm")) {
                                //art saved from lastfm is searched again
                            } else {
                                String tmpUrlForArt;
                                // Null columns become empty strings, so the map holds no nulls for
                                // a cached artist.
                                if(artistExtras[0]!=null){
                                    tmpUrlForArt = artistExtras[0];
                                }else{
                                    tmpUrlForArt = "";
                                }
                                String tmpProfileText;
                                if(artistExtras[1]!=null){
                                    tmpProfileText = artistExtras[1];
                                }else{
                                    tmpProfileText = "";
                                }
                                Log.d(TAG, "artistExtrasExists (have art): " + tmpUrlForArt);
                                Log.d(TAG, "artistExtrasExists (have bio): " + tmpProfileText);
                                ImagesHelper.artistImagesMap.put(artistName, new String[]{tmpUrlForArt, tmpProfileText});
                                // continue skips all network work for an artist served from the
                                // database.
                                continue;
                            }
                        }
                    }

                    // With the setting off, artists without a usable row get no map entry and no
                    // database row.
                    if (Constants.localDataBase.getBoolean("artist_art_search")) {

                        try {
                            String musicBrainzSearch = "https://www.musicbrainz.org/ws/2/release-group?query="
                                    + albumName + " AND artist:" + artistName;
                            // Only spaces are escaped, to %20. For example, "Album Name AND
                            // artist:Some Band" becomes "Album%20Name%20AND%20artist:Some%20Band",
                            // and other characters are sent unchanged.
                            musicBrainzSearch = musicBrainzSearch.replaceAll(" ", "%20");
                            Log.i("URL", musicBrainzSearch);
                            InputStream musicBrainzStream = NetworkHelper.createGETWithInputStreamRequest(this, musicBrainzSearch);
                            if (musicBrainzStream != null) {
                                Log.d(TAG, "artistExtrasExists (have musicBrainzSearchIs): " + artistName);
                                try {
                                    // Id3Helper.getMBIDForRArtistRelease reads the release-group
                                    // id from the reply stream. A parse failure leaves it null,
                                    // and then no cover is fetched.
                                    releaseGroupID = Id3Helper.getMBIDForRArtistRelease(musicBrainzStream);
                                    Log.d(TAG, "artistExtrasExists (releaseGroupID): " + releaseGroupID);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    releaseGroupID = null;
                                }
                            }
                            if (releaseGroupID != null) {
                                // front-250 asks for the front cover image.
                                // saveOnlineImageToInternalStorage downloads it under the artist's
                                // generated file name, and its return value replaces the remote
                                // URL in urlForArt.
                                urlForArt = "https://coverartarchive.org/release-group/" + releaseGroupID + "/front-250";
                                urlForArt = StorageHelper.saveOnlineImageToInternalStorage(this, urlForArt, SongsQueryManager.generateArtistArtFileName(artistName, false));
                                Log.d(TAG, "searchArtistAlbumArtTask urlForArt: " + urlForArt);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failure in the art lookup resets the art path to empty; the bio
                            // request below still runs.
                            urlForArt = "";
                        }

                        String urlForBio = null;
                        try {
                            // Requests the artist.getinfo summary as JSON with autocorrect on; the
                            // artist name is URL-encoded as UTF-8.
                            urlForBio = "https://ws.audioscrobbler.com/2.0/?method=artist.getinfo&api_key=YOUR_LASTFM_API_KEY&autocorrect=" + URLEncoder.encode("1", "UTF-8") + "&artist=" + URLEncoder.encode(artistName, "UTF-8") + "&format=" + URLEncoder.encode("json", "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "searchArtistAlbumArtTask urlForBio null");
                        }

                        String[] responseArray = NetworkHelper.createGETRequest(this, urlForBio, null);
                        // responseArray[0] holds a status, where "error" marks a failed call, and
                        // responseArray[1] holds the body. <string> wrapper tags are stripped
                        // before the body is parsed as JSON.
                        if (responseArray != null && !responseArray[0].equalsIgnoreCase("error")) {
                            String responseString = responseArray[1];
                            responseString = responseString.replaceAll("<string>", "");
                            responseString = responseString.replaceAll("</string>", "");
                            try {
                                // optString returns an empty string when the bio has no summary. A
                                // reply without an artist or bio object throws and restores "No
                                // Bio".
                                profileText = new JSONObject(responseString).getJSONObject("artist").getJSONObject("bio").optString("summary");
                                Log.d(TAG, "searchArtistAlbumArtTask bio: " + profileText);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                profileText = "No Bio";
                            }
                        }
                        // The map receives empty strings in place of nulls, while
                        // createArtistExtra is given the raw values, which can be null.
                        String urlForArtFinal = "";
                        if (urlForArt != null) {
                            urlForArtFinal = urlForArt;
                        }

                        String profileTextFinal = "";
                        if (profileText != null) {
                            profileTextFinal = profileText;
                        }

                        ImagesHelper.artistImagesMap.put(artistName, new String[]{urlForArtFinal, profileTextFinal});
                        artistsInfoDatabase.createArtistExtra(artistName, urlForArt, profileText);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs after the loop even when the loop threw, so the rows written so far are
            // committed. The broadcast then reports completion with true, however many artists
            // were found.
            endArtistExtraDatabase();
            MediaBroadcastManager.artistArtSearchUIBroadcast(this, true);
        }
    }

    /**
     * When fileLocation is given, saves the image at urlForArt twice. It first goes into internal
     * storage; if that returns a path, the image is reloaded and copied out through
     * saveArtToExternalForRead, whose path replaces the first. The broadcast carries the last path
     * obtained, or the stored default_image value when none was. Example: a failing external copy
     * still broadcasts the internal path, and a null fileLocation always broadcasts the default
     * image.
     */
    public void songAlbumArtUpdateTask(String urlForArt, String fileLocation) {
        String savedFilePath = null;
        if (fileLocation != null && fileLocation.length() > 0) {
            try {
                savedFilePath = StorageHelper.saveOnlineImageToInternalStorage(this, urlForArt, fileLocation);
                if(savedFilePath!=null && savedFilePath.length()>0)
                savedFilePath = StorageHelper.saveArtToExternalForRead(fileLocation, ImagesHelper.loadImageFromStorage(savedFilePath));
            }catch (Exception e){}
        }
        try {
            MediaBroadcastManager.artUpdateUIBroadcast(this, savedFilePath == null || savedFilePath.length() == 0 ? Constants.localDataBase.getString("default_image") : savedFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the service lock, asks SongsQueryManager for the next song and broadcasts its id. When
     * no song comes back, the getId call throws, the exception is printed and nothing is
     * broadcast.
     */
    public void nextSongTask() {
        synchronized (this) {
            try {
                Song nextSong = SongsQueryManager.decideNextSongIfExists(this);
                MediaBroadcastManager.nextSongUIBroadcast(this, nextSong.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void lyricsUpdateTask(String newTaglyrics) {
        try {
            // The tag comes from SongsQueryManager.getAudioTag for the file at the selected song's
            // path. The LYRICS field is set in memory, then commit and AudioFileIO.write save it
            // back to the file.
            AudioFile audioFIleToUpdateTag = AudioFileIO.read(new File(Constants.selectedSongToPlay.getPath()));
            Log.d(TAG, newTaglyrics);
            SongsQueryManager.getAudioTag(audioFIleToUpdateTag, Constants.selectedSongToPlay.getPath()).setField(FieldKey.LYRICS, newTaglyrics);
            audioFIleToUpdateTag.commit();
            AudioFileIO.write(audioFIleToUpdateTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs outside the try, so the UI receives the new lyrics text even when saving it to
        // the file failed.
        MediaBroadcastManager.lyricsUpdateUIBroadcast(this, newTaglyrics);

    }

    /**
     * Holds the service lock and reads the first LYRICS field from the selected song's tag. If
     * reading the tag fails, on Android 10 (API level Q) and later the song's own getLyrics is
     * tried instead. The result, which can be null, is broadcast either way.
     */
    public void lyricsLoadTask() {
        synchronized (this) {
            String returnedLyrics = null;
            try {
                AudioFile audioFIleToReadTag = AudioFileIO.read(new File(Constants.selectedSongToPlay.getPath()));
                returnedLyrics = SongsQueryManager.getAudioTag(audioFIleToReadTag, Constants.selectedSongToPlay.getPath()).getFirst(FieldKey.LYRICS);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){
                        returnedLyrics = Constants.selectedSongToPlay.getLyrics(this);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            MediaBroadcastManager.lyricsScanUIBroadcast(this, returnedLyrics);
        }
    }

    public void lyricsSearchTask() {
        // Starts as an empty string, so a failed lookup broadcasts "" rather than null.
        String returnedLyrics = "";
        try {
            String artist = Constants.selectedSongToPlay.getArtist();
            String song = Constants.selectedSongToPlay.getTitle();
            // Artist and title are form-encoded (spaces become '+') for the query string.
            artist = URLEncoder.encode(artist, "UTF-8");
            song = URLEncoder.encode(song, "UTF-8");
            // SearchLyricDirect looks up lyrics by artist and title. Id3Helper.parseLyricsAnswer
            // extracts the text from the body in responseArray[1] when the status in
            // responseArray[0] is not "error".
            String urlForLyrics = "http://api.chartlyrics.com/apiv1.asmx/SearchLyricDirect?artist=" + artist + "&song=" + song;
            Log.d("checkForMissingLyricsTask", "URL - " + urlForLyrics);
            String[] responseArray = NetworkHelper.createGETRequest(this, urlForLyrics, null);
            if (responseArray != null && !responseArray[0].equalsIgnoreCase("error")) {
                try {
                    Log.d("Response From Server On Existing Detilas", responseArray[1]);
                    returnedLyrics = Id3Helper.parseLyricsAnswer(responseArray[1]);
                    Log.d(TAG, "lyrics: " + returnedLyrics);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MediaBroadcastManager.lyricsSearchUIBroadcast(this, returnedLyrics);
    }

    /**
     * Finds the selected song's id in Constants.currentSongsList and broadcasts its index. A
     * missing list, no selected song, or an id not in the list leaves the index at -1, and nothing
     * is sent.
     */
    public void listItemSelectedTask() {
        try {
            //selectItem
            int selectedPositionIndex = -1;
            if (Constants.currentSongsList != null) {
                try {
                    selectedPositionIndex = Constants.currentSongsList.indexOf(Constants.selectedSongToPlay.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //notify the UI of the selected position
            if (selectedPositionIndex >= 0) {
                MediaBroadcastManager.selectSongUIBroadcast(this, selectedPositionIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the full device scan one at a time: the isScanning check and the set both happen inside
     * the lock, so two queued scan requests on this instance cannot both start. The completion
     * broadcast follows the scan even when it threw, but the early return for an active scan sends
     * none.
     */
    public void songsScanTask() {
        synchronized (this) {
            try {
                if (Constants.isScanning) {
                    Log.d(TAG, "songsScanTask - already scanning");
                    return;
                }
                Log.d(TAG, "Start Songs Scan");
                Log.d(TAG, "isScanning " + Constants.isScanning);

                // The flag is set before scanning and is not cleared in this method.
                Constants.isScanning = true;
                SongsQueryManager.getAllMusicInDevice(this);
                Log.d(TAG, "Finish Songs Scan");
            } catch (Exception e) {
                e.printStackTrace();
            }
            MediaBroadcastManager.songScanUIBroadcast(this);
        }
    }

    /**
     * Fetches extra song data for Constants.songsList unless a main scan or an extras scan is in
     * progress. SongsQueryManager.getSongsExtraData reports whether anything changed, and only a
     * true result triggers the finish broadcast.
     */
    private void getSongsExtras() {
        synchronized (this) {
            try {
                if (Constants.isScanning || Constants.isScanningExtras) {
                    return;
                }
                Log.d(TAG, "getSongsExtras getSongsExtraData check");
                boolean refreshScanningExtras = SongsQueryManager.getSongsExtraData(this, Constants.songsList);
                Log.d(TAG, "getSongsExtras Constants.isScanning: " + Constants.isScanning);
                Log.d(TAG, "getSongsExtras Constants.isScanningExtras: " + Constants.isScanningExtras);
                Log.d(TAG, "getSongsExtras Constants.refreshScanningExtras: " + refreshScanningExtras);
                if (refreshScanningExtras) {
                    MediaBroadcastManager.finisSongsExtrasUIBroadcast(this, refreshScanningExtras);
                }
                // Cleared after the pass returns, so a later request is not turned away by the
                // check above.
                Constants.isScanningExtras = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records songId in recent_songs_ids, newest first, keeping at most four entries and at most
     * one song per album. An id that resolves to no song does nothing, and when no stored list
     * exists a one-item list is created.
     */
    public void recentInsertTask(String songId) {
        LinkedList<String> tmpIdsList = new LinkedList<String>();
        Song curSong = ArrayHelper.getSongFromId(songId);
        int recentSongsCount = 4;
        if (curSong != null) {
            try {
                // The stored list decides between updating an existing list and creating a new
                // one; null and empty are treated alike.
                if (Constants.localDataBase.getList("recent_songs_ids") != null && !Constants.localDataBase.getList("recent_songs_ids").isEmpty()) {

                    // The album check runs over SongsQueryManager.getRecentMusicTracks, with
                    // duplicates removed by a LinkedHashSet that keeps first-seen order.
                    tmpIdsList = new LinkedList<String>(SongsQueryManager.getRecentMusicTracks(this));
                    //remove duplicates
                    Set<String> setItems = new LinkedHashSet<String>(tmpIdsList);
                    tmpIdsList = new LinkedList<String>(setItems);

                    //check if the added album is already in the array
                    boolean foundInArray = false;
                    try {
                        for (int i = 0; i < tmpIdsList.size(); i++) {
                            try {
                                Song previousSong = ArrayHelper.getSongFromId(tmpIdsList.get(i));
                                Log.d(TAG, "Previous Recent - " + previousSong.getAlbum());
                                Log.d(TAG, "Check New Recent - " + curSong.getAlbum());
                                // Albums are compared by album id. A match ends the method without
                                // changing the stored list, so a second track from an album
                                // already listed keeps the earlier entry. An id that fails to
                                // resolve is skipped by the inner catch.
                                if (previousSong.getAlbumId() == curSong.getAlbumId()) {
                                    foundInArray = true;
                                    Log.d(TAG, "New Recent Already in List - " + curSong.getAlbum());
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (foundInArray) {
                        return;
                    }

                    // When the list holds more than three ids, the trim keeps only indices 0 to 2,
                    // leaving room for the new head. Example: five ids lose indices 4 and 3, then
                    // the new id goes in at 0, giving four.
                    ArrayList<String> recentIdsList = Constants.localDataBase.getList("recent_songs_ids");
                    if (recentIdsList.size() > (recentSongsCount - 1)) {
                        for (int index = recentIdsList.size() - 1; index >= 0; index--) {
                            if (index > (recentSongsCount - 2)) {
                                recentIdsList.remove(index);
                            }
                        }
                    }
                    Log.d(TAG, "Add Recent - " + curSong.getAlbum());
                    recentIdsList.add(0, curSong.getId());
                    // The updated list is written back under the same key as a new ArrayList.
                    Constants.localDataBase.putList("recent_songs_ids", new ArrayList<String>(recentIdsList));

                } else {
                    try {
                        tmpIdsList = new LinkedList<String>();
                        tmpIdsList.add(curSong.getId());
                        Constants.localDataBase.putList("recent_songs_ids", new ArrayList<String>(tmpIdsList));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Obtains the recent radio stations array, inserts if needed the newly played radio station and inserts
     * it in the local database
     *
     * @param radioListItemAnToJsonString the new item to check against the recent array
     */

    public void radioRecentInsertTask(String radioListItemAnToJsonString) {
        // Records a radio station, passed as its JSON string, at the front of
        // recent_radio_stations, capped at eleven entries. A string already in the list returns
        // early with no broadcast; every other path ends with the recent-list broadcast.
        try {
            Log.d("radioRecentInsertTask", "" + radioListItemAnToJsonString);
            int recentRadioCount = 11;
            if (Constants.localDataBase.getList("recent_radio_stations") != null && !Constants.localDataBase.getList("recent_radio_stations").isEmpty()) {
                try {
                    LinkedList<String> tmpIdsList = new LinkedList<String>(Constants.localDataBase.getList("recent_radio_stations"));
                    // Membership is an exact string match, so the same station serialized
                    // differently counts as new.
                    if (tmpIdsList.contains(radioListItemAnToJsonString)) {
                        Log.d(TAG, "Radio Already in Recent - " + radioListItemAnToJsonString);
                        return;
                    }
                    // With more than ten entries, every index above 9 is removed before the
                    // insert. Example: eleven entries drop index 10, the new station goes in at
                    // index 0, and the list holds eleven again.
                    if (tmpIdsList.size() > (recentRadioCount - 1)) {
                        for (int index = tmpIdsList.size() - 1; index >= 0; index--) {
                            if (index > (recentRadioCount - 2)) {
                                tmpIdsList.remove(index);
                            }
                        }
                    }
                    Log.d(TAG, "Add Radio Recent - " + radioListItemAnToJsonString);
                    tmpIdsList.add(0, radioListItemAnToJsonString);
                    // The LinkedHashSet pass keeps the first occurrence of each string, so the new
                    // head survives and any later duplicate is dropped.
                    Set<String> setItems = new LinkedHashSet<String>(tmpIdsList);
                    tmpIdsList = new LinkedList<String>(setItems);
                    Constants.localDataBase.putList("recent_radio_stations", new ArrayList<String>(tmpIdsList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    LinkedList<String> tmpIdsList = new LinkedList<String>();
                    tmpIdsList.add(radioListItemAnToJsonString);
                    Constants.localDataBase.putList("recent_radio_stations", new ArrayList<String>(tmpIdsList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            MediaBroadcastManager.radioRecentsUIBroadcast(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Obtains the favourite radio stations array, inserts if needed the newly played radio station and inserts
     * it in the local database. Items beyond the limit are removed from the end.
     *
     * @param radioListItemAnToJsonString the new item to check against the favourites array
     */

    public void radioFavouritesInsertTask(String radioListItemAnToJsonString) {
        // Follows the same steps as radioRecentInsertTask for favourite_radio_stations. An
        // exact-string duplicate returns early without a broadcast, the list is capped at eleven
        // with the newest first, and a missing or empty list is replaced by a one-item list.
        try {
            Log.d("radioFavouritesInsertTask", "" + radioListItemAnToJsonString);
            int favouriteRadioCount = 11;
            if (Constants.localDataBase.getList("favourite_radio_stations") != null && !Constants.localDataBase.getList("favourite_radio_stations").isEmpty()) {
                try {
                    LinkedList<String> tmpIdsList = new LinkedList<String>(Constants.localDataBase.getList("favourite_radio_stations"));
                    if (tmpIdsList.contains(radioListItemAnToJsonString)) {
                        Log.d(TAG, "Radio Already in Favourites - " + radioListItemAnToJsonString);
                        return;
                    }
                    // Example: ten entries are below the threshold and untouched, so the insert
                    // makes eleven; eleven entries lose the last one before the insert.
                    if (tmpIdsList.size() > (favouriteRadioCount - 1)) {
                        for (int index = tmpIdsList.size() - 1; index >= 0; index--) {
                            if (index > (favouriteRadioCount - 2)) {
                                tmpIdsList.remove(index);
                            }
                        }
                    }
                    Log.d(TAG, "Add Radio Favourite - " + radioListItemAnToJsonString);
                    tmpIdsList.add(0, radioListItemAnToJsonString);
                    Set<String> setItems = new LinkedHashSet<String>(tmpIdsList);
                    tmpIdsList = new LinkedList<String>(setItems);
                    Constants.localDataBase.putList("favourite_radio_stations", new ArrayList<String>(tmpIdsList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    LinkedList<String> tmpIdsList = new LinkedList<String>();
                    tmpIdsList.add(radioListItemAnToJsonString);
                    Constants.localDataBase.putList("favourite_radio_stations", new ArrayList<String>(tmpIdsList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Sent after either branch, including when the inner save threw and was caught.
            MediaBroadcastManager.radioFavouritesUIBroadcast(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
