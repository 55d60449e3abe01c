/*
 * Builds the app's in-memory song catalogue from Android's MediaStore audio table and a local
 * extras database, and handles lookups, next-song choice and tag edits against it. Scans query
 * MediaStore, filter rows, and turn each row into a Song through assembleSong, which prefers
 * stored extras over cursor columns. Results go into shared static lists and maps on Constants,
 * which later lookups and decideNextSongIfExists read. Extras work is wrapped by
 * beginSongsExtraDatabase and endSongsExtraDatabase, which open and commit a transaction on a
 * shared handle, so every begin needs a matching end.
 */
package managers.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvinix.music_pitcher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import managers.UI.PlayerUiHelper;
import managers.background.ThreadPoolManager;
import managers.data.database.SongExtrasDatabase;
import managers.data.database.SongLyricsDatabase;

import objects.Constants;
import objects.MediaFolder;
import objects.Song;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.wav.WavOptions;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.aiff.AiffTag;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.mp4.Mp4Tag;
import org.jaudiotagger.tag.wav.WavTag;

import view.custom.MetaDataView;

/**
 * All members are static, and all state lives in the static fields below and in Constants, so
 * every caller shares the same database handles.
 */
@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class SongsQueryManager {

    private static String TAG = SongsQueryManager.class.getName();
    /**
     * Writable handle on the extras database, opened lazily by beginSongsExtraDatabase and
     * reopened there if it was closed; the begin and end helpers run their transactions on it.
     */
    public static SQLiteDatabase sqLiteDatabase;
    /**
     * Shared extras store, created on first use by beginSongsExtraDatabase. While it is null,
     * assembleSong skips the extras lookup and builds songs from cursor columns alone.
     */
    public static SongExtrasDatabase songExtrasDatabase;


    /**
     * Turns the current row of a MediaStore cursor into a Song; the caller must have positioned
     * the cursor on a row, and this method never moves it. Each field is read in its own try
     * block, so a missing column falls back to a default instead of losing the song. For title,
     * artist, album, track, art and genre, a non-empty value in the extras database wins over the
     * cursor column. Null is returned only when building the Song itself throws.
     */
    public static Song assembleSong(Cursor cursors,String currentPath, boolean insidePlaylist) {

        // The id stays "-1" when the column is absent or its value is null, the text "null" or
        // empty. Inside a playlist the audio id column is read, because a playlist member row
        // carries its own _ID separate from the audio row's id.
        String id = "-1";

        try {
            if (insidePlaylist) {
                id = cursors.getString(cursors.getColumnIndex(FilePathColumn.AUDIO_ID));
            } else {
                id = cursors.getString(cursors.getColumnIndex(FilePathColumn.ID));
            }
            if (id == null || id.equals("null") || id.length() == 0) {
                id = "-1";
            }
        } catch (Exception e) {
        }

        try {

            // The bookmark column doubles as a per-song flag. Only the exact text OVERRIDE_432, in
            // any case, sets it; the DONT_OVERRIDE_432 value written by updateSongOverride differs
            // as a whole string, so it reads as false.
            boolean override432 = false;
            try {
                String bookmark = cursors.getString(cursors.getColumnIndex(FilePathColumn.bookmark));
                if (bookmark != null) {

                    override432 = bookmark.equalsIgnoreCase("OVERRIDE_432");
                }
            }catch (Exception e){

            }


            Song newSong;


            String title = Constants.songTitleDefaultValue;
            String artist = Constants.songArtistDefaultValue;
            String album = Constants.songAlbumDefaultValue;
            long albumId = 0;
            int number = -1;

            // Album id stays 0 when neither read succeeds; in FilePathColumn both names resolve to
            // the same MediaStore ALBUM_ID column.
            try {
                albumId = cursors.getLong(cursors.getColumnIndexOrThrow(FilePathColumn.album_id));
            } catch (Exception e) {
                try {
                    albumId = cursors.getLong(cursors.getColumnIndexOrThrow(FilePathColumn.ALBUM_ID));
                } catch (Exception ignored){

                }
            }


            // File.lastModified returns 0 for a path that does not exist, so such a song gets a
            // date at the epoch; the current time is kept only if the call throws.
            Date date = new Date(System.currentTimeMillis());
            try {
                date = new Date(new File(currentPath).lastModified());
            } catch (Exception ignored) {

            }


            // The added date uses the same modification time as the last-played date, so both
            // start equal for a freshly scanned song.
            Date dateAdded = new Date(System.currentTimeMillis());
            try {
                dateAdded = new Date(new File(currentPath).lastModified());
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The Song starts with the id, flag, dates and album id read above; bitrate is always
            // 0 on this path.
            newSong = new Song(currentPath);
            newSong.setId(id);
            newSong.setOverride432(override432);
            newSong.setLastPlayed(date);
            newSong.setLastAdded(dateAdded);
            newSong.setAlbumId(albumId);
            newSong.setBitrate(0);

                    // Extras come back as an array indexed by meaning, as used below: 0 art, 1
                    // genre, 2 title, 3 artist, 4 album, 5 track number. A song with no extras row
                    // gets extras null, and every field then comes from the cursor.
                    boolean extrasExists = false;
                    try {
                        if (songExtrasDatabase != null) {
                            extrasExists = songExtrasDatabase.songExists(newSong.getId());
                        }

                        Log.d(TAG, "extrasExists in first load: " + extrasExists);
                        String[] extras = null;
                        if (extrasExists) {
                            extras = songExtrasDatabase.getAllExtrasFromId(newSong.getId());
                            Log.d(TAG, "extrasExists in first load for: "+currentPath);
                        }

                        try {
                            title = Constants.songTitleDefaultValue;
                            if (extras != null && extras[2] != null && extras[2].length() > 0) {
                                try {
                                    Log.d(TAG, "extra title exists in first load: " + extras[2]);
                                    title = extras[2];
                                } catch (Exception e) {
                                }
                                // A stored default is no real title, so the cursor's TITLE
                                // column is used instead.
                                if ((title == null) || title.equals(Constants.songTitleDefaultValue)) {
                                    title = cursors.getString(cursors.getColumnIndex(FilePathColumn.TITLE));
                                    if (title == null || title.equals("null") || title.length() == 0) {
                                        title = Constants.songTitleDefaultValue;
                                    }
                                }
                            } else {
                                // Without usable extras the cursor's TITLE is used; a null value,
                                // the text "null" or an empty string all map to the placeholder,
                                // so a Song never carries a null title from this path.
                                title = cursors.getString(cursors.getColumnIndex(FilePathColumn.TITLE));
                                if (title == null || title.equals("null") || title.length() == 0) {
                                    title = Constants.songTitleDefaultValue;
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, such as a missing TITLE column, also ends on the
                            // placeholder rather than dropping the song.
                            title = Constants.songTitleDefaultValue;
                        }
                        newSong.setTitle(title);


                        try {
                            artist = Constants.songArtistDefaultValue;
                            if (extras != null && extras[3] != null && extras[3].length() > 0) {
                                try {
                                    Log.d(TAG, "extra artist exists in first load: " + extras[3]);
                                    artist = extras[3];
                                } catch (Exception e) {
                                }
                                // Same check as for the title: a stored default falls through to
                                // the cursor's ARTIST column.
                                if ((artist == null) || artist.equals(Constants.songArtistDefaultValue)) {
                                    artist = cursors.getString(cursors.getColumnIndex(FilePathColumn.ARTIST));
                                    if (artist == null || artist.equals("null") || artist.length() == 0) {
                                        artist = Constants.songArtistDefaultValue;
                                    }
                                }
                            } else {
                                artist = cursors.getString(cursors.getColumnIndex(FilePathColumn.ARTIST));
                                if (artist == null || artist.equals("null") || artist.length() == 0) {
                                    artist = Constants.songArtistDefaultValue;
                                }
                            }
                        } catch (Exception e) {
                            artist = Constants.songArtistDefaultValue;
                        }
                        newSong.setArtist(artist);


                        try {
                            album = Constants.songAlbumDefaultValue;
                            if (extras != null && extras[4] != null && extras[4].length() > 0) {
                                try {
                                    Log.d(TAG, "extra album exists in first load: " + extras[4]);
                                    album = extras[4];
                                } catch (Exception e) {
                                }
                                // Same check as for the title, applied to the album.
                                if ((album == null) || album.equals(Constants.songAlbumDefaultValue)) {
                                    album = cursors.getString(cursors.getColumnIndex(FilePathColumn.ALBUM));
                                    if (album == null || album.equals("null") || album.length() == 0) {
                                        album = Constants.songAlbumDefaultValue;
                                    }
                                }
                            } else {
                                album = cursors.getString(cursors.getColumnIndex(FilePathColumn.ALBUM));
                                if (album == null || album.equals("null") || album.length() == 0) {
                                    album = Constants.songAlbumDefaultValue;
                                }
                            }
                        } catch (Exception e) {
                            album = Constants.songAlbumDefaultValue;
                        }
                        newSong.setAlbum(album);

                        // A stored track number is used only when it parses to a positive int; 0,
                        // negatives and non-numeric text fall back to the cursor's TRACK column.
                        // Example: extras "7" gives 7; extras "x" first gives -1, then TRACK is
                        // read. If that read throws, the number ends as -1.
                        try {
                            if (extras != null && extras[5] != null && extras[5].length() > 0) {
                                try {
                                    number = Integer.parseInt(extras[5]);
                                } catch (Exception e) {
                                    number = -1;
                                }
                                if (number <= 0) {
                                    number = cursors.getInt(cursors.getColumnIndex(FilePathColumn.TRACK));
                                    if (String.valueOf(number) == null || String.valueOf(number).equals("null") || String.valueOf(number).length() == 0) {
                                        number = -1;
                                    }
                                }
                            } else {
                                number = cursors.getInt(cursors.getColumnIndex(FilePathColumn.TRACK));
                                if (String.valueOf(number) == null || String.valueOf(number).equals("null") || String.valueOf(number).length() == 0) {
                                    number = -1;
                                }
                            }
                        } catch (Exception ignored) {
                            number = -1;
                        }
                        newSong.setNumber(number);


                        // Art fields are cleared first so that a song without an art entry in the
                        // extras holds no art; getSongsExtraData is where missing art is filled
                        // in.
                        newSong.setAlbumArtUri(null);
                        newSong.setAlbumArtLink(null);
                        newSong.albumArtForDisplay = null;


                        if (extras != null && extras[0] != null && extras[0].length() > 0) {
                            Log.d(TAG, "extra in first load album exists: " + extras[0]);
                            try {
                                if (extras[0].contains("NO_ART")) {
                                    Log.d(TAG, "song has NO_ART exists in first load: " + newSong.getPath());
                                    newSong.setAlbumArtUri(null);
                                    newSong.setAlbumArtLink(null);
                                    newSong.getAlbumArtForDisplay();
                                } else if (extras[0].contains("ART_URI_") || (extras[0].contains("URI_"))) {
                                    String artUri = extras[0].replace("ART_URI_", "").replace("URI_", "");
                                    Log.d(TAG, "extra album uri exists in first load: " + artUri);
                                    newSong.setAlbumArtUri(Uri.parse(artUri));
                                } else {
                                    Log.d(TAG, "extra album link exists in first load: " + extras[0]);
                                    newSong.setAlbumArtLink(extras[0]);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        // Genre stays null unless the extras hold a non-empty one; the cursor's
                        // genre column is not read here.
                        newSong.setGenre(null);
                        if (extras != null && extras[1] != null && extras[1].length() > 0) {
                            try {
                                Log.d(TAG, "extra genre exists in first load: " + extras[1]);
                                newSong.setGenre(extras[1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

            return newSong;

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Assemble Song is null");
            return null;
        }
    }

    /**
     * Reports whether MediaStore has a row whose DATA path equals the given path exactly.
     * getSpecificSongCursor already returns null for a query with no rows, so any non-null cursor
     * means a match; the cursor is closed on every path before returning.
     */
    public static boolean checkIfSongPathExistsInDevice(Context context, String path) {

        Cursor cursors = null;
        try {

            String[] projection = {FilePathColumn.ID};
            cursors = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, projection, path, null);
            if (cursors == null) {
                return false;
            }

            if ((cursors == null) || (cursors != null && cursors.getCount() == 0)) {
                if (cursors != null)
                    cursors.close();
                return false;
            } else {
                cursors.close();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (cursors != null)
                cursors.close();
            return false;
        }

    }

    /**
     * Builds a Song for a live stream. With no url, the stream is picked from string resources by
     * pitch mode: NONE and LOVE use the radio528 entry and PURE the radio432 entry; for any other
     * pitch value radioUrl stays null or empty. The url then gets the live-query prefix unless
     * MusicPlayingHelper already treats it as a live path.
     */
    public static Song createRadioSong(Context context, String url) {

        String radioUrl = url;
        if (url == null || url.length() == 0) {
            if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
                radioUrl = getStringByVersion(context, R.string.radio528_url);
            } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
                radioUrl = getStringByVersion(context, R.string.radio528_url);
            } else if (Constants.whichPitch == Constants.SWITCH_PITCH.PURE.getValue()) {
                radioUrl = getStringByVersion(context, R.string.radio432_url);
            }
        }

        if (!MusicPlayingHelper.isLiveRadioPath(radioUrl)) {
            radioUrl = Constants.liveQueryPrefix + radioUrl;
        }

        Song radioSong;
        // The url argument as given, possibly null, goes in beside the prefixed radioUrl; the app
        // name, passed through getStringByVersion, fills the last slot.
        radioSong = new Song("", "Media File", url, radioUrl, getStringByVersion(context, com.example.library.R.string.app_name));
        radioSong.setAlbumId(-1L);
        radioSong.setNumber(0);
        // The 432 override flag is set only when the given url contains 528hz; a null url gives
        // false. The id comes from the current time in milliseconds rather than from MediaStore.
        radioSong.setOverride432(url != null && url.contains("528hz"));
        radioSong.setId(String.valueOf(System.currentTimeMillis()));
        radioSong.setLastPlayed(new Date(System.currentTimeMillis()));
        radioSong.setLastAdded(new Date(System.currentTimeMillis()));
        radioSong.setNumber(0);
        return radioSong;
    }

    /**
     * Chooses the song that should follow Constants.selectedSongToPlay, without changing any list;
     * callers holding the class lock cannot run it at the same time. Priority: the first id in
     * queueList; then, when shuffle is off or has no list, the next id in playingSongsList or,
     * with no selected list, the head of currentSongsList; otherwise the next id in songsShuffle.
     * Returns null when no song is selected, nothing fits or a step throws.
     */
    public static Song decideNextSongIfExists(Context context) {
        synchronized (SongsQueryManager.class) {
            try {
                Log.d(TAG, "decideNextSongIfExists");
                if (Constants.selectedSongToPlay != null) {
                    Log.d(TAG, "decideNextSongIfExists have current song");
                    Song currentPlayedSong = Constants.selectedSongToPlay;


                    // The queue is only read here; its first id is returned and this method does
                    // not remove it.
                    if (Constants.queueList != null && Constants.queueList.size() > 0) {
                        Log.d(TAG, "decideNextSongIfExists queueList - " + Constants.queueList.get(0));
                        return ArrayHelper.getSongFromId(Constants.queueList.get(0));
                    } else if (!Constants.isShuffle || Constants.songsShuffle == null) {
                        if (ArrayHelper.checkIfSelectedList()) {
                            try {

                                // Worked example with playingSongsList [a, b, c]: current b has
                                // index 1, below 2, so c is next. Current c has index 2, not below
                                // 2, so a is returned only when isRepeat is 2 or shuffle is on;
                                // otherwise the method falls through to null. A current id missing
                                // from the list gives index -1, so a is chosen.
                                int i = Constants.playingSongsList.indexOf(currentPlayedSong.getId());
                                if (i < (Constants.playingSongsList.size() - 1)) {
                                    //play next

                                    Log.d(TAG, "decideNextSongIfExists playingSongsList - " + Constants.playingSongsList.get(i + 1));
                                    return ArrayHelper.getSongFromId(Constants.playingSongsList.get(i + 1));
                                } else {
                                    //playing first one
                                    if (Constants.isRepeat == 2 || Constants.isShuffle) {

                                        Log.d(TAG, "decideNextSongIfExists isRepeat/isShuffle - " + Constants.playingSongsList.get(0));
                                        return ArrayHelper.getSongFromId(Constants.playingSongsList.get(0));
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Without a selected list, the first id of currentSongsList is
                            // returned regardless of which song is playing.
                            if (Constants.currentSongsList != null && !Constants.currentSongsList.isEmpty()) {

                                return ArrayHelper.getSongFromId(Constants.currentSongsList.get(0));
                            }
                        }

                    } else {
                        try {
                            Log.d(TAG, "decideNextSongIfExists isShuffle");

                            // Example with songsShuffle [x, y]: current y has index 1, the last,
                            // so x wraps around; a current id absent from the shuffle list also
                            // restarts at x. Unlike the ordered case, the end always wraps here,
                            // whatever isRepeat holds.
                            int i = Constants.songsShuffle.indexOf(currentPlayedSong.getId());
                            if (i < 0) {
                                Log.d(TAG, "decideNextSongIfExists - " + Constants.songsShuffle.get(0));
                                return ArrayHelper.getSongFromId(Constants.songsShuffle.get(0));

                            } else if (i < (Constants.songsShuffle.size() - 1)) {
                                Log.d(TAG, "decideNextSongIfExists songsShuffle - " + Constants.songsShuffle.get(i + 1));
                                return ArrayHelper.getSongFromId(Constants.songsShuffle.get(i + 1));
                            } else {
                                Log.d(TAG, "decideNextSongIfExists - " + Constants.songsShuffle.get(0));
                                return ArrayHelper.getSongFromId(Constants.songsShuffle.get(0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "decideNextSongIfExists - null");
                return null;
            }

            Log.d(TAG, "decideNextSongIfExists - null");
            return null;

        }

    }

    /**
     * Lazily creates the extras store and its writable handle, reopening the handle if it was
     * closed, then starts a transaction on it. Each call must be matched by endSongsExtraDatabase
     * on the same thread, or the transaction stays open. Failures are printed and swallowed, so
     * callers carry on even when no transaction began.
     */
    private static void beginSongsExtraDatabase(Context context) {
        try {
            if (songExtrasDatabase == null) {
                songExtrasDatabase = SongExtrasDatabase.getInstance(context);
            }
            if (sqLiteDatabase == null) {
                sqLiteDatabase = songExtrasDatabase.getWritableDatabase();
            }
            if (!sqLiteDatabase.isOpen()) {
                sqLiteDatabase = songExtrasDatabase.getWritableDatabase();
            }
            sqLiteDatabase.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the current transaction successful and ends it, committing the work done since the
     * matching begin. Any exception, including one raised when no transaction is open, is printed
     * and ignored.
     */
    private static void endSongsExtraDatabase() {
        try {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();
                Log.d(TAG, "endSongsExtraDatabase endTransaction");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a cache file name from title, album and artist joined by &, with a .png or .jpg
     * suffix; all three must be non-null or the call throws. The last two replacements turn every
     * backslash and slash into an underscore, keeping the name a single path segment. Example:
     * title A/B, album X, artist Y gives albumart_A_B&X&Y.jpg.
     */
    public static String generateAlbumArtFileName(Song song, boolean png) {
        String suffix = ".jpg";
        if (png) {
            suffix = ".png";
        }
        String title = song.getTitle();
        String album = song.getAlbum();
        String artist = song.getArtist();
        String info = "albumart_" + title.replaceAll("[;\\/:*?\"<>|& '] ", "_") + "&" + album.replaceAll("[;\\/:*?\"<>|& '] ", "_") + "&" + artist.replaceAll("[;\\/:*?\"<>|& '] ", "_") + suffix;
        return info.replaceAll("\\\\", "_").replaceAll("/", "_");
    }

    /**
     * Same scheme for an artist image, but here each character of the class, spaces, ampersands
     * and quotes included, becomes an underscore. Example: AC/DC & Co with png false gives
     * artistart_AC_DC___Co.jpg. A null artist throws.
     */
    public static String generateArtistArtFileName(String artist, boolean png) {
        String suffix = ".jpg";
        if (png) {
            suffix = ".png";
        }
        String title = artist;
        return ("artistart_" + title.replaceAll("[;\\/:*?\"<>|& ']", "_") + suffix).replaceAll("\\\\", "_").replaceAll("/", "_");
    }

    /**
     * Full device scan: reads every audio row from MediaStore, keeps those that pass the size
     * filter, exist on disk, pass the .nomedia check and lie in the folders chosen for scanning,
     * builds a Song for each, and then replaces Constants.songsList, songsMap and recentSongsList
     * with the result. The whole scan runs inside one extras-database transaction.
     */
    public static void getAllMusicInDevice(Context context) {
        Constants.isFirstScan = true;

        LinkedList<Song> songsList = new LinkedList<>();
        // An empty list means no folder filter was chosen; the stored folders_to_scan list
        // replaces it only when it has entries.
        ArrayList<String> folders_to_scan = new ArrayList<>();

        beginSongsExtraDatabase(context);

        if (Constants.localDataBase.getList("folders_to_scan") != null && Constants.localDataBase.getList("folders_to_scan").size() > 0) {
            folders_to_scan = Constants.localDataBase.getList("folders_to_scan");
            Log.d(TAG, "Selected directories to filter from - " + folders_to_scan.size());
        }

        Log.d(TAG, "getAllMusicInDevice");

        Cursor cursor = null;
        Cursor cursorPath = null;
        // simple records whether the scan cursor came from the plain query on MEDIA_CONTENT_URI.
        // In that mode the scan cursor itself is handed to assembleSong; otherwise a cursor is
        // opened per path.
        boolean simple = false;
        try {
                try {

                    // First attempt: the mime selection on CONTENT_URI, newest first. An error or
                    // an empty result falls back to an unfiltered query on MEDIA_CONTENT_URI, also
                    // newest first by default.
                    cursor = getCustomSelectionCursor(context, StorageHelper.CONTENT_URI, Constants.mediaWithPathExtensionsProjection, Constants.mediaExtensionsMimeSelection, Constants.mediaExtensionsMimeArgs, null);

                } catch (Exception ignored) {

                    cursor = getSimpleCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection, null);
                    simple = true;
                }

                if (cursor == null || cursor.getCount() <= 0) {
                    cursor = getSimpleCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection, null);
                    simple = true;
                }

                if (cursor != null && cursor.getCount() > 0) {

                    String lastPath = null;
                    boolean noMedia = true;

                    while (cursor.moveToNext()) {
                        String currentPath = cursor.getString(cursor.getColumnIndex(FilePathColumn.PATH));
                        long trackSize = cursor.getLong(cursor.getColumnIndex(FilePathColumn.SIZE));
                        // Rows below the size filter are skipped before any file or folder work is
                        // done.
                        if (trackSize < StorageHelper.getFileSizeFilter()) {
                            continue;
                        }

                        File songFile = new File(currentPath);

                        // the .nomedia check is done once per parent folder
                        if (lastPath == null || !lastPath.equals(songFile.getParent())) {
                            try {
                                lastPath = songFile.getParent();
                                // noMedia true lets songs of this folder through; a check that
                                // throws also counts as passing.
                                noMedia = FoldersHelper.noMediaCheck(songFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                                noMedia = true;
                            }

                        }

                        // A song is dropped when its file is gone, its folder failed the .nomedia
                        // check, or its path lies outside the chosen folders.
                        if (!songFile.exists() || !noMedia || !FoldersHelper.decideIfSongIsInSelectedFoldersPaths(currentPath, folders_to_scan)) {
                            if (trackSize < StorageHelper.getFileSizeFilter()) {
                                Log.d(TAG, "song didn't pass size parameter");
                            }
                            continue;
                        }


                        if (!simple) {
                            // In non-simple mode, the path query is repeated against
                            // MEDIA_CONTENT_URI so that assembleSong sees that table's columns.
                            // The previous per-file cursor is closed before the next one is
                            // opened, and the last one is closed after the loop.
                            if (cursorPath != null) {
                                cursorPath.close();
                            }
                            cursorPath = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection, currentPath, null);
                        } else {
                            cursorPath = cursor;
                        }

                        // The path goes in as currentPath, so the Song's path and dates come from
                        // the file, while id, tags and bookmark come from the cursor row.
                        Song newSong = assembleSong(cursorPath, currentPath, false);
                        if (newSong != null) {
                            // In screenshot mode only songs from a fixed set of album names are
                            // kept; otherwise every assembled song is kept.
                            if (Constants.isInScreenShotMode) {

                                String currentAlbum = newSong.getAlbum();
                                if (currentAlbum != null && currentAlbum.equals("In The Sun")
                                        || currentAlbum.equals("Dreamworld")
                                        || currentAlbum.equals("Epiros")
                                        || currentAlbum.equals("Out There")
                                        || currentAlbum.equals("Carpet Figure")) {

                                    songsList.add(newSong);
                                }

                            } else {
                                songsList.add(newSong);
                            }
                        }
                    }

                }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Both cursors are closed here even when the scan threw, since the catch above does not
        // return.
        if (cursorPath != null) {
            cursorPath.close();
        }

        if (cursor != null) {
            cursor.close();
        }

        // Commits the extras transaction begun at the start of the scan.
        endSongsExtraDatabase();

        Log.d(TAG, "Load Songs From Device - " + songsList.size());

        // With more than 15 songs, subList(0, 14) takes the first 14. Because of the DATE_ADDED
        // DESC order, these are the newest. With 15 or fewer songs, every id is taken once.
        if (songsList.size() > 15) {
            Constants.recentSongsList = new LinkedList<>();
            List<Song> auxSongs = songsList.subList(0, 14);
            for (int i = 0; i < auxSongs.size(); i++) {
                Constants.recentSongsList.add(auxSongs.get(i).getId());
            }
        } else {

            Constants.recentSongsList = new LinkedList<>(ArrayHelper.getIdsFromSongs(songsList));
        }

        // Duplicates are dropped as Song's equals and hashCode define them, keeping first-seen
        // order. In songsMap a later song with the same id replaces an earlier one, so the map can
        // hold fewer entries than the list.
        LinkedHashSet<Song> songsListUnique = new LinkedHashSet<>(songsList);

        Constants.songsList = new LinkedList<>(songsListUnique);

        Constants.songsMap = new LinkedHashMap<>();
        for(int i=0; i<Constants.songsList.size(); i++){
            Constants.songsMap.put(Constants.songsList.get(i).getId(), Constants.songsList.get(i));
        }

        // The last played song is restored only when nothing is selected yet, so a rescan during
        // playback keeps the current selection.
        if (Constants.selectedSongToPlay == null) {
            StorageHelper.loadLastSongState(context, true);
        }

        Log.d(TAG, "Finished Load Songs From Device - " + songsList.size());
    }

    /**
     * Returns ids, in scan order and without duplicates, of songs whose paths lie in any chosen
     * folder and that already exist in the in-memory catalogue. No size, existence or .nomedia
     * filter is applied here, and no Song is built.
     */
    public static LinkedList<String> getAllSongsInFolders(Context context, List<MediaFolder> foldersSelected) {

        boolean simple = false;
        Cursor cursors = null;
        Cursor cursorPath = null;

        LinkedList<String> songsList = new LinkedList<>();

        try {

            try {


                cursors = getCustomSelectionCursor(context, StorageHelper.CONTENT_URI, Constants.mediaWithPathExtensionsProjection, Constants.mediaExtensionsMimeSelection, Constants.mediaExtensionsMimeArgs, null);

            } catch (Exception ignored) {

                cursors = getSimpleCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection, null);

                simple = true;
            }

            if ((cursors == null) || (cursors != null && cursors.getCount() <= 0)) {
                cursors = getSimpleCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection, null);
                simple = true;
            }


            if (cursors != null && cursors.getCount() > 0) {

                while (cursors.moveToNext()) {


                    boolean showSong = false;

                    String currentPath = cursors.getString(cursors.getColumnIndex(FilePathColumn.PATH));

                    if (FoldersHelper.decideIfSongIsInSelectedFolders(currentPath, foldersSelected)) {
                        showSong = true;
                    }


                    if (showSong) {
                        if (!simple) {
                            if (cursorPath != null) {
                                cursorPath.close();
                            }
                            cursorPath = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection, currentPath, null);
                        } else {
                            cursorPath = cursors;
                        }

                        // Ids that are null, "null" or empty become "-1", which then passes only
                        // if the catalogue holds a song under that id.
                        String currentSongId = cursorPath.getString(cursors.getColumnIndex(FilePathColumn.ID));
                        if (currentSongId == null || currentSongId.equals("null") || currentSongId.length() == 0) {
                            currentSongId = "-1";
                        }

                        if (ArrayHelper.getSongFromId(currentSongId) != null) {
                            songsList.add(currentSongId);
                        }

                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        if (cursorPath != null) {
            cursorPath.close();
        }

        if (cursors != null) {
            cursors.close();
        }

        Log.d(TAG, "Load Songs From Folders - " + songsList.size());

        // Duplicates are removed while keeping the order in which ids were first met.
        LinkedHashSet<String> songsListUnique = new LinkedHashSet<>(songsList);
        return new LinkedList<>(songsListUnique);
    }

    /**
     * Lists one folder's contents. The result always has two entries: index 0 is a LinkedList of
     * MediaFolder, one per key gathered into the folders map with its count, and index 1 is a
     * LinkedList of song ids directly inside startingPathCall. With isForFilter true, only folders
     * are gathered. The work runs inside one extras-database transaction.
     */
    public static LinkedList<Object> getAllSongsInSpecificFolder(Context context, final File startingPathCall, boolean isForFilter, boolean isInSD) {

        LinkedList<Object> songsAndFolders = new LinkedList<>();
        LinkedList<MediaFolder> containingFolders = new LinkedList<>();


        LinkedList<String> songsList = new LinkedList<>();


        final LinkedHashMap<String, Integer> folders = new LinkedHashMap<>();
        boolean simple = false;
        Cursor cursors = null;
        Cursor cursorPath = null;

        Log.d(TAG, "getAllSongsInSpecificFolder - " + startingPathCall.getPath() + File.separator + startingPathCall.getName());


        beginSongsExtraDatabase(context);

        try {

            Log.d(TAG, "Load Songs From Folder");
            try {


                // The pathed helpers put %path% into the shared
                // Constants.mediaWithPathExtensionsArgs slot before querying.
                cursors = getCustomSelectionPathedCursor(context, StorageHelper.CONTENT_URI, startingPathCall.getPath(), Constants.mediaWithPathExtensionsProjection, Constants.mediaExtensionsMimeSelection, Constants.mediaExtensionsMimeArgs, null);

            } catch (Exception ignored) {

                cursors = getPathedCursor(context, StorageHelper.MEDIA_CONTENT_URI, startingPathCall.getPath(), Constants.mediaWithPathExtensionsProjection, null);
                simple = true;
            }

            if ((cursors == null) || (cursors != null && cursors.getCount() <= 0)) {

                cursors = getPathedCursor(context, StorageHelper.MEDIA_CONTENT_URI, startingPathCall.getPath(), Constants.mediaWithPathExtensionsProjection, null);
                simple = true;
            }


            if (cursors != null && cursors.getCount() > 0) {


                while (cursors.moveToNext()) {

                    String currentPath = cursors.getString(cursors.getColumnIndex(FilePathColumn.PATH));
                    long trackSize = cursors.getLong(cursors.getColumnIndex(FilePathColumn.SIZE));


                    File songFile = new File(currentPath);


                    if (!isForFilter) {

                        String currentSongId = "-1";

                        try {
                            if (cursorPath != null && cursorPath != cursors) {
                                cursorPath.close();
                            }
                            if (!simple) {
                                cursorPath = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection, currentPath, null);
                            } else {
                                cursorPath = cursors;
                            }

                            currentSongId = cursorPath.getString(cursors.getColumnIndex(FilePathColumn.ID));
                            if (currentSongId == null || currentSongId.equals("null") || currentSongId.length() == 0) {
                                currentSongId = "-1";
                            }

                            // A song the in-memory catalogue does not know is skipped with
                            // continue, which also skips the folder collection below for that row.
                            // If reading the id throws, the row carries on with id "-1".
                            if (ArrayHelper.getSongFromId(currentSongId) == null) {
                                continue;
                            }
                        } catch (Exception ignored) {
                        }


                        boolean showSong = false;

                        // Only files whose parent is exactly startingPathCall count as songs of
                        // this folder; deeper files only feed the folder collection below.
                        if (songFile.getParent().equals(startingPathCall.getPath())) {
                            showSong = true;
                        }

                        if (showSong) {
                            // This opens a new cursor for every song shown, even when the
                            // in-memory song is used. The previous per-file cursor is closed
                            // first, and the last one is closed after the loop.
                            if (cursorPath != null && cursorPath != cursors) {
                                cursorPath.close();
                            }
                            cursorPath = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, Constants.mediaWithPathExtensionsProjection, currentPath, null);

                            Song newSong;
                            // With a loaded catalogue the stored Song is reused; only when the
                            // catalogue is empty is a fresh Song assembled from the per-path
                            // cursor.
                            if (Constants.songsList != null && !Constants.songsList.isEmpty()) {
                                newSong = ArrayHelper.getSongFromId(currentSongId);
                            } else {
                                newSong = assembleSong(cursorPath, currentPath, false);
                            }


                            if (newSong != null) {
                                songsList.add(currentSongId);
                            }


                        }
                    }

                    // The directory_folders setting chooses between two FoldersHelper routines,
                    // each given this file and the folders map to fill.
                    if (Constants.localDataBase.getBoolean("directory_folders")) {
                        FoldersHelper.getParentFoldersOfFiles(context, startingPathCall, songFile, folders, isInSD);
                    } else {
                        FoldersHelper.getContainingFoldersOfFiles(context, startingPathCall, songFile, folders);
                    }

                }

            }

            // Each map key is a folder path and its value the count passed to MediaFolder; the
            // LinkedHashMap's insertion order sets the folder order.
            for (String key : folders.keySet()) {

                int count = folders.get(key);

                MediaFolder containingFolder = new MediaFolder(new File(key), count);
                containingFolders.add(containingFolder);
            }

            Log.d(TAG, "Load Songs From Folder - " + songsList.size());

        } catch (Exception e) {
            e.printStackTrace();
        }


        if (cursorPath != null) {
            cursorPath.close();
        }

        if (cursors != null) {
            cursors.close();
        }

        endSongsExtraDatabase();

        songsAndFolders.add(containingFolders);
        songsAndFolders.add(songsList);

        return songsAndFolders;
    }

    /**
     * Returns the file's tag. If the file has none, it sets and returns a new empty tag for mp3,
     * wav, flac, mp4/m4a or aiff. Other formats get null, and so does any exception.
     */
    public static Tag getAudioTag(AudioFile audioF, String path) {
        try {
            Tag tag;
            String format = StorageHelper.getExtension(path);

            tag = audioF.getTag();
            // Only a file without a tag is changed; an existing tag is returned untouched, and the
            // extension match ignores case.
            if (tag == null) {
                if (format.equalsIgnoreCase("mp3")) {
                    tag = new ID3v24Tag();
                }
                if (format.equalsIgnoreCase("wav")) {
                    tag = new WavTag(WavOptions.READ_ID3_UNLESS_ONLY_INFO_AND_SYNC);
                }
                if (format.equalsIgnoreCase("flac")) {
                    tag = new FlacTag();
                }
                if (format.equalsIgnoreCase("mp4") || format.equalsIgnoreCase("m4a")) {
                    tag = new Mp4Tag();
                }
                if (format.equalsIgnoreCase("aiff")) {
                    tag = new AiffTag();
                }
                audioF.setTag(tag);
            }

            return tag;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Queries with the given selection and arguments, newest first when no order is given. Returns
     * null instead of throwing, and may also pass on a null from the resolver; the caller owns and
     * must close any non-null cursor.
     */
    public static Cursor getCustomSelectionCursor(Context context, Uri uri, String[] projection, String selectionStatement, String[] whereArgs, String orderBy) {
        try {
            if (orderBy == null) {
                orderBy = FilePathColumn.DATE_ADDED + " DESC";
            }
            return context.getContentResolver().query(uri, projection, selectionStatement, whereArgs, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes %whichPath% into slot 0 of the shared Constants.mediaWithPathExtensionsArgs array,
     * then runs the query with the selection and arguments passed in. The write is seen by every
     * later user of that array. No default order is applied.
     */
    public static Cursor getCustomSelectionPathedCursor(Context context, Uri uri, String whichPath, String[] projection, String selectionStatement, String[] whereArgs, String orderBy) {
        try {
            Constants.mediaWithPathExtensionsArgs[0] = "%" + whichPath + "%";
            return context.getContentResolver().query(uri, projection, selectionStatement, whereArgs, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Plain pass-through query for playlist tables, with no default order; any error gives null.
     */
    public static Cursor getCustomSelectionPlayListsCursor(Context context, Uri uri, String[] projection, String selectionStatement, String[] whereArgs, String orderBy) {
        try {
            return context.getContentResolver().query(uri, projection, selectionStatement, whereArgs, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Finds a song by MediaStore id. With a loaded catalogue it looks only in memory; otherwise it
     * queries MediaStore by id and assembles a Song from the first row. The catch also ends the
     * transaction, so the begin above is matched on every path.
     */
    public static Song getDetailsForSongFromId(final Context context, String songId) {

        beginSongsExtraDatabase(context);

        Cursor cursors = null;
        try {
            Song newSong;
            // The transaction begun above is ended in both branches before return.
            if (Constants.songsList != null && !Constants.songsList.isEmpty()) {
                newSong = ArrayHelper.getSongFromId(songId);
                endSongsExtraDatabase();
            } else {
                cursors = getSpecificSongCursorById(context, StorageHelper.MEDIA_CONTENT_URI, null, songId, null);
                if (cursors != null) {
                    newSong = assembleSong(cursors, songId, false);
                } else {
                    newSong = null;
                }
                if (cursors != null) {
                    cursors.close();
                }
                endSongsExtraDatabase();
            }
            return newSong;
        } catch (Exception e) {
            e.printStackTrace();

            endSongsExtraDatabase();
            if (cursors != null)
                cursors.close();

            return null;
        }
    }

    /**
     * Path-based twin of getDetailsForSongFromId: memory lookup by path when the catalogue is
     * loaded, otherwise an exact-path MediaStore query and assembleSong. The transaction is ended
     * once after either branch, and in the catch when something throws.
     */
    public static Song getDetailsForSongFromPath(final Context context, String path) {

        beginSongsExtraDatabase(context);

        Cursor cursors = null;
        try {
            Song newSong;
            if (Constants.songsList != null && !Constants.songsList.isEmpty()) {
                newSong = ArrayHelper.getSongFromPath(path);
            } else {
                cursors = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, null, path, null);
                if (cursors != null) {
                    newSong = assembleSong(cursors, path, false);
                } else {
                    newSong = null;
                }
                if (cursors != null) {
                    cursors.close();
                }
            }
            endSongsExtraDatabase();
            return newSong;
        } catch (Exception e) {
            e.printStackTrace();
            endSongsExtraDatabase();
            if (cursors != null)
                cursors.close();
            return null;
        }
    }

    /**
     * Sets slot 0 of the shared path-argument array like the custom variant, but queries with no
     * selection, so all rows come back and callers filter by path themselves.
     */
    public static Cursor getPathedCursor(Context context, Uri uri, String whichPath, String[] projection, String orderBy) {
        try {
            Constants.mediaWithPathExtensionsArgs[0] = "%" + whichPath + "%";
            return context.getContentResolver().query(uri, projection, null, null, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pass-through query with no selection and no default order; errors give null.
     */
    public static Cursor getPlayListsCursor(Context context, Uri uri, String[] projection, String orderBy) {
        try {
            return context.getContentResolver().query(uri, projection, null, null, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a copy of the stored recent_songs_ids list, or null when it is empty or reading it
     * throws, as copying a null list does.
     */
    public static LinkedList<String> getRecentMusicTracks(Context context) {

        try {

            LinkedList<String> recentMusicList = new LinkedList<>(Constants.localDataBase.getList("recent_songs_ids"));

            if (!recentMusicList.isEmpty()) {

                for (int i = 0; i < recentMusicList.size(); i++) {
                }
                return recentMusicList;
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Unfiltered query, newest first by default, logging the projection when one is given. Returns
     * null on error.
     */
    public static Cursor getSimpleCursor(Context context, Uri uri, String[] projection, String orderBy) {
        try {
            if (orderBy == null) {
                orderBy = FilePathColumn.DATE_ADDED + " DESC";
            }
            if (projection != null) {
                Log.d(TAG, "Has Projection getSimpleCursor - " + Arrays.toString(projection));
            }
            return context.getContentResolver().query(uri, projection, null, null, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unfiltered playlist query with the caller's order; errors give null.
     */
    public static Cursor getSimplePlayListsCursor(Context context, Uri uri, String[] projection, String orderBy) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            return contentResolver.query(uri, projection, null, null, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills in art and genre for each song in the list and saves what it finds in the extras
     * database, all inside one transaction. Returns true when a song changed or a creation attempt
     * failed, so the caller can redraw art. A call made while isScanningExtras is set returns
     * false at once, before touching the database.
     */
    public static boolean getSongsExtraData(Context context, final LinkedList<Song> songsList) {

        boolean refreshSkins = false;
        try {

            Log.d(TAG,"getSongsExtraData isScanningExtras: "+Constants.isScanningExtras);

            if(Constants.isScanningExtras){
                return false;
            }


            beginSongsExtraDatabase(context);

            int i = 0;
            try {
                if (songsList == null) {
                    Log.d(TAG,"songs null");
                    endSongsExtraDatabase();
                    return false;
                }
                Constants.isScanningExtras = true;
                try {
                    // The loop stops early with false when the context or extras store is missing,
                    // clearing the scan flag and ending the transaction first.
                    for (; i < songsList.size(); i++) {

                        if (context == null || songExtrasDatabase == null) {
                            Constants.isScanningExtras = false;
                            endSongsExtraDatabase();
                            return false;
                        }

                        Song song = songsList.get(i);

                        boolean extrasExists = false;
                        try {
                            extrasExists = songExtrasDatabase.songExists(song.getId());
                            Log.d(TAG, "extrasExists: " + extrasExists);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A song whose lookup throws is skipped, so the rest of the batch goes
                            // on.
                            continue;
                        }


                        if (extrasExists) {
                            try {
                                Log.d(TAG, "song check extra needed (genre): " + song.getGenre());
                                Log.d(TAG, "song check extra needed (albumArtForDisplay): " + song.albumArtForDisplay);
                                Log.d(TAG, "song check extra needed (getCleanAlbumArtUri): " + song.getCleanAlbumArtUri());
                                Log.d(TAG, "song check extra needed (getCleanAlbumArt): " + song.getCleanAlbumArt());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Songs that have a row are revisited only when genre is missing or
                            // neither clean art form is set; otherwise they are left alone and do
                            // not ask for a refresh.
                            if ((song.getGenre() == null || song.getGenre().length() == 0) ||
                                    (song.getCleanAlbumArtUri() == null && song.getCleanAlbumArt() == null)) {

                                refreshSkins = true;
                                song.albumArtForDisplay = null;
                                try {
                                    String[] extras = songExtrasDatabase.getMinimalExtraFromId(song.getId());
                                    // Stored art is decoded as in assembleSong with one
                                    // difference: only values containing ART_URI_ are parsed as a
                                    // Uri here, and a value with only URI_ is taken as a link. A
                                    // link that yields no clean art is replaced in the database by
                                    // NO_ART, so later runs take the NO_ART branch.
                                    if (extras != null && extras[0] != null && extras[0].length() > 0) {
                                        try {
                                            if (extras[0].contains("NO_ART")) {
                                                song.setAlbumArtUri(null);
                                                song.setAlbumArtLink(null);
                                                song.getAlbumArtForDisplay();
                                            } else if (extras[0].contains("ART_URI_") && (extras[0].contains("URI_"))) {
                                                song.setAlbumArtUri(Uri.parse(extras[0].replace("ART_URI_", "").replace("URI_", "")));
                                            } else {

                                                song.setAlbumArtLink(extras[0]);
                                                if (song.getCleanAlbumArt() == null) {
                                                    songExtrasDatabase.insertSongArt(song.getId(), "NO_ART");
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {

                                        // With no stored art, the system album-art Uri for the
                                        // album id is tried first and saved with the ART_URI_
                                        // marker; failing that, the song loads its own art link,
                                        // and NO_ART is saved when that yields nothing.
                                        if (StorageHelper.albumArtExistsForId(context, song.getAlbumId())) {
                                            Uri uri = ContentUris.withAppendedId(Uri.parse(Constants.albumArtInAndroid), song.getAlbumId());
                                            song.setAlbumArtUri(uri);
                                            songExtrasDatabase.insertSongArt(song.getId(), "ART_URI_" + uri.toString());
                                        } else {
                                            song.loadAlbumArtLink(context);
                                            if (song.getCleanAlbumArt() == null) {
                                                songExtrasDatabase.insertSongArt(song.getId(), "NO_ART");
                                            }
                                        }
                                    }

                                    song.getAlbumArtForDisplay();

                                    // Genre comes from the extras row when present, otherwise the
                                    // song loads it itself; an existing genre is never replaced.
                                    if (song.getGenre() == null || song.getGenre().length() == 0) {
                                        if (extras != null && extras[1] != null && extras[1].length() > 0) {
                                            try {
                                                song.setGenre(extras[1]);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            song.loadGenre(context);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // A song without an extras row: art is resolved as above and loadGenre
                            // always runs. When system art exists, the row is created from the
                            // song's current title, artist, album, track, art and genre.
                            Log.d(TAG, "song needs extra: " + song.getPath());
                            try {

                                Log.d(TAG, "createSongExtra: " + song.getPath());
                                song.albumArtForDisplay = null;
                                if (StorageHelper.albumArtExistsForId(context, song.getAlbumId())) {
                                    Uri uri = ContentUris.withAppendedId(Uri.parse(Constants.albumArtInAndroid), song.getAlbumId());
                                    song.setAlbumArtUri(uri);
                                    // The song has no row yet, so the row is created with the art.
                                    songExtrasDatabase.createSongExtra(song.getId(), song.getTitle(), song.getArtist(), song.getAlbum(), String.valueOf(song.getNumber()), "ART_URI_" + uri.toString(), song.getGenre());
                                } else {

                                    song.loadAlbumArtLink(context);
                                    if (song.getCleanAlbumArt() == null) {
                                        songExtrasDatabase.insertSongArt(song.getId(), "NO_ART");
                                    }
                                }

                                song.getAlbumArtForDisplay();

                                song.loadGenre(context);

                                refreshSkins = true;
                                Log.d(TAG, "song created first extra: " + song.getPath());
                            } catch (Exception e) {
                                // A failure still asks for a refresh, since the song's display art
                                // was already cleared above.
                                refreshSkins = true;
                                e.printStackTrace();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "getSongsExtraData needRefresh: " + refreshSkins);

        endSongsExtraDatabase();

        return refreshSkins;
    }

    /**
     * Exact-path lookup on the DATA column, with the path bound as a selection argument. Returns a
     * cursor already moved to its first row, or null when the query gives nothing, no rows or
     * throws; an empty or failed cursor is closed first. A returned cursor belongs to the caller,
     * who must close it.
     */
    public static Cursor getSpecificSongCursor(Context context, Uri uri, String[] projection, String path, String orderBy) {
        Cursor cursors = null;
        try {
            String selectionStatement = FilePathColumn.PATH + "=?";
            String[] whereArgs = new String[]{path};

            cursors = context.getContentResolver().query(uri, projection, selectionStatement, whereArgs, orderBy);
            if (cursors == null) {
                return null;
            }

            if ((cursors == null) || (cursors != null && cursors.getCount() == 0)) {
                if (cursors != null)
                    cursors.close();
                return null;
            }

            cursors.moveToFirst();
            return cursors;

        } catch (Exception e) {
            e.printStackTrace();
            if (cursors != null)
                cursors.close();
            return null;
        }

    }

    /**
     * Same contract as getSpecificSongCursor, matching the _ID column against songId instead of
     * the path.
     */
    public static Cursor getSpecificSongCursorById(Context context, Uri uri, String[] projection, String songId, String orderBy) {
        Cursor cursors = null;
        try {
            String selectionStatement = FilePathColumn.ID + "=?";
            String[] whereArgs = new String[]{songId};

            cursors = context.getContentResolver().query(uri, projection, selectionStatement, whereArgs, orderBy);
            if (cursors == null) {
                return null;
            }

            if ((cursors == null) || (cursors != null && cursors.getCount() == 0)) {
                if (cursors != null)
                    cursors.close();
                return null;
            }

            cursors.moveToFirst();
            return cursors;

        } catch (Exception e) {
            e.printStackTrace();
            if (cursors != null)
                cursors.close();
            return null;
        }

    }

    /**
     * Loads a string resource and, in NONE and LOVE pitch modes, replaces every 432 in it with
     * 528; PURE and any other mode keep the text as stored. Example: a text reading tune 432
     * becomes tune 528 in LOVE mode.
     */
    private static String getStringByVersion(Context context, int stringRes) {
        String resString = context.getString(stringRes);

        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            resString = resString.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            resString = resString.replaceAll("432", "528");
        }


        return resString;
    }

    /**
     * Broadcasts a media-scanner request for every file in the path's folder, then searches the
     * loaded catalogue for the path without waiting for the scan. A case-insensitive path match
     * whose id is still known stops the player for that song and ends the search. A path without a
     * parent throws before the try block is reached.
     */
    public static void loadSingleSongFromFoldersNoMediaScan(final Context context, final String path) {
        File file = new File(path);
        File containingParent = new File(file.getParentFile().getPath());
        try {

            File[] files = containingParent.listFiles();

            for (File f : files) {
                Log.d(TAG, "Try To Scan Single song After Refresh Media - " + f.getPath());
                Intent intent;
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(f));
                context.sendBroadcast(intent);
            }

            // An empty catalogue returns quietly, with no toast.
            if (Constants.songsList == null || Constants.songsList.isEmpty()) {
                return;
            }

            for (int i = 0; i < Constants.songsList.size(); i++) {

                Song song = Constants.songsList.get(i);

                if (song.getPath().equalsIgnoreCase(path)) {
                    if (ArrayHelper.getSongFromId(song.getId()) != null) {

                        StorageHelper.forceStopPlayerBeforeNewSong(context, song);
                        break;
                    }
                }

                // The match test comes first, so a match on the last entry breaks out before this
                // check and shows no toast; a last-entry match whose id lookup fails does show it.
                // The toast goes through the main-thread executor.
                if (i == (Constants.songsList.size() - 1)) {

                    ThreadPoolManager.getThreadPoolManager().getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PlayerUiHelper.showSpecialToast(context, "Song not found, Maybe Folder Filter is on..");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a ringtone copy beside the source: the path up to the last occurrence of the format
     * text is kept, _ringtone. plus the format is appended, and StorageHelper copies the file
     * there under the song's title. Errors are printed and dropped.
     */
    public static void setSongAsRingtone(Song song, Context context) {

        try {

            File sourceFile = new File(song.getPath());
            String extension = song.getFormat();
            String oldPathNoExtension = song.getPath().substring(0, song.getPath().lastIndexOf(extension));

            String pathWithNewExtension = oldPathNoExtension + "_ringtone." + extension;

            File finalFile = new File(pathWithNewExtension);

            StorageHelper.copyFileForRingtone(context, sourceFile, song.getTitle(), finalFile);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves edited tags. They always go to the extras database first, which assembleSong prefers
     * on later loads; below Android 10 (Q) they are also written to the MediaStore row found by
     * exact path. Only SecurityException is caught: below Q it is rethrown inside a
     * RuntimeException, on Q and later the view is just hidden; other exceptions propagate.
     */
    public static void updateSongData(final MetaDataView metaDataView, Song song, String setTitle, String setArtist, String setAlbum, String setGenre, String setTrack) {

        try {

            Log.e(TAG, "updateSongData: " + song.getPath());


            beginSongsExtraDatabase(metaDataView.getContext());
            // The arguments follow the order id, title, artist, album, track, art, genre, with the
            // song's current art link kept as the art entry and the track passed as text.
            SongExtrasDatabase.getInstance(metaDataView.getContext(), 3).createSongExtra(song.getId(), setTitle, setArtist, setAlbum, setTrack, song.getAlbumArtLink(), setGenre);
            endSongsExtraDatabase();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Context context = metaDataView.getContext().getApplicationContext();
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                String[] projection = new String[]{FilePathColumn.ID};
                Uri collection;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                } else {
                    collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }


                values.put("is_pending", 1);
                try {
                    resolver.insert(collection, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With no row for the path, the method returns here and the editor view stays
                // shown.
                Cursor cursor = getSpecificSongCursor(metaDataView.getContext(), collection, projection, song.getPath(), null);
                if (cursor == null) {
                    return;
                }

                if ((cursor == null) || (cursor != null && cursor.getCount() == 0)) {
                    if (cursor != null)
                        cursor.close();
                    return;
                }

                cursor.moveToFirst();
                int id = cursor.getInt(cursor.getColumnIndex(FilePathColumn.ID));
                cursor.close();

                // The update addresses the single row by appending its id to MEDIA_CONTENT_URI.
                Uri uri = ContentUris.withAppendedId(StorageHelper.MEDIA_CONTENT_URI, id);

                // These values are written to MediaStore by the update below.
                values.clear();
                values.put(FilePathColumn.TITLE, setTitle);
                values.put(FilePathColumn.ARTIST, setArtist);
                values.put(FilePathColumn.ALBUM, setAlbum);
                values.put(FilePathColumn.GENRE, setGenre);
                // A track that is empty or not numeric is left as it was.
                try {
                    values.put(FilePathColumn.TRACK, Integer.parseInt(setTrack));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                resolver.update(uri, values, null, null);


                Log.e(TAG, "Meta saved with alternative: " + song.getPath());
            }


            metaDataView.hideMeta();


        } catch (SecurityException e) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                throw new RuntimeException(e.getMessage(), e);
            } else {
                Log.e(TAG, "Android 11 security");
                try {
                    metaDataView.hideMeta();
                } catch (Exception ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the lyrics text under the song id in the lyrics database; errors are printed and
     * dropped.
     */
    public static void updateSongLyrics(final Context context, Song song, String setLyrics) {
        try {
            Log.e(TAG, "Meta saved with alternative: " + song.getPath());
            SongLyricsDatabase.getInstance(context).createSongExtra(song.getId(), setLyrics);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Toggles the song's 432 override: writes DONT_OVERRIDE_432 or OVERRIDE_432 into the bookmark
     * column of its MediaStore row and flips the Song's flag to match. A toast is shown only when
     * the song is the one currently selected. With no row for the path, nothing changes, not even
     * the in-memory flag.
     */
    public static void updateSongOverride(final Context context, Song song) {
        Cursor cursor = null;
        try {


            String[] projection = new String[]{FilePathColumn.ID};
            cursor = getSpecificSongCursor(context, StorageHelper.MEDIA_CONTENT_URI, projection, song.getPath(), null);
            if (cursor == null) {
                return;
            }

            if ((cursor == null) || (cursor != null && cursor.getCount() == 0)) {
                if (cursor != null)
                    cursor.close();
                return;
            }

            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex(FilePathColumn.ID));
            cursor.close();

            Uri uri = ContentUris.withAppendedId(StorageHelper.MEDIA_CONTENT_URI, id);


            ContentValues values = new ContentValues();


            if (song.isOverride432()) {

                values.put(FilePathColumn.bookmark, "DONT_OVERRIDE_432");
                song.setOverride432(false);
                try {
                    if (Constants.selectedSongToPlay != null && song.getId().equalsIgnoreCase(Constants.selectedSongToPlay.getId())) {
                        PlayerUiHelper.showSpecialToast(context, getStringByVersion(context, R.string.toast_bypass_off));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                values.put(FilePathColumn.bookmark, "OVERRIDE_432");
                song.setOverride432(true);
                try {
                    if (Constants.selectedSongToPlay != null && song.getId().equalsIgnoreCase(Constants.selectedSongToPlay.getId())) {
                        PlayerUiHelper.showSpecialToast(context, getStringByVersion(context, R.string.toast_bypass_on));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }


            context.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Short names for the MediaStore audio columns used above. The fields are private, yet the
     * outer class reads them, as Java allows for nested members. ALBUM_ID and album_id hold the
     * same column name.
     */
    public static class FilePathColumn {
        private static final String ID = MediaStore.Audio.AudioColumns._ID;
        private static final String bookmark = MediaStore.Audio.AudioColumns.BOOKMARK;
        /**
         * DATA holds the file's absolute path; path lookups compare it exactly.
         */
        private static final String PATH = MediaStore.Audio.AudioColumns.DATA;
        private static final String TITLE = MediaStore.Audio.AudioColumns.TITLE;
        private static final String DATE_ADDED = MediaStore.Audio.AudioColumns.DATE_ADDED;
        private static final String ARTIST = MediaStore.Audio.AudioColumns.ARTIST;
        private static final String GENRE = MediaStore.Audio.AudioColumns.GENRE;
        private static final String ALBUM = MediaStore.Audio.AudioColumns.ALBUM;
        private static final String ALBUM_ID = MediaStore.Audio.AudioColumns.ALBUM_ID;
        private static final String TRACK = MediaStore.Audio.AudioColumns.TRACK;

        /**
         * Column of a playlist member row that holds the audio row's id; assembleSong reads it
         * when insidePlaylist is true.
         */
        private static final String AUDIO_ID = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        private static final String album_id = MediaStore.Audio.AudioColumns.ALBUM_ID;

        private static final String SIZE = MediaStore.Audio.AudioColumns.SIZE;

    }
}
