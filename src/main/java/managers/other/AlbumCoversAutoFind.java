/*
 * Background job that walks a snapshot of the loaded song list and looks up missing cover art. It
 * handles each song larger than one megabyte that has a real artist and album but no art. For each
 * one it asks the Last.fm track.getinfo service for an image URL, saves the image and writes it
 * into the song's tags. startAlbumCoverScan drives the loop, retrieveAlbums builds the query,
 * picks an image size and stores the file, and saveAlbumArtFromUrl does the tag write. The shared
 * Constants.searchingAlbums flag and the network state are checked before and between songs. The
 * normal end, the early stop and the error path each reset that flag, broadcast FINISHED and stop
 * the service.
 */
package managers.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.core.app.MyServiceImpl2;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import managers.UI.ImagesHelper;
import managers.UI.MediaBroadcastManager;
import managers.background.NetworkHelper;
import managers.data.Id3Helper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.data.XmlHelper;

import objects.Constants;
import objects.Song;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Work queued through enqueueWork arrives in onHandleWork. Both scan methods synchronize on the
 * instance, so on one service object the scan and its downloads run one at a time; the nested lock
 * in retrieveAlbums is re-entrant.
 */
public class AlbumCoversAutoFind extends MyServiceImpl2 {

    public static String TAG = AlbumCoversAutoFind.class.getName();
    public static final int JOB_ID = 432;
    /**
     * Set to true after a tag write returns normally and never cleared in this class, so it stays
     * true for the life of this service instance.
     */
    private boolean foundSomeArt = false;

