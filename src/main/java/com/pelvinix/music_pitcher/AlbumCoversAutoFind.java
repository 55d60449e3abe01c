/*
 * Runs as a background intent service that walks the shared song list and, for each song whose
 * album has no artwork in the system album-art store, asks the Last.fm album.getinfo XML endpoint
 * for a cover image URL. startAlbumCoverScan drives the loop and gates it on the stored
 * "search_albums" flag and on network availability. retrieveAlbums builds the request, picks an
 * image URL and downloads it to internal storage, then saveAlbumArtFromUrl writes that file into
 * the song's tags and sets foundSomeArt. After the loop, any found cover triggers a RE_SCAN inner
 * broadcast when the app is open, and the flag is cleared so the next start returns early.
 */
package com.pelvinix.music_pitcher;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.net.URLEncoder;

import managers.UI.MusicUiManager;
import managers.data.Id3Helper;
import managers.data.MusicPlayingHelper;
import managers.data.StorageHelper;
import managers.data.XmlHelper;

import objects.Constants;
import objects.Song;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AlbumCoversAutoFind extends IntentService {

    public static String TAG = AlbumCoversAutoFind.class.getName();
    /**
     * Set by saveAlbumArtFromUrl during a pass and read, then reset, at the end of
     * startAlbumCoverScan; it lives on the service instance and gathers results across all songs
     * of one pass.
     */
    private boolean foundSomeArt = false;

    public AlbumCoversAutoFind() {
        super(AlbumCoversAutoFind.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent starts no scan.
        if (intent != null) {
            startAlbumCoverScan(AlbumCoversAutoFind.this);
        }
    }

    public void startAlbumCoverScan(Context context) {

        Log.d(TAG, "startAlbumCoverScan");

        // A null or empty song list returns before the flag is touched, so "search_albums" stays
        // set for a later run.
        if (Constants.songsList == null || Constants.songsList.size() <= 0) {
            return;
        }

        try {
            if (!Constants.localDataBase.getBoolean("search_albums") || Id3Helper.isNetworkOffline(context)) {
                return;
            }

            for (Song song : Constants.songsList) {
                // Rechecked for each song, so turning the flag off or losing the network mid-scan
                // stops the loop, while the code after the loop still runs and clears the flag.
                if (!Constants.localDataBase.getBoolean("search_albums") || Id3Helper.isNetworkOffline(context)) {
                    break;
                }
                // A path that does not exist gives a length of 0, so such songs fail the size test
                // and are skipped.
                File tempFile = new File(song.getPath());
                // Only files larger than 1 MB are considered
                if (tempFile.length() > 1024 * 1024) {
                    try {

                        // Find album art image if we don't have one
                        if (!checkIfArtExists(context, song.getAlbumID()) && (song.getArtist() != null && !song.getArtist().equalsIgnoreCase(Constants.songArtistDefaultValue)) && (song.getAlbum() != null && !song.getAlbum().equalsIgnoreCase(Constants.songArtistDefaultValue))) {
                            // Spaces become underscores, so artist "The Band" with album "Big
                            // Pink" gives "albumart_The_Band&Big_Pink", the internal file name the
                            // downloaded image is stored under.
                            String albumName = "albumart_" + song.getArtist().replaceAll(" ", "_") + "&" + song.getAlbum().replaceAll(" ", "_");
                            retrieveAlbums(context, song, albumName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reset before broadcasting so the next pass starts from false.
            if (this.foundSomeArt) {
                this.foundSomeArt = false;
                if (MusicPlayingHelper.checkIfAppOpened(context)) {
                    MusicUiManager.sendInnerBroadcast(context, Constants.TYPE_CALLBACK.RE_SCAN.getValue());
                }
            }

            Constants.localDataBase.putBoolean("search_albums", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the album id to the albumArtInAndroid URI and loads it as a bitmap; a null bitmap,
     * one of zero bytes, or any exception all count as no art.
     */
    private boolean checkIfArtExists(Context context, long albumId) {
        try {
            Uri sArtworkUri = Uri.parse(Constants.albumArtInAndroid);
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);
            Bitmap bitmap = StorageHelper.getBitmap(context, context.getContentResolver(), albumArtUri, true);
            if (bitmap == null || bitmap.getByteCount() == 0) {
                return false;
            }
            else {
                return true;
            }
        } catch (Exception ignore) {

        }

        return false;
    }

    public void retrieveAlbums(Context context, Song song, String localFileName) {

        try {
            String albumName = song.getAlbum().toString();
            Log.d("RetrieveAlbumTask", "albumName = " + albumName);

            String artistName = song.getArtist().toString();
            Log.d("RetrieveAlbumTask", "artistName = " + artistName);

            // The non-greedy match removes each bracket group separately, so " Vol 2" in "Hits
            // [Live] Vol 2 [Remaster]" is kept.
            albumName = albumName.replaceAll("\\[.*?\\]","").trim(); // remove all [] data
            albumName = Id3Helper.getOnlyStrings(albumName);
            Log.d("RetrieveAlbumTask", "new albumName = " + albumName);

            // Artist and album are URL-encoded as UTF-8 so spaces and symbols survive in the query
            // string.
            String searchUrl = "http://ws.audioscrobbler.com/2.0/" +
                    "?method=album.getinfo" +
                    "&api_key=" + "YOUR_LASTFM_API_KEY" +
                    "&artist=" + URLEncoder.encode(artistName, "UTF-8") +
                    "&album=" + URLEncoder.encode(albumName, "UTF-8");

            String tempAlbumArtUrl = null;

            XmlHelper parser = new XmlHelper();
            String xml = parser.getXmlFromUrl(searchUrl); // getting XML

            // Collects every <image> element in the response, in document order.
            NodeList nl = parser.getDomElement(xml).getElementsByTagName("image");
            // looping through all <image> nodes
            for (int i = 0; i < nl.getLength(); i++) {

                Element e = (Element) nl.item(i);
                Log.d("RetrieveAlbumTask", "Size = " + e.getAttribute("size") + " = " + parser.getElementValue(e));

                // A later match overwrites an earlier one, so the last "large" image in the list
                // wins.
                if (e.getAttribute("size").contentEquals("large")) {
                    tempAlbumArtUrl = parser.getElementValue(e);
                }
            }

            // Falls back to "medium", then to "extralarge", each only when no earlier size was
            // found.
            if (tempAlbumArtUrl == null) {
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    Log.d("RetrieveAlbumTask", "Size = " + e.getAttribute("size") + " = " + parser.getElementValue(e));
                    if (e.getAttribute("size").contentEquals("medium")) {
                        tempAlbumArtUrl = parser.getElementValue(e);
                    }
                }
            }

            if (tempAlbumArtUrl == null) {
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    Log.d("RetrieveAlbumTask", "Size = " + e.getAttribute("size") + " = " + parser.getElementValue(e));
                    if (e.getAttribute("size").contentEquals("extralarge")) {
                        tempAlbumArtUrl = parser.getElementValue(e);
                    }
                }
            }

            try {
                if (song != null)
                {
                    // The cover is written into the song only when saving to localFileName reports
                    // success.
                    if (StorageHelper.saveImageToInternalStorage(context, tempAlbumArtUrl, localFileName)) {
                        saveAlbumArtFromUrl(context, song, localFileName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAlbumArtFromUrl(Context context, Song song, String localName) {
        try {
            File tempArt = StorageHelper.createInternalFile(context, localName);
            // An empty file means nothing usable was stored, so no tag is written and foundSomeArt
            // is left as it was.
            if (tempArt.length() > 0) {
                Id3Helper.saveAlbumArt(context, song, tempArt.getPath());
                this.foundSomeArt = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
