/*
 * Keeps per-song metadata (title, artist, album, track, art and genre) keyed by an audio id in an
 * SQLite table, through one shared helper instance that getInstance creates. Reads and writes go
 * through the static handle SongsQueryManager.sqLiteDatabase. Each method that finds that handle
 * null opens the writable database, stores it there and begins a transaction, so getInstance must
 * run before any of them. createSongExtra uses songExists to choose between a full insert and
 * per-column updates through insertSongColumn, which skips values equal to the stored default
 * image or the default album value. getAllExtrasFromId and getMinimalExtraFromId turn those same
 * defaults back into null when reading.
 */
package managers.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import managers.data.SongsQueryManager;

import objects.Constants;

public class SongExtrasDatabase extends SQLiteOpenHelper {
	/**
	 * Set by getInstance and read directly by every method that opens the shared handle; it is
	 * null until then.
	 */
	public static SongExtrasDatabase instance;
	
	private final static String TAG = SongExtrasDatabase.class.getName();

	public static final String DATABASE_NAME = "songs_db";	
	
	/**
	 * Not final because the constructor overwrites it: after getInstance(context, 4), later
	 * getInstance(context) calls reuse version 4.
	 */
	public static int DATABASE_VERSION = 3;
	private final static String TABLE1_NAME = "songs";
	public final static String UID = "_id";
	public final static String AUDIO_ID = "audio_id";
	public final static String TITLE = "title";
	public final static String ARTIST = "artist";
	public final static String ALBUM = "album";
	public final static String TRACK = "track";
	public final static String ART = "art";
	public final static String GENRE = "genre";
	public final static String PATH = "path";
	
	private static final String DROP_TABLE1 = "DROP TABLE IF EXISTS " + TABLE1_NAME;
	
	/**
	 * This layout already holds artist, album and track, so a table created here passes the column
	 * checks in onUpgrade without any ALTER TABLE.
	 */
	private static final String CREATE_TABLE1 = "CREATE TABLE " + TABLE1_NAME + " (" + UID + 
													" INTEGER PRIMARY KEY AUTOINCREMENT, " + 
													AUDIO_ID + " TEXT, " + 
													TITLE + " TEXT, " + 
													ARTIST + " TEXT, " + 
													ALBUM + " TEXT, " + 
													TRACK + " TEXT, " + 
													ART + " TEXT, " +
													GENRE + " TEXT);";
	
	private static final String SELECT1 = "SELECT * FROM " + TABLE1_NAME;
	
	private static final String SQLINSERT1 = "INSERT INTO " + TABLE1_NAME + 
												" (" + AUDIO_ID + ", " + 
														TITLE + ", " +
														ARTIST + ", " +
														ALBUM + ", " +
														TRACK + ", " +
														ART + ", " +
														GENRE + 
														") VALUES (?,?,?,?,?,?,?)";
	
	/**
	 * The word column is a placeholder that insertSongColumn replaces with a column name, because
	 * SQL parameters can bind values but not identifiers.
	 */
	private static final String SQLUPDATE1 = "UPDATE " + TABLE1_NAME + " SET column=? WHERE " + AUDIO_ID + "=?";
	
	private SongExtrasDatabase(Context context, int databaseVersion) {		
		super(context, DATABASE_NAME, null, databaseVersion);
		DATABASE_VERSION = databaseVersion;
	} // Fin de SongExtrasDatabase
	
