/*
 * Stores lyrics text per audio id in its own SQLite file, through one shared helper instance.
 * createSongExtra first makes sure a row for the id exists, inserting one that holds only the
 * audio id, then writes the lyrics into it with an update; each of these writes runs in its own
 * committed transaction. songExists, songExtraExists and getExtraFromId read the same table
 * through the readable database. Unlike the song extras store, this class never touches
 * SongsQueryManager's shared handle.
 */
package managers.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class SongLyricsDatabase extends SQLiteOpenHelper {
	/**
	 * The instance methods read this field directly instead of using this, so getInstance must run
	 * first.
	 */
	public static SongLyricsDatabase instance;
	
	private final static String TAG = SongLyricsDatabase.class.getName();

	public static final String DATABASE_NAME = "songs_lyrics_db";	
	
	/**
	 * onUpgrade drops the table and creates it again empty, so raising this version clears the
	 * stored lyrics.
	 */
	public static final int DATABASE_VERSION = 1;
	private final static String TABLE1_NAME = "songs";
	public final static String UID = "_id";
	public final static String AUDIO_ID = "audio_id";
	public final static String LYRICS = "lyrics";
	
	private static final String DROP_TABLE1 = "DROP TABLE IF EXISTS " + TABLE1_NAME;
	
	private static final String CREATE_TABLE1 = "CREATE TABLE " + TABLE1_NAME + " (" + UID + 
													" INTEGER PRIMARY KEY AUTOINCREMENT, " + 
													AUDIO_ID + " TEXT, " + 
													LYRICS + " TEXT);";
	
	private static final String SELECT1 = "SELECT * FROM " + TABLE1_NAME;
	
	private static final String SQLINSERT1 = "INSERT INTO " + TABLE1_NAME + 
												" (" + AUDIO_ID + 
														") VALUES (?)";

	private SongLyricsDatabase(Context context) {		
		super(context, DATABASE_NAME, null, DATABASE_VERSION);		
	} // Fin de SongLyricsDatabase
	
	public static SongLyricsDatabase getInstance(Context context) {
		if(instance==null)
			instance = new SongLyricsDatabase(context);
		return instance;
	}
		
	/**
	 * Only updates existing rows, so with no row for the id it changes nothing; this is why
	 * createSongExtra inserts the row first. A null id or null lyrics does nothing.
	 */
	private void insertSongLyrics(String audioId, String lyrics) {
		if(audioId!=null && lyrics!=null)
			try{
			Log.d(TAG, "insertSongLyrics:"+audioId);
			Log.d(TAG, "insertSongLyrics:"+lyrics);
            // Each call opens the writable database and commits its own transaction. The finally
            // block ends it even when the update throws, and in that case nothing is committed.
            SQLiteDatabase db = instance.getWritableDatabase(); 
            db.beginTransaction();
            try {
            ContentValues values = new ContentValues();
            values.put(LYRICS, lyrics);            

            int statusUpdate = db.update(TABLE1_NAME, values, AUDIO_ID + " = ?", new String[]{audioId});
		        Log.d(TAG, "insertSongLyrics:"+(statusUpdate > 0 ? true : false));		        
	            db.setTransactionSuccessful();
            } finally {
			    db.endTransaction();
            }
			    Log.d(TAG, "createSongExtra endTransaction");
			}catch (Exception e1) {e1.printStackTrace();}
	}		
	
	public void createSongExtra(String audioId, String lyrics) {
		try {
			// songExists is true only when the last matching row has non-null lyrics, so a row
			// left with null lyrics leads to a further insert here.
			if(!songExists(audioId)){
				Log.d(TAG, "createSongExtra:"+audioId);
				
				SQLiteDatabase db = instance.getWritableDatabase();			
	            db.beginTransaction();
	            try {
	            SQLiteStatement sql = db.compileStatement(SQLINSERT1);
	            sql.bindString(1, audioId);
	            sql.execute();
	            sql.clearBindings();
	            db.setTransactionSuccessful();
	            } finally {
	            db.endTransaction();
	            }
	            Log.d(TAG, "createSongExtra endTransaction");
			}
			
			insertSongLyrics(audioId, lyrics);
		} catch (SQLException e) {
			e.printStackTrace();
		}		
	}
	
	public boolean dbValid(){
		return instance != null;
	}
	
	/**
	 * Drops the table inside a transaction without recreating it. onCreate runs only for a new
	 * database file, so later queries fail and the methods fall back to their defaults through
	 * their catch blocks.
	 */
	public void dropDB(){
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
        SQLiteStatement sql = db.compileStatement(DROP_TABLE1);
        sql.execute();
        sql.clearBindings();
        db.setTransactionSuccessful();
        db.endTransaction();
	}
	
	/**
	 * Returns two entries. Only index 0, the lyrics of the first matching row, is ever set; index
	 * 1 always stays null, and both stay null when no row matches.
	 */
	public String[] getExtraFromId(String audioId){		
        String[] full = new String[2];
        
        Cursor cursor = null;
        try {
            String[] args = {audioId};
            SQLiteDatabase db = instance.getReadableDatabase();
            cursor = db.query(TABLE1_NAME, null, AUDIO_ID + " =? ",
                    args, null, null, null);
            if(cursor!=null && cursor.moveToFirst()){
                String lyrics = cursor.getString(cursor.getColumnIndex(LYRICS));
                full[0] = lyrics;         
                cursor.close();
            }
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        if(cursor!=null)
            cursor.close();
        return full;
    }
	
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.compileStatement(CREATE_TABLE1).execute();
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		sqLiteDatabase.compileStatement(DROP_TABLE1).execute();
		onCreate(sqLiteDatabase);
	}
	
	/**
	 * Column index 2 is lyrics in the CREATE_TABLE1 layout, so this returns true only when the
	 * last matching row has lyrics; any exception gives false.
	 */
	public boolean songExists(String audioId){
		Cursor cursor = null;
		try {
			String[] args = new String[1];
			args[0] = audioId;
			SQLiteDatabase db = instance.getReadableDatabase();
			
			cursor = db.query(TABLE1_NAME, null, AUDIO_ID + " =? ",
					args, null, null, null);
			if(cursor!=null && cursor.moveToFirst()){
				boolean exists;
				// The result reflects the last matching row
				do {
					String val = cursor.getString(2);
					exists = val != null;					
					Log.d(TAG, "songExists:"+exists);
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
	
	/**
	 * Reads index 2 and then the lyrics column by name; in this table both are the lyrics column,
	 * so the result matches songExists.
	 */
	public boolean songExtraExists(String audioId){		
		Log.d(TAG, "songExtraExists? "+audioId);
			Cursor cursor = null;
			try {
				String[] args = {audioId};
				SQLiteDatabase db = instance.getReadableDatabase();
				cursor = db.query(TABLE1_NAME, null, AUDIO_ID + " =? ",
						args, null, null, null);
				if(cursor!=null && cursor.moveToFirst()){
					boolean exists;
					// The result reflects the last matching row
					do {
						String val = cursor.getString(2);
						Log.d(TAG, "songExtraExists title:"+val);
						val = cursor.getString(cursor.getColumnIndex(LYRICS));
						Log.d(TAG, "songExtraExists lyrics:"+val);
												
						exists = val != null;
						Log.d(TAG, "songExtraExists:"+exists);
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
