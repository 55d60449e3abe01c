package managers.data;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import managers.audioFx.MediaActionHelper;
import managers.background.NetworkHelper;
import managers.callbacks.MusicCallback;
import managers.data.database.ArtistsInfoDatabase;
import managers.data.database.PlaylistsDatabase;
import managers.data.database.SongExtrasDatabase;
import managers.data.database.SongLyricsDatabase;
import managers.other.IntentManager;
import objects.Constants;
import objects.Song;
import objects.StreamingPlaylistItem;

/**
 * Static storage helpers: MediaStore URIs, the app folders, saved images, the settings kept for
 * the next start, radio favourites and recents, and the backup of settings and databases.
 */
public class StorageHelper {

    private static final String TAG = StorageHelper.class.getName();

    /** Audio rows of the media store. */
    public static final Uri MEDIA_CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /** All files of the media store; the scans filter it by mime type. */
    public static final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");

    /**
     * Playlist rows of the media store's external volume.
     */
    public static final Uri PLAYLIST_URI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

    /** With "filter_small_files" on, files smaller than this are left out of the library. */
    private static final long SMALL_FILE_SIZE = 1024 * 1024;

    /** Request code of the system screen that grants WRITE_SETTINGS, needed to set a ringtone. */
    private static final int SETTINGS_PERMISSION_CODE = 7412;

    /**
     * The name of the internal files copy inside the backup folder. Backup and restore must use
     * the same name.
     */
    private static final String FILES_FOLDER = "files";

    /** The databases other than the playlists one, which has its own backup step. */
    private static final String[] FOLDER_DATABASES = {
            SongExtrasDatabase.DATABASE_NAME,
            ArtistsInfoDatabase.DATABASE_NAME,
            SongLyricsDatabase.DATABASE_NAME
    };

