/*
 * Keeps art and bio text for each artist in one SQLite table, artists, and finds rows by the exact
 * artist string. The schema is created in onCreate, and onUpgrade only logs. One shared instance
 * comes from getInstance, but every query and write goes through
 * AsyncManager.artistsSqLiteDatabase, so that handle must be open before these methods run.
 * createArtistExtra inserts a row for a new artist or updates columns of an existing one. Column
 * updates skip art equal to the stored default_image value, and reads report such art as null.
 */
package managers.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import managers.background.AsyncManager;

import objects.Constants;

public class ArtistsInfoDatabase extends SQLiteOpenHelper {
  private static final String TAG = ArtistsInfoDatabase.class.getCanonicalName();
  
  public static final String DATABASE_NAME = "artist_info_db";
  public static final int    DATABASE_VERSION = 1;

  private static final String CREATE_TABLE1 = "CREATE TABLE artists (" +
      "_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT, art TEXT, bio TEXT);";

  private static final String DROP_TABLE1 = "DROP TABLE IF EXISTS artists";

  private static final String SQLINSERT1 = "INSERT INTO artists (artist, art, bio) VALUES (?,?,?)";

  /**
   * The word column is replaced with a real column name by insertArtistColumn, since a bound ?
   * parameter can only carry values and cannot name a column.
   */
  private static final String SQLUPDATE1 = "UPDATE artists SET column=? WHERE artist=?";

  private static final String TABLE1_NAME = "artists";
  private static final String SELECT1 = "SELECT * FROM artists";

  public static ArtistsInfoDatabase instance;

  public static final String UID = "_id";
  public static final String ARTIST = "artist";
  public static final String ART = "art";
  public static final String BIO = "bio";

  private ArtistsInfoDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Creates the helper on the first call with that call's context and returns the same object
   * afterwards; later contexts are ignored.
   */
  public static ArtistsInfoDatabase getInstance(Context ctx) {
    if (instance == null) {
      instance = new ArtistsInfoDatabase(ctx);
    }
    return instance;
  }

  public void onCreate(SQLiteDatabase db) {
    SQLiteStatement create1 = db.compileStatement(CREATE_TABLE1);
    create1.execute();
  }

  /**
   * Logs the old and new versions and makes no schema change.
   */
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.d(TAG, "onUpgrade");
    Log.d(TAG, "oldVersion: " + oldVersion);
    Log.d(TAG, "newVersion: " + newVersion);
  }

  /**
   * Returns true when at least one row has exactly this artist value. It returns false when the
   * cursor is null or the query throws.
   */
  public boolean artistExists(String artist) {
    boolean exist = false;
    Cursor cursor = null;
    try {
      String selection = "artist =? ";
      String[] args = {artist};
      
      cursor = AsyncManager.artistsSqLiteDatabase.query(TABLE1_NAME, null, selection, args, null, null, null);
      if (cursor != null) {
        exist = cursor.moveToFirst() ? true : false;
        cursor.close();
        return exist;
      }
      Log.d(TAG, "artistExists:No cursor");
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (cursor != null) {
      cursor.close();
    }
    
    
    return exist;
  }

  /**
   * An existing artist gets a column update only for each non-null value, and null values leave
   * those columns unchanged. A new artist gets a full insert with null art or bio stored as empty
   * strings. Only SQLException is caught here.
   */
  public void createArtistExtra(String artist, String art, String bio) {
    try {
      Log.d(TAG, "try createArtistExtra:" + artist);
      if (artistExists(artist)) {
        if (art != null) {
          insertArtistArt(artist, art);
        }
        if (bio != null) {
          insertArtistBio(artist, bio);
        }
        return;
      }
      Log.d(TAG, "createArtistExtra:" + artist);
      SQLiteStatement insert1 = AsyncManager.artistsSqLiteDatabase.compileStatement(SQLINSERT1);
      insert1.bindString(1, artist);
      // bindString rejects null, so an empty string is bound instead.
      insert1.bindString(2, art == null ? "" : art);
      insert1.bindString(3, bio == null ? "" : bio);
      insert1.execute();
      insert1.clearBindings();
    } catch (SQLException e) {
      e.printStackTrace();
    }

  }

  public void insertArtistArt(String artist, String art) {
    try {
      insertArtistColumn(artist, ART, art == null ? "" : art);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
  private void insertArtistBio(String artist, String bio) {
    try {
      insertArtistColumn(artist, BIO, bio == null ? "" : bio);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /***
   * important
   * only get all fields from table here, don't execute any function concerning data from cursor
   * or later you will get cursor index problem
   * */
  public String[] getAllExtrasFromId(String id) {
    // Only slots 0 (art) and 1 (bio) are filled; the other four stay null. If no row matches, all
    // six are null.
    String[] record = new String[6];
    Cursor cursor = null;
    try {
      String selection = "artist =? ";
      String[] args = {id};

      cursor = AsyncManager.artistsSqLiteDatabase.query(TABLE1_NAME, null, selection, args, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        String artistId = cursor.getString(cursor.getColumnIndex(ARTIST));
        String art = cursor.getString(cursor.getColumnIndex(ART));
        String bio = cursor.getString(cursor.getColumnIndex(BIO));

        // the default image is not returned as artist art
        record[0] = art;
        // e.g. default_image "x" and stored art "x" give record[0] null; any other art is returned
        // unchanged.
        if (Constants.localDataBase.getString("default_image") != null
            && art != null
            && art.equals(Constants.localDataBase.getString("default_image"))) {
          record[0] = null;
        }
        record[1] = bio;

        cursor.close();
      }

    } catch (Exception e) {
      e.printStackTrace();
      if (cursor != null) {
        cursor.close();
      }
    }
    if (cursor != null) {
      cursor.close();
    }

    return record;
  }

  /**
   * Returns quietly on any null argument. The update matches rows by artist, so an artist with no
   * row gets nothing and no row is inserted.
   */
  public void insertArtistColumn(String uniqueId, String column, String value) {

    if ((uniqueId == null || column == null || value == null)) {
      return;
    }
    try {
      // never store the default image as artist art
      if (column.equals(ART)
          && Constants.localDataBase.getString("default_image") != null
          && Constants.localDataBase.getString("default_image").length() > 0
          && value.equals(Constants.localDataBase.getString("default_image"))) {
        return;
      }
      Log.d(TAG, "insertArtistColumn:" + uniqueId);
      Log.d(TAG, "insertArtistColumn column:" + column);
      Log.d(TAG, "insertArtistColumn value:" + value);
      SQLiteStatement update1 = AsyncManager.artistsSqLiteDatabase.compileStatement(SQLUPDATE1.replace("column", column));
      update1.bindString(1, value);
      update1.bindString(2, uniqueId);
      // executeUpdateDelete returns the count of changed rows; 0 means no row matched and is
      // logged as false.
      int uCount = update1.executeUpdateDelete();
      Log.d(TAG, "insertArtistColumn:" + (uCount > 0 ? true : false));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