    /**
     * Queues the intent under the fixed JOB_ID, so every request goes to this one job. Only
     * whether the intent is non-null matters in onHandleWork; its contents are not read.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AlbumCoversAutoFind.class, JOB_ID, work);
    }

    /**
     * Writes the art file at picturePath into the song's tags through Id3Helper. An empty path is
     * skipped, and any exception (a null path included) is printed and swallowed, so foundSomeArt
     * only flips when the write returns normally.
     */
    private void saveAlbumArtFromUrl(final Context context, final Song song, String picturePath) {
        try {
            if (picturePath.length() > 0) {
                Log.d(TAG, "saveAlbumArtFromUrl");
                Id3Helper.saveAlbumArtToSong(context, song, picturePath, null, null);
                foundSomeArt = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onHandleWork(Intent intent) {
        // A null intent does nothing. Otherwise the storage folders are created before the scan,
        // because the scan saves downloaded images to storage.
        if (intent != null) {
            StorageHelper.createFoldersIfNeeded(this);

            startAlbumCoverScan(this);
        }
    }


    /**
     * Looks up one song's art and saves it under artFileName. The title has its bracketed parts
     * removed and is then reduced by Id3Helper.getOnlyStrings. Any failure is caught and printed,
     * for example a null title or artist making replaceAll or URLEncoder throw, so the caller
     * simply moves on to the next song.
     */
    public void retrieveAlbums(Context context, Song song, String artFileName) {
        synchronized (this) {
            try {

                // The non-greedy pattern removes each bracketed span separately, so "A [x] B [y]"
                // becomes "A  B" after trimming, rather than everything from the first '[' to the
                // last ']'.
                String trackName = song.getTitle().replaceAll("\\[.*?\\]", "").trim();

                //Cleaning up string of all unnecessary content
                //Finally there should be just a few words
                trackName = Id3Helper.getOnlyStrings(trackName);

                Log.d("RetrieveAlbumTask", "trackName = " + trackName);

                String albumName = song.getAlbum();
                Log.d("RetrieveAlbumTask", "albumName = " + albumName);

                String artistName = song.getArtist();
                Log.d("RetrieveAlbumTask", "artistName = " + artistName);

                albumName = albumName.replaceAll("\\[.*?\\]", "").trim();

                //Cleaning up string of all unnecessary content
                //Finally there should be just a few words
                albumName = Id3Helper.getOnlyStrings(albumName);

                Log.d("RetrieveAlbumTask", "new albumName = " + albumName);

                // URLEncoder turns spaces into '+' and other unsafe characters into %XX, so names
                // such as "AC/DC" or titles with '&' reach the query intact.
                String url = "https://ws.audioscrobbler.com/2.0/?method=track.getinfo&api_key=YOUR_LASTFM_API_KEY&autocorrect=" + URLEncoder.encode("1", "UTF-8")
                        + "&track=" + URLEncoder.encode(trackName, "UTF-8")
                        + "&artist=" + URLEncoder.encode(artistName, "UTF-8");

                XmlHelper xml = new XmlHelper(); // getting XML
                String XML = xml.getXmlFromUrl(this, url); // getting XML from URL
                String picturePath = null;

                // A null or empty reply means there is nothing to parse; the song is then left
                // without art and only the log line runs.
                if (XML != null && XML.length() > 0) {
                    Document doc = xml.getDomElement(XML); // getting DOM element

                    // The reply can hold several image elements, each tagged with a size
                    // attribute. The three passes set the preference: medium is taken first, any
                    // large one then overwrites it, and small is tried only if neither was found.
                    // For example, sizes small, medium and large give the large URL, and small
                    // alone gives small.
                    NodeList nodeList = doc.getElementsByTagName("image");
                    for (int x = 0; x < nodeList.getLength(); x++) {
                        Element e = (Element) nodeList.item(x);
                        Log.d("RetrieveAlbumTask", "Size = " + e.getAttribute("size") + " = " + xml.getElementValue(e));

                        if (e.getAttribute("size").contentEquals("medium")) {
                            picturePath = xml.getElementValue(e);
                            break;
                        }
                    }

                    for (int x = 0; x < nodeList.getLength(); x++) {
                        Element e = (Element) nodeList.item(x);
                        Log.d("RetrieveAlbumTask", "Size = " + e.getAttribute("size") + " = " + xml.getElementValue(e));

                        if (e.getAttribute("size").contentEquals("large")) {
                            picturePath = xml.getElementValue(e);
                            break;
                        }
                    }

                    if (picturePath == null) {
                        for (int x = 0; x < nodeList.getLength(); x++) {
                            Element e = (Element) nodeList.item(x);
                            Log.d("RetrieveAlbumTask", "Size = " + e.getAttribute("size") + " = " + xml.getElementValue(e));

                            if (e.getAttribute("size").contentEquals("small")) {
                                picturePath = xml.getElementValue(e);
                                break;
                            }
                        }
                    }

                    // Only a path that StorageHelper accepts as an image is saved; otherwise the
                    // song keeps no art.
                    if (song != null && StorageHelper.isLegitImageFile(picturePath)) {
                        try {
                            // The image is stored in internal storage under artFileName. A
                            // non-empty returned path goes straight into the tags, and a null path
                            // ends the attempt without a write.
                            String internalFilePath = StorageHelper.saveOnlineImageToInternalStorage(context, picturePath, artFileName);

                            if (internalFilePath != null) {
                                Log.d(TAG, "internalPath: " + internalFilePath);
                                if (internalFilePath.length() > 0) {
                                    saveAlbumArtFromUrl(context, song, internalFilePath);
                                } else {
                                    // With an empty internal path, the code loads a bitmap, saves
                                    // it to external storage and writes that path instead. A null
                                    // bitmap or a null external path ends the attempt for this
                                    // song.
                                    Bitmap sourceBitmap = ImagesHelper.loadImageFromStorage(internalFilePath);
                                    if (sourceBitmap == null) {
                                        return;
                                    }

                                    String externalFilePath = StorageHelper.saveArtToExternalForRead(artFileName, sourceBitmap);
                                    if (externalFilePath == null) {
                                        return;
                                    }

                                    Log.d(TAG, "externalPath: " + externalFilePath);

                                    if (externalFilePath.length() > 0) {
                                        saveAlbumArtFromUrl(context, song, externalFilePath);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.d(TAG, "xml null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the whole scan on the calling thread. A null or empty Constants.songsList returns at
     * once without touching the flag, broadcasting or stopping the service.
     */
    public void startAlbumCoverScan(final Context context) {
        synchronized (this) {
            Log.d(TAG, "startAlbumCoverScan");
            if (Constants.songsList != null && Constants.songsList.size() > 0) {
                try {
                    // The flag must already be true when the job starts. If it was cleared or the
                    // device is offline, the scan ends at once with the same FINISHED broadcast
                    // and stopSelf as a completed run.
                    if (!Constants.searchingAlbums ||
                            NetworkHelper.isNetworkOffline(context)) {
                        Constants.searchingAlbums = false;
                        MediaBroadcastManager.artSearchUIBroadcast(this, "FINISHED");
                        stopSelf();
                        return;
                    }

                    try {
                        // The cache is cleared before any download; a failure here is only printed
                        // and does not stop the scan.
                        StorageHelper.deleteCache(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Iterates over a copy of the shared list, so additions or removals made to
                    // Constants.songsList during the network calls do not shift this index loop.
                    ArrayList<Song> songsList = new ArrayList<>(Constants.songsList);
                    for (int i = 0; i < songsList.size(); i++) {
                        Song song = songsList.get(i);

                        // Rechecked before each song, so clearing searchingAlbums or losing the
                        // network stops the scan between songs. The end-of-scan steps below still
                        // run after the break.
                        if (!Constants.searchingAlbums ||
                                NetworkHelper.isNetworkOffline(context)) {
                            break;
                        }

                        // Files of 1 MiB (1024 * 1024 = 1,048,576 bytes) or smaller are skipped. A
                        // missing file reports length 0, so it is skipped too.
                        if (new File(song.getPath()).length() > 1024 * 1024) {
                            try {
                                // No lookup is made for a song that already has art, or whose
                                // artist or album is null or equals
                                // Constants.songArtistDefaultValue ignoring case. The art file
                                // name is derived from the song by SongsQueryManager.
                                if (!checkIfArtExists(song) && song.getArtist() != null && !song.getArtist().equalsIgnoreCase(Constants.songArtistDefaultValue) &&
                                        song.getAlbum() != null && !song.getAlbum().equalsIgnoreCase(Constants.songArtistDefaultValue)) {
                                    String fileName = SongsQueryManager.generateAlbumArtFileName(song, false);

                                    retrieveAlbums(context, song, fileName);
                                } else {
                                    Log.d(TAG, "art exists: " + song.getTitle());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Normal end: the shared flag is cleared, the UI receives FINISHED and the
                    // service stops itself.
                    Constants.searchingAlbums = false;
                    MediaBroadcastManager.artSearchUIBroadcast(this, "FINISHED");

                    stopSelf();
                } catch (Exception e) {
                    // An unexpected error resets the same state as a normal finish and also clears
                    // the cache again. The cache step has its own catch, so a failure there still
                    // lets the broadcast and stopSelf run.
                    e.printStackTrace();
                    try {
                        Constants.searchingAlbums = false;

                        try {
                            StorageHelper.deleteCache(this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        MediaBroadcastManager.artSearchUIBroadcast(this, "FINISHED");

                        stopSelf();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Art counts as present when the song's art link is set and differs from the stored
     * default_image value, or when StorageHelper reports art for the song's album id. Any
     * exception is treated as no art, so the song gets looked up.
     */
    private boolean checkIfArtExists(Song song) {
        try {
            if (song.getAlbumArtLink() != null &&
                    !song.getAlbumArtLink().equals(Constants.localDataBase.getString("default_image"))) {
                return true;
            }

            return StorageHelper.albumArtExistsForId(this, song.getAlbumId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