    /**
     * Counts one more played song; PlayerUiHelper reads the count to decide when to show its
     * messages.
     */
    public static void addSongPlays() {
        try {
            Constants.localDataBase.putInt("songs_played", Constants.localDataBase.getInt("songs_played") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the media store can open a cover for the album.
     */
    public static boolean albumArtExistsForId(Context context, long albumId) {
        // The album id is appended to the base art URI held in Constants.albumArtInAndroid.
        Uri uri = ContentUris.withAppendedId(Uri.parse(Constants.albumArtInAndroid), albumId);
        // The stream is opened only as a test and closed at once. Any failure, such as no art,
        // counts as absent.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            return inputStream != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies the song file and registers the copy as the default ringtone.
     */
    public static void copyFileForRingtone(Context context, File source, String title, File target) {
        try {
            // The copy is made first, so the new media row points to a file that exists.
            copyFile(source, target);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.MIME_TYPE,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(target.getPath()).toLowerCase()));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            Uri ringtoneUri = context.getContentResolver().insert(MEDIA_CONTENT_URI, values);
            Log.d(TAG, "copyFileForRingtone: " + ringtoneUri);
            // Needs WRITE_SETTINGS, which requestSettingsPermissionCode checks before this is
            // reached.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the main folder, which keeps the album art written for reading, and the m3u folder
     * that downloaded stream playlists go to.
     */
    public static void createFoldersIfNeeded(Context context) {
        try {
            // mkdirs leaves existing folders as they are, so this can run on every start.
            Constants.mainFolderFile.mkdirs();
            Constants.m3uFolderFile.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteCache(Context context) {
        // Only the contents go; the cache folder itself stays.
        deleteContents(context.getCacheDir());
    }

    /**
     * Stops the current player at once and plays the song as a new selection, so that selecting
     * the song already selected starts it again instead of toggling pause.
     */
    public static void forceStopPlayerBeforeNewSong(Context context, Song song) {
        try {
            if (Constants.player != null) {
                Constants.player.stopImmediate();
            }
            Constants.selectedSongToPlay = null;
            MediaActionHelper.playSong(context, song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text after the last dot of the file name, without the dot; "" when there is none.
     */
    public static String getExtension(String path) {
        int dotIndex = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name. For example, "/a.b/song" gives ""
        // and "/music/Song.MP3" gives "MP3", with the case kept.
        if (dotIndex < 0 || dotIndex < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dotIndex + 1);
    }

    /**
     * The smallest size in bytes a song must exceed; 0 when "filter_small_files" is off.
     */
    public static long getFileSizeFilter() {
        if (Constants.localDataBase.getBoolean("filter_small_files")) {
            // 1024 * 1024 = 1,048,576 bytes. A song must be larger than this to be listed.
            return SMALL_FILE_SIZE;
        }
        return 0;
    }

    /**
     * True for a path or URL naming a jpg, jpeg or png image; false for null.
     */
    public static boolean isLegitImageFile(String path) {
        if (path == null) {
            return false;
        }
        // Lowercased first, so "COVER.JPG" passes. Only the ending counts, so a URL with a query
        // after the name fails.
        String lowerPath = path.toLowerCase();
        return lowerPath.endsWith(".jpg") || lowerPath.endsWith(".jpeg") || lowerPath.endsWith(".png");
    }

    /**
     * The art file of that name in the main folder; it may not exist.
     */
    public static File loadArtFromExternal(String fileName) {
        return new File(Constants.mainFolderFile, fileName);
    }

    /**
     * Selects the song saved by saveLastSongState, if it is in the library, and hands it to the
     * music service. With onlyPrepare the player loads it without starting to play.
     */
    public static void loadLastSongState(Context context, boolean onlyPrepare) {
        try {
            String songId = Constants.localDataBase.getString("song_id");
            // An empty id means no song was saved yet.
            if (songId.length() == 0) {
                return;
            }
            // The saved song may have been deleted or filtered out since, and then nothing is
            // selected.
            Song song = ArrayHelper.getSongFromId(songId);
            if (song == null) {
                Log.d(TAG, "loadLastSongState - song not in library: " + songId);
                return;
            }
            Log.d(TAG, "loadLastSongState - " + song.getTitle());
            // Both globals are read by the music service, so they must be set before it is
            // started.
            Constants.selectedSongToPlay = song;
            Constants.onlyPreparePlayer = onlyPrepare;
            IntentManager.startMusicServiceWithExtra(context, Constants.TYPE_CALLBACK.HANDLE_PLAYER.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers the selected song for the next start. Radio items are not kept, since they are
     * not in the library.
     */
    public static void saveLastSongState() {
        try {
            if (Constants.selectedSongToPlay != null && !MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                Constants.localDataBase.putString("song_id", Constants.selectedSongToPlay.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers the folder of the selected song, which the folders page reads as
     * "last_folder_path".
     */
    public static void saveLastUIState() {
        try {
            if (Constants.selectedSongToPlay != null && !MusicPlayingHelper.isLiveRadioObject(Constants.selectedSongToPlay)) {
                // The parent folder of the song's file; null when the path has no folder part.
                Constants.localDataBase.putString("last_folder_path", new File(Constants.selectedSongToPlay.getPath()).getParent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the insert of the station's uuid at the front of "favourite_radio_stations"; the
     * AsyncManager task then broadcasts the change.
     */
    public static void putFavouriteRadioStation(Context context, StreamingPlaylistItem streamingPlaylistItem, MusicCallback musicCallback) {
        try {
            // The uuid is the task's only string argument. optString gives "" when the station has
            // no uuid.
            IntentManager.startAsyncManager(context, Constants.ASYNC_TYPE.RADIO_FAV_INSERT.getValue(),
                    new String[]{streamingPlaylistItem.getItemJson().optString("stationuuid")}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the station's uuid from "favourite_radio_stations" and tells the callback with
     * RADIO_FAV_CHANGE.
     */
    public static void removeFavouriteRadioStation(Context context, StreamingPlaylistItem streamingPlaylistItem, MusicCallback musicCallback) {
        // Removal runs at once on the calling thread, unlike the insert, which is queued.
        removeRadioStation("favourite_radio_stations", streamingPlaylistItem);
        try {
            musicCallback.continueLoad(Constants.TYPE_CALLBACK.RADIO_FAV_CHANGE.getValue(), streamingPlaylistItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the insert of the station's uuid at the front of "recent_radio_stations".
     */
    public static void putRecentRadioStation(Context context, StreamingPlaylistItem streamingPlaylistItem, MusicCallback musicCallback) {
        try {
            IntentManager.startAsyncManager(context, Constants.ASYNC_TYPE.RADIO_RECENT_INSERT.getValue(),
                    new String[]{streamingPlaylistItem.getItemJson().optString("stationuuid")}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the station's uuid from "recent_radio_stations" and tells the callback with
     * RADIO_REC_CHANGE.
     */
    public static void removeRecentRadioStation(Context context, StreamingPlaylistItem streamingPlaylistItem, MusicCallback musicCallback) {
        removeRadioStation("recent_radio_stations", streamingPlaylistItem);
        try {
            musicCallback.continueLoad(Constants.TYPE_CALLBACK.RADIO_REC_CHANGE.getValue(), streamingPlaylistItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void removeRadioStation(String key, StreamingPlaylistItem streamingPlaylistItem) {
        try {
            ArrayList<String> stationIds = Constants.localDataBase.getList(key);
            // List.remove(Object) drops only the first equal uuid. The whole list is then written
            // back.
            stationIds.remove(streamingPlaylistItem.getItemJson().optString("stationuuid"));
            Constants.localDataBase.putList(key, stationIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the song for the "recent_songs_ids" list (AsyncManager.recentInsertTask).
     */
    public static void putRecentMusicTrack(Context context, Song song) {
        try {
            // The song id is the task's only string argument.
            IntentManager.startAsyncManager(context, Constants.ASYNC_TYPE.RECENT_INSERT.getValue(), new String[]{song.getId()}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting a ringtone needs WRITE_SETTINGS, which from Android 6 the user grants on a system
     * screen. With it the song is set at once; without it that screen is opened, and the user
     * picks the ringtone again afterwards.
     */
    public static void requestSettingsPermissionCode(Song song, Activity activity) {
        try {
            // The version check comes first, because Settings.System.canWrite exists only from API
            // 23. Below that, the manifest permission is enough.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity)) {
                SongsQueryManager.setSongAsRingtone(song, activity);
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The "package:" URI opens this app's own entry on the settings screen.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, SETTINGS_PERMISSION_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap under that name in the main folder (png for a .png name, jpeg
     * otherwise) and returns its path, or null on failure.
     */
    public static String saveArtToExternalForRead(String fileName, Bitmap bitmap) {
        File artFile = new File(Constants.mainFolderFile, fileName);
        try (OutputStream outputStream = new FileOutputStream(artFile)) {
            // Quality 100 applies to JPEG. PNG is lossless and ignores it.
            Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            // An existing file of that name is overwritten.
            bitmap.compress(format, 100, outputStream);
            return artFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies a picked image under that name into the main folder and returns its path, or null
     * on failure.
     */
    public static String saveArtToExternalFromGalleryForRead(Context context, Uri uri, String fileName) {
        File artFile = new File(Constants.mainFolderFile, fileName);
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            // The bytes are copied as they are, without re-encoding. Each pick under the same name
            // replaces the last one.
            copyStream(inputStream, artFile);
            return artFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads the image under that name into the app's internal files and returns its path, or
     * null when the download failed.
     */
    public static String saveOnlineImageToInternalStorage(Context context, String url, String fileName) {
        File imageFile = new File(context.getFilesDir(), fileName);
        try (InputStream inputStream = NetworkHelper.createGETWithInputStreamRequest(context, url)) {
            // A null stream means the request failed, and no file is created.
            if (inputStream == null) {
                return null;
            }
            copyStream(inputStream, imageFile);
            return imageFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is deleted, so a failed download leaves no broken image.
            imageFile.delete();
            return null;
        }
    }

    /*
     * Backup and restore. Everything goes to Documents/<package name> on external storage, the
     * folder the restore picker opens at.
     */

    /**
     * Copies the settings file (the default shared preferences xml).
     */
    public static void saveSharedPreferencesToFile(Context context) throws Exception {
        // commit waits for pending apply() writes, so the file on disk is up to date.
        PreferenceManager.getDefaultSharedPreferences(context).edit().commit();
        // The copy keeps the file's name, so loadSharedPreferencesFromFile finds it under the same
        // name.
        copyFile(getSharedPreferencesFile(context), new File(getBackupFolder(context), getSharedPreferencesFile(context).getName()));
    }

    /**
     * Reads the saved settings file back into the default shared preferences, replacing every
     * setting. The values are written through the preferences rather than by copying the file,
     * so the copy held in memory cannot overwrite them later.
     */
    public static void loadSharedPreferencesFromFile(Context context) throws Exception {
        File backupFile = new File(getBackupFolder(context), getSharedPreferencesFile(context).getName());
        // Without a backup file the current settings stay; the clear below is never committed.
        if (!backupFile.exists()) {
            return;
        }
        // clear() takes effect at commit, so every setting missing from the file is removed.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit().clear();
        try (InputStream inputStream = new FileInputStream(backupFile)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            // LocalDataBase writes only strings, booleans and ints.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags carry settings. The root map tag has no name and matches no type
                // below.
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getAttributeValue(null, "name");
                String value = parser.getAttributeValue(null, "value");
                if (parser.getName().equals("string")) {
                    // A string's value is the element's text, not an attribute. nextText reads it.
                    editor.putString(name, parser.nextText());
                } else if (parser.getName().equals("boolean")) {
                    editor.putBoolean(name, Boolean.parseBoolean(value));
                } else if (parser.getName().equals("int")) {
                    // A value that is not a number throws here, before commit, so none of the read
                    // settings are applied.
                    editor.putInt(name, Integer.parseInt(value));
                }
            }
        }
        // commit writes synchronously, so the settings are on disk before the restore reports
        // success.
        editor.commit();
    }

    public static void savePlaylistsToFile(Context context) {
        // With no playlists database yet, nothing is copied.
        copyDatabase(context.getDatabasePath(PlaylistsDatabase.DATABASE_NAME),
                new File(getBackupFolder(context), PlaylistsDatabase.DATABASE_NAME));
    }

    public static void loadPlaylistsFromFile(Context context) {
        // With no playlists backup, the current playlists stay.
        copyDatabase(new File(getBackupFolder(context), PlaylistsDatabase.DATABASE_NAME),
                context.getDatabasePath(PlaylistsDatabase.DATABASE_NAME));
    }

    /**
     * Copies the app's other data: the song extras, artist and lyrics databases and the internal
     * files folder with the downloaded art they point to.
     */
    public static void backupFolders(Context context) throws Exception {
        File backupFolder = getBackupFolder(context);
        for (String databaseName : FOLDER_DATABASES) {
            copyDatabase(context.getDatabasePath(databaseName), new File(backupFolder, databaseName));
        }
        // The internal files folder holds the images saved by saveOnlineImageToInternalStorage.
        copyFolder(context.getFilesDir(), new File(backupFolder, FILES_FOLDER));
    }

    public static void restoreFolders(Context context) throws Exception {
        File backupFolder = getBackupFolder(context);
        for (String databaseName : FOLDER_DATABASES) {
            copyDatabase(new File(backupFolder, databaseName), context.getDatabasePath(databaseName));
        }
        // Files are merged into the current folder. Files missing from the backup stay, and files
        // of the same name are replaced.
        copyFolder(new File(backupFolder, FILES_FOLDER), context.getFilesDir());
    }

    private static File getBackupFolder(Context context) {
        // The same public Documents subfolder is used each time. mkdirs is harmless when it
        // exists.
        File backupFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), context.getPackageName());
        backupFolder.mkdirs();
        return backupFolder;
    }

    private static File getSharedPreferencesFile(Context context) {
        // The default shared preferences file is named "<package>_preferences.xml" in the
        // shared_prefs folder.
        return new File(new File(context.getApplicationInfo().dataDir, "shared_prefs"), context.getPackageName() + "_preferences.xml");
    }

    /**
     * Replaces the target database with the source one, together with the source's journal
     * files (a database in WAL mode keeps recent writes in its -wal file). Nothing happens when
     * the source does not exist.
     */
    private static void copyDatabase(File source, File target) {
        if (!source.exists()) {
            return;
        }
        try {
            target.getParentFile().mkdirs();
            // deleteDatabase also removes the target's -journal, -shm and -wal files, so no stale
            // journal of the old database is applied to the copy.
            SQLiteDatabase.deleteDatabase(target);
            copyFile(source, target);
            // Each journal file that exists next to the source is copied under the same suffix.
            for (String suffix : new String[]{"-wal", "-shm", "-journal"}) {
                File sourceJournal = new File(source.getPath() + suffix);
                if (sourceJournal.exists()) {
                    copyFile(sourceJournal, new File(target.getPath() + suffix));
                }
            }
        } catch (Exception e) {
            // Wrapped unchecked, so callers without a throws clause can use it. restoreBackup's
            // catch still sees it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the folder's files and subfolders into the target folder, overwriting files of the
     * same name. Nothing happens when the source does not exist.
     */
    private static void copyFolder(File source, File target) throws Exception {
        File[] files = source.listFiles();
        // listFiles gives null when the source is missing or is not a folder.
        if (files == null) {
            return;
        }
        target.mkdirs();
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are copied recursively under the same name.
                copyFolder(file, new File(target, file.getName()));
            } else {
                copyFile(file, new File(target, file.getName()));
            }
        }
    }

    private static void copyFile(File source, File target) throws Exception {
        try (InputStream inputStream = new FileInputStream(source)) {
            copyStream(inputStream, target);
        }
    }

    private static void copyStream(InputStream inputStream, File target) throws Exception {
        // The target is created or truncated before writing.
        try (OutputStream outputStream = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end and may fill less than the 8192-byte buffer. Only the
            // bytes read are written.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        }
    }

    private static void deleteContents(File folder) {
        File[] files = folder.listFiles();
        // null when the folder is missing, and then there is nothing to delete.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A folder is emptied first, because File.delete fails on a non-empty directory.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
