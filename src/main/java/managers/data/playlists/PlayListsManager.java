/*
 * Manages playlists against one of two stores: the app's AltPlaylistDatabase when the
 * "alt_playlists" flag in Constants.localDataBase is set, or otherwise the device MediaStore
 * playlist and member tables. Favorites stay in AltPlaylistDatabase under FAVORITES_TAG even in
 * MediaStore mode. getAllPlayLists fills the shared static Constants.playLists, and
 * getPlayListIdFromName and getPlayListFromId read that list, so name lookups only find playlists
 * loaded before the call. Methods that write data first update the chosen store, then refresh the
 * screen through PlayerUiHelper or enterPlaylist, based on Constants.currentlySelectedPlayList and
 * Constants.whichFragment. Most methods catch exceptions, print them, and return an empty list,
 * zero or null instead of throwing.
 */
package managers.data.playlists;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import managers.UI.PlayerUiHelper;
import managers.data.ArrayHelper;
import managers.data.FoldersHelper;
import managers.data.MusicPlayingHelper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.stream.StreamingHelper;
import managers.stream.StreamingPlaylistsManager;

import objects.Constants;
import objects.PlayList;
import objects.Song;
import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;

public class PlayListsManager {

    private final static String TAG = PlayListsManager.class.getName();

    /**
     * Name used to store favorites in AltPlaylistDatabase. getPlayListCount also accepts it as an
     * id. getAllPlayLists removes any entry with this name, so favorites never show up among the
     * ordinary playlists.
     */
    public final static String FAVORITES_TAG = "PITCHER_FAVORITES_PLAYLIST";


    /**
     * Rebuilds Constants.playLists from the active store. It then drops the reserved entries and
     * sorts the rest, so the list holds only user playlists, grouped by type.
     */
    public static void getAllPlayLists(Context context) {

        try {
            Log.d(TAG, "getAllPlayLists");
            // A new list is assigned rather than the old one cleared, so both loaders append into
            // an empty list. If a loader fails partway, the list keeps the rows added before the
            // failure.
            Constants.playLists = new LinkedList<>();

            // A null localDataBase counts as the flag being off, so loading falls back to the
            // device MediaStore.
            if (Constants.localDataBase != null && Constants.localDataBase.getBoolean("alt_playlists")) {
                getPlayListsFromDb(context);

            } else {
                getPlayListsFromDevice(context);
            }


            // Walks backwards so that removing index i does not shift entries not yet visited.
            // Names are compared case-insensitively with the favorites tag and with the localized
            // "create" and "play next" labels, which pass through the same getStringByVersion
            // substitution used elsewhere.
            for (int i = Constants.playLists.size() - 1; i >= 0; i--) {
                if ((Constants.playLists.get(i).getName().equalsIgnoreCase(FAVORITES_TAG)) ||
                        (Constants.playLists.get(i).getName().equalsIgnoreCase(getStringByVersion(context, R.string.create_playlist))) ||
                        (Constants.playLists.get(i).getName().equalsIgnoreCase(getStringByVersion(context, R.string.play_next_playlist)))
                ) {
                    Constants.playLists.remove(i);
                }
            }

            // Sorts by ascending title first.
            Constants.playLists = ArrayHelper.sortPlayLists(
                    Constants.playLists,
                    PlayList.SortParameter.TITLE_ASCENDING
            );


            // The type sort runs last, so type sets the main grouping. Titles stay in order within
            // each type only if sortPlayLists keeps equal elements in their existing order.
            Constants.playLists = ArrayHelper.sortPlayLists(
                    Constants.playLists,
                    PlayList.SortParameter.TYPE
            );

            Log.d(TAG, "playlists: " + Constants.playLists.size());


        } catch (Exception e) {
            // Any failure is only printed; callers get whatever Constants.playLists held at that
            // point.
            e.printStackTrace();

        }
    }

