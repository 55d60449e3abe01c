/*
 * Stores named playlists in one SQLite table, where each row holds a title, a count kept as text
 * and the song ids joined by "__,__" into one text column. Static converters turn id lists into
 * that text and back, and the reading converters drop ids that ArrayHelper.getSongFromId cannot
 * resolve to a Song. Instance methods run on a single helper object that getInstance creates on
 * first use. Most writers read the current ids with getAllPlaylistSongs, change the list in
 * memory, and write the count and songs back with an update keyed on _id. The name-based overloads
 * first resolve a PlayList through getPlayListFromName, which inserts the
 * "PITCHER_FAVORITES_PLAYLIST" row on its first lookup but returns null for that call.
 */
package managers.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import managers.data.ArrayHelper;

import objects.PlayList;
import objects.Song;

/**
 * Callers get the object through getInstance. The cursor readers use fixed column positions 0 to
 * 4, which follow the column order in CREATE_TABLE1.
 */
public class PlaylistsDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "playlists_db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade the next time the database is
     * opened.
     */
    public static final int DATABASE_VERSION = 1; // Database Version
    public static final String UID = "_id";
    public static final String TITLE = "title";
    /**
     * The column is declared TEXT. Writers store String.valueOf(size), and readers use
     * cursor.getInt(2), which converts the text back to a number.
     */
    public static final String COUNT = "count";
    /**
     * Holds the ids joined by the separator, so ids "4" and "9" are stored as "4__,__9".
     */
    public static final String SONGS = "songs";
    /**
     * None of the inserts or updates in this class set this column, so it stays NULL.
     */
    public static final String PATH = "path";
    private static final String DROP_TABLE1 = "DROP TABLE IF EXISTS playlists";
    /**
     * The column order _id, title, count, songs, path fixes the cursor indices 0 to 4 used below:
     * 1 is title, 2 is count, 3 is songs.
     */
    private static final String CREATE_TABLE1 = "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, count TEXT, songs TEXT, path TEXT);";
    private static final String TABLE1_NAME = "playlists";
    private static final String TAG = PlaylistsDatabase.class.getName();
    private static final String SELECT1 = "SELECT * FROM " + TABLE1_NAME;
    private static final String SQLCOUNT1 = "SELECT COUNT(*) FROM playlists WHERE title=?";
    /**
     * _id is left to AUTOINCREMENT and path to NULL.
     */
    private static final String SQLINSERT1 = "INSERT INTO playlists (title, count, songs) VALUES (?, ?, ?)";

    /**
     * Stays null until the first getInstance call, and after that always holds the same helper.
     */
    public static PlaylistsDatabase instance;

    /**
     * Kept private so that getInstance is the only way to create the helper.
     */
    private PlaylistsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Appends each element followed by the separator, then trims the last five characters, which
     * are exactly the trailing separator. For example, ["4","9"] builds "4__,__9__,__" and returns
     * "4__,__9". Duplicates are kept in order.
     */
    public static String convertListToString(List<String> list) {
        try {

            StringBuilder sb = new StringBuilder();

            // Appending the separator alone gives the trim below five characters to remove, so a
            // null or empty list yields "".
            if (list == null || list.isEmpty()) {
                sb.append("");
                sb.append("__,__");
            } else {

                for (String s : list) {
                    sb.append(s);
                    sb.append("__,__");
                }
            }

            sb.setLength(sb.length() - 5);
            Log.d(TAG, "songsInPlaylist: " + sb.toString());
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Copies the ids and skips null entries, so no literal "null" text reaches the stored column,
     * then joins them with convertListToString.
     */
    public static String convertSongIdListToString(LinkedList<String> songList) {
        try {

            List<String> songIds = new ArrayList<>();
            for (String songId : songList) {
                if (songId == null) {
                    continue;
                }
                songIds.add(songId);

            }
            return convertListToString(songIds);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Works like convertSongIdListToString but takes the id of each non-null Song. A null list
     * throws on size() and ends in the catch, which returns "".
     */
    public static String convertSongsListToString(LinkedList<Song> songList) {
        try {
            Log.d(TAG, "convertSongsListToString: " + songList.size());
            List<String> songIds = new ArrayList<>();
            for (Song song : songList) {
                if (song == null) {
                    continue;
                }
                Log.d(TAG, "convertSongsListToString: " + song.getId());
                songIds.add(song.getId());

            }
            Log.d(TAG, "convertSongsListToString: " + songIds.size());
            return convertListToString(songIds);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns a fixed-size list backed by the split array, so callers cannot add or remove
     * elements. The separator has no regex metacharacters, so split matches it literally.
     */
    public static List<String> convertStringToList(String string) {
        return Arrays.asList(string.split("__,__"));
    }

    /**
     * Keeps only non-empty ids that resolve to a Song, and preserves their order and any
     * duplicates. For example, "4__,__x__,__9" with x unknown gives ["4","9"]. The empty column ""
     * splits into one empty string, which is skipped, so the result is an empty list. A null
     * argument fails at split and returns an empty list from the catch.
     */
    public static LinkedList<String> convertStringToSongIdList(String string) {
        try {
            Log.d(TAG, "convertStringToSongIdList: " + string);
            LinkedList<String> songList;
            List<String> songIds = Arrays.asList(string.split("__,__"));
            songList = new LinkedList<>();
            Log.d(TAG, "Song Ids - " + songIds.size());
            for (int i = 0; i < songIds.size(); i++) {
                if (songIds.get(i) != null) {
                    if (songIds.get(i).length() > 0) {
                        Song song = ArrayHelper.getSongFromId(songIds.get(i));
                        if (song != null) {
                            songList.add(songIds.get(i));
                        }
                    }
                }
            }
            return songList;
        } catch (Exception e) {
            e.printStackTrace();
            return new LinkedList<>();
        }
    }

    /**
     * Uses the same filter as convertStringToSongIdList but returns the resolved Song objects,
     * calling getSongFromId twice for each id that is kept.
     */
    public static LinkedList<Song> convertStringToSongList(String string) {
        try {
            Log.d(TAG, "convertStringToSongList: " + string);
            LinkedList<Song> songList;
            List<String> songIds = Arrays.asList(string.split("__,__"));
            songList = new LinkedList<>();
            Log.d(TAG, "Song Ids - " + songIds.size());
            for (int i = 0; i < songIds.size(); i++) {
                if (songIds.get(i) != null) {
                    if (songIds.get(i).length() > 0) {
                        if (ArrayHelper.getSongFromId(songIds.get(i)) != null) {
                            songList.add(ArrayHelper.getSongFromId(songIds.get(i)));
                        }
                    }
                }
            }
            return songList;
        } catch (Exception e) {
            e.printStackTrace();
            return new LinkedList<>();
        }
    }

    /**
     * Creates the helper on the first call only. Any context passed on later calls is ignored.
     */
    public static PlaylistsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistsDatabase(context);
        }
        return instance;
    }

    /**
     * Goes through getPlayListFromName, so checking the favorites name when it has no row creates
     * that row but still returns false for this call.
     */
    public boolean checkIfPlaylistExists(String playlist) {
        boolean playlistExists = false;
        if (getPlayListFromName(playlist) != null) {
            playlistExists = true;
        }
        Log.d(TAG, "checkIfPlaylistExists:" + playlistExists);
        return playlistExists;
    }

    /**
     * An unknown name gives a null PlayList. Its getId() call then throws inside the overload's
     * try, the exception is printed, and no row changes.
     */
    public void clearPlaylist(String playlist) {
        clearPlaylist(getPlayListFromName(playlist));
    }

    /**
     * Resets count to "0" and songs to "". The row is matched by concatenating the playlist's _id
     * into the where clause.
     */
    public void clearPlaylist(PlayList playlist) {
        try {
            Log.d(TAG, "clearPlaylist: " + playlist.getId());
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(COUNT, String.valueOf(0));
            // An empty list takes the separator-and-trim path in convertListToString and is stored
            // as "".
            values.put(SONGS, convertSongsListToString(new LinkedList<>()));
            db.update(TABLE1_NAME, values, UID + " = " + playlist.getId(), null);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a row with count "0" and no songs. Title has no uniqueness rule, so calling this
     * twice with one name gives two rows, and the name lookups then use whichever row the cursor
     * returns first.
     */
    public void createEmptyPlaylist(String playlist) {
        try {
            Log.d(TAG, "createEmptyPlaylist:" + playlist);
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            SQLiteStatement stmt = db.compileStatement(SQLINSERT1);
            stmt.bindString(1, playlist);
            stmt.bindString(2, String.valueOf(0));
            stmt.bindString(3, "");
            stmt.execute();
            stmt.clearBindings();
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by title when a title is given, even if an id is also passed, and removes every row
     * with that title. It deletes by _id only when the title is null.
     */
    public void deletePlaylist(String playlist, String id) {
        try {
            Log.d(TAG, "deletePlaylist:" + playlist);
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            String whereClause;
            String[] whereArgs;
            if (playlist != null) {
                whereClause = TITLE + " = ?";
                whereArgs = new String[]{playlist};
            } else {
                whereClause = UID + " = ?";
                whereArgs = new String[]{id};
            }
            db.delete(TABLE1_NAME, whereClause, whereArgs);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the playlists table without recreating it here. onCreate runs again only when
     * SQLiteOpenHelper creates or upgrades the database.
     */
    public void dropDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement(DROP_TABLE1);
        stmt.execute();
        stmt.clearBindings();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Builds a PlayList from each row using title, the stored count and _id as text, and marks
     * each one REGULAR. The count comes from the stored column, not from resolving ids, so it can
     * differ from getPlayListCount. An empty table gives an empty list.
     */
    public LinkedList<PlayList> getAllPlayLists() {
        LinkedList<PlayList> playListLinkedList = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = this.getReadableDatabase().query(TABLE1_NAME, null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                Log.d(TAG, "Query Playlists:" + cursor.getCount());
                do {
                    // Index 0 is _id, turned into the String id that the update calls later
                    // concatenate into their where clauses.
                    PlayList playlist = new PlayList(cursor.getString(1), cursor.getInt(2), String.valueOf(cursor.getInt(0)), null);
                    playlist.setType(PlayList.TYPE_PLAYLIST.REGULAR.getValue());
                    playListLinkedList.add(playlist);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }
        Log.d(TAG, "Query Return Playlists:" + playListLinkedList.size());
        return playListLinkedList;
    }

    /**
     * Uses the first row with the given title and returns its ids after convertStringToSongIdList
     * filters them, so ids that no longer resolve are dropped. An unknown title gives an empty
     * list.
     */
    public LinkedList<String> getAllPlaylistSongs(String playlistName) {
        Log.d(TAG, "Query Playlist Songs:" + playlistName);
        LinkedList<String> list = new LinkedList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(TABLE1_NAME, null, TITLE + " =? ", new String[]{playlistName}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                Log.d(TAG, "Query Playlist by Name:" + playlistName);
                // Column 3 is songs.
                list.addAll(convertStringToSongIdList(cursor.getString(3)));
                cursor.close();
            }

            Log.d(TAG, "Query Playlist by Name playlistSongs:" + list.size());

        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }
        Log.d(TAG, "Query Return Playlist Songs:" + list.size());
        return list;
    }

    /**
     * Returns an open cursor over all rows, positioned before the first row. Closing it is left to
     * the caller.
     */
    public Cursor getLocalDataQuery() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE1_NAME, null, null, null, null, null, null);
        Log.d(TAG, "DB Values - " + cursor.getCount());
        return cursor;
    }

    /**
     * Counts the ids that resolve to Song objects rather than reading the count column. For
     * example, stored "4__,__x" with x unknown gives 1 even if count says 2.
     */
    public int getPlayListCount(String playlistName) {
        int result = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Log.d(TAG, "Query Playlist Count by Name:" + playlistName);
            cursor = db.query(TABLE1_NAME, null, TITLE + " =? ", new String[]{playlistName}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                Log.d(TAG, "Query Playlist by Name:" + playlistName);
                result = convertStringToSongList(cursor.getString(3)).size();
                cursor.close();
            }

            Log.d(TAG, "Query Playlist Count by Name result:" + result);

        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }
        Log.d(TAG, "Query Return Playlist by Name:" + result);
        return result;
    }

    /**
     * Binds the id as a query argument and returns null when no row matches or the query throws.
     */
    public PlayList getPlayListFromId(String id) {
        Log.d(TAG, "getPlayListFromId:" + id);
        PlayList list = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(TABLE1_NAME, null, UID + " =? ", new String[]{id}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                Log.d(TAG, "Query Playlist by Id:" + id);
                list = new PlayList(cursor.getString(1), cursor.getInt(2), String.valueOf(cursor.getInt(0)), null);
                list.setType(PlayList.TYPE_PLAYLIST.REGULAR.getValue());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }
        Log.d(TAG, "Query Return Playlist by Id: " + (list != null ? list.getId() : "failed"));
        return list;
    }

    /**
     * Returns the first row with the given title, or null.
     */
    public PlayList getPlayListFromName(String playlistName) {
        Log.d(TAG, "getPlayListFromName:" + playlistName);
        SQLiteDatabase db = this.getReadableDatabase();
        PlayList list = null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE1_NAME, null, TITLE + " =? ", new String[]{playlistName}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                Log.d(TAG, "Query Playlist by Name:" + playlistName);
                list = new PlayList(cursor.getString(1), cursor.getInt(2), String.valueOf(cursor.getInt(0)), null);
                list.setType(PlayList.TYPE_PLAYLIST.REGULAR.getValue());
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }

        // Runs after the lookup, so the favorites row is inserted but this call still returns
        // null. A second call finds the new row. A null name throws here, outside the try.
        if (list == null && playlistName.equals("PITCHER_FAVORITES_PLAYLIST")) {
            createEmptyPlaylist(playlistName);
        }
        Log.d(TAG, "Query Return Playlist by Name: " + (list != null ? list.getId() : "failed"));
        return list;
    }

    /**
     * Reads _id with getDouble and casts it back to int, so row 7 gives 7. The result is -1 when
     * no row has the title.
     */
    public int getPlayListIdByName(String playlistName) {
        int id = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Log.d(TAG, "Query Playlist by Name:" + playlistName);
            cursor = db.query(TABLE1_NAME, null, TITLE + " =? ", new String[]{playlistName}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                Log.d(TAG, "Query Playlist by Name:" + playlistName);
                id = (int) cursor.getDouble(0);
                Log.d(TAG, "id:" + id);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }

        return id;
    }

    /**
     * Only the favorites name gets a row created on demand here. For any other missing name both
     * lookups return null, and the overload below fails inside its own try.
     */
    public void insertSongToPlayList(String playlistName, String id) {
        PlayList playList = getPlayListFromName(playlistName);
        // As in insertSongsToPlayList: the first lookup of favorites creates its row but returns
        // null, and the second lookup picks up the new row.
        insertSongToPlayList(playList != null ? playList : getPlayListFromName(playlistName), id);
    }

    /**
     * Appends the id to the current resolved list and rewrites count and songs. Adding an id
     * already present stores it twice. Because getAllPlaylistSongs filters out unresolvable ids,
     * the rewrite also drops any stored id that ArrayHelper no longer knows.
     */
    public void insertSongToPlayList(PlayList playlist, String id) {
        try {
            Log.d(TAG, "insertSongToPlayList:" + playlist.getName());
            Log.d(TAG, "insertSongToPlayList:" + id);
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            LinkedList<String> songs = new LinkedList<>();
            songs.addAll(getAllPlaylistSongs(playlist.getName()));
            Log.d(TAG, "insertSongToPlayList songs already in playlist:" + songs.size());
            songs.add(id);
            Log.d(TAG, "insertSongToPlayList songs now in playlist:" + songs.size());
            ContentValues values = new ContentValues();
            values.put(COUNT, String.valueOf(songs.size()));
            values.put(SONGS, convertSongIdListToString(songs));
            db.update(TABLE1_NAME, values, UID + " = " + playlist.getId(), null);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a row for any missing name except favorites, whose row the first getPlayListFromName
     * call already inserted. The second lookup then returns the row with its _id.
     */
    public void insertSongsToPlayList(String playlistName, LinkedList<String> songs) {
        PlayList playList = getPlayListFromName(playlistName);
        if (playList == null && !playlistName.equals("PITCHER_FAVORITES_PLAYLIST")) {
            createEmptyPlaylist(playlistName);
        } else if (playList != null) {
            Log.d(TAG, "insertSongsToPlayList (existing): " + playList.getId());
        }
        insertSongsToPlayList(getPlayListFromName(playlistName), songs);
    }

    /**
     * Unlike insertSongToPlayList, the given ids are written without checking them against
     * ArrayHelper. A null or empty list leaves the row as it was, and the empty transaction still
     * commits.
     */
    public void insertSongsToPlayList(PlayList playlist, LinkedList<String> songs) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            // A null playlist throws here. The exception is caught below, so nothing is written.
            String id = playlist.getId();
            Log.d(TAG, "insertSongsToPlayList name: " + playlist.getName());
            Log.d(TAG, "insertSongsToPlayList id: " + id);
            if (songs != null && songs.size() > 0) {// replaces the stored song list with the given one
                Log.d(TAG, "insertSongsToPlayList: " + songs.size());
                ContentValues values = new ContentValues();
                values.put(COUNT, String.valueOf(songs.size()));
                values.put(SONGS, convertSongIdListToString(songs));
                db.update(TABLE1_NAME, values, UID + " = " + id, null);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called by SQLiteOpenHelper when the database file is first created, and also from
        // onUpgrade after the drop.
        db.compileStatement(CREATE_TABLE1).execute();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table and creates it again empty; any version bump loses all
        // playlists.
        db.compileStatement(DROP_TABLE1).execute();
        onCreate(db);
    }

    public void removeSongFromPlaylist(String playlistName, String id) {
        removeSongFromPlaylist(getPlayListFromName(playlistName), id);
    }

    /**
     * LinkedList.remove(Object) deletes only the first match, so [4,9,4] minus 4 leaves [9,4]. A
     * null id skips the update. Only SQLException is caught, so the NullPointerException from a
     * null PlayList reaches the caller.
     */
    public void removeSongFromPlaylist(PlayList playlist, String id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
            if (id != null) {
                Log.d(TAG, "removeSongFromPlaylist: " + id);
                LinkedList<String> songs = new LinkedList<>();
                songs.addAll(getAllPlaylistSongs(playlist.getName()));
                songs.remove(id);
                ContentValues values = new ContentValues();
                values.put(COUNT, String.valueOf(songs.size()));
                values.put(SONGS, convertSongIdListToString(songs));
                db.update(TABLE1_NAME, values, UID + " = " + playlist.getId(), null);
            }
            db.setTransactionSuccessful();
            } finally {
                // Ends the transaction even when the update throws. If setTransactionSuccessful
                // was not reached, the update rolls back.
                db.endTransaction();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void removeSongsFromPlaylist(String playlistName, LinkedList<String> songs) {
        removeSongsFromPlaylist(getPlayListFromName(playlistName), songs);
    }

    //removes a group of songs from a playlist
    public void removeSongsFromPlaylist(PlayList playlist, LinkedList<String> songs) {
        // removeAll deletes every occurrence of each listed id, so [4,9,4] minus [4] leaves [9].
        // This method catches any Exception, so a null PlayList is printed rather than thrown,
        // unlike the single-id version. A null list skips the update.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            try {
            if (songs != null) {
                Log.d(TAG, "removeSongsFromPlaylist: " + songs.size());
                LinkedList<String> tempPlaylist = new LinkedList<>();
                tempPlaylist.addAll(getAllPlaylistSongs(playlist.getName()));
                tempPlaylist.removeAll(songs);
                ContentValues values = new ContentValues();
                values.put(COUNT, String.valueOf(tempPlaylist.size()));
                values.put(SONGS, convertSongIdListToString(tempPlaylist));
                db.update(TABLE1_NAME, values, UID + " = " + playlist.getId(), null);
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
