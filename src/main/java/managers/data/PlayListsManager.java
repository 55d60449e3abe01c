/*
 * Keeps the app's playlists and their song lists, sending each operation either to the app's own
 * PlaylistsDatabase when the "alt_playlists" flag in Constants.localDataBase is true, or to the
 * Android MediaStore playlist tables otherwise. In both modes the favorites contents are read from
 * and written to PlaylistsDatabase under FAVORITES_TAG, while recents come from
 * Constants.recentSongsList. Loaded data and selection live in shared static fields of Constants
 * (playLists, currentlySelectedPlayList, recentSongsList), and name-to-id lookups scan
 * Constants.playLists, so getAllPlayLists must have filled that list first. After a change, the
 * editing methods refresh the screen through PlayerUiHelper.setPlayLists or enterPlaylist, chosen
 * by Constants.whichFragment. Song-list loads lock on the class object so they run one at a time.
 */
package managers.data;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import managers.background.ThreadPoolManager;
import managers.data.database.PlaylistsDatabase;
import managers.data.database.SongExtrasDatabase;
import managers.stream.StreamingHelper;
import managers.stream.StreamingPlaylistsManager;

import objects.Constants;
import objects.PlayList;
import objects.Song;
import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;

@SuppressWarnings("WeakerAccess")

public class PlayListsManager {

    /**
     * Log tag built from the fully qualified class name.
     */
    private static final String TAG = PlayListsManager.class.getName();
    /**
     * Name under which favorites are stored in PlaylistsDatabase in both storage modes.
     * getAllPlayLists drops entries with this name from Constants.playLists, and getPlayListFromId
     * turns it into a synthetic FAVORITES playlist.
     */
    public static final String FAVORITES_TAG = "PITCHER_FAVORITES_PLAYLIST";
    /**
     * Name that marks the recents list. No stored playlist is read for it: getAllPlaylistSongs
     * returns the sorted Constants.recentSongsList instead.
     */
    public static final String RECENTLY_TAG = "PITCHER_RECENTLY_PLAYLIST";

    /**
     * Checks if playlist exists in Device or DB
     */
    public static boolean checkIfPlaylistExists( Context context, String playListName ) {

        // In database mode the database alone answers. Otherwise every MediaStore playlist is
        // fetched and names are compared case-insensitively, so asking for "Rock" matches a stored
        // "ROCK".
        if ( Constants.localDataBase != null && Constants.localDataBase.getBoolean( "alt_playlists" ) )
            return PlaylistsDatabase.getInstance( context ).checkIfPlaylistExists( playListName );

        Cursor cursor = SongsQueryManager.getSimplePlayListsCursor( context, StorageHelper.PLAYLIST_URI,
                new String[]{
                        MediaStore.Audio.Playlists.NAME,
                        MediaStore.Audio.Playlists._ID,
                        MediaStore.Audio.Playlists.DATA
                },
                MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER );

        // A null cursor from the query helper is treated the same as an empty result: no playlist
        // exists.
        if ( cursor == null ) {
            Log.d( TAG, "Found no playlists with that name: " + playListName );
            return false;
        }
        if ( cursor != null && cursor.getCount() == 0 ) {
            Log.d( TAG, "Found no playlists with that name: " + playListName );
            cursor.close();
            return false;
        }
        // Rows are scanned until the first match. Every return path closes the cursor first.
        boolean more = cursor.moveToFirst();
        while ( more ) {
            try {

                String playlistName = cursor.getString( cursor.getColumnIndex( MediaStore.Audio.Playlists.NAME ) );
                cursor.getString( cursor.getColumnIndex( MediaStore.Audio.Playlists._ID ) );

                if ( playlistName.equalsIgnoreCase( playListName ) ) {
                    if ( cursor != null ) {
                        cursor.close();
                    }
                    return true;
                }
            } catch ( Exception error ) {
                error.printStackTrace();
            }
            more = cursor.moveToNext();
        }
        if ( cursor != null ) {
            cursor.close();
        }
        return false;
    }

