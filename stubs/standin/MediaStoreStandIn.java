/*
 * Keeps every table in an in-memory SQLite database that is filled by one scan when the provider
 * is created, so inserts, updates and deletes last only as long as the provider, whereas the
 * device's media provider keeps its database on disk across restarts.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.GenreTypes;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the device's media provider (authority "media"), which Robolectric does not have.
 * Like the device's media scanner, it lists the audio files found under external storage, with
 * title, artist, album, genre, track, year and duration read from each file's tags (jaudiotagger),
 * into an in-memory SQLite database. It answers the MediaStore queries, inserts, updates and
 * deletes that the app makes: audio (and the files table), albums, album art, genres of a song,
 * and playlists with their members. Selections, arguments, projections and sort orders go to SQL
 * as given. Every volume name (external, external_primary, internal) reaches the same tables.
 */
public class MediaStoreStandIn extends ContentProvider {

    private static final String TAG = "MediaStoreStandIn";

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int AUDIO_ID_GENRES = 3;
    private static final int GENRES = 4;
    private static final int PLAYLISTS = 5;
    private static final int PLAYLIST_ID = 6;
    private static final int PLAYLIST_ID_MEMBERS = 7;
    private static final int ALBUMS = 8;
    private static final int ALBUM_ID = 9;
    private static final int ALBUM_ART = 10;
    private static final int ALBUM_ART_ID = 11;
    private static final int THUMBNAILS = 12;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_ID);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/file", AUDIO);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#/genres", AUDIO_ID_GENRES);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres", GENRES);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists", PLAYLISTS);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#", PLAYLIST_ID);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members", PLAYLIST_ID_MEMBERS);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albums", ALBUMS);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albums/#", ALBUM_ID);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albumart", ALBUM_ART);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albumart/#", ALBUM_ART_ID);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/images/thumbnails", THUMBNAILS);
        URI_MATCHER.addURI(MediaStore.AUTHORITY, "*/video/thumbnails", THUMBNAILS);
    }

    // Only audio is scanned, so the files table holds the same rows as the audio table.
    private static final String[] SCHEMA = {
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                    + " _size INTEGER, mime_type TEXT, media_type INTEGER DEFAULT 2, title TEXT, artist TEXT,"
                    + " artist_id INTEGER, album TEXT, album_id INTEGER, genre TEXT, genre_id INTEGER,"
                    + " duration INTEGER, track INTEGER, year INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0,"
                    + " is_alarm INTEGER DEFAULT 0, bookmark INTEGER, is_pending INTEGER DEFAULT 0)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_art TEXT)",
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
            "CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, genre_id INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                    + " playlist_id INTEGER, play_order INTEGER)",
            // a member row carries its song's columns, as MediaStore.Audio.Playlists.Members does
            "CREATE VIEW playlist_members AS SELECT m._id AS _id, m.audio_id, m.playlist_id, m.play_order,"
                    + " f._data, f._display_name, f._size, f.mime_type, f.title, f.artist, f.artist_id, f.album,"
                    + " f.album_id, f.genre, f.duration, f.track, f.year, f.date_added, f.date_modified,"
                    + " f.is_music, f.bookmark FROM audio_playlists_map m JOIN files f ON f._id = m.audio_id",
            // the album art table of the device: the file of each album's picture
            "CREATE VIEW album_art AS SELECT _id AS album_id, album_art AS _data FROM albums WHERE album_art IS NOT NULL"
    };

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
        scanFolder(Environment.getExternalStorageDirectory());
        return true;
    }

    /**
     * Walks the folder as the media scanner does: hidden entries and folders holding a .nomedia
     * file are left out.
     */
    private void scanFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null || new File(folder, ".nomedia").exists()) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scanFolder(file);
            } else {
                scanFile(file);
            }
        }
    }

    private void scanFile(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        // playlists files (m3u, pls) have audio mime types too but are not songs
        if (mimeType == null || !mimeType.startsWith("audio/") || mimeType.contains("mpegurl") || mimeType.contains("scpls")) {
            return;
        }

        // what the scanner shows for a file without tags
        String title = dot > 0 ? name.substring(0, dot) : name;
        String artist = MediaStore.UNKNOWN_STRING;
        String album = file.getParentFile().getName();
        String genre = null;
        Integer track = null;
        Integer year = null;
        long duration = 0;
        byte[] art = null;
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            duration = Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000);
            Tag tag = audioFile.getTag();
            if (tag != null) {
                title = first(tag, FieldKey.TITLE, title);
                artist = first(tag, FieldKey.ARTIST, artist);
                album = first(tag, FieldKey.ALBUM, album);
                genre = genreName(first(tag, FieldKey.GENRE, null));
                track = number(first(tag, FieldKey.TRACK, null));
                year = number(first(tag, FieldKey.YEAR, null));
                Artwork artwork = tag.getFirstArtwork();
                if (artwork != null) {
                    art = artwork.getBinaryData();
                }
            }
        } catch (Exception e) {
            // an unreadable file is listed with what its name gives, as on the device
            Log.w(TAG, "tags not read: " + file + " " + e);
        }

        long albumId = idFor("albums", "album", album);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.AudioColumns.SIZE, file.length());
        values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.AudioColumns.TITLE, title);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artist);
        values.put(MediaStore.Audio.AudioColumns.ARTIST_ID, idFor("artists", "artist", artist));
        values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
        values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
        values.put(MediaStore.Audio.AudioColumns.TRACK, track);
        values.put(MediaStore.Audio.AudioColumns.YEAR, year);
        // Both dates come from the file's modification time, whereas on the device date_added is
        // the time the row was first added.
        values.put(MediaStore.Audio.AudioColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Audio.AudioColumns.DATE_MODIFIED, file.lastModified() / 1000);
        if (genre != null) {
            values.put(MediaStore.Audio.AudioColumns.GENRE, genre);
            values.put(MediaStore.Audio.AudioColumns.GENRE_ID, idFor("genres", "name", genre));
        }
        long audioId = db.insert("files", null, values);

        if (genre != null) {
            ContentValues member = new ContentValues();
            member.put("audio_id", audioId);
            member.put("genre_id", values.getAsLong(MediaStore.Audio.AudioColumns.GENRE_ID));
            db.insert("audio_genres_map", null, member);
        }
        if (art != null) {
            saveAlbumArt(albumId, art);
        }
    }

    private static String first(Tag tag, FieldKey key, String fallback) {
        try {
            String value = tag.getFirst(key);
            if (value != null && value.trim().length() > 0) {
                return value.trim();
            }
        } catch (Exception e) {
            // the tag format has no such field
        }
        return fallback;
    }

    private static Integer number(String value) {
        if (value == null) {
            return null;
        }
        Matcher matcher = NUMBER.matcher(value);
        return matcher.find() ? Integer.valueOf(matcher.group()) : null;
    }

    /**
     * ID3 may give the genre as its number, "17" or "(17)"; the scanner shows its name.
     */
    private static String genreName(String genre) {
        if (genre != null && genre.matches("\\(?\\d+\\)?")) {
            String name = GenreTypes.getInstanceOf().getValueForId(number(genre));
            return name != null ? name : genre;
        }
        return genre;
    }

    private long idFor(String table, String column, String value) {
        Cursor cursor = db.query(table, new String[]{"_id"}, column + "=?", new String[]{value}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(column, value);
        return db.insert(table, null, values);
    }

    /**
     * The first embedded picture of an album becomes its album art, kept in a file as the device
     * keeps its album thumbnails.
     */
    private void saveAlbumArt(long albumId, byte[] art) {
        Cursor cursor = db.query("albums", new String[]{"album_art"}, "_id=?", new String[]{String.valueOf(albumId)}, null, null, null);
        boolean hasArt = cursor.moveToFirst() && cursor.getString(0) != null;
        cursor.close();
        if (hasArt) {
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/com.android.providers.media/albumthumbs");
        File thumb = new File(folder, String.valueOf(albumId));
        try {
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(thumb);
            try {
                out.write(art);
            } finally {
                out.close();
            }
            setAlbumArt(albumId, thumb.getAbsolutePath());
        } catch (Exception e) {
            Log.w(TAG, "album art not saved: " + thumb + " " + e);
        }
    }

    private int setAlbumArt(long albumId, String path) {
        ContentValues values = new ContentValues();
        values.put("album_art", path);
        return db.update("albums", values, "_id=?", new String[]{String.valueOf(albumId)});
    }

    /**
     * The caller's selection joined with the condition that the Uri itself makes.
     */
    private static String where(String condition, String selection) {
        if (selection == null || selection.length() == 0) {
            return condition;
        }
        return condition + " AND (" + selection + ")";
    }

    private static String[] args(String first, String[] selectionArgs) {
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[count + 1];
        all[0] = first;
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, count);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String condition;
        switch (URI_MATCHER.match(uri)) {
            case AUDIO:
                return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
            case AUDIO_ID:
                table = "files";
                condition = "_id=?";
                break;
            case AUDIO_ID_GENRES:
                table = "genres";
                condition = "_id IN (SELECT genre_id FROM audio_genres_map WHERE audio_id=?)";
                break;
            case GENRES:
                return db.query("genres", projection, selection, selectionArgs, null, null, sortOrder);
            case PLAYLISTS:
                return db.query("playlists", projection, selection, selectionArgs, null, null, sortOrder);
            case PLAYLIST_ID:
                table = "playlists";
                condition = "_id=?";
                break;
            case PLAYLIST_ID_MEMBERS:
                table = "playlist_members";
                condition = "playlist_id=?";
                break;
            case ALBUMS:
                return db.query("albums", projection, selection, selectionArgs, null, null, sortOrder);
            case ALBUM_ID:
                table = "albums";
                condition = "_id=?";
                break;
            case ALBUM_ART_ID:
                table = "album_art";
                condition = "album_id=?";
                break;
            case THUMBNAILS:
                // no image or video has a thumbnail here
                return new MatrixCursor(projection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.query(table, projection, where(condition, selection), args(uri.getPathSegments().get(3), selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (URI_MATCHER.match(uri)) {
            case AUDIO:
                id = db.insert("files", null, values);
                break;
            case PLAYLISTS: {
                // a new playlist is a .m3u file in Music, as the device names it
                ContentValues row = new ContentValues(values);
                long now = System.currentTimeMillis() / 1000;
                File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
                row.put(MediaStore.Audio.Playlists.DATA, new File(music, values.getAsString(MediaStore.Audio.Playlists.NAME) + ".m3u").getAbsolutePath());
                row.put(MediaStore.Audio.Playlists.DATE_ADDED, now);
                row.put(MediaStore.Audio.Playlists.DATE_MODIFIED, now);
                id = db.insert("playlists", null, row);
                break;
            }
            case PLAYLIST_ID_MEMBERS: {
                ContentValues row = new ContentValues(values);
                row.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, Long.parseLong(uri.getPathSegments().get(3)));
                id = db.insert("audio_playlists_map", null, row);
                break;
            }
            case ALBUM_ART:
                id = values.getAsLong("album_id");
                if (setAlbumArt(id, values.getAsString("_data")) == 0) {
                    return null;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Only audio rows can be changed here, and an update to a playlist, its members or an album
     * throws IllegalArgumentException, whereas the device's provider renames playlists and
     * reorders members through update (MediaStore.Audio.Playlists.Members.moveItem).
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        switch (URI_MATCHER.match(uri)) {
            case AUDIO:
                count = db.update("files", values, selection, selectionArgs);
                break;
            case AUDIO_ID:
                count = db.update("files", values, where("_id=?", selection), args(uri.getPathSegments().get(3), selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Removing a song's row leaves its file on storage, whereas deleting a media row through the
     * device's provider also deletes the file itself.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (URI_MATCHER.match(uri)) {
            case AUDIO:
                count = db.delete("files", selection, selectionArgs);
                break;
            case AUDIO_ID:
                count = db.delete("files", where("_id=?", selection), args(uri.getPathSegments().get(3), selectionArgs));
                break;
            case PLAYLISTS:
                count = db.delete("playlists", selection, selectionArgs);
                break;
            case PLAYLIST_ID:
                count = db.delete("playlists", where("_id=?", selection), args(uri.getPathSegments().get(3), selectionArgs));
                break;
            case PLAYLIST_ID_MEMBERS:
                count = db.delete("audio_playlists_map", where("playlist_id=?", selection), args(uri.getPathSegments().get(3), selectionArgs));
                break;
            case ALBUM_ART_ID:
                count = setAlbumArt(Long.parseLong(uri.getPathSegments().get(3)), null);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // memberships of removed songs and playlists go with them
        db.execSQL("DELETE FROM audio_genres_map WHERE audio_id NOT IN (SELECT _id FROM files)");
        db.execSQL("DELETE FROM audio_playlists_map WHERE audio_id NOT IN (SELECT _id FROM files)"
                + " OR playlist_id NOT IN (SELECT _id FROM playlists)");
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Only album art can be opened here, and any other Uri, a song's own included, throws
     * FileNotFoundException, whereas the device's provider opens the media file behind a song's
     * Uri; the mode is ignored too, so the art always opens read-only.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (URI_MATCHER.match(uri) != ALBUM_ART_ID) {
            throw new FileNotFoundException("No file for " + uri);
        }
        Cursor cursor = db.query("album_art", new String[]{"_data"}, "album_id=?", new String[]{uri.getPathSegments().get(3)}, null, null, null);
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (path == null) {
            throw new FileNotFoundException("No album art for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Gives null for every Uri, whereas the device's provider gives a MIME type for its audio and
     * playlist Uris.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