	/**
	 * Any exception, such as a missing table, yields false, which makes onUpgrade try to add the
	 * column.
	 */
	private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
	    Cursor mCursor = null;
	    try {
	        // Query no rows, only the column layout
	        mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

	        // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
	        if (mCursor.getColumnIndex(columnToCheck) != -1)
	            return true;
	        else
	            return false;

	    }
	    catch (Exception Exp) {
	        // Something went wrong. Missing the database? The table?
	        return false;
	    }
	    finally {
	        if (mCursor != null) mCursor.close();
	    }
	} // Fin del existsColumns
	
	public static SongExtrasDatabase getInstance(Context context) {
		if(instance==null)
			instance = new SongExtrasDatabase(context,DATABASE_VERSION);
		return instance;
	}
	
	/**
	 * Builds a new helper whenever the requested version differs from the static one. Example:
	 * with DATABASE_VERSION 3, a call with 4 replaces the instance and sets the static to 4, and a
	 * second call with 4 returns that same instance.
	 */
	public static SongExtrasDatabase getInstance(Context context, int databaseVersion) {
		if(instance==null || databaseVersion!=DATABASE_VERSION)
			instance = new SongExtrasDatabase(context,databaseVersion);
		return instance;
	}
	
	/**
	 * Each field helper only forwards to insertSongColumn, which already catches its own
	 * exceptions.
	 */
	private void insertSongAlbum(String audioId, String album) {
		try{			
			insertSongColumn(audioId, ALBUM, album);							
		}catch (Exception e1) {e1.printStackTrace();}	
	}
	
	private void insertSongArtist(String audioId, String artist) {
		try{			
			insertSongColumn(audioId, ARTIST, artist);							
		}catch (Exception e1) {e1.printStackTrace();}	
	}
	
	private void insertSongTitle(String audioId, String title) {
		try{			
			insertSongColumn(audioId, TITLE, title);							
		}catch (Exception e1) {e1.printStackTrace();}	
	}
	
	private void insertSongTrack(String audioId, String track) {
		try{			
			insertSongColumn(audioId, TRACK, track);							
		}catch (Exception e1) {e1.printStackTrace();}	
	}
	
	/**
	 * Inserts a row the first time an audio_id is seen, otherwise updates each field on its own. A
	 * null title, artist, album or track passed to bindString throws, and the catch below logs
	 * it. Null art and genre are stored as empty strings on insert. On the update path,
	 * insertSongColumn skips null values, so existing data is kept.
	 */
	public void createSongExtra(String audioId, String title, String artist, String album, String track, String artPath, String genre) {
		try {
			// Because the handle is set here when missing, the songExists and insertSongColumn
			// calls below see it non-null and join this transaction rather than committing their
			// own.
			boolean beginTransaction = SongsQueryManager.sqLiteDatabase == null;
			if(beginTransaction){
				SongsQueryManager.sqLiteDatabase = SongExtrasDatabase.instance.getWritableDatabase();
				SongsQueryManager.sqLiteDatabase.beginTransaction();
			}			
			// songExists treats a row with a null title as absent, so such a row also leads to the
			// insert path.
			if(!songExists(audioId)){
				Log.d(TAG, "createSongExtra:"+title);
	            SQLiteStatement sql = SongsQueryManager.sqLiteDatabase.compileStatement(SQLINSERT1);
	            sql.bindString(1, audioId);
	            sql.bindString(2, title);
	            sql.bindString(3, artist);
	            sql.bindString(4, album);
	            sql.bindString(5, track);
	            sql.bindString(6, artPath == null ? "" : artPath);
	            sql.bindString(7, genre == null ? "" : genre);
	            sql.execute();
	            sql.clearBindings();           
			}else {
				// One UPDATE per field. insertSongColumn skips art and genre equal to their
				// default values, so defaults never overwrite stored data.
				insertSongTitle(audioId, title);
				insertSongArtist(audioId, artist);
				insertSongAlbum(audioId, album);
				insertSongTrack(audioId, track);
								
				insertSongGenre(audioId, genre);
				insertSongArt(audioId, artPath);								
			}			
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * True once either getInstance overload has run; it does not open the database.
	 */
	public boolean dbValid(){
		return instance != null;
	}
	
	/**
	 * Returns six entries: art, the genre column, title, artist, album and track. With no matching
	 * row, or on an exception before filling, they stay null, and with several matching rows only
	 * the first is read.
	 */
	public String[] getAllExtrasFromId(String audioId){
		boolean beginTransaction = SongsQueryManager.sqLiteDatabase == null;
		if(beginTransaction){
			SongsQueryManager.sqLiteDatabase = SongExtrasDatabase.instance.getWritableDatabase();
			SongsQueryManager.sqLiteDatabase.beginTransaction();
		}
			
		String[] full = new String[6];		
		Cursor cursor = null;
		try {
			String[] args = {audioId};
			cursor = SongsQueryManager.sqLiteDatabase.query(
					TABLE1_NAME, null, AUDIO_ID + " =? ",
					args, null, null, null);
			
			if(cursor!=null && cursor.moveToFirst()){
				String songArt = cursor.getString(cursor.getColumnIndex(ART));
				// This variable holds the genre column, which becomes full[1].
				String songAlbum = cursor.getString(cursor.getColumnIndex(GENRE));
				
				String songTitle = cursor.getString(cursor.getColumnIndex(TITLE));
				String songArtist = cursor.getString(cursor.getColumnIndex(ARTIST));
				String songAlbumFullInfo = cursor.getString(cursor.getColumnIndex(ALBUM));
				String songTrack = cursor.getString(cursor.getColumnIndex(TRACK));
				
				full[0] = songArt;				
				if(Constants.localDataBase.getString("default_image")!=null && songArt!=null && songArt.equals(Constants.localDataBase.getString("default_image")))
					full[0] = null;
				
				full[1] = songAlbum;			
				// A genre equal to Constants.songAlbumDefaultValue reads back as null, matching
				// insertSongColumn, which refuses to write that value.
				if(songAlbum!=null && songAlbum.equals(Constants.songAlbumDefaultValue))
					full[1] = null;
				
				full[2] = songTitle;
				full[3] = songArtist;
				full[4] = songAlbumFullInfo;
				full[5] = songTrack;
				cursor.close();
			}
		}catch (Exception e) {e.printStackTrace();}		
		if(cursor!=null)
			cursor.close();
		return full;
	}
	
	/**
	 * Same lookup as getAllExtrasFromId, but it returns only art and genre, with the same mapping
	 * of defaults to null.
	 */
	public String[] getMinimalExtraFromId(String audioId){
		boolean beginTransaction = SongsQueryManager.sqLiteDatabase == null;
		if(beginTransaction){
			SongsQueryManager.sqLiteDatabase = SongExtrasDatabase.instance.getWritableDatabase();
			SongsQueryManager.sqLiteDatabase.beginTransaction();
		}
			
		String[] full = new String[2];		
		Cursor cursor = null;
		try {
			String[] args = {audioId};
			cursor = SongsQueryManager.sqLiteDatabase.query(
					TABLE1_NAME, null, AUDIO_ID + " =? ",
					args, null, null, null);
			
			if(cursor!=null && cursor.moveToFirst()){
				String songArt = cursor.getString(cursor.getColumnIndex(ART));
				String songAlbum = cursor.getString(cursor.getColumnIndex(GENRE));
							
				full[0] = songArt;				
				if(Constants.localDataBase.getString("default_image")!=null && songArt!=null && songArt.equals(Constants.localDataBase.getString("default_image")))
					full[0] = null;
				
				full[1] = songAlbum;			
				if(songAlbum!=null && songAlbum.equals(Constants.songAlbumDefaultValue))
					full[1] = null;

				cursor.close();
			}
		}catch (Exception e) {e.printStackTrace();}		
		if(cursor!=null)
			cursor.close();
		return full;
	}

	public void insertSongArt(String audioId, String artPath) {
		try{			
			insertSongColumn(audioId, ART, artPath);							
		}catch (Exception e1) {e1.printStackTrace();}			
	}
	
	public void insertSongColumn(String audioId, String column, String columnVal){
		// Any null argument makes the call do nothing.
		if(audioId!=null && column != null && columnVal!=null)
			try{
				// The default-image check applies only when a non-empty default is stored, so an
				// empty stored default never blocks art.
				if(column.equals(ART) && Constants.localDataBase.getString("default_image")!=null && 
						Constants.localDataBase.getString("default_image").length()>0 && columnVal.equals(Constants.localDataBase.getString("default_image")))
					return;
				if(column.equals(GENRE) && columnVal.equals(Constants.songAlbumDefaultValue))
					return;
				// Opens and begins a transaction only when no shared handle exists, and only in
				// that case commits it below. The shared field keeps the handle afterwards.
				boolean beginTransaction = SongsQueryManager.sqLiteDatabase == null;
				if(beginTransaction){
					SongsQueryManager.sqLiteDatabase = SongExtrasDatabase.instance.getWritableDatabase();
					SongsQueryManager.sqLiteDatabase.beginTransaction();
				}		
				// The column name is spliced into the SQL text rather than bound, so it must be
				// one of this class's column-name constants.
				SQLiteStatement update = SongsQueryManager.sqLiteDatabase.compileStatement(SQLUPDATE1.replace("column", column));
		        update.bindString(1, columnVal);
		        update.bindString(2, audioId);
		        // Updates every row with this audio id. Zero rows changed, logged as false, means
		        // no row exists yet and nothing is stored.
		        int statusUpdate = update.executeUpdateDelete();
		        Log.d(TAG, "insertSongColumn:"+(statusUpdate > 0 ? true : false));
		        if(beginTransaction && SongsQueryManager.sqLiteDatabase!=null){
					SongsQueryManager.sqLiteDatabase.setTransactionSuccessful();
				    SongsQueryManager.sqLiteDatabase.endTransaction();
				}				        
			}catch (Exception e1) {e1.printStackTrace();}
	}

	public void insertSongGenre(String audioId, String genre) {
		try{			
			insertSongColumn(audioId, GENRE, genre);							
		}catch (Exception e1) {e1.printStackTrace();}			
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.compileStatement(CREATE_TABLE1).execute();
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade");
		Log.d(TAG, "oldVersion: "+oldVersion);
		Log.d(TAG, "newVersion: "+newVersion);
		// Every version below 4 runs the same checks, so an upgrade from 1 or 2 to 3 adds only the
		// missing columns. Each check avoids the duplicate-column error that ALTER TABLE would
		// raise.
		if (oldVersion < 4) {			
			if(!existsColumnInTable(db, TABLE1_NAME, ARTIST)){
				Log.d(TAG, "ADD ARTIST");
				db.execSQL("ALTER TABLE " + TABLE1_NAME + " ADD COLUMN " + ARTIST + " TEXT");	
			}
			if(!existsColumnInTable(db, TABLE1_NAME, ALBUM)){
				Log.d(TAG, "ADD ALBUM");
				db.execSQL("ALTER TABLE " + TABLE1_NAME + " ADD COLUMN " + ALBUM + " TEXT");	
			}
			if(!existsColumnInTable(db, TABLE1_NAME, TRACK)){
				Log.d(TAG, "ADD TRACK");
				db.execSQL("ALTER TABLE " + TABLE1_NAME + " ADD COLUMN " + TRACK + " TEXT");	
			}
		}
	}
	
	/**
	 * Column index 2 is title in the CREATE_TABLE1 layout, so a row counts only if its title is
	 * non-null, and with several matching rows the last one decides. Example: rows with titles "A"
	 * and then null give false, and any exception also gives false.
	 */
	public boolean songExists(String audioId){
		Cursor cursor = null;
		try {
			String[] args = {audioId};
			boolean beginTransaction = SongsQueryManager.sqLiteDatabase == null;
			if(beginTransaction){
				SongsQueryManager.sqLiteDatabase = SongExtrasDatabase.instance.getWritableDatabase();				
				SongsQueryManager.sqLiteDatabase.beginTransaction();
			}	
			cursor = SongsQueryManager.sqLiteDatabase.query(
					TABLE1_NAME, null, AUDIO_ID + " =? ",
					args, null, null, null);
			if(cursor!=null && cursor.moveToFirst()){
				boolean exists;
				// The result reflects the last matching row
				do {
					String val = cursor.getString(2);
					exists = val != null;
				} while (cursor.moveToNext());
				
				cursor.close();
				return exists;
			}
		}catch (Exception e) {e.printStackTrace();}
		if(cursor!=null){
			cursor.close();
		}
		return false;
	}		
}