    /**
     * Clears all songs from favourite playlist
     */
    public static int clearFavorites( Context context ) {

        // Only the database copy of favorites is cleared, matching getAllPlaylistSongs, which
        // reads favorites from the database in both modes.
        try {

            PlaylistsDatabase.getInstance( context ).clearPlaylist( FAVORITES_TAG );

            // Cached entries named FAVORITES_TAG get their count set to 0 so any list built from
            // the cache shows zero without a reload. The loop runs backwards, but nothing is
            // removed here.
            int count = Constants.playLists.size();
            for ( int i = count - 1; i >= 0; i-- ) {
                if ( Constants.playLists.get( i ).getName().equalsIgnoreCase( FAVORITES_TAG ) ) {
                    Constants.playLists.get( i ).setNumber( 0 );
                }
            }

            // Refresh the visible screen: the overview is redrawn when it is showing with no
            // selection, and the inner view re-enters favorites with refresh true so it shows the
            // now empty list.
            if ( ( Constants.currentlySelectedPlayList == null ) &&
                    ( Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS.getValue() ) ) {

                PlayerUiHelper.setPlayLists( context, false );

            } else if ( Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue() ) {
                enterPlaylist( context,
                        PlayListsManager.getPlayListIdFromName( context, FAVORITES_TAG ),
                        false, true );
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // The result is always 0, whether or not clearing succeeded.
        return 0;
    }

    /**
     * Creates new playlists in Device or DB
     */
    public static PlayList createEmptyPlaylist( Context context, final String playlistName ) {

        // A null name creates nothing and returns null.
        if ( playlistName != null ) {

            // In database mode the new playlist is read back by name, so the returned object
            // carries the id the database assigned.
            if ( Constants.localDataBase != null && Constants.localDataBase.getBoolean( "alt_playlists" ) ) {
                PlaylistsDatabase database = PlaylistsDatabase.getInstance( context );

                database.createEmptyPlaylist( playlistName );
                return database.getPlayListFromName( playlistName );
            }

            // The MediaStore row is created with only a NAME value. insert returns the new row's
            // URI, or null when the provider refuses, in which case null is returned.
            final ContentValues contentValues = new ContentValues( 1 );
            contentValues.put( MediaStore.Audio.Playlists.NAME, playlistName );
            Uri uri = context.getContentResolver().insert( StorageHelper.PLAYLIST_URI, contentValues );
            Log.d( TAG, "Creating Empty playlist - " + playlistName );
            Log.d( TAG, "Creating Empty playlist - " + uri );

            if ( uri == null )
                return null;

            // The row is read back from its URI to build a REGULAR PlayList with its id, location
            // and member count.
            return getPlaylistFromUri( context, uri );

        }
        return null;
    }

    /**
     * Deletes playlists from Device or DB
     */
    public static void deletePlaylist( Context context, String playListName, boolean follow ) {

        // The id is looked up in Constants.playLists before anything is deleted. In MediaStore
        // mode the name must resolve, because an unknown name yields "" and Long.parseLong rejects
        // it.
        String outputId = getPlayListIdFromName( context, playListName );

        if ( Constants.localDataBase != null && Constants.localDataBase.getBoolean( "alt_playlists" ) )
            PlaylistsDatabase.getInstance( context ).deletePlaylist( playListName, outputId );
        else {

            // Member rows are deleted first through the members URI, then the playlist row itself
            // is matched by _ID.
            Uri playlistTracksUri = MediaStore.Audio.Playlists.Members.getContentUri( "external", Long.parseLong( outputId ) );
            context.getContentResolver().delete( playlistTracksUri, null, null );

            context.getContentResolver().delete( StorageHelper.PLAYLIST_URI,
                    MediaStore.Audio.Playlists._ID + "=?",
                    new String[]{ String.valueOf( outputId ) } );

        }

        // With follow set, the selection is cleared and the overview list is redrawn, so the
        // screen no longer points at the removed playlist.
        if ( follow ) {
            Constants.currentlySelectedPlayList = null;
            PlayerUiHelper.setPlayLists( context, false );
        }

    }

    /**
     * Enters playlists with playListId
     */
    public static void enterPlaylist( final Context context, final String playListId, final boolean create, final boolean refresh ) {

        // Flow: the PLAY_NEXT id gets its own quick path; other ids are resolved to a PlayList,
        // their song ids are gathered by kind, and the result is handed to
        // PlayerUiHelper.setInnerPlayList. Errors are logged and stop the entry without UI change.
        Log.d( TAG, "enterPlaylist: " + playListId );
        Log.d( TAG, "enterPlaylist create: " + create );

        try {

            // The play-next pseudo playlist loads no songs here. It becomes the current selection
            // with an upper-cased localized title, and the overview redraw takes over from there.
            if ( playListId.equals( String.valueOf( Constants.PLAYLIST_IDS.PLAY_NEXT.getValue() ) ) ) {

                Constants.currentlySelectedPlayList = new PlayList(
                        PlayListsManager.getStringByVersion( context, R.string.play_next_playlist )
                                .toUpperCase(),
                        0,
                        String.valueOf(
                                Constants.PLAYLIST_IDS.PLAY_NEXT.getValue() ), null );
                Constants.currentlySelectedPlayList.setType( PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue() );

                PlayerUiHelper.setPlayLists( context, false );
                return;
            }

            // Stays empty for playlist types other than regular, favorites and recents (and when
            // create is false), so those types enter with no song ids.
            LinkedList<String> playlistItems = new LinkedList<>();

            try {
                // An unknown id gives null here, and the getId call on the next line throws. The
                // catch below then returns without touching the UI.
                final PlayList playlist = getPlayListFromId( context, playListId );
                Log.d( TAG, "PlayList id: " + playlist.getId() );
                Log.d( TAG, "PlayList type: " + playlist.getPlaylistType() );
                // Song ids are loaded when create is set or the type is REGULAR, FAVORITES or
                // RECENTS. Any other type only logs.
                if ( create ||
                        playlist.getPlaylistType().equals( PlayList.TYPE_PLAYLIST.REGULAR.getValue() ) ||
                        playlist.getPlaylistType().equals( PlayList.TYPE_PLAYLIST.FAVORITES.getValue() ) ||
                        playlist.getPlaylistType().equals( PlayList.TYPE_PLAYLIST.RECENTS.getValue() ) ) {

                    // Favorites are recognised by type or by the reserved FAVORITES id, so a
                    // synthetic favorites object built from the id alone still loads FAVORITES_TAG
                    // songs. The same holds for recents below.
                    if ( playlist.getPlaylistType().equals( PlayList.TYPE_PLAYLIST.FAVORITES.getValue() ) ||
                            playlist.getId().equals( String.valueOf( Constants.PLAYLIST_IDS.FAVORITES.getValue() ) ) ) {
                        Log.d( TAG, "get Favorites Playlist Inner Songs" );

                        playlistItems.addAll( getAllPlaylistSongs( context, FAVORITES_TAG ) );
                        Log.d( TAG, "Favorites Playlist Inner Songs: " + playlistItems.size() );
                    } else if ( playlist.getPlaylistType().equals( PlayList.TYPE_PLAYLIST.RECENTS.getValue() ) ||
                            playlist.getId().equals( String.valueOf( Constants.PLAYLIST_IDS.RECENTS.getValue() ) ) ) {
                        Log.d( TAG, "get Recently Added Playlist Inner Songs" );

                        playlistItems.addAll( getAllPlaylistSongs( context, RECENTLY_TAG ) );
                        Log.d( TAG, "Recently Added Playlist Inner Songs: " + playlistItems.size() );
                    } else {
                        // Regular playlists are loaded by display name, which getAllPlaylistSongs
                        // maps back to an id.
                        playlistItems.addAll( getAllPlaylistSongs( context, playlist.getName() ) );
                    }
                } else {
                    Log.d( TAG, "Streaming Playlist Inner Songs" );
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                return;
            }


            // With refresh set, the inner container is hidden before being rebuilt. This cast
            // requires the context to be the Main activity.
            try {
                if ( refresh ) {
                    Log.d( TAG, "Refresh before entering playlist" );
                    ( (Main) context ).getInnerContainerView().hide();
                }
                Log.d( TAG, "Entering playlist" );
                // The raw id is passed, not the resolved PlayList, so the UI helper does its own
                // lookup.
                PlayerUiHelper.setInnerPlayList( context, playListId, playlistItems, create );

            } catch ( Exception e ) {
                e.printStackTrace();
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Loads all playlists as PlayList objects into Constants.playLists
     */
    public static void getAllPlayLists( Context context ) {
        // Rebuilds Constants.playLists from the active store, removes pseudo entries and sorts.
        // Other code reading the list during this call sees a fresh, partly filled list.
        try {
            Log.d( TAG, "getAllPlayLists" );

            // A new list replaces the old one, so references held elsewhere to the previous list
            // keep the stale contents.
            Constants.playLists = new LinkedList<>();

            if ( Constants.localDataBase != null && Constants.localDataBase.getBoolean(
                    "alt_playlists" ) )
                getPlayListsFromDb( context );
            else
                getPlayListsFromDevice( context );

            // The loop walks backwards so each removal only shifts entries already visited. For
            // example, with size 3, removing index 2 leaves indexes 0 and 1 untouched for the next
            // steps.
            int count = Constants.playLists.size();
            for ( int i = count - 1; i >= 0; i-- ) {
                // Favorites and entries whose names equal the localized "create playlist" or "play
                // next" strings are removed, case-insensitively. Those are served as synthetic
                // playlists by getPlayListFromId instead.
                if ( Constants.playLists.get( i ).getName().equalsIgnoreCase( FAVORITES_TAG ) ||
                        Constants.playLists.get( i ).getName().equalsIgnoreCase( getStringByVersion( context, R.string.create_playlist ) ) ||
                        Constants.playLists.get( i ).getName().equalsIgnoreCase( getStringByVersion( context, R.string.play_next_playlist ) ) ) {
                    Constants.playLists.remove( i );
                }
            }

            // The type sort runs last, so it decides the main order. Title order survives within
            // one type only as far as that sort leaves equal elements in place.
            Constants.playLists = ArrayHelper.sortPlayLists( Constants.playLists, PlayList.SortParameter.TITLE_ASCENDING );
            Constants.playLists = ArrayHelper.sortPlayLists( Constants.playLists, PlayList.SortParameter.TYPE );

            Log.d( TAG, "playlists: " + Constants.playLists.size() );

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Returns list of all songs in playlist with playlistName
     */
    public static LinkedList<String> getAllPlaylistSongs( Context context, String playlistName ) {

        // Locks on the class object, the same lock getAllStreamingPlaylistSongsPaths uses, so the
        // two loaders never run at the same time.
        synchronized ( PlayListsManager.class ) {

            try {

                Log.d( TAG, "getAllPlaylistSongs - " + playlistName );

                // Database mode serves every playlist except favorites and recents, which have
                // dedicated branches below.
                if ( Constants.localDataBase != null && Constants.localDataBase.getBoolean(
                        "alt_playlists" )
                        && !playlistName.equals( FAVORITES_TAG ) && !playlistName.equals( RECENTLY_TAG )
                ) {

                    PlaylistsDatabase database = PlaylistsDatabase.getInstance( context );

                    LinkedList<String> listWithDupes = new LinkedList<String>( database.getAllPlaylistSongs( playlistName ) );

                    // A LinkedHashSet drops repeats while keeping first-seen order. For example,
                    // [a, b, a, c] becomes [a, b, c].
                    LinkedHashSet<String> hashSet = new LinkedHashSet<>( listWithDupes );

                    LinkedList<String> listWithoutDupes = new LinkedList<String>( hashSet );

                    return listWithoutDupes;

                } else if ( playlistName.equals( FAVORITES_TAG ) ) {

                    PlaylistsDatabase database = PlaylistsDatabase.getInstance( context );

                    LinkedList<String> listWithDupes = new LinkedList<String>( database.
                            getAllPlaylistSongs( FAVORITES_TAG ) );

                    LinkedHashSet<String> hashSet = new LinkedHashSet<>( listWithDupes );

                    LinkedList<String> listWithoutDupes = new LinkedList<String>( hashSet );

                    return listWithoutDupes;

                } else if ( playlistName.equals( PlayListsManager.RECENTLY_TAG ) ||
                        playlistName.equals( PlayList.TYPE_PLAYLIST.RECENTS.getValue() ) ) {

                    Log.d( TAG,
                            "getAllPlaylistSongs for recents - " + Constants.songsMap.keySet().size() );

                    Constants.recentSongsList = ArrayHelper.sortList(
                            Constants.recentSongsList, MediaStore.Audio.Playlists.Members.DATE_ADDED );
                    return Constants.recentSongsList;
                }

                // MediaStore path: members are read in play order, filtered, mapped to library
                // song ids and deduplicated.
                LinkedList<String> playSongidList = new LinkedList<>();

                ArrayList<String> selectedFoldersPaths = new ArrayList<>();

                // A transaction is opened on the song-extras database around the read. The failure
                // path below and the success path after it each end it.
                SongExtrasDatabase songExtrasDatabase = SongExtrasDatabase.getInstance( context );
                SQLiteDatabase db = songExtrasDatabase.getWritableDatabase();
                db.beginTransaction();

                // When folders_to_scan holds entries, only songs under those folders are kept.
                // Otherwise an empty folder list is passed to the filter.
                if ( Constants.localDataBase.getList( "folders_to_scan" ) != null &&
                        Constants.localDataBase.getList( "folders_to_scan" ).size() > 0 ) {
                    selectedFoldersPaths = Constants.localDataBase.getList( "folders_to_scan" );

                    Log.d( TAG, "Filter Playlists ON" );
                }

                Cursor songCursor = null;
                try {

                    // The name is resolved to an id twice: once for this log line and again for
                    // the query.
                    Log.d( TAG, "Load Songs From PlayList, Look For ID - " + getPlayListIdFromName( context, playlistName ) );

                    // Sorting by PLAY_ORDER makes the returned ids follow the playlist's order. An
                    // unresolved name gives "", parseLong throws, and the catch below returns an
                    // empty list.
                    songCursor = SongsQueryManager.getPlayListsCursor( context,
                            MediaStore.Audio.Playlists.Members.getContentUri( "external",
                                    Long.parseLong( getPlayListIdFromName( context, playlistName ) ) ),
                            null,
                            MediaStore.Audio.Playlists.Members.PLAY_ORDER );

                    if ( songCursor != null ) {

                        Log.d( TAG, "Load Songs From PlayList, Songs Count - " + songCursor.getCount() );

                        boolean more = songCursor.moveToFirst();
                        while ( more ) {

                            String songPath = songCursor.getString( songCursor.getColumnIndex( MediaStore.Audio.Playlists.Members.DATA ) );

                            long size = songCursor.getLong( songCursor.getColumnIndex( MediaStore.Audio.Media.SIZE ) );

                            // A member is kept only if its file still exists on disk and its size
                            // is above StorageHelper.getFileSizeFilter().
                            if ( new File( songPath ).exists() && size > StorageHelper.getFileSizeFilter() ) {

                                Song songInPlayList = null;
                                // Members are matched to songs already in the loaded library. With
                                // an empty library, or a path not found in it, the member is
                                // dropped.
                                if ( Constants.songsList != null && !Constants.songsList.isEmpty() ) {
                                    songInPlayList = ArrayHelper.getSongFromPath( songPath );
                                }

                                if ( songInPlayList != null &&
                                        FoldersHelper.decideIfSongIsInSelectedFoldersPaths(
                                                songPath, selectedFoldersPaths ) ) {
                                    // The index is read before the id is added, so the first kept
                                    // song gets -1, the second 0, and so on.
                                    songInPlayList.setSortIndex( playSongidList.size() - 1 );
                                    playSongidList.add( songInPlayList.getId() );
                                }

                            }

                            more = songCursor.moveToNext();
                        }
                    }

                    if ( songCursor != null ) {
                        songCursor.close();
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                    if ( songCursor != null ) {
                        songCursor.close();
                    }
                    // The failure path ends the transaction without marking it successful and
                    // returns an empty list.
                    db.endTransaction();
                    return new LinkedList<>();
                }

                try {
                    // Marking success before endTransaction commits the transaction. No rows are
                    // written in it by this method.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

                Log.d( TAG, "Loaded Songs From PlayList - " + playSongidList.size() );

                LinkedHashSet<String> hashSet = new LinkedHashSet<>( playSongidList );

                LinkedList<String> listWithoutDupes = new LinkedList<String>( hashSet );

                return listWithoutDupes;

            } catch ( Exception e ) {
                e.printStackTrace();
                return new LinkedList<String>();
            }
        }
    }

    /**
     * Resolves the playlist's file location, parses it as a streaming playlist, and returns each
     * item URL in file order. When streaming is not possible the list is empty, and any failure,
     * including an unknown id whose PlayList is null, also yields an empty list.
     */
    public static LinkedList<String> getAllStreamingPlaylistSongsPaths( Context context, String playlistId ) {


        synchronized ( PlayListsManager.class ) {

            LinkedList<String> playSongidList = new LinkedList<>();

            try {

                Log.d( TAG, "Load Songs From Streaming PlayList, Look For ID - " + playlistId );

                StreamingPlaylistsManager playlistsManager = new StreamingPlaylistsManager( context );

                StreamingPlaylist playlist =
                        playlistsManager.parseStreamingFile(
                                new File( getPlayListFromId( context, playlistId ).getLocation() ) );

                if ( StreamingHelper.isStreamingPossible( null, playlist ) ) {
                    for ( int i = 0; i < playlist.getPlaylistItems().size(); i++ ) {
                        playSongidList.add(
                                playlist.getPlaylistItems().get( i ).getItemUrl()
                        );
                    }
                }

                Log.d( TAG, "Load Songs From Streaming PlayList, Found: " + playSongidList.size() );

            } catch ( Exception e ) {
                e.printStackTrace();
                return new LinkedList<String>();
            }

            return playSongidList;
        }
    }

    /**
     * Counting depends on the branch: database mode counts by playlistId, favorites count in the
     * database, recents report a constant, and numeric ids count MediaStore members. A numeric
     * playlist with no members whose location is a live radio path counts the items of its parsed
     * streaming file. Ids that are not positive, and failures such as a non-numeric id, give 0.
     */
    public static int getPlayListCount( Context context, String playlistId, String location ) {
        Cursor playlistCursor = null;
        try {

            if ( Constants.localDataBase != null && Constants.localDataBase.getBoolean(
                    "alt_playlists" ) )

                return PlaylistsDatabase.getInstance( context ).getPlayListCount( playlistId );

            else if ( playlistId.equals( FAVORITES_TAG ) ) {

                return PlaylistsDatabase.getInstance( context ).getPlayListCount( FAVORITES_TAG );

            } else if ( playlistId.equals( RECENTLY_TAG ) ) {

                PlayList recents = new PlayList( RECENTLY_TAG, 0,
                        String.valueOf( Constants.PLAYLIST_IDS.RECENTS.getValue() ), null );
                recents.setType( PlayList.TYPE_PLAYLIST.RECENTS.getValue() );

                // Recents always report the fixed count 15 without reading any list.
                return 15;

            }

            long playlistIDLong = Long.parseLong( playlistId );

            // Ids of 0 or below skip the query and fall through to return 0.
            if ( playlistIDLong > 0 ) {

                playlistCursor = SongsQueryManager.getSimplePlayListsCursor( context,
                        MediaStore.Audio.Playlists.Members.getContentUri( "external", playlistIDLong ), null, null );
                if ( playlistCursor == null || playlistCursor.getCount() == 0 ) {
                    if ( playlistCursor != null ) {
                        playlistCursor.close();
                    }
                    // A playlist with no media members may still be a streaming file, so its
                    // parsed item count is used. A null item list counts as 0.
                    if ( MusicPlayingHelper.isLiveRadioPath( location ) ) {
                        StreamingPlaylistsManager playlistsManager = new StreamingPlaylistsManager(
                                context );

                        StreamingPlaylist playlist =
                                playlistsManager.parseStreamingFile(
                                        new File( location ) );

                        if ( playlistCursor != null ) {
                            playlistCursor.close();
                        }
                        if ( playlist.getPlaylistItems() != null ) {
                            return playlist.getPlaylistItems().size();
                        } else {
                            return 0;
                        }

                    }
                    if ( playlistCursor != null ) {
                        playlistCursor.close();
                    }
                    return 0;
                } else {
                    // When members exist, the row count of the members cursor is the playlist
                    // size.
                    if ( playlistCursor != null ) {
                        int count = playlistCursor.getCount();
                        if ( playlistCursor != null ) {
                            playlistCursor.close();
                        }
                        return count;
                    }
                }

            }
            if ( playlistCursor != null ) {
                playlistCursor.close();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reserved ids map to synthetic PlayList objects. CREATE gets the upper-cased localized title,
     * favorites (by id or tag) get their database count, and recents count 0. PLAY_NEXT also
     * becomes Constants.currentlySelectedPlayList as a side effect and, unlike in enterPlaylist,
     * no type is set on it. Other ids are looked up in the cached list and then through
     * getPlaylistByIdInner.
     */
    public static PlayList getPlayListFromId( Context context, String playListId ) {
        Log.d( TAG, "getPlayListFromId: " + playListId );
        if ( playListId.equals( String.valueOf( Constants.PLAYLIST_IDS.CREATE.getValue() ) ) ) {
            PlayList playList = new PlayList(
                    getStringByVersion( context, R.string.create_playlist )
                            .toUpperCase(),
                    0,
                    String.valueOf(
                            Constants.PLAYLIST_IDS.CREATE.getValue() ), null
            );
            playList.setType( PlayList.TYPE_PLAYLIST.CREATE.getValue() );
            return playList;
        } else if ( playListId.equals( String.valueOf( Constants.PLAYLIST_IDS.FAVORITES.getValue() ) ) ||
                playListId.equals( FAVORITES_TAG ) ) {

            PlayList playList = new PlayList( FAVORITES_TAG,
                    getPlayListCount( context, FAVORITES_TAG, null ),
                    String.valueOf( Constants.PLAYLIST_IDS.FAVORITES.getValue() ), null );
            playList.setType( PlayList.TYPE_PLAYLIST.FAVORITES.getValue() );

            return playList;

        } else if ( playListId.equals( String.valueOf( Constants.PLAYLIST_IDS.RECENTS.getValue() ) ) ||
                playListId.equals( RECENTLY_TAG ) ) {

            PlayList playList = new PlayList( RECENTLY_TAG, 0,
                    String.valueOf( Constants.PLAYLIST_IDS.RECENTS.getValue() ), null );
            playList.setType( PlayList.TYPE_PLAYLIST.RECENTS.getValue() );

            return playList;

        } else if ( playListId.equals( String.valueOf( Constants.PLAYLIST_IDS.PLAY_NEXT.getValue() ) ) ) {

            Constants.currentlySelectedPlayList = new PlayList(
                    getStringByVersion( context, R.string.play_next_playlist )
                            .toUpperCase(),
                    0,
                    String.valueOf(
                            Constants.PLAYLIST_IDS.PLAY_NEXT.getValue() ), null );

            return Constants.currentlySelectedPlayList;

        } else {

            // With no cache loaded, the lookup goes straight to the store.
            if ( Constants.playLists == null ) {
                Log.d( TAG, "playLists are null" );
                return getPlaylistByIdInner( context, playListId );
            }
            // A linear scan returns the first cached entry whose id matches exactly. A miss falls
            // through to the store lookup at the end.
            for ( int j = 0; j < Constants.playLists.size(); ++j ) {
                if ( Constants.playLists.get( j ).getId().equals( playListId ) ) {
                    return Constants.playLists.get( j );
                }
            }
        }

        return getPlaylistByIdInner( context, playListId );
    }

    /**
     * The inverse of getPlayListFromId: localized names of the create, favorites and play-next
     * entries (and FAVORITES_TAG) map to reserved ids, compared case-insensitively. Other names
     * are looked up in Constants.playLists. The first case calls equalsIgnoreCase on playlistName,
     * so the argument must not be null.
     */
    public static String getPlayListIdFromName( Context context, String playlistName ) {
        if ( playlistName.equalsIgnoreCase( getStringByVersion( context, R.string.create_playlist ) ) ) {
            return String.valueOf( Constants.PLAYLIST_IDS.CREATE.getValue() );
        } else if ( playlistName.equalsIgnoreCase( getStringByVersion( context, R.string.favourites ) ) ||
                playlistName.equalsIgnoreCase( FAVORITES_TAG ) ) {
            return String.valueOf( Constants.PLAYLIST_IDS.FAVORITES.getValue() );
        } else if ( playlistName.equalsIgnoreCase( getStringByVersion( context, R.string.play_next_playlist ) ) ) {
            return String.valueOf( Constants.PLAYLIST_IDS.PLAY_NEXT.getValue() );
        } else {
            // A cached entry with a null name matches any requested name, so the first such entry
            // that is not a CREATE entry wins.
            for ( PlayList playlistItem : Constants.playLists ) {
                if ( playlistName == null || playlistItem.getName() == null
                        || ( playlistItem.getName().equalsIgnoreCase( playlistName ) ) ) {
                    if ( playlistItem.getPlaylistType() != PlayList.TYPE_PLAYLIST.CREATE.getValue() )
                        return playlistItem.getId();
                }
            }
        }
        // An empty string means no match. Callers that parse the result as a number rely on that
        // parse failing, for example insertSongToPlayList, which then creates a new playlist.
        return "";
    }

    /**
     * Get playlist info from DB
     */
    private static void getPlayListsFromDb( Context context ) {

        // Appends every database playlist to Constants.playLists. A failure is logged and leaves
        // whatever was appended so far.
        try {

            PlaylistsDatabase database = PlaylistsDatabase.getInstance( context );
            Constants.playLists.addAll( database.getAllPlayLists() );

        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Get playlists Info from Device
     */
    private static void getPlayListsFromDevice( Context context ) {
        Cursor playlistCursor = null;
        try {

            // One query lists all MediaStore playlists with name, id and file path, in the
            // provider's default sort order.
            playlistCursor = SongsQueryManager.getSimplePlayListsCursor( context, StorageHelper.PLAYLIST_URI,
                    new String[]{
                            MediaStore.Audio.Playlists.NAME,
                            MediaStore.Audio.Playlists._ID,
                            MediaStore.Audio.Playlists.DATA
                    },
                    MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER );

            // An empty result leaves Constants.playLists as it was and returns.
            if ( playlistCursor == null || playlistCursor.getCount() == 0 ) {
                Log.d( TAG, "getPlayListsFromDevice: Found no playlists." );
                playlistCursor.close();
                return;
            }

            for ( boolean more = playlistCursor.moveToFirst(); more; more = playlistCursor.moveToNext() ) {
                try {

                    String name = playlistCursor.getString( playlistCursor.getColumnIndex( MediaStore.Audio.Playlists.NAME ) );

                    // Rows whose name is null, empty or the literal text "null" are skipped. The
                    // same test applies to the location below.
                    if ( name == null || name.equals( "null" ) || name.length() == 0 ) {
                        continue;
                    }

                    String playlistId = playlistCursor.getString( playlistCursor.getColumnIndex( MediaStore.Audio.Playlists._ID ) );
                    String location = playlistCursor.getString( playlistCursor.getColumnIndex( MediaStore.Audio.Playlists.DATA ) );

                    if ( location == null || location.equals( "null" ) || location.length() == 0 ) {
                        continue;
                    }

                    Log.d( TAG, "Playlist in Device: " + location );
                    PlayList playListItem = new PlayList( name, 0, playlistId, location );
                    // Each playlist triggers its own members query through getPlayListCount, so
                    // loading costs one extra query per playlist.
                    int number = getPlayListCount( context, playlistId, location );

                    playListItem.setType( PlayList.TYPE_PLAYLIST.REGULAR.getValue() );
                    playListItem.setNumber( number );
                    Constants.playLists.add( playListItem );

                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }

            if ( playlistCursor != null ) {
                playlistCursor.close();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        if ( playlistCursor != null ) {
            playlistCursor.close();
        }
    }

    /**
     * Store lookup used when the cache misses. Database mode returns the database result, which
     * may be null. Otherwise favorites and recents are special-cased and numeric ids are read from
     * MediaStore. Null is returned when nothing is found or a step fails.
     */
    private static PlayList getPlaylistByIdInner( Context context, String playlistId ) {
        try {

            Log.d( TAG, "getPlaylistByIdInner: " + playlistId );

            if ( Constants.localDataBase != null && Constants.localDataBase.getBoolean(
                    "alt_playlists" ) ) {

                PlaylistsDatabase database = PlaylistsDatabase.getInstance( context );

                PlayList playlist = database.getPlayListFromId( playlistId );
                if ( playlist != null )
                    Log.d( TAG, "getPlaylistByIdInner: " + playlist.getId() );

                return playlist;
            } else if ( playlistId.equals( String.valueOf( Constants.PLAYLIST_IDS.FAVORITES ) ) ) {

                return PlaylistsDatabase.getInstance( context ).getPlayListFromName( PlayListsManager.FAVORITES_TAG );

            } else if ( playlistId.equals( String.valueOf( Constants.PLAYLIST_IDS.RECENTS ) ) ) {

                PlayList recents = new PlayList( RECENTLY_TAG, 0,
                        String.valueOf( Constants.PLAYLIST_IDS.RECENTS.getValue() ), null );
                recents.setType( PlayList.TYPE_PLAYLIST.RECENTS.getValue() );

                return recents;

            }

            // A non-numeric id throws here and the outer catch returns null.
            long playlistIDLong = Long.parseLong( playlistId );

            if ( playlistIDLong > 0 ) {

                Cursor playlistCursor = null;
                // Appending the id to PLAYLIST_URI addresses a single playlist row. The first row
                // is read without checking that one exists, and an empty result lands in the
                // catch.
                playlistCursor = SongsQueryManager.getSimplePlayListsCursor( context,
                        ContentUris.withAppendedId( StorageHelper.PLAYLIST_URI, playlistIDLong ), null, null );
                try {
                    playlistCursor.moveToFirst();
                    String name = playlistCursor.getString( playlistCursor.getColumnIndex( MediaStore.Audio.Playlists.NAME ) );
                    String playlist_id = playlistCursor.getString( playlistCursor.getColumnIndex( MediaStore.Audio.Playlists._ID ) );
                    String location = playlistCursor.getString( playlistCursor.getColumnIndex( MediaStore.Audio.Playlists.DATA ) );
                    PlayList playListItem = new PlayList( name, 0, playlist_id, location );
                    int number = getPlayListCount( context, playlist_id, location );

                    playListItem.setType( PlayList.TYPE_PLAYLIST.REGULAR.getValue() );
                    playListItem.setNumber( number );
                    Log.d( TAG, "getPlaylistByIdInner: " + playListItem.getId() );
                    if ( playlistCursor != null ) {
                        playlistCursor.close();
                    }
                    return playListItem;
                } catch ( Exception e ) {
                    e.printStackTrace();
                }

            }
            Log.d( TAG, "getPlaylistByIdInner also null" );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the playlist rows at uri into a REGULAR PlayList with its member count. If several
     * rows come back, the last one wins. Null is returned when the cursor is null, empty, or every
     * row fails to read.
     */
    public static PlayList getPlaylistFromUri( Context context, Uri uri ) {
        PlayList playList = null;
        Cursor playlistCursor = null;
        try {

            playlistCursor = SongsQueryManager.getSimplePlayListsCursor( context, uri,
                    new String[]{
                            MediaStore.Audio.Playlists.NAME,
                            MediaStore.Audio.Playlists._ID,
                            MediaStore.Audio.Playlists.DATA
                    },
                    MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER );

            // This early return skips the cursor close at the end of the method.
            if ( playlistCursor == null || playlistCursor.getCount() == 0 ) {
                Log.d( TAG, "Found no playlists with uri: " + uri );
                return null;
            }

            boolean more = playlistCursor.moveToFirst();
            while ( more ) {
                try {

                    String name = playlistCursor.getString( playlistCursor.getColumnIndex( MediaStore.Audio.Playlists.NAME ) );
                    String playlistId = playlistCursor.getString( playlistCursor.getColumnIndex( MediaStore.Audio.Playlists._ID ) );
                    String location = playlistCursor.getString( playlistCursor.getColumnIndex( MediaStore.Audio.Playlists.DATA ) );

                    playList = new PlayList( name, 0, playlistId, location );
                    int number = getPlayListCount( context, playlistId, location );

                    playList.setType( PlayList.TYPE_PLAYLIST.REGULAR.getValue() );
                    playList.setNumber( number );

                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                more = playlistCursor.moveToNext();
            }

            if ( playlistCursor != null ) {
                playlistCursor.close();
            }

            // If every row failed, playList is still null, getId throws, and the catch leads to
            // the null return below.
            Log.d( TAG, "Found Playlist? " + playList.getId() );

            return playList;
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        if ( playlistCursor != null ) {
            playlistCursor.close();
        }

        return null;
    }

    /**
     * Parses the playlist's streaming file and returns the first item that is not a local file as
     * a radio Song. Items that exist on the device only have their details fetched, and the loop
     * moves on. Null is returned when streaming is not possible, when no remote item exists, or on
     * any failure.
     */
    public static Song getStreamingPlaylistSong(
            Context context, String playlistId ) {
        try {

            Log.d( TAG, "Load Songs From Streaming PlayList, Look For ID - " + playlistId );

            StreamingPlaylistsManager playlistsManager = new StreamingPlaylistsManager( context );

            final File streamingPlaylistFile = new File( getPlayListFromId( context, playlistId ).getLocation() );

            StreamingPlaylist playlist =
                    playlistsManager.parseStreamingFile(
                            streamingPlaylistFile );

            if ( StreamingHelper.isStreamingPossible( null, playlist ) ) {

                int i = 0;
                for ( i = 0; i < playlist.getPlaylistItems().size(); i++ ) {

                    if ( SongsQueryManager.checkIfSongPathExistsInDevice( context,
                            playlist.getPlaylistItems().get( i ).getItemUrl() ) ) {
                        SongsQueryManager.getDetailsForSongFromPath( context,
                                playlist.getPlaylistItems().get( i ).getItemUrl() );
                    } else {

                        // Fallback artwork path taken from an android.resource URI in this
                        // package, used when the item has no icon.
                        String albumArt = Uri.parse( "android.resource://" +
                                context.getPackageName() + File.separator + "2131165412" )
                                .getPath();

                        // The radio song is created from the playlist file's own path. The item
                        // URL goes into subItemPath, and artist and album both repeat that file
                        // path.
                        final Song playingSong = SongsQueryManager.createRadioSong( context, streamingPlaylistFile.getPath() );
                        playingSong.setSubItemPath( playlist.getPlaylistItems().get( i ).getItemUrl() );
                        playingSong.setTitle(
                                ( playlist.getPlaylistItems().get( i )
                                        .getItemName() != null ?
                                        playlist.getPlaylistItems().get( i ).getItemName() : "Live Media" )
                        );
                        playingSong.setArtist( playingSong.getPath() );
                        playingSong.setAlbum( playingSong.getPath() );
                        playingSong.setAlbumArtLink(
                                playlist.getPlaylistItems().get( i )
                                        .getItemIcon() != null ?
                                        playlist.getPlaylistItems().get( i ).getItemIcon().replace( "http:", "https:" ) : albumArt
                        );
                        // The Song carries the playlist's id and the item's index as its number.
                        // For example, the third item yields number 2.
                        playingSong.setId( playlistId );
                        playingSong.setNumber( i );
                        return playingSong;

                    }

                }
            }


        } catch ( Exception e ) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Loads a string resource and, only when Constants.whichPitch equals NONE or LOVE, replaces
     * each "432" in it with "528". A resource text such as "Mix 432" would then read "Mix 528".
     * Because the pseudo playlist names come from here, name matching depends on the current pitch
     * setting at the time of the call.
     */
    private static String getStringByVersion( Context context, int resId ) {

        String localizedString = context.getString( resId );

        String localizedStringResult = localizedString;

        if ( Constants.whichPitch == Constants.SWITCH_PITCH.NONE.getValue() )
            localizedStringResult = localizedString.replaceAll( "432", "528" );
        else if ( Constants.whichPitch == Constants.SWITCH_PITCH.LOVE.getValue() )
            localizedStringResult = localizedString.replaceAll( "432", "528" );

        return localizedStringResult;

    }

    /**
     * Adds a single track. A null name or track id does nothing. In database mode, or for
     * favorites, the database is used. Otherwise the track is inserted into the MediaStore
     * playlist of that name, and a playlist is created when the name is unknown.
     */
    public static void insertSongToPlayList( Context context, final String playlistName, final String trackId ) {

        if ( playlistName == null || trackId == null )
            return;

        Log.d( TAG, "insertSongToPlayList: " + trackId );
        Cursor playlistCursor = null;

        if ( Constants.localDataBase != null && Constants.localDataBase.getBoolean(
                "alt_playlists" ) )
            PlaylistsDatabase.getInstance( context ).insertSongToPlayList( playlistName, trackId );
        else if ( playlistName.equals( FAVORITES_TAG ) )
            PlaylistsDatabase.getInstance( context ).insertSongToPlayList( FAVORITES_TAG, trackId );
        else {

            // -1 marks "no such playlist". It stays -1 when the name resolves to "" and parseInt
            // throws.
            int playlistid = -1;
            try {
                playlistid = Integer.parseInt( getPlayListIdFromName( context, playlistName ) );
            } catch ( Exception e ) {

            }


            Uri uri;
            // Default play order, used for new playlists and for playlists with no members.
            int cursorCount = 1;

            // An unknown name creates a new media store playlist. The track is then inserted
            // through the new playlist's members URI at play order 1.
            if ( playlistid == -1 ) {

                final ContentValues contentValues = new ContentValues( 1 );
                contentValues.put( MediaStore.Audio.Playlists.NAME, playlistName );
                uri = context.getContentResolver().insert( StorageHelper.PLAYLIST_URI, contentValues );
                if ( uri != null )
                    uri = MediaStore.Audio.Playlists.Members.getContentUri( "external", ContentUris.parseId( uri ) );

            } else {

                uri = MediaStore.Audio.Playlists.Members.getContentUri( "external", playlistid );
                playlistCursor = SongsQueryManager.getSimplePlayListsCursor( context, uri,
                        new String[]{ MediaStore.Audio.Playlists.Members.PLAY_ORDER },
                        MediaStore.Audio.Playlists.Members.PLAY_ORDER );

                if ( playlistCursor != null ) {
                    if ( playlistCursor.moveToLast() ) {
                        // The members are sorted by PLAY_ORDER and the last row's value is read,
                        // so the new tracks get numbers starting one above the largest. An empty
                        // playlist keeps the default of 1.
                        cursorCount = playlistCursor.getInt( 0 );
                        cursorCount++;
                    }
                    playlistCursor.close();
                }

                Log.d( TAG, "Writing playlist - " + playlistName );
                Log.d( TAG, "Writing playlist with id - " + playlistid );

            }


            // A null URI here means creating the playlist failed, so nothing is inserted. For
            // example, if the highest existing play order is 7, the new row gets 8.
            if ( uri != null ) {
                try {

                    ContentValues[] contentValues = new ContentValues[1];

                    Log.d( TAG, "Writing trackID - " + trackId );

                    contentValues[0] = new ContentValues();
                    contentValues[0].put( MediaStore.Audio.Playlists.Members.PLAY_ORDER, cursorCount );
                    contentValues[0].put( MediaStore.Audio.Playlists.Members.AUDIO_ID, trackId );

                    context.getApplicationContext().getContentResolver().insert( uri, contentValues[0] );

                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        }

        if ( playlistCursor != null )
            playlistCursor.close();
    }

    /**
     * Adds many tracks, then optionally shows a toast and refreshes the UI. The storage branches
     * mirror insertSongToPlayList, with a permission check and a fallback to database mode when
     * MediaStore refuses a write.
     */
    public static void insertSongsToPlayList( Context context, final String playlistName,
                                              final LinkedList<String> trackIds, boolean sendMessageToUi,
                                              boolean message ) {
        Cursor playlistCursor;

        Log.d( TAG, "insertSongsToPlayList " + playlistName );
        Log.d( TAG, "insertSongsToPlayList " + trackIds.size() );
        // A null name or an empty list returns before any toast or UI refresh.
        if ( playlistName == null || trackIds == null || trackIds.isEmpty() )
            return;

        playlistCursor = null;

        if ( Constants.localDataBase != null && Constants.localDataBase.getBoolean(
                "alt_playlists" ) ) {

            // The caller's list is grown in place with the playlist's current songs, and the
            // combined list is handed to the database. After the call the caller sees the longer
            // list.
            trackIds.addAll( PlayListsManager.getAllPlaylistSongs( context, playlistName ) );

            PlaylistsDatabase.getInstance( context ).insertSongsToPlayList( playlistName, trackIds );

        } else if ( playlistName.equals( FAVORITES_TAG ) ) {

            trackIds.addAll( PlayListsManager.getAllPlaylistSongs( context, FAVORITES_TAG ) );

            PlaylistsDatabase.getInstance( context ).insertSongsToPlayList( FAVORITES_TAG, trackIds );

        } else {

            // MediaStore writes need WRITE_EXTERNAL_STORAGE. When it is denied, a request is
            // raised on API 23 and above, where the context must be an Activity, and the method
            // returns without inserting, toasting or refreshing.
            int checkWriteSettingPermission = ContextCompat.checkSelfPermission( context.getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE );

            if ( checkWriteSettingPermission == PackageManager.PERMISSION_DENIED ) {

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                    ActivityCompat.requestPermissions( (Activity) context, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            45678 );
                }

                return;

            }

            int playlistid = -1;
            try {
                playlistid = Integer.parseInt( getPlayListIdFromName( context, playlistName ) );
            } catch ( Exception e ) {

            }

            // An unknown name creates the playlist first. If creation fails, playlistid stays -1
            // and no tracks are written.
            if ( playlistid == -1 ) {
                Log.d( TAG, "insertSongsToPlayList create" );
                PlayList createdPlaylist = createEmptyPlaylist( context, playlistName );
                if ( createdPlaylist != null )
                    playlistid = Integer.parseInt( createdPlaylist.getId() );
            }

            Log.d( TAG, "insertSongsToPlayList existing: " + playlistid );

            if ( playlistid != -1 ) {

                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri( "external", playlistid );
                playlistCursor = SongsQueryManager.getSimplePlayListsCursor( context, uri,
                        new String[]{ MediaStore.Audio.Playlists.Members.PLAY_ORDER },
                        MediaStore.Audio.Playlists.Members.PLAY_ORDER );

                // Numbering continues after the largest existing play order. For example, if the
                // last member has order 4, three new tracks get 5, 6 and 7. An empty playlist
                // starts at 1.
                int cursorCount = 1;

                if ( playlistCursor != null ) {
                    if ( playlistCursor.moveToLast() ) {
                        cursorCount = playlistCursor.getInt( 0 );
                        cursorCount++;
                    }
                    playlistCursor.close();
                }

                Log.d( TAG, "Writing playlist - " + playlistName );
                Log.d( TAG, "Writing playlist with id - " + playlistid );
                Log.d( TAG, "insertSongsToPlayList uri " + uri );

                if ( uri != null ) {

                    try {

                        int trackIdsSize = trackIds.size();

                        ContentValues[] contentValues = new ContentValues[trackIdsSize];

                        for ( int i = 0; i < trackIdsSize; ++i ) {
                            try {

                                Log.d( TAG, "Writing trackID - " + trackIds.get( i ) );

                                contentValues[i] = new ContentValues();
                                // Post-increment gives each track the next number in list order.
                                contentValues[i].put( MediaStore.Audio.Playlists.Members.PLAY_ORDER, cursorCount++ );
                                contentValues[i].put( MediaStore.Audio.Playlists.Members.AUDIO_ID, trackIds.get( i ) );

                                context.getApplicationContext().getContentResolver().insert( uri, contentValues[i] );

                            } catch ( SecurityException e ) {
                                e.printStackTrace();
                                // Media store refused the write, fall back to the app's own playlist database
                                if ( !( Constants.localDataBase.getBoolean( "alt_playlists" ) ) ) {
                                    Log.d( TAG, "Enforcing Alt Playlists - " + trackIds.get( i ) );
                                    Constants.localDataBase.putBoolean( "alt_playlists", true );
                                    insertSongsToPlayList( context,
                                            playlistName,
                                            trackIds,
                                            true,
                                            false );
                                    return;
                                }
                            }

                        }

                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The toast is posted to the main thread after a 200 ms delay, so it works when this
        // method runs off the main thread.
        if ( message ) {
            ThreadPoolManager.getThreadPoolManager().getMainThreadDelayedExecutor( 200 ).execute( new Runnable() {
                @Override
                public void run() {

                    try {

                        PlayerUiHelper.showSpecialToast( context,
                                getStringByVersion( context,
                                        R.string.playlist_playing ) +
                                        " " + playlistName + " Was Saved" );

                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
            } );
        }

        // With no selection, or with sendMessageToUi false, only the overview may be redrawn (when
        // sendMessageToUi is true). With a selection while the inner view shows, the selected
        // playlist is re-entered.
        if ( Constants.currentlySelectedPlayList == null || !sendMessageToUi ) {
            if ( sendMessageToUi )
                PlayerUiHelper.setPlayLists( context, false );
        } else if ( Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue() ) {

            enterPlaylist( context, Constants.currentlySelectedPlayList.getId(), false, sendMessageToUi );

        }

        if ( playlistCursor != null ) {
            playlistCursor.close();
        }

    }

    /**
     * Loads the full favorites list from the database on every call, then does a linear contains
     * check on the song id.
     */
    public static boolean isSongInFavorites(Context context, String selectedSong){
        return getAllPlaylistSongs(context, FAVORITES_TAG).contains(selectedSong);
    }

    /**
     * Returns the MediaStore delete count. The database paths leave it at 0 because they return no
     * count. Afterwards the overview is redrawn, or the playlist is re-entered when the inner view
     * shows.
     */
    public static int removeSongFromPlaylist( Context context,
                                              String playlistName, String songId ) {

        Log.d( TAG, "removeSongFromPlaylist, whichFragment - " + Constants.whichFragment );

        int deleted = 0;
        try {

            if ( Constants.localDataBase != null && Constants.localDataBase.getBoolean(
                    "alt_playlists" ) )
                PlaylistsDatabase.getInstance( context ).removeSongFromPlaylist( playlistName, songId );
            else if ( playlistName.equals( FAVORITES_TAG ) )
                PlaylistsDatabase.getInstance( context ).removeSongFromPlaylist( FAVORITES_TAG, songId );
            else {
                // All member rows with this AUDIO_ID are deleted. The name must resolve to a
                // numeric id, otherwise parseLong throws and the catch returns 0.
                deleted = context.getContentResolver().delete( MediaStore.Audio.Playlists.Members.getContentUri(
                        "external", Long.parseLong( getPlayListIdFromName( context, playlistName ) ) ),
                        MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?",
                        new String[]{ songId }

                );
            }
            if ( Constants.currentlySelectedPlayList == null ) {
                if ( Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS.getValue() ) {
                    PlayerUiHelper.setPlayLists( context, false );
                }
            } else if ( Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue() ) {
                Log.d( TAG, "removeSongFromPlaylist, enterPlaylist - " + playlistName );
                // The playlist is re-entered by name, so the inner view reloads without the
                // removed song.
                enterPlaylist( context, getPlayListIdFromName( context, playlistName ), false, true );
            }
            Log.d( TAG, "tracks deleted=" + deleted );
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * Removes each listed id from the playlist. When insertBackToList is set, the same ids are
     * then inserted into the currently selected playlist, and the visible screen is refreshed
     * last.
     */
    public static int removeSongsFromPlaylist( Context context,
                                               String playlistName, final LinkedList<String> trackIds, boolean insertBackToList ) {

        int deleted = 0;
        try {

            if ( Constants.localDataBase != null && Constants.localDataBase.getBoolean(
                    "alt_playlists" ) )
                PlaylistsDatabase.getInstance( context ).removeSongsFromPlaylist( playlistName,
                        new LinkedList<String>( trackIds ) );
            else if ( playlistName.equals( FAVORITES_TAG ) )
                PlaylistsDatabase.getInstance( context ).removeSongsFromPlaylist( FAVORITES_TAG,
                        new LinkedList<String>( trackIds ) );
            else {
                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri( "external",
                        Long.parseLong( getPlayListIdFromName( context, playlistName ) ) );
                // deleted is overwritten on each pass, so the result is the count for the last id
                // only. For example, ids a and b each deleting one row return 1.
                for ( int i = 0; i < trackIds.size(); i++ ) {
                    deleted = context.getContentResolver().delete( uri,
                            MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?",
                            new String[]{ trackIds.get( i ) }

                    );
                }

            }

            Log.d( TAG, "tracks deleted=" + deleted );

            // Re-adding uses the selected playlist's name, so Constants.currentlySelectedPlayList
            // must be set. In MediaStore mode, with that playlist being playlistName, the tracks
            // come back with play orders after the current largest, which places them at the end.
            if ( insertBackToList ) {
                insertSongsToPlayList( context, Constants.currentlySelectedPlayList.getName(),
                        trackIds,
                        false,
                        false );
            }

            // A null selection while the overview shows redraws the overview. While the inner view
            // shows, the playlist is re-entered so its list reloads.
            if ( ( Constants.currentlySelectedPlayList == null ) &&
                    ( Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS.getValue() ) ) {


                Constants.currentlySelectedPlayList = null;
                PlayerUiHelper.setPlayLists( context, false );
            } else if ( Constants.whichFragment == Constants.TYPE_FRAGMENT.PLAYLISTS_INNER.getValue() ) {

                enterPlaylist( context, getPlayListIdFromName( context, playlistName ), false, true );
            }


        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * A null or empty name is ignored. Otherwise the songs are inserted with the UI refresh and
     * the "Was Saved" toast both turned on.
     */
    public static void savePlayList( Context context, String playListSelectedName, final LinkedList<String> savePlaylist ) {

        if ( playListSelectedName != null && playListSelectedName.length() > 0 ) {

            Log.d( TAG, "Send Song To Save to playlist - " + playListSelectedName );
            insertSongsToPlayList( context, playListSelectedName, savePlaylist, true, true );
        }
    }
}
