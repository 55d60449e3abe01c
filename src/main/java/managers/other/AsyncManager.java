/*
 * Runs the app's background jobs on an IntentService worker thread, which handles queued intents
 * one at a time. Each intent carries an integer command plus optional string and boolean arrays,
 * and onHandleIntent routes the command to one task method. Most tasks read or write the shared
 * static state in Constants (current and selected song lists, the selected song, the scan flag,
 * the local database), do slow work such as MediaStore queries, tag editing, network lookups or
 * bitmap scaling, and then report back through a MusicUiManager broadcast. Failures are caught and
 * printed rather than thrown, so a failed task usually ends with either no broadcast or one
 * carrying null or an empty value.
 */
package managers.other;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import managers.UI.MusicUiManager;
import managers.UI.PlayerUiHelper;
import managers.UI.WidgetUiHelper;
import managers.data.ArrayHelper;
import managers.data.FoldersHelper;
import managers.data.Id3Helper;
import managers.data.PlayListsManager;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.data.XmlHelper;

import objects.Constants;
import objects.PlayList;
import objects.Song;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each public task reads its inputs from Constants or from the intent extras, so callers must set
 * that shared state before sending the intent.
 */
public class AsyncManager extends IntentService {

    /**
     * Used both as the worker thread name passed to the superclass and as the log tag.
     */
    private static String TAG = AsyncManager.class.getName();