    /**
     * Reads the MediaStore playlist table (name, id and file path, sorted by name) and appends a
     * REGULAR PlayList for each usable row to Constants.playLists.
     */
    private static void getPlayListsFromDevice(Context context) {
        Cursor audioPlaylistCursor = null;

        String[] fields = new String[]{
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.DATA
        };

        try {
            audioPlaylistCursor = SongsQueryManager.getSimplePlayListsCursor(
                    context,
                    StorageHelper.PLAYLIST_URI,
                    fields,
                    MediaStore.Audio.Playlists.NAME
            );

            // With no rows, nothing is appended and Constants.playLists keeps only what was
            // already in it.
            if (audioPlaylistCursor == null || audioPlaylistCursor.getCount() == 0) {
                Log.d(TAG, "getPlayListsFromDevice: Found no playlists.");
                audioPlaylistCursor.close();
                return;
            }

            // moveToFirst/moveToNext drive the loop, so the body runs once per row and not at all
            // for an empty cursor.
            for (boolean hasItem = audioPlaylistCursor.moveToFirst(); hasItem; hasItem = audioPlaylistCursor.moveToNext()) {
                // The try inside the loop means one unreadable row is skipped without stopping the
                // other rows.
                try {
                    String playListName = audioPlaylistCursor.getString(
                            audioPlaylistCursor.getColumnIndex(
                                    MediaStore.Audio.Playlists.NAME));

                    // Skips rows whose name is null, empty, or the literal text "null".
                    if (playListName == null || playListName.equals("null") || playListName.length() == 0) {
                        continue;
                    }

                    String playListId = audioPlaylistCursor.getString(
                            audioPlaylistCursor.getColumnIndex(MediaStore.Audio.Playlists._ID));

                    String location = audioPlaylistCursor.getString(
                            audioPlaylistCursor.getColumnIndex(MediaStore.Audio.Playlists.DATA));

                    // Rows without a DATA path are skipped too, so every listed device playlist
                    // has a file location that getPlayListCount can fall back on.
                    if (location == null || location.equals("null") || location.length() == 0) {
                        continue;
                    }
                    Log.d(TAG, "Playlist in Device: " + location);

                    // The count starts at 0 and is replaced by getPlayListCount just below. That
                    // costs one extra member query per playlist.
                    PlayList tempPlayList = new PlayList(
                            playListName,
                            0,
                            playListId,
                            location);
                    int playListSize = PlayListsManager.getPlayListCount(context, playListId, location);
                    tempPlayList.setType(PlayList.TYPE_PLAYLIST.REGULAR.getValue());
                    tempPlayList.setNumber(playListSize);

                    Constants.playLists.add(tempPlayList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The close after the outer try also runs when an exception skipped this one.
            if (audioPlaylistCursor != null) {
                audioPlaylistCursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (audioPlaylistCursor != null)
            audioPlaylistCursor.close();
    }

    /**
     * Appends every playlist AltPlaylistDatabase returns. A failure is printed and leaves
     * Constants.playLists as it was.
     */
    private static void getPlayListsFromDb(Context context) {
        try {
            final AltPlaylistDatabase altPlaylistDatabase =
                    AltPlaylistDatabase.getInstance(context);

            Constants.playLists.addAll(altPlaylistDatabase.getAllPlayLists());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads playlist rows from the given uri, such as the row uri returned by a MediaStore insert,
     * and builds a REGULAR PlayList with its member count. Returns null when there is no row or an
     * exception occurs.
     */
    public static PlayList getPlaylistFromUri(Context context, Uri uri) {
        PlayList playList = null;
        Cursor audioPlaylistCursor = null;

        try {
            // now get the playlists
            final String[] fields = new String[]{
                    MediaStore.Audio.Playlists.NAME,
                    MediaStore.Audio.Playlists._ID,
                    MediaStore.Audio.Playlists.DATA
            };
            audioPlaylistCursor = SongsQueryManager.getSimplePlayListsCursor(
                    context,
                    uri,
                    fields,
                    MediaStore.Audio.Playlists.NAME
            );

            // Returns null for a null cursor or one with zero rows.
            if (audioPlaylistCursor == null || audioPlaylistCursor.getCount() == 0) {
                Log.d(TAG, "Found no playlists with uri: " + uri);
                return null;
            }

            // Each row overwrites playList, so when the uri matches several rows the last one is
            // returned.
            for (boolean hasItem = audioPlaylistCursor.moveToFirst(); hasItem; hasItem = audioPlaylistCursor.moveToNext()) {
                try {
                    String playListName = audioPlaylistCursor.getString(audioPlaylistCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                    String playListId = audioPlaylistCursor.getString(audioPlaylistCursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    String location = audioPlaylistCursor.getString(audioPlaylistCursor.getColumnIndex(MediaStore.Audio.Playlists.DATA));

                    // Unlike getPlayListsFromDevice, null names and null locations are not
                    // filtered out here.
                    playList = new PlayList(
                            playListName,
                            0,
                            playListId,
                            location);
                    int playListSize = PlayListsManager.getPlayListCount(context, playListId, location);
                    playList.setType(PlayList.TYPE_PLAYLIST.REGULAR.getValue());
                    playList.setNumber(playListSize);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (audioPlaylistCursor != null) {
                audioPlaylistCursor.close();
            }

            Log.d(TAG, "Found Playlist? " + playList.getId());

            return playList;

        } catch (Exception e) {
            // After an exception, the code falls through to close the cursor and return null.
            e.printStackTrace();
        }

        if (audioPlaylistCursor != null)
            audioPlaylistCursor.close();

        return null;
    }

    /**
     * Turns a display name into a playlist id string. The localized "create", "favourites" and
     * "play next" labels map to fixed Constants.PLAYLIST_IDS values. Any other name is looked up
     * in Constants.playLists. An unknown name returns "", which parseInt and parseLong reject;
     * insertSongsToPlayList relies on that to treat the playlist as missing.
     */
    public static String getPlayListIdFromName(Context context, String playListName) {

        // playListName is dereferenced here, so a null name throws to the caller; this method has
        // no catch.
        if (playListName.equalsIgnoreCase(getStringByVersion(context, R.string.create_playlist)))
            return String.valueOf(Constants.PLAYLIST_IDS.CREATE.getValue());

        if (playListName.equalsIgnoreCase(getStringByVersion(context, R.string.favourites)))
            return String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue());

        if (playListName.equalsIgnoreCase(getStringByVersion(context, R.string.play_next_playlist)))
            return String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue());

        // Stays "" when no cached entry matches, including when Constants.playLists is empty.
        String playlistId = "";

        for (PlayList playList : Constants.playLists) {

            if (playListName == null) {
                continue;
            }

            //Skip The Grid Items
            if ((playList.getName() == null) || (playList.getName().equalsIgnoreCase(playListName))) {
                if (playList.getPlaylistType() == PlayList.TYPE_PLAYLIST.CREATE.getValue()) {
                    continue;
                }

                // The first match wins. With two playlists that differ only in case, the earlier
                // one in the sorted list is returned.
                playlistId = playList.getId();
                break;

            }
        }

        return playlistId;
    }

    /**
     * Resolves an id to a PlayList. The three reserved ids get newly built objects with no
     * location. Any other id is looked up in Constants.playLists first, then queried through
     * getPlaylistByIdInner. playlistId must not be null, because it is dereferenced below with no
     * catch.
     */
    public static PlayList getPlayListFromId(Context context, String playlistId) {

        Log.d(TAG, "getPlayListFromId: " + playlistId);

        // The "create" entry gets the localized label in upper case and a count of 0.
        if (playlistId.equals(String.valueOf(Constants.PLAYLIST_IDS.CREATE.getValue()))) {
            return new PlayList(getStringByVersion(context, R.string.create_playlist).toUpperCase(),
                    0,
                    String.valueOf(Constants.PLAYLIST_IDS.CREATE.getValue()),
                    null);

        }

        if (playlistId.equals(String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()))) {
            // The favorites entry is named FAVORITES_TAG rather than a localized label. Its count
            // is read from AltPlaylistDatabase through getPlayListCount.
            return new PlayList(FAVORITES_TAG,
                    PlayListsManager.getPlayListCount(context, FAVORITES_TAG, null),
                    String.valueOf(Constants.PLAYLIST_IDS.FAVORITES.getValue()),
                    null);

        }

        if (playlistId.equals(String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()))) {
            // Besides returning it, this branch makes the new "play next" playlist the current
            // selection in Constants.currentlySelectedPlayList.
            Constants.currentlySelectedPlayList = new PlayList(getStringByVersion(context, R.string.play_next_playlist).toUpperCase(),
                    0,
                    String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()),
                    null);

            return Constants.currentlySelectedPlayList;

        }


        // Before the list has been loaded, lookups go straight to the store.
        if (Constants.playLists == null) {
            Log.d(TAG, "playLists are null");
            return getPlaylistByIdInner(context, playlistId);
        }

        for (PlayList playList : Constants.playLists) {
            // Ids are compared exactly as strings, so "12" and "012" do not match.
            if (playList.getId().equals(playlistId)) {
                return playList;
            }
        }

        return getPlaylistByIdInner(context, playlistId);
    }

    /**
     * Looks up a playlist by id directly in the active store, bypassing the cache. In database
     * mode it returns whatever the database finds, which may be null. In MediaStore mode it reads
     * the single row for the numeric id.
     */
    private static PlayList getPlaylistByIdInner(Context context, String playlistId) {
        try {
            Log.d(TAG, "getPlaylistByIdInner: " + playlistId);

            if (Constants.localDataBase != null && Constants.localDataBase.getBoolean("alt_playlists")) {
                final AltPlaylistDatabase altPlaylistDatabase =
                        AltPlaylistDatabase.getInstance(context);

                PlayList playList = altPlaylistDatabase.getPlayListFromId(playlistId);

                if (playList != null) {
                    Log.d(TAG, "getPlaylistByIdInner: " + playList.getId());
                }

                return playList;
            }

            if (playlistId.equals(String.valueOf(Constants.PLAYLIST_IDS.FAVORITES))) {
                final AltPlaylistDatabase altPlaylistDatabase =
                        AltPlaylistDatabase.getInstance(context);

                PlayList playList = altPlaylistDatabase.getPlayListFromName(FAVORITES_TAG);
                return playList;
            }

            // A non-numeric id, such as the "" returned for unknown names, throws here. The outer
            // catch then makes the method return null.
            long playlistIdInner = Long.parseLong(playlistId);

            // Zero or negative ids skip the query and end in null.
            if (playlistIdInner > 0) {
                // Appends the id to the playlist table uri, so id 12 gives PLAYLIST_URI followed
                // by "/12".
                final Uri uri = ContentUris.withAppendedId(StorageHelper.PLAYLIST_URI, playlistIdInner);
                // Null projection and sort ask for every column of that one row.
                Cursor cursor = SongsQueryManager.getSimplePlayListsCursor(context, uri, null, null);

                try {
                    // If no row exists, the reads below throw. The inner catch prints the error
                    // and the method returns null.
                    cursor.moveToFirst();
                    String playListName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                    String playListId = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
                    String location = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Playlists.DATA));
                    PlayList playList = new PlayList(
                            playListName,
                            0,
                            playListId,
                            location);

                    // The member count comes from a second query on the playlist's members table.
                    int playListSize = PlayListsManager.getPlayListCount(context, playListId, location);

                    playList.setType(PlayList.TYPE_PLAYLIST.REGULAR.getValue());
                    playList.setNumber(playListSize);

                    Log.d(TAG, "getPlaylistByIdInner: " + playList.getId());

                    if (cursor != null) {
                        cursor.close();
                    }

                    return playList;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.d(TAG, "getPlaylistByIdInner also null");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns how many entries a playlist holds. Database mode and the favorites tag ask
     * AltPlaylistDatabase. Otherwise the count is the number of MediaStore member rows, or, when
     * there are none and location is a live-radio path, the number of items in that streaming
     * file. Unparseable or non-positive ids give 0.
     */
    public static int getPlayListCount(Context context, String playListId, String location) {
        try {

            if (Constants.localDataBase != null && Constants.localDataBase.getBoolean("alt_playlists")) {
                final AltPlaylistDatabase altPlaylistDatabase =
                        AltPlaylistDatabase.getInstance(context);
                // In database mode the id is passed straight to the database, so FAVORITES_TAG is
                // handled there as well.
                return altPlaylistDatabase.getPlayListCount(playListId);
            }

            if (playListId.equals(FAVORITES_TAG)) {
                final AltPlaylistDatabase altPlaylistDatabase =
                        AltPlaylistDatabase.getInstance(context);
                return altPlaylistDatabase.getPlayListCount(FAVORITES_TAG);
            }

            // A non-numeric id throws here and the method returns 0.
            long playListIdInner = Long.parseLong(playListId);

            if (playListIdInner > 0) {
                // Members of playlist N on the "external" volume. For id 7 this is that playlist's
                // members table.
                final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListIdInner);

                // Only the number of rows is used, so no projection is requested.
                Cursor cursor = SongsQueryManager.getSimplePlayListsCursor(context, uri, null, null);
                if (cursor == null || cursor.getCount() == 0) {

                    if (cursor != null)
                        cursor.close();

                    // A playlist with no member rows may be a streaming playlist file. Its entries
                    // then come from parsing the file at location rather than from MediaStore.
                    if (MusicPlayingHelper.isLiveRadioPath(location)) {

                        StreamingPlaylistsManager streamingPlaylistsManager = new StreamingPlaylistsManager(context);

                        StreamingPlaylist streamingPlaylist = streamingPlaylistsManager.parseStreamingFile(new File(location));

                        if (cursor != null)
                            cursor.close();

                        // A parsed file with a null item list counts as 0.
                        return streamingPlaylist.getPlaylistItems() != null ? streamingPlaylist.getPlaylistItems().size() : 0;

                    } else {
                        if (cursor != null)
                            cursor.close();
                        return 0;
                    }

                } else {
                    if (cursor != null) {
                        // The size is read before the cursor is closed; getCount fails on a closed
                        // cursor.
                        int size = cursor.getCount();

                        if (cursor != null)
                            cursor.close();

                        return size;
                    }
                }

                if (cursor != null)
                    cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 covers every failure: unreadable ids, failed queries and parse errors.
        return 0;
    }


    /**
     * Loads the whole favorites id list on each call and checks it with String.equals. The id must
     * be in the same text form as it was stored, and each call costs a full load.
     */
    public static boolean isSongInFavorites(Context context, String songId) {

        LinkedList<String> songs = getAllPlaylistSongs(context, FAVORITES_TAG);

        if (songs.contains(songId)) {
            return true;
        }

        return false;
    }

    /**
     * Returns the song ids of a playlist, with duplicates removed and first occurrences kept in
     * order. The method is synchronized on the class, so it never runs at the same time as
     * getAllStreamingPlaylistSongsPaths or another call to itself.
     */
    public static synchronized LinkedList<String> getAllPlaylistSongs(Context context, String playListName) {
        try {

            if (Constants.localDataBase != null && Constants.localDataBase.getBoolean("alt_playlists")) {
                final AltPlaylistDatabase altPlaylistDatabase =
                        AltPlaylistDatabase.getInstance(context);

                // The database result is copied into a list and passed through a LinkedHashSet.
                // For example, [a, b, a, c] becomes [a, b, c].
                LinkedList<String> playListsPaths = new LinkedList<>(
                        altPlaylistDatabase.getAllPlaylistSongs(
                                playListName)
                );

                LinkedHashSet<String> hashSet
                        = new LinkedHashSet<>(
                        playListsPaths
                );

                return new LinkedList<>(hashSet);
            }

            // Outside database mode, favorites still come from the database, with the same
            // de-duplication.
            if (playListName.equals(FAVORITES_TAG)) {
                final AltPlaylistDatabase altPlaylistDatabase =
                        AltPlaylistDatabase.getInstance(context);

                LinkedList<String> favoritesPaths = new LinkedList<>(
                        altPlaylistDatabase.getAllPlaylistSongs(
                                FAVORITES_TAG)
                );

                LinkedHashSet<String> hashSet
                        = new LinkedHashSet<>(
                        favoritesPaths
                );

                return new LinkedList<>(hashSet);
            }

            LinkedList<String> songPlayListPathsArray = new LinkedList<>();

            ArrayList<String> folderPaths = new ArrayList<>();

            // Uses the configured "folders_to_scan" list when it has entries; otherwise an empty
            // list is passed to the folder check. localDataBase is not null-checked here, so a
            // null store throws and the outer catch returns an empty list.
            if ((Constants.localDataBase.getList("folders_to_scan") != null) && (Constants.localDataBase.getList("folders_to_scan").size() > 0)) {
                folderPaths = Constants.localDataBase.getList("folders_to_scan");
                Log.d(TAG, "Filter Playlists ON");
            }

            Cursor cursor = null;

            try {

                // The name is turned into an id through the cached Constants.playLists. An unknown
                // name gives "", parseLong throws on the next line, and the inner catch returns an
                // empty list.
                Log.d(TAG, "Load Songs From PlayList, Look For ID - " + getPlayListIdFromName(context, playListName));

                final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(getPlayListIdFromName(context, playListName)));
                // Sorting by PLAY_ORDER makes the returned ids follow the playlist's saved order.
                cursor = SongsQueryManager.getPlayListsCursor(context, uri, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);

                if (cursor != null) {
                    Log.d(TAG, "Load Songs From PlayList, Songs Count - " + cursor.getCount());

                    for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                        {
                            // The member cursor carries the joined audio columns, so the file path
                            // and byte size are read from it directly.
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                            long size = cursor.getLong(
                                    cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));

                            // Keeps only tracks whose file is still on disk and whose size is
                            // strictly greater than StorageHelper.getFileSizeFilter().
                            if ((new File(path).exists()) && (Boolean.valueOf(size > StorageHelper.getFileSizeFilter()) == true)) {
                                // A null Song from assembleSong drops the row.
                                Song track = SongsQueryManager.assembleSong(context, cursor, path, true);
                                if (track != null)
                                    if (FoldersHelper.decideIfSongIsInSelectedFoldersPaths(path, folderPaths)) {
                                        track.setSortIndex(songPlayListPathsArray.size() - 1);
                                        songPlayListPathsArray.add(track.getId());
                                    }

                            }

                        }

                    }

                }

                if (cursor != null) {
                    cursor.close();
                }

                Log.d(TAG, "Loaded Songs From PlayList - " + songPlayListPathsArray.size());
                // MediaStore allows the same song in a playlist more than once, and the set keeps
                // only its first position.
                LinkedHashSet<String> hashSet
                        = new LinkedHashSet<>(
                        songPlayListPathsArray
                );

                return new LinkedList<>(hashSet);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cursor != null) {
                cursor.close();
            }

            // Reached only after the inner catch; callers get an empty list, never null.
            return new LinkedList<>();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new LinkedList<>();
    }

    /**
     * Resolves the playlist by id, parses the file at its location as a streaming playlist, and
     * returns every item URL in file order. The result is empty when isStreamingPossible rejects
     * the parsed playlist or when any step throws, including a null playlist from the lookup.
     */
    public static synchronized LinkedList<String> getAllStreamingPlaylistSongsPaths(Context context, String playListId) {
        LinkedList<String> streamingSongsPaths = new LinkedList<>();

        try {

            Log.d(TAG, "Load Songs From Streaming PlayList, Look For ID - " + playListId);

            StreamingPlaylistsManager streamingPlaylistsManager = new StreamingPlaylistsManager(context);

            PlayList playList = getPlayListFromId(context, playListId);

            File file = new File(playList.getLocation());

            StreamingPlaylist streamingPlaylist = streamingPlaylistsManager.parseStreamingFile(file);

            if (StreamingHelper.isStreamingPossible(null, streamingPlaylist)) {

                for (int i = 0; i < streamingPlaylist.getPlaylistItems().size(); i++) {
                    // Items come back untyped and are cast here. An item of another type throws,
                    // and the outer catch turns that into an empty list.
                    streamingSongsPaths.add(((StreamingPlaylistItem) streamingPlaylist.getPlaylistItems().get(i)).getItemUrl());

                }

            }

            Log.d(TAG, "Load Songs From Streaming PlayList, Found: " + streamingSongsPaths.size());

            return streamingSongsPaths;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new LinkedList<>();

    }

    /**
     * Builds a playable radio Song for the first item in a streaming playlist file whose URL is
     * not a song known to the device. Returns null when every item is on the device, when
     * streaming is not possible, or on any error.
     */
    public static Song getStreamingPlaylistSong(Context context, String playListId) {

        try {

            Log.d(TAG, "Load Songs From Streaming PlayList, Look For ID - " + playListId);

            StreamingPlaylistsManager streamingPlaylistsManager = new StreamingPlaylistsManager(context);

            PlayList playList = getPlayListFromId(context, playListId);

            File file = new File(playList.getLocation());

            StreamingPlaylist streamingPlaylist = streamingPlaylistsManager.parseStreamingFile(file);

            if (StreamingHelper.isStreamingPossible(null, streamingPlaylist)) {

                for (int i = 0; i < streamingPlaylist.getPlaylistItems().size(); i++) {

                    StreamingPlaylistItem item = (StreamingPlaylistItem) streamingPlaylist.getPlaylistItems().get(i);

                    // Items whose URL matches a song on the device do not end the loop; the search
                    // moves on to the next item.
                    if (SongsQueryManager.checkIfSongPathExistsInDevice(context, item.getItemUrl())) {

                        SongsQueryManager.getDetailsForSongFromPath(context, item.getItemUrl());

                    } else {

                        String albumArtUrl = Uri.parse("android.resource://" + context.getPackageName() +
                                File.separator + "2131165411").getPath();

                        // The song is built from the playlist file's own path. The item URL is
                        // kept separately in subItemPath, so the song refers to both the file and
                        // the chosen entry.
                        Song song = SongsQueryManager.createRadioSong(context, file.getPath());

                        song.setSubItemPath(item.getItemUrl());
                        // Items without a name get the title "Live Media".
                        song.setTitle(item.getItemName() != null ? item.getItemName() : "Live Media");
                        // Artist and album are both set to the song's path.
                        song.setArtist(song.getPath());
                        song.setAlbum(song.getPath());

                        // An item's own icon takes the place of the default artwork link.
                        albumArtUrl = (item.getItemIcon() != null) ? item.getItemIcon() : albumArtUrl;

                        song.setAlbumArtLink(albumArtUrl);
                        // The song takes the playlist's id and the item's index as its number, so
                        // the third item gets number 2.
                        song.setId(playListId);
                        song.setNumber(i);
                        return song;

                    }

                }

            }

            return null;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Ignores null or empty names. Otherwise it saves through insertSongsToPlayList with a UI
     * refresh and a confirmation toast.
     */
    public static void savePlayList(final Context context, final String selectedPlayListName, final LinkedList<String> selectedSongs) {

        if ((selectedPlayListName != null) && (selectedPlayListName.length() > 0)) {
            Log.d(TAG, "Send Song To Save to playlist - " + selectedPlayListName);

            insertSongsToPlayList(context, selectedPlayListName, selectedSongs, true, true);

        }
    }

    /**
     * Deletes a playlist found by name. The id is resolved from Constants.playLists before the
     * store is touched. This method has no catch, so in MediaStore mode an unknown name (id "")
     * makes Long.parseLong throw to the caller.
     */
    public static void deletePlaylist(Context context, final String selectedPlayListName, boolean removeFromMemory) {

        String playlistId = PlayListsManager.getPlayListIdFromName(context, selectedPlayListName);


        if (Constants.localDataBase != null && Constants.localDataBase.getBoolean("alt_playlists")) {

            final AltPlaylistDatabase altPlaylistDatabase =
                    AltPlaylistDatabase.getInstance(context);

            // The database receives both the name and the resolved id.
            altPlaylistDatabase.deletePlaylist(
                    selectedPlayListName,
                    playlistId
            );
        } else {

            final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistId));

            ContentResolver resolver = context.getContentResolver();
            // Deletes the member rows first, then the playlist row that matches _ID, so no member
            // rows are left behind.
            resolver.delete(uri, null, null);

            String where = android.provider.MediaStore.Audio.Playlists._ID + "=?";

            String[] whereVal = {playlistId};

            resolver.delete(
                    StorageHelper.PLAYLIST_URI, where, whereVal);
        }

        // When asked, the selection is cleared and the playlist screen reloaded, so the deleted
        // playlist is no longer shown as selected.
        if (removeFromMemory) {
            Constants.currentlySelectedPlayList = null;

            //Update Playlists Right Away
            PlayerUiHelper.setPlayLists(context, false);
        }
    }

    /**
     * Creates a playlist with no songs and returns it as read back from the store. A null name
     * returns null. Existing names are not checked here; callers use checkIfPlaylistExists for
     * that.
     */
    public static PlayList createEmptyPlaylist(Context context, final String selectedPlayListName) {

        if (selectedPlayListName != null) {

            if (Constants.localDataBase != null && Constants.localDataBase.getBoolean("alt_playlists")) {
                final AltPlaylistDatabase altPlaylistDatabase =
                        AltPlaylistDatabase.getInstance(context);

                altPlaylistDatabase.createEmptyPlaylist(
                        selectedPlayListName
                );

                // The new playlist is read back by name, so the returned object carries the id the
                // database assigned.
                PlayList playList = altPlaylistDatabase.getPlayListFromName(selectedPlayListName);

                return playList;
            }

            // Only the name is written; MediaStore fills in the id and the other columns.
            final ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.Playlists.NAME, selectedPlayListName);

            final Uri uri = context.getContentResolver().insert(StorageHelper.PLAYLIST_URI, values);

            Log.d(TAG, "Creating Empty playlist - " + selectedPlayListName);
            Log.d(TAG, "Creating Empty playlist - " + uri);

            // The insert returns the new row's uri, and reading it back gives the new id and a
            // member count of 0.
            PlayList playList = getPlaylistFromUri(context, uri);

            return playList;
        }

        return null;
    }

    /**
     * Tests by name whether a playlist exists in the active store. In MediaStore mode it scans
     * every playlist row and compares names case-insensitively, so "Rock" matches "rock".
     */
    public static boolean checkIfPlaylistExists(Context context, String playListName) {

        if (
                Constants.localDataBase != null &&
                        Constants.localDataBase.getBoolean("alt_playlists")
        ) {
            final AltPlaylistDatabase altPlaylistDatabase =
                    AltPlaylistDatabase.getInstance(context);

            return altPlaylistDatabase.checkIfPlaylistExists(
                    playListName
            );
        }

        String[] fields = new String[]{
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.DATA
        };

        Cursor playListCursor = SongsQueryManager.getSimplePlayListsCursor(
                context,
                StorageHelper.PLAYLIST_URI,
                fields,
                MediaStore.Audio.Playlists.NAME
        );

        // A failed query counts as "no such playlist".
        if (playListCursor == null) {
            Log.d(TAG, "Found no playlists with that name: " + playListName);

            return false;
        }

        if (playListCursor != null && playListCursor.getCount() == 0) {

            Log.d(TAG, "Found no playlists with that name: " + playListName);
            playListCursor.close();

            return false;
        }

        for (boolean hasItem = playListCursor.moveToFirst(); hasItem; hasItem = playListCursor.moveToNext()) {

            try {
                String playlistName = playListCursor.getString(playListCursor.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                playListCursor.getString(playListCursor.getColumnIndex(MediaStore.Audio.Playlists._ID));

                // The cursor is closed before the early true return, because the close at the end
                // is skipped on this path.
                if (playlistName.equalsIgnoreCase(playListName)) {
                    if (playListCursor != null) {
                        playListCursor.close();
                    }
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (playListCursor != null) {
            playListCursor.close();
        }

        return false;
    }

    /**
     * Adds songs to a named playlist and then updates the UI. Database mode and favorites go to
     * AltPlaylistDatabase. MediaStore mode needs write permission, creates the playlist if the
     * name is unknown, and appends member rows after the highest existing play order. A null name
     * or an empty song list does nothing.
     */
    public static void insertSongsToPlayList(Context context, final String selectedPlayListName, final LinkedList<String> selectedSongs, boolean refresh, boolean showToast) {
        Log.d(TAG, "insertSongsToPlayList " + selectedPlayListName);
        Log.d(TAG, "insertSongsToPlayList " + selectedSongs.size());

        if (selectedPlayListName != null) {
            if (selectedSongs != null && !selectedSongs.isEmpty()) {
                int playListId = -1;

                Cursor cursor = null;

                if (Constants.localDataBase != null &&
                        Constants.localDataBase.getBoolean("alt_playlists")
                ) {

                    // Changes the caller's list: the playlist's current ids are appended after the
                    // new ones, and the combined list goes to the database.
                    selectedSongs.addAll(
                            PlayListsManager.getAllPlaylistSongs(
                                    context,
                                    selectedPlayListName
                            )
                    );

                    final AltPlaylistDatabase altPlaylistDatabase
                            = AltPlaylistDatabase.getInstance(context);

                    altPlaylistDatabase.insertSongsToPlayList(
                            selectedPlayListName,
                            selectedSongs
                    );

                } else if (selectedPlayListName.equals(FAVORITES_TAG)) {

                    // Favorites follow the same pattern: new ids, then existing favorites, passed
                    // to the database together.
                    selectedSongs.addAll(
                            PlayListsManager.getAllPlaylistSongs(
                                    context,
                                    PlayListsManager.FAVORITES_TAG
                            )
                    );

                    final AltPlaylistDatabase altPlaylistDatabase =
                            AltPlaylistDatabase.getInstance(context);

                    altPlaylistDatabase.insertSongsToPlayList(
                            FAVORITES_TAG,
                            selectedSongs
                    );

                } else {

                    // -1 is PackageManager.PERMISSION_DENIED. On Android M and later the
                    // permission is requested with the context cast to Activity, and the method
                    // returns without writing, so the caller must save again after the grant.
                    // Below M it returns without asking.
                    if (ContextCompat.checkSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 45678);
                        }

                        return;
                    }

                    // An unknown name yields "", which parseInt rejects. The empty catch leaves
                    // playListId at -1, which signals that the playlist is missing.
                    try {

                        playListId = Integer.parseInt(PlayListsManager.getPlayListIdFromName(context, selectedPlayListName));
                    } catch (Exception e) {
                    }

                    //If The Playlist Doesnt Exist Create New One
                    if (playListId == -1) {
                        Log.d(TAG, "insertSongsToPlayList create");
                        // A failed creation ends the method with no toast and no refresh.
                        PlayList createdPlayList = createEmptyPlaylist(context, selectedPlayListName);
                        if (createdPlayList == null) {
                            return;
                        }
                        playListId = Integer.parseInt(createdPlayList.getId());
                    }

                    Log.d(TAG, "insertSongsToPlayList existing: " + playListId);


                    if (playListId != -1) {
                        // New members start at play order 1 when the playlist has none.
                        int offSet = 1;

                        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);

                        // Sorting play_order in descending order puts the highest value in the
                        // first row. If existing orders run 1 to 5, offSet becomes 6 and three new
                        // songs get 6, 7 and 8.
                        cursor = SongsQueryManager.getSimplePlayListsCursor(context, uri, new String[]{"play_order"}, "play_order DESC");
                        if (cursor != null && cursor.moveToFirst()) {
                            offSet = cursor.getInt(0) + 1;
                        }

                        if (cursor != null) {
                            cursor.close();
                        }

                        Log.d(TAG, "Writing playlist - " + selectedPlayListName);

                        Log.d(TAG, "Writing playlist with id - " + playListId);
                        Log.d(TAG, "insertSongsToPlayList uri " + uri);

                        if (uri != null) {
                            try {
                                // Each song is inserted with its own resolver call. An exception
                                // stops the loop and keeps the rows already inserted.
                                ContentValues[] values = new ContentValues[selectedSongs.size()];


                                for (int i = 0; i < values.length; i++) {

                                    Log.d(TAG, "Writing trackID - " + selectedSongs.get(i));

                                    values[i] = new ContentValues();

                                    values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(offSet));
                                    // AUDIO_ID takes the song id exactly as given in
                                    // selectedSongs.
                                    values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, selectedSongs.get(i));
                                    context.getApplicationContext().getContentResolver().insert(uri, values[i]);

                                    offSet++;
                                }

                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();

                                } catch (Exception ig) {
                                    ig.printStackTrace();
                                }
                            }
                        }

                    }

                }

                if (showToast) {
                    // The message is the localized "playlist" label, the name, and " Was Saved".
                    PlayerUiHelper.showSpecialToast(context, getStringByVersion(context, R.string.playlist_playing) + " " + selectedPlayListName + " Was Saved");
                }

                // With refresh off, nothing is redrawn. With refresh on and no selection, the
                // playlist screen reloads. With refresh on, a selection and the inner playlist
                // fragment showing, the selected playlist is re-entered, even if it is not the one
                // written to.
                if (Constants.currentlySelectedPlayList == null || !refresh) {
                    if (refresh) {
                        PlayerUiHelper.setPlayLists(
                                context, false);
                    }

                } else if (Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {
                    PlayListsManager.enterPlaylist(
                            context,
                            Constants.currentlySelectedPlayList.getId(), false, refresh);
                }

                // Closed again because an early MediaStore path may leave the cursor assigned.
                if (cursor != null)
                    cursor.close();

            }
        }
    }

    /**
     * Adds a single song to a named playlist without any UI refresh or permission check. Database
     * mode and favorites go to AltPlaylistDatabase. MediaStore mode creates the playlist row on
     * the fly when the name is not in Constants.playLists, and this method does not add the new
     * row to that list.
     */
    public static void insertSongToPlayList(
            Context context,
            final String selectedPlayListName,
            final String selectedSong
    ) {

        if (selectedPlayListName != null && selectedSong != null) {
            Log.d(TAG, "insertSongToPlayList: " + selectedSong);

            Uri uri;
            Cursor cursor = null;

            int offSet = 1;
            int playListId = -1;
            if (Constants.localDataBase != null &&
                    Constants.localDataBase.getBoolean("alt_playlists")
            ) {
                final AltPlaylistDatabase altPlaylistDatabase =
                        AltPlaylistDatabase.getInstance(context);

                altPlaylistDatabase.insertSongToPlayList(
                        selectedPlayListName,
                        selectedSong
                );

            } else if (selectedPlayListName.equals(FAVORITES_TAG)) {

                final AltPlaylistDatabase altPlaylistDatabase =
                        AltPlaylistDatabase.getInstance(context);

                altPlaylistDatabase.insertSongToPlayList(
                        FAVORITES_TAG,
                        selectedSong
                );

            } else {

                try {

                    // An unknown name yields "", parseInt throws, and playListId stays -1.
                    playListId = Integer.parseInt(
                            PlayListsManager.getPlayListIdFromName(
                                    context,
                                    selectedPlayListName
                            )
                    );

                } catch (Exception e) {
                }

                //If The Playlist Doesnt Exist Create New One
                if (playListId == -1) {

                    // When the playlist is not found, a new playlist row is inserted, and the
                    // members table of that row is used as the target for the member insert. The
                    // play order stays at 1.
                    final ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Audio.Playlists.NAME, selectedPlayListName);
                    uri = context.getContentResolver().insert(StorageHelper.PLAYLIST_URI, values);
                    if (uri != null) {
                        // parseId reads the trailing number of the inserted row's uri, so ".../34"
                        // targets the members table of playlist 34.
                        uri = MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(uri));
                    }

                } else {

                    uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
                    // The highest existing play order plus one puts the song at the end.
                    cursor = SongsQueryManager.getSimplePlayListsCursor(
                            context,
                            uri,
                            new String[]{"play_order"},
                            "play_order DESC"
                    );

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            offSet = cursor.getInt(0) + 1;
                        }
                        cursor.close();
                    }

                    Log.d(TAG, "Writing playlist - " + selectedPlayListName);

                    Log.d(TAG, "Writing playlist with id - " + playListId);

                }

                // A failed playlist insert leaves uri null, and the member insert is skipped.
                if (uri != null) {
                    try {
                        ContentValues[] values = new ContentValues[1];

                        Log.d(TAG, "Writing trackID - " + selectedSong);

                        values[0] = new ContentValues();

                        values[0].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(offSet));
                        values[0].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, selectedSong);
                        context.getApplicationContext().getContentResolver().insert(uri, values[0]);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes one song id from a named playlist and refreshes the UI. Only the MediaStore branch
     * reports the number of rows deleted; the database and favorites branches return 0.
     */
    public static int removeSongFromPlaylist(Context context, String selectedPlayListName, String selectedSongId) {
        int deletedSongs = 0;

        try {
            if (Constants.localDataBase != null &&
                    Constants.localDataBase.getBoolean("alt_playlists")
            ) {
                final AltPlaylistDatabase altPlaylistDatabase
                        = AltPlaylistDatabase.getInstance(context);

                // In database mode, favorites are handled here too, because this check comes
                // before the favorites check.
                altPlaylistDatabase.removeSongFromPlaylist(
                        selectedPlayListName,
                        selectedSongId
                );

            } else if (!selectedPlayListName.equals(FAVORITES_TAG)) {
                // An unknown name gives id "" and parseLong throws. The outer catch returns 0 and
                // skips the UI refresh.
                final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(getPlayListIdFromName(context, selectedPlayListName)));

                String[] audioId = new String[]{selectedSongId};

                // Matching on AUDIO_ID removes every copy of that song in the playlist, not just
                // one position.
                String where = android.provider.MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?";

                deletedSongs = context.getContentResolver().delete(uri, where, audioId);

                Log.d(TAG, "removeSongFromPlaylist, whichFragment - " + Constants.whichFragment);

            } else {
                final AltPlaylistDatabase altPlaylistDatabase =
                        AltPlaylistDatabase.getInstance(context);

                altPlaylistDatabase.removeSongFromPlaylist(
                        FAVORITES_TAG,
                        selectedSongId
                );

            }

            // With no selection, the playlist screen reloads only if it is the one showing. With a
            // selection on the inner playlist fragment, the playlist is re-entered by this
            // method's own name rather than by the selection.
            if (Constants.currentlySelectedPlayList == null) {
                if (Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS.getValue()) {
                    PlayerUiHelper.setPlayLists(context, false);
                }
            } else if (Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {

                PlayListsManager.enterPlaylist(
                        context,
                        PlayListsManager.getPlayListIdFromName(context, selectedPlayListName), false, true);
            }

            Log.d(TAG, "tracks deleted=" + deletedSongs);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deletedSongs;
    }

    /**
     * Removes several song ids from a named playlist and can put them back at the end, then
     * refreshes the UI. Routing matches removeSongFromPlaylist: database mode, then MediaStore for
     * non-favorites, then favorites in the database.
     */
    public static int removeSongsFromPlaylist(Context context, final String selectedPlayListName, final LinkedList<String> selectedSongIds, boolean reInsert) {
        int deletedSongs = 0;

        try {

            if (Constants.localDataBase != null &&
                    Constants.localDataBase.getBoolean("alt_playlists")
            ) {
                final AltPlaylistDatabase altPlaylistDatabase
                        = AltPlaylistDatabase.getInstance(context);

                // The database gets a copy of the list, so it does not change the caller's list.
                LinkedList<String> linkedList = new LinkedList<>(selectedSongIds);

                altPlaylistDatabase.removeSongsFromPlaylist(
                        selectedPlayListName,
                        linkedList
                );

            } else if (!selectedPlayListName.equals(FAVORITES_TAG)) {
                final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(getPlayListIdFromName(context, selectedPlayListName)));
                // Each id gets its own delete, and each delete removes every copy of that id in
                // the playlist.
                for (int i = 0; i < selectedSongIds.size(); i++) {
                    String[] audioId = new String[]{selectedSongIds.get(i)};

                    String where = android.provider.MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?";

                    deletedSongs = context.getContentResolver().delete(uri, where, audioId);
                }

            } else {
                final AltPlaylistDatabase altPlaylistDatabase =
                        AltPlaylistDatabase.getInstance(context);

                LinkedList<String> linkedList = new LinkedList<>(selectedSongIds);

                altPlaylistDatabase.removeSongsFromPlaylist(
                        FAVORITES_TAG,
                        linkedList
                );

            }

            Log.d(TAG, "tracks deleted=" + deletedSongs);

            // Re-inserts the same ids into the currently selected playlist, found by its name,
            // without toast or refresh. In MediaStore mode they get play orders after the current
            // maximum. This path needs currentlySelectedPlayList to be set.
            if (reInsert) {
                PlayListsManager.insertSongsToPlayList(context, Constants.currentlySelectedPlayList.getName(), selectedSongIds, false, false);
            }

            // The playlist screen reloads only when nothing is selected and that screen is
            // showing. Otherwise the inner fragment re-enters the playlist named in the call.
            if (Constants.currentlySelectedPlayList == null && Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS.getValue()) {
                Constants.currentlySelectedPlayList = null;
                PlayerUiHelper.setPlayLists(context, false);

            } else if (Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {

                PlayListsManager.enterPlaylist(context, PlayListsManager.getPlayListIdFromName(context, selectedPlayListName), false, true);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return deletedSongs;
    }

    /**
     * Empties the favorites playlist in AltPlaylistDatabase whatever the storage mode, then sets
     * to zero the count of any cached entry named FAVORITES_TAG.
     */
    public static int clearFavorites(Context context) {
        int deletedSongs = 0;

        try {

            final AltPlaylistDatabase altPlaylistDatabase =
                    AltPlaylistDatabase.getInstance(context);

            altPlaylistDatabase.clearPlaylist(FAVORITES_TAG);

            // getAllPlayLists removes the favorites entry from this list, so this loop often finds
            // nothing to update.
            for (int i = Constants.playLists.size() - 1; i >= 0; i--) {
                if (Constants.playLists.get(i).getName().equalsIgnoreCase(FAVORITES_TAG)) {
                    (Constants.playLists.get(i)).setNumber(0);
                }
            }

            if (Constants.currentlySelectedPlayList == null && Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS.getValue()) {
                PlayerUiHelper.setPlayLists(context, false);
            } else if (Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue()) {

                // The id is resolved from the favorites tag name through the cached list. If no
                // cached entry matches, it is "".
                PlayListsManager.enterPlaylist(
                        context,
                        PlayListsManager.getPlayListIdFromName(context, FAVORITES_TAG), false, true);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deletedSongs;
    }

    /**
     * Opens a playlist's inner view. "Play next" becomes the selection and reloads the playlist
     * screen instead. Otherwise regular and favorites playlists, or any playlist when forceReload
     * is set, load their song ids. Other types, such as streaming playlists, open with an empty
     * list.
     */
    public static void enterPlaylist(final Context context, final String selectedPlayList, final boolean forceReload, boolean refresh) {

        Log.d(TAG, "enterPlaylist: " + selectedPlayList);
        Log.d(TAG, "enterPlaylist create: " + forceReload);

        try {

            if (selectedPlayList.equals(String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()))) {
                Constants.currentlySelectedPlayList = new PlayList(
                        getStringByVersion(context, R.string.play_next_playlist).toUpperCase(),
                        0,
                        String.valueOf(Constants.PLAYLIST_IDS.PLAY_NEXT.getValue()),
                        null);

                // The type is set explicitly, because the constructor call does not set it.
                Constants.currentlySelectedPlayList.setType(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue());

                PlayerUiHelper.setPlayLists(context, false);

                return;
            }

            try {

                LinkedList<String> songs = new LinkedList<>();

                // A null result throws on the next line, and the inner catch leaves the screen
                // unchanged.
                PlayList playList = getPlayListFromId(context, selectedPlayList);

                if (forceReload || playList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.REGULAR.getValue())
                        || playList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())) {
                    if (playList.equals(PlayList.TYPE_PLAYLIST.FAVORITES.getValue())) {
                        Log.d(TAG, "get Favorites Playlist Inner Songs");

                        songs.addAll(
                                getAllPlaylistSongs(
                                        context,
                                        FAVORITES_TAG
                                )
                        );

                        Log.d(TAG, "Favorites Playlist Inner Songs: " + songs.size());

                    } else {
                        // Songs are loaded by display name, which getAllPlaylistSongs turns back
                        // into an id through Constants.playLists.
                        songs.addAll(getAllPlaylistSongs(context, playList.getName()));

                    }

                } else {

                    Log.d(TAG, "Streaming Playlist Inner Songs");
                }

                // With refresh on, context must be the Main activity so the inner container can be
                // hidden before it is filled again.
                if (refresh) {
                    Log.d(TAG, "Refresh before entering playlist");
                    ((Main) context).getInnerContainerView().hide();
                }

                Log.d(TAG, "Entering playlist");

                // The inner view gets the id that was passed in, not the resolved PlayList,
                // together with the loaded song ids.
                PlayerUiHelper.setInnerPlayList(
                        context,
                        selectedPlayList,
                        songs,
                        forceReload);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a string resource and adjusts it to the current pitch setting. When whichPitch is NONE
     * or LOVE, every "432" in the text becomes "528"; any other value keeps the text unchanged.
     * Reserved playlist names are matched against this same adjusted text, so matching agrees with
     * what is displayed.
     */
    private static String getStringByVersion(Context context, int which) {
        String value = context.getString(which);

        if (Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue()) {
            // replaceAll treats "432" as a regular expression, but it has no special characters,
            // so it acts as a plain replacement of every occurrence.
            value = value.replaceAll("432", "528");
        } else if (Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue()) {
            value = value.replaceAll("432", "528");
        }
        return value;
    }


}