    public AsyncManager() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            if (intent.hasExtra("inner_async_callback_action")){
                int intentExtraCommand = intent
                        .getIntExtra("inner_async_callback_action", -1);
                // Both arrays may be absent. Commands that index into them, such as PLAYLIST_SCAN
                // or SONG_LIST_PITCH, then throw and are swallowed by the outer catch.
                String[] intentExtraStrings = intent.getStringArrayExtra("inner_async_callback_strings");
                boolean[] intentExtraBooleanss = intent.getBooleanArrayExtra("inner_async_callback_booleans");

                // The isScanning check here and the one inside songsScanTask both drop a repeat
                // scan. A SONG_SCAN that arrives mid-scan falls through the whole chain and does
                // nothing.
                if (intentExtraCommand == Constants.ASYNC_TYPE.SONG_SCAN.getValue() && !Constants.isScanning) {
                    songsScanTask();
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.PLAYLIST_SCAN.getValue()) {
                    playlistSongsScanTask(intentExtraStrings[0]);
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.PLAYLIST_CREATION_SCAN.getValue()) {
                    // The second string, the playlist id, is optional. Without it the task gets
                    // null and so loads no existing playlist songs.
                    if (intentExtraStrings.length > 1) {
                        playListCreationViewSongsScanTask(intentExtraStrings[0], intentExtraStrings[1]);
                    }else{
                        playListCreationViewSongsScanTask(intentExtraStrings[0], null);
                    }
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.FILES_SCAN.getValue()) {
                    loadMusicInFoldersTask();
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.RADIO_SCAN.getValue()) {
                    radioStreamDataTask(intentExtraStrings[0]);
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.SONG_SELECT.getValue()) {
                    listItemSelectedTask();
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.LYRICS_LOAD.getValue()) {
                    lyricsLoadTask();
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.LYRICS_SEARCH.getValue()) {
                    lyricsSearchTask();
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.LYRICS_UPDATE.getValue()) {
                    lyricsUpdateTask(intentExtraStrings[0]);
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.LOAD_NEXT_SONG.getValue()) {
                    // Without a selected song there is nothing to advance from, so the command is
                    // dropped silently.
                    if (Constants.selectedSongToPlay != null) {
                        nextSongTask();
                    }
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.RECENT_INSERT.getValue()) {
                    recentInsertTask(intentExtraStrings[0]);
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.ALBUM_ART_SEARCH.getValue()) {
                    searchAlbumArtTask(intentExtraStrings[0]);
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.ALBUM_ART_UPDATE.getValue()) {
                    // The second string is the name to save the art under and may be missing, in
                    // which case null is passed on.
                    if (intentExtraStrings.length > 1) {
                        albumArtUpdateTask(intentExtraStrings[0], intentExtraStrings[1]);
                    } else {
                        albumArtUpdateTask(intentExtraStrings[0], null);
                    }
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.SONG_LIST_PITCH.getValue()) {
                    updateSongsListDataTask(intentExtraBooleanss[0]);
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.SONG_LIST_SHUFFLE.getValue()) {
                    songsShuffleTask();
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.SONG_LOCK_SCREEN.getValue()) {
                    getCurrentSongLockScreenBitMap();
                } else if (intentExtraCommand == Constants.ASYNC_TYPE.COMBINE_ALBUM_ART.getValue()) {
                    tryCreatePlayListHeader();
                }
            }else if (intent.hasExtra("inner_widget_callback_action")) {
                int intentExtraCommand = intent
                        .getIntExtra("inner_widget_callback_action", -1);
                // Widget intents reuse the same integer-command pattern but go straight to
                // WidgetUiHelper with this service as the context.
                WidgetUiHelper.updateWidget(this, intentExtraCommand);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The method is synchronized and sets the shared flag before querying, so a second scan
     * request sees isScanning and returns. Returning early also skips the broadcast at the end. If
     * the query throws, the broadcast is still sent.
     */
    public synchronized void songsScanTask() {
        try {
            if(Constants.isScanning){
                Log.d(TAG, "songsScanTask - already scanning");
                return;
            } else{
                Log.d(TAG, "Start Songs Scan");
                Constants.isScanning = true;
            }
            SongsQueryManager.getAllMusicInDevice(this);
        }catch (Exception exp){
            exp.printStackTrace();
        }
        MusicUiManager.songScanUIBroadcast(this);
    }

    /**
     * If selectedPlayList is null, the log line throws, the outer catch swallows it, and no
     * broadcast is sent. If only the song query fails, the broadcast still goes out with a null
     * list.
     */
    public void  playlistSongsScanTask(String playlistId) {
        try {
            Log.i(TAG, "Load Play List - " + Constants.selectedPlayList.getName());
            if (playlistId != null && playlistId.length() > 0) {
                LinkedList<Song> songs = null;
                try {
                    songs = new LinkedList<>(SongsQueryManager.getAllPlaylistSongs(this,playlistId));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                MusicUiManager.playlistSongScanUIBroadcast(this, songs);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The title is only checked for being non-empty and is not used otherwise. When no playlist
     * matches the id, the broadcast carries null, which the receiver treats as a playlist with no
     * songs yet.
     */
    public void playListCreationViewSongsScanTask(String title, String playlistId) {
        try {
            if (title != null && title.length() > 0) {
                LinkedList<Song> songsAlreadyInPlaylist = null;
                PlayList playlist = PlayListsManager.getPlayListFromId(playlistId);
                if(playlist != null){
                    Log.i(TAG, "Load Play List - " + playlist.getName());
                    songsAlreadyInPlaylist = new LinkedList<>(SongsQueryManager.getAllPlaylistSongs(this,playlist.getId()));
                }
                MusicUiManager.playlistCreationSongScanUIBroadcast(this, songsAlreadyInPlaylist);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Walks the folder tree from Constants.mainPath. This task sends no broadcast of its own.
     */
    public void loadMusicInFoldersTask() {
        try {
            FoldersHelper.getAllSongsInFolder(this, Constants.mainPath.getPath());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the current track metadata from a radio stream and stores "artist - title" in
     * Constants.radioSongBeingPlayedTitle. The broadcast after the catch fires even if the fetch
     * failed, in which case the previous title is left in place.
     */
    public void radioStreamDataTask(String urlToFetch) {
        try {
            URL url = new URL(urlToFetch);
            Id3Helper.parseRadioStreamData streaming = new Id3Helper.parseRadioStreamData();
            Id3Helper.parseRadioStreamData.TrackData trackData = streaming
                    .getTrackDetails(url);
            Constants.radioSongBeingPlayedTitle = trackData.artist + " - " + trackData.title;
            // Everything from the first '@' onward is cut off. For example, "Band - Song@Station"
            // becomes "Band - Song".
            if (Constants.radioSongBeingPlayedTitle.contains("@")) {
                Constants.radioSongBeingPlayedTitle = Constants.radioSongBeingPlayedTitle
                        .substring(0, Constants.radioSongBeingPlayedTitle
                                .indexOf("@"));
            }

            Log.e("Radio Artist Name ", trackData.artist);
            Log.e("Radio Artist Title", trackData.title);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        MusicUiManager.radioScanUIBroadcast(this);
    }

    /**
     * Finds where the selected song sits in the current list so the UI can scroll to it or
     * highlight it. With no list, or if the song is not found (index stays -1), nothing is
     * broadcast.
     */
    public void listItemSelectedTask() {
        try {
            int index = -1;
            if (Constants.currentSongsList != null) {
                try {
                    index = ArrayHelper.indexOf(Constants.currentSongsList, Constants.selectedSongToPlay);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            if (index >= 0){
                MusicUiManager.selectSongUIBroadcast(this, index);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reads the embedded LYRICS tag field of the selected song's file with jaudiotagger. Any read
     * error or missing tag leaves lyricsText null, and that null is still broadcast.
     */
    public void lyricsLoadTask() {
        String lyricsText = null;
        try {
            File tempFile = new File(Constants.selectedSongToPlay.getPath());

            Tag tag = AudioFileIO.read(tempFile).getTag();
            lyricsText = tag.getFirst(FieldKey.LYRICS);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        MusicUiManager.lyricsScanUIBroadcast(this, lyricsText);
    }

    /**
     * Queries an online lyrics search service with the selected song's artist and title. The
     * result starts as an empty string, so the UI always gets a broadcast, and a non-null value
     * even when the lookup fails.
     */
    public void lyricsSearchTask() {
        String lyrics = "";
        try {
            String artist = Constants.selectedSongToPlay.getArtist();
            String title = Constants.selectedSongToPlay.getTitle();

            // Artist and title are URL-encoded as UTF-8 so spaces and symbols survive in the query
            // string. The logged URL below only swaps spaces for '+' and is for display only.
            String url = "http://api.cajunlyrics.com/LyricDirectSearch.php?artist="
                    + URLEncoder.encode(artist, "UTF-8") + "&title=" + URLEncoder.encode(title, "UTF-8");
            Log.d("checkForMissingLyricsTask", "URL - " + "http://api.cajunlyrics.com/LyricDirectSearch.php?artist="
                    + artist.replaceAll(" ", "+") + "&title="
                    + title.replaceAll(" ", "+"));

            String result[] = NetworkHelper.createGETRequest(url, null);
            // From the checks used here, NetworkHelper returns a status in result[0] and the body
            // in result[1]. A status of "error", in any case, skips parsing.
            if (result != null && !result[0].equalsIgnoreCase("error")) {
                try {
                    Log.d("Response From Server On Existing Detilas",
                            result[1]);
                    lyrics = Id3Helper.parseLyricsAnswer(result[1]);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        MusicUiManager.lyricsSearchUIBroadcast(this, lyrics);
    }

    /**
     * Writes the given text into the LYRICS field of the selected song's file, creating a default
     * tag if the file has none. The broadcast repeats the text even when the write failed, so the
     * UI shows what was requested, not what was saved.
     */
    public void lyricsUpdateTask(final String lyricsText) {
        try {
            File tempFile = new File(Constants.selectedSongToPlay.getPath());

            AudioFile audioFile = AudioFileIO.read(tempFile);
            Log.d(TAG, lyricsText);
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            // The tag is changed in memory first. commit and AudioFileIO.write then persist it to
            // the file.
            tag.setField(FieldKey.LYRICS, lyricsText);
            audioFile.commit();
            AudioFileIO.write(audioFile);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        MusicUiManager.lyricsUpdateUIBroadcast(this, lyricsText);
    }

    /**
     * If no next song exists and null comes back, getId throws and no broadcast is sent.
     */
    public void nextSongTask() {
        try {
            Song nextSong = SongsQueryManager.decideNextSongIfExists(this);
            MusicUiManager.nextSongUIBroadcast(this, nextSong.getId());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Keeps a short list of recently played song paths under "recent_songs_paths" in the local
     * database, newest first. An unknown song id does nothing.
     */
    public void recentInsertTask(final String songId) {
        LinkedList<Song> recentList = new LinkedList<>();
        Song songToInsert = ArrayHelper.getSongFromId(songId);
        if (songToInsert != null) {
            try {
                if (Constants.localDataBase.getList("recent_songs_paths") != null
                        && !Constants.localDataBase.getList("recent_songs_paths").isEmpty()) {
                    //gather recent data from external storage
                    recentList = StorageHelper.getRecentMusicTracks(this);

                    try {
                        // skip the insert if a song of the same album is already recent
                        for (Song song : recentList) {
                            Log.d(TAG, "Previous Recent - " + song.getAlbum());
                            Log.d(TAG, "Check New Recent - " + songToInsert.getAlbum());
                            if (song.getAlbum().equals(songToInsert.getAlbum())) {
                                Log.d(TAG, "New Recent Already in List - " + songToInsert.getAlbum());
                                return;
                            }
                        }

                        // Lists longer than three are cut to indices 0 to 2, then the new path is
                        // put at the front. For example, 5 paths become 3 and then 4. A list of
                        // exactly 3 is not cut, so it also ends at 4.
                        ArrayList<String> recentSongPaths = Constants.localDataBase.getList("recent_songs_paths");
                        //CLEAR ALL RECENT AND KEEP ONLY 3
                        if (recentSongPaths.size() > 3) {
                            for (int i = recentSongPaths.size() - 1; i >= 0; i--) {
                                if (i > 2) {
                                    recentSongPaths.remove(i);
                                }
                            }
                        }
                        Log.d(TAG, "Add Recent - " + songToInsert.getAlbum());
                        recentSongPaths.add(0, songToInsert.getPath());
                        // The whole list is written back under the same key, replacing the stored
                        // one.
                        Constants.localDataBase.putList("recent_songs_paths", new ArrayList<>(recentSongPaths));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // With no stored list yet, the list starts with just this song's path and no
                    // album check.
                    try {
                        LinkedList<String> recentSongPaths = new LinkedList<>();
                        recentSongPaths.add(songToInsert.getPath());
                        Constants.localDataBase.putList("recent_songs_paths", new ArrayList<>(recentSongPaths));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Looks up album cover URLs through the Last.fm album.getinfo API for the given song. If the
     * song or its tags are missing, the exception leaves urlForArt null and no broadcast is sent.
     * If the request runs but yields no image, null is broadcast.
     */
    public void searchAlbumArtTask(String songId) {
        String urlForArt = null;
        Song songBeingEdited = ArrayHelper.getSongFromId(songId);
        try {
            String albumName = songBeingEdited.getAlbum().toString();
            Log.d("RetrieveAlbumTask", "albumName = " + albumName);
            String artistName = songBeingEdited.getArtist().toString();
            Log.d("RetrieveAlbumTask", "artistName = " + artistName);
            // Bracketed parts are stripped before the lookup, so "Album [Deluxe Edition]" becomes
            // "Album".
            albumName = albumName.replaceAll("\\[.*?\\]", "").trim();
            albumName = Id3Helper.getOnlyStrings(albumName);
            Log.d("RetrieveAlbumTask", "new albumName = " + albumName);

            StringBuilder stringBuilder = new StringBuilder(
                    "http://ws.audioscrobbler.com/2.0/");
            stringBuilder.append("?method=album.getinfo");
            stringBuilder.append("&api_key=");
            stringBuilder.append("YOUR_LAST_FM_API_KEY");
            stringBuilder.append("&artist="
                    + URLEncoder.encode(artistName, "UTF-8"));
            stringBuilder.append("&album="
                    + URLEncoder.encode(albumName, "UTF-8"));
            urlForArt = stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String albumArtUrl = null;
        if (urlForArt != null) {
            try {
                XmlHelper parser = new XmlHelper();
                String xml = parser.getXmlFromUrl(urlForArt);// getting XML

                NodeList nl = parser.getDomElement(xml).getElementsByTagName("image");
                String size = "";

                // prefer the large image, then medium, then extralarge
                for (int i = 0; i < nl.getLength(); i++) {

                    Element e = (Element) nl.item(i);

                    size = e.getAttribute("size");
                    Log.d("RetrieveAlbumTask", "Size = " + size + " = " + parser.getElementValue(e));
                    if (size.contentEquals("large")) {
                        albumArtUrl = parser.getElementValue(e);
                    }
                }

                if (albumArtUrl == null) {
                    for (int i = 0; i < nl.getLength(); i++) {

                        Element e = (Element) nl.item(i);

                        size = e.getAttribute("size");
                        Log.d("RetrieveAlbumTask", "Size = " + size + " = " + parser.getElementValue(e));
                        if (size.contentEquals("medium")) {
                            albumArtUrl = parser.getElementValue(e);
                        }
                    }
                }

                if (albumArtUrl == null) {
                    for (int i = 0; i < nl.getLength(); i++) {

                        Element e = (Element) nl.item(i);

                        size = e.getAttribute("size");
                        Log.d("RetrieveAlbumTask", "Size = " + size + " = " + parser.getElementValue(e));
                        if (size.contentEquals("extralarge")) {
                            albumArtUrl = parser.getElementValue(e);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            Log.d("RetrieveAlbumTask", "albumArtUrl = " + albumArtUrl);
            MusicUiManager.artSearchUIBroadcast(this, albumArtUrl);
        }

    }

    /**
     * Saves the image at the given URL to internal storage under albumArtName, then tells the UI
     * to refresh. The save is not wrapped here, so its failures reach the catch in onHandleIntent
     * and skip the broadcast.
     */
    public void albumArtUpdateTask(String url, String albumArtName) {
        StorageHelper.saveImageToInternalStorage(this, url,
                albumArtName);
        MusicUiManager.artUpdateUIBroadcast(this);
    }

    /**
     * Marks every song in the current list as pitch-overridden (bypassAll true) or not. It does
     * this both on the in-memory Song objects and in each track's MediaStore BOOKMARK column,
     * which is reused to store "OVERRIDE_432" or "DONT_OVERRIDE_432".
     */
    public void updateSongsListDataTask(final boolean bypassAll) {
        try {
            int[] ids = new int[Constants.currentSongsList.size()];
            for (int i = 0; i < Constants.currentSongsList.size(); i++) {
                String[] retCol = {MediaStore.Audio.Media._ID};
                // Each song's MediaStore _ID is found by querying on its file path. If any one
                // song has no row, the method returns at once, which skips all MediaStore updates
                // and the final broadcast.
                Cursor cur = SongsQueryManager.getSpecificSongCursor(this, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,retCol,Constants.currentSongsList.get(i).getPath(),null);

                if (cur == null || cur.getCount() == 0) {
                    return;
                }
                int id;
                cur.moveToFirst();
                id = cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media._ID));
                ids[i] = id;
                cur.close();
                // The selected song keeps its in-memory flag, so the track that is playing is not
                // switched mid-play. Its MediaStore row is still updated in the loop below,
                // because ids covers every song.
                if (Constants.selectedSongToPlay == null || !Constants.selectedSongToPlay.getId().equals(Constants.currentSongsList.get(i).getId())) {
                    if (!bypassAll) {
                        Constants.currentSongsList.get(i).setOverride432(false);
                    } else {
                        Constants.currentSongsList.get(i).setOverride432(true);
                    }
                }
            }
            // The updates run only after every id was found, so the MediaStore is changed either
            // for the whole list or not at all.
            for (int id : ids) {
                Uri myPerTrackUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                ContentValues myData = new ContentValues();
                if (!bypassAll) {
                    myData.put(MediaStore.Audio.Media.BOOKMARK, "DONT_OVERRIDE_432");
                } else {
                    myData.put(MediaStore.Audio.Media.BOOKMARK, "OVERRIDE_432");
                }
                getContentResolver().update(myPerTrackUri, myData, null, null);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        MusicUiManager.updateSongListPitchUIBroadcast(this, bypassAll);
    }

    /**
     * Builds Constants.songsShuffle from the selected list. When no list is selected, it first
     * falls back to the current list and then to the full songs list, assigning those as selected.
     */
    public void  songsShuffleTask() {
        try {
            if (Constants.selectedSongsList == null) {
                if (Constants.currentSongsList != null) {
                    Constants.selectedSongsList = Constants.currentSongsList;
                } else if (Constants.songsList != null) {
                    Constants.currentSongsList = Constants.songsList;
                    Constants.selectedSongsList = Constants.currentSongsList;
                }
            }

            // A LinkedHashSet drops duplicates by Song equality and keeps first-seen order before
            // shuffling, so each song appears at most once in the shuffle.
            Set<Song> uniqueShuffle = new LinkedHashSet<>(Constants.selectedSongsList);
            Constants.songsShuffle = new LinkedList<>(uniqueShuffle);
            Constants.songsShuffle = ArrayHelper.shuffleArray(Constants.songsShuffle);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public synchronized void getCurrentSongLockScreenBitMap() {
        try {
            Log.d(TAG, "getCurrentSongLockScreenBitMap");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds a playlist header image from the album art of up to the first four songs. Each cover
     * and the combined image are shrunk to at most about 75000 bytes, and the result is broadcast
     * as JPEG bytes, or null on failure.
     */
    private synchronized void tryCreatePlayListHeader() {
        try {
            // The capacity is only a sizing hint. At most four bitmaps are added.
            ArrayList<Bitmap> parts = new ArrayList<>(Constants.currentSongsList.size());

            int size = 4;
            // Fewer than four songs means fewer parts. Songs whose art cannot be loaded are
            // skipped, so parts can hold anywhere from zero to four images.
            if (Constants.currentSongsList.size() < 4) {
                size = Constants.currentSongsList.size();
            }
            for (int i = 0; i < size; i++) {
                try {
                    Uri artUri = Constants.currentSongsList.get(i).getAlbumArtUri();
                    Bitmap thisSongArt = StorageHelper.getBitmap(this, getContentResolver(), artUri, true);
                    if (thisSongArt != null) {
                        Log.d(TAG, "Song Art - " + thisSongArt.getByteCount());

                        Log.d(TAG, "Song Art Part - " + thisSongArt.getByteCount());
                        //DOWN SAMPLE
                        //1
                        if (thisSongArt.getByteCount() > 75000) {
                            thisSongArt = Bitmap.createScaledBitmap(thisSongArt, thisSongArt.getWidth() / 2, thisSongArt.getHeight() / 2, true);
                            Log.d(TAG, "Song Art Part Down Sample 1");
                        }
                        //2
                        if (thisSongArt.getByteCount() > 75000) {
                            thisSongArt = Bitmap.createScaledBitmap(thisSongArt, thisSongArt.getWidth() / 2, thisSongArt.getHeight() / 2, true);
                            Log.d(TAG, "Song Art Part Down Sample 2");
                        }
                        //3
                        if (thisSongArt.getByteCount() > 75000) {
                            thisSongArt = Bitmap.createScaledBitmap(thisSongArt, thisSongArt.getWidth() / 2, thisSongArt.getHeight() / 2, true);
                            Log.d(TAG, "Song Art Part Down Sample 3");
                        }
                        Log.d(TAG, "Song Art Part (Resized)- " + thisSongArt.getByteCount());
                        parts.add(thisSongArt);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            // PlayerUiHelper lays the collected covers out into one bitmap.
            Bitmap combinedAlbums = PlayerUiHelper.combineAlbumArt(parts);

            Log.d(TAG, "Combined Album - " + combinedAlbums.getByteCount());
            //DOWN SAMPLE
            //1
            if (combinedAlbums.getByteCount() > 75000) {
                combinedAlbums = Bitmap.createScaledBitmap(combinedAlbums, combinedAlbums.getWidth() / 2, combinedAlbums.getHeight() / 2, true);
                Log.d(TAG, "Combined Art Down Sample 1");
            }
            //2
            if (combinedAlbums.getByteCount() > 75000) {
                combinedAlbums = Bitmap.createScaledBitmap(combinedAlbums, combinedAlbums.getWidth() / 2, combinedAlbums.getHeight() / 2, true);
                Log.d(TAG, "Combined Art Down Sample 2");
            }
            //3
            if (combinedAlbums.getByteCount() > 75000) {
                combinedAlbums = Bitmap.createScaledBitmap(combinedAlbums, combinedAlbums.getWidth() / 2, combinedAlbums.getHeight() / 2, true);
                Log.d(TAG, "Combined Art Down Sample 3");
            }
            Log.d(TAG, "Combined Album (Resized)- " + combinedAlbums.getByteCount());

            if (combinedAlbums != null && combinedAlbums.getByteCount() > 0) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // JPEG at quality 75 turns the bitmap into bytes that can travel in a broadcast.
                combinedAlbums.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                byte[] byteArray = stream.toByteArray();

                MusicUiManager.combinedPlaylistAlbumsUIBroadcast(this, byteArray);
            } else {
                MusicUiManager.combinedPlaylistAlbumsUIBroadcast(this, null);
            }
        }catch (Exception ex){
            ex.printStackTrace();
            MusicUiManager.combinedPlaylistAlbumsUIBroadcast(this, null);
        }
    }
}
