package objects;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvinix.music_pitcher.R;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

import managers.UI.ImagesHelper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;
import managers.data.database.SongExtrasDatabase;
import managers.data.database.SongLyricsDatabase;
import managers.stream.StreamingPlaylistsManager;

/**
 * Class to hold all information about a song.
 */

public class Song implements Parcelable {
	private static String TAG = Song.class.getName();


	long playlistCreatorId;


	long songPrimaryKey=0;
	private String format;
	private String path;
	private String title, artist = "", album = "", duration, genre, id = "", lyrics;
	private int bitrate;
	private long albumID = 0;
	private Uri albumArtUri;
	private String albumArtLink;
	private boolean override432;
	private Date lastPlayed;
	public Date lastAdded;
	private int number = -1;
	private Bitmap albumArtBitmap;
	private int sessionId;
	private int sortIndex;
	private int queueId;
	private boolean selected;
	private String subItemPath;
	public Object albumArtForDisplay;
	private String votes;

	public enum SortParameter {
		ARTIST_ASCENDING, TITLE_ASCENDING, ALBUM_ASCENDING, NUMBER_ASCENDING, DATE_ASCENDING, DATE_DESCENDING, QUEUE_ASCENDING, INDEX_ASCENDING, GENRE_ASCENDING
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so any field added, removed or
	 * moved must change both methods together. Fields that are not parceled, such as genre,
	 * bitrate, votes and the art link, keep the defaults set here.
	 */
	protected Song(Parcel in) {
		title = "";
		path = "";
		genre = "";
		duration = "";
		format = "";
		lyrics = "";
		bitrate = 64;
		sessionId = 0;
		sortIndex = -1;
		queueId = 0;
		selected = false;
		override432 = false;
		albumArtUri = null;
		albumArtForDisplay = null;
		subItemPath = "";
		votes = "0";
		this.duration = in.readString();
		this.title = in.readString();
		this.artist = in.readString();
		this.path = in.readString();
		this.album = in.readString();
		this.format = in.readString();
		this.lyrics = in.readString();
		this.id = in.readString();
		this.number = in.readInt();
		this.queueId = in.readInt();
		this.albumID = in.readLong();
		this.sortIndex = in.readInt();
		this.override432 = in.readByte() != 0;
		long lastPlayedTS = in.readLong();
		long lastAddedTS = in.readLong();
		// A timestamp of -1 marks a date that was null when written. A real date at -1 ms would
		// also come back as null.
		this.lastPlayed = lastPlayedTS == -1 ? null : new Date(lastPlayedTS);
		this.lastAdded = lastAddedTS == -1 ? null : new Date(lastAddedTS);
	}

	/**
	 * Constructor that takes only path.
	 *
	 * @param songPath
	 *            Path of the song.
	 */
	public Song(String songPath) {
		title = "";
		path = "";
		genre = "";
		duration = "";
		format = "";
		lyrics = "";
		bitrate = 64;
		sessionId = 0;
		sortIndex = -1;
		queueId = 0;
		selected = false;
		override432 = false;
		albumArtUri = null;
		albumArtForDisplay = null;
		subItemPath = "";
		votes = "0";
		path = songPath;
	}

	public Song(String songDur, String songTitle, String songArtist, String songPath, String album) {
		title = "";
		path = "";
		genre = "";
		duration = "";
		format = "";
		lyrics = "";
		bitrate = 64;
		sessionId = 0;
		sortIndex = -1;
		queueId = 0;
		selected = false;
		override432 = false;
		albumArtUri = null;
		albumArtForDisplay = null;
		subItemPath = "";
		votes = "0";
		duration = songDur;
		title = songTitle;
		artist = songArtist;
		path = songPath;
		this.album = album;
	}

	public static Comparator<Song> getComparator(final SortParameter... sortParameters) {
		return new SongComparator(sortParameters);
	}
	/**
	 * A link counts as art when it is non-empty and either contains "http" or passes checkIfImage.
	 * It is checked under the instance lock because the loaders below change albumArtLink while
	 * holding that lock.
	 */
	private boolean validArt() {
		synchronized (this) {
			if (albumArtLink != null
					&& albumArtLink.length() > 0
					&& (albumArtLink.contains("http")|| StreamingPlaylistsManager.checkIfImage(albumArtLink)))  {
				return true;
			}
			return false;
		}
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object object) {
		// Two songs are equal when their ids match, whatever their paths or titles. This throws if
		// this song's id is null.
		return object != null && object instanceof Song ? this.id.equals(((Song) object).id) : false;
	}

	/**
	 * Gets the album.
	 *
	 * @return The album.
	 */
	public String getAlbum() {
		return album;
	}

	/**
	 * Gets the albumArtLink if it is valid and not the default image,
	 * otherwise falls back to the default image when no album art uri is set.
	 *
	 * @return an albumArt.
	 */
	public String getAlbumArt() {
		// Lookup order: a valid link that is not the default image, then the default image when no
		// album art uri is set. Otherwise the link is returned unchanged, and it may be null or
		// invalid.
		if (validArt()) {
			if (Constants.localDataBase.getString("default_image") == null || !albumArtLink.equals(Constants.localDataBase.getString("default_image"))) {
				return albumArtLink;
			}
		}
		if (getCleanAlbumArtUri() == null) {
			albumArtLink = null;
			return Constants.localDataBase.getString("default_image");
		}

		return albumArtLink;
	}

	/**
	 * Gets the albumArtBitmap.
	 *
	 * @return The albumArtBitmap.
	 */
	public Bitmap getAlbumArtBitmap(Context context) {
		try {
			if (albumArtBitmap != null && !albumArtBitmap.isRecycled()) {
				return albumArtBitmap;
			} else {
				return ImagesHelper.getSongBitmap(context, this,false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			albumArtBitmap = null;
			return null;
		}
	}


	/**
	 * This should be used for all UI interaction with artwork. It first
	 * looks for the album art uri, then a valid art link, then the default
	 * image and uses the app icon as last resort.
	 *
	 * @return albumArt
	 */
	public Object getAlbumArtForDisplay() {
		// The cached value is returned first. An app-icon placeholder in the cache is swapped for
		// the default image once a non-empty one is stored.
		synchronized (this) {
			try {
				if (albumArtForDisplay != null) {
					Log.d(TAG,"art from albumArtForDisplay: " + albumArtForDisplay);
					// replace the app icon placeholder with the default image once one is available
					if (albumArtForDisplay instanceof Integer
							&& ((Integer) albumArtForDisplay) == R.mipmap.player_icon_small_color
							&& Constants.localDataBase.getString("default_image") != null
							&& Constants.localDataBase.getString("default_image").length() > 0) {
						albumArtLink = null;
						albumArtForDisplay = Constants.localDataBase.getString("default_image");
					}
					return albumArtForDisplay;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				albumArtForDisplay = null;
				// Lookup order: the album art uri, then a link that is not the default image, then
				// the default image, then the app icon. Each step that falls back clears
				// albumArtLink so that later getAlbumArt calls do not reuse it.
				if (getCleanAlbumArtUri() != null) {
					albumArtForDisplay = getAlbumArtUri();
					return albumArtForDisplay;
				}
				try {
					if (getCleanAlbumArt() != null) {
						String cc = getCleanAlbumArt();
						if (cc != null && cc.length() > 0 && (cc.contains("http")|| StreamingPlaylistsManager.checkIfImage(cc))
								&& (Constants.localDataBase.getString("default_image") == null || !cc.equals(Constants.localDataBase.getString("default_image"))))  {
							albumArtForDisplay = getCleanAlbumArt();
							return albumArtForDisplay;
						}
						albumArtLink = null;
						albumArtForDisplay = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (albumArtForDisplay == null && Constants.localDataBase.getString("default_image") != null && Constants.localDataBase.getString("default_image").length() > 0){
					albumArtLink = null;
					albumArtForDisplay = Constants.localDataBase.getString("default_image");
				}else{
					albumArtLink = null;
					albumArtForDisplay = R.mipmap.player_icon_small_color;
				}
				return albumArtForDisplay;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return albumArtForDisplay;
		}
	}

	/**
	 * Gets the albumArtLink.
	 *
	 * @return an albumArtLink.
	 */
	public String getAlbumArtLink() {
		if (!validArt()) albumArtLink = null;
		return albumArtLink;
	}

	/**
	 * Gets the albumArtUri.
	 *
	 * @return The albumArtUri.
	 */
	public Uri getAlbumArtUri() {
		// An album id of -1 means no album, so the cached uri is cleared. For any other id the uri
		// is rebuilt from the album art base uri on every call and cached. For example, id 7
		// appends "/7".
		if (getAlbumId() == -1) {
			albumArtUri = null;
			return null;
		}
		albumArtUri = ContentUris.withAppendedId(Uri.parse(Constants.albumArtInAndroid), getAlbumId());
		return albumArtUri;
	}

	public long getAlbumId() {
		return albumID;
	}

	/**
	 * Gets the artist.
	 *
	 * @return The artist.
	 */
	public String getArtist() {
		return artist;
	}

	/**
	 * Gets the bitrate of the song.
	 *
	 * @return bitrate.
	 */
	public int getBitrate() {
		return bitrate;
	}

	public String getCleanAlbumArt() {
		// The default image does not count as the song's own art, so it comes back as null here.
		if (albumArtLink != null) if (Constants.localDataBase.getString("default_image") != null && albumArtLink.equals(Constants.localDataBase.getString("default_image"))) {
			return null;
		} else {
			return albumArtLink;
		}
		return null;
	}

	public Uri getCleanAlbumArtUri() {
		return albumArtUri;
	}

	/**
	 * Gets the duration of the song.
	 *
	 * @return duration.
	 */
	public String getDur() {
		return duration;
	}

	/**
	 * Gets the format.
	 *
	 * @return The format.
	 */
	public String getFormat() {
		try {
			// An empty format is taken from the path's extension and cached. The result is always
			// lower case, and "" is returned on any failure.
			if (format == null || format.length() == 0) {
				format = StorageHelper.getExtension(getPath());
			}
			return format.toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
			format = "";
			return "";
		}
	}

	/**
	 * Gets the genre.
	 *
	 * @return The genre.
	 */
	public String getGenre() {
		return genre;
	}

	/**
	 * Gets the id.
	 *
	 * @return The id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Gets the lyrics.
	 *
	 * @return The lyrics.
	 */
	public String getLyrics(Context context) {
		try {
			// Only the first entry of the lyrics database row is used. Any lookup failure,
			// including a missing row, caches "" so the next call queries again.
			if (lyrics == null || lyrics.length() == 0) {
				String[] lyrics = SongLyricsDatabase.getInstance(context).getExtraFromId(getId());
				this.lyrics = lyrics[0];
			}
			return lyrics;
		} catch (Exception e) {
			e.printStackTrace();
			lyrics = "";
			return "";
		}
	}

	/**
	 * Gets the number of the song.
	 *
	 * @return number
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	public int getQueueId() {
		return queueId;
	}

	public int getSessionId() {
		return sessionId;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public String getSubItemPath() {
		return subItemPath;
	}

	/**
	 * Gets the albumArtBitmap.
	 *
	 * @return The albumArtBitmap.
	 */
	public Bitmap getThumbAlbumArtBitmap(Context context) {
		synchronized (this) {
			try {
				if (albumArtBitmap != null && !albumArtBitmap.isRecycled()) {
					return albumArtBitmap;
				} else {
					return ImagesHelper.getSongBitmap(context, this, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				albumArtBitmap = null;
				return null;
			}
		}
	}

	/**
	 * Gets the title.
	 *
	 * @return The title.
	 */
	public String getTitle() {
		return title;
	}

	public String getVotes() {
		return votes;
	}

	@Override
	public int hashCode() {
		// This keeps hashCode consistent with equals through the id. If the id is null the call
		// throws, and the path hash is used instead.
		try {
			return id.hashCode();
		}
		catch (Exception e) {
			return path.hashCode();
		}
	}

	public boolean isOverride432() {
		return override432;
	}

	public boolean isSelected() {
		return selected;
	}

	public String loadAlbumArtLink(final Context context) {
		synchronized (this) {
			try {
				// Search order: the current link, the extras database, then the two external art
				// file names. A file that is found is written back to the extras database, as an
				// update when the song row exists and as a new row otherwise.
				if (validArt()){
					return albumArtLink;
				}

				// load art from db if it exists
				try {
					albumArtLink = SongExtrasDatabase.getInstance(context).getMinimalExtraFromId(getId())[0];
					if (validArt()){
						return albumArtLink;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// load artwork file from external storage
				String externalPng = SongsQueryManager.generateAlbumArtFileName(this, false);
				String external = SongsQueryManager.generateAlbumArtFileName(this, true);
				File externalArt = StorageHelper.loadArtFromExternal(externalPng);
				if (externalArt != null && externalArt.exists()) {
						albumArtLink = externalArt.getPath();
						Log.d(TAG, "insertSongArt external " + externalArt);
						if (SongExtrasDatabase.getInstance(context).songExists(this.getId())) {
							SongExtrasDatabase.getInstance(context).insertSongArt(this.getId(), albumArtLink);
						} else {
							SongExtrasDatabase.getInstance(context).createSongExtra(this.getId(), this.getTitle(), this.getArtist(), this.getAlbum(), String.valueOf(this.getNumber()), albumArtLink, this.getGenre());
						}
						if (validArt()) return albumArtLink;
				}
				File externalPngArt = StorageHelper.loadArtFromExternal(external);
				if (externalPngArt != null && externalPngArt.exists()) {
						albumArtLink = externalPngArt.getPath();
						Log.d(TAG, "insertSongArt externalPng " + externalPngArt);
						if (SongExtrasDatabase.getInstance(context).songExists(this.getId())) {
							SongExtrasDatabase.getInstance(context).insertSongArt(this.getId(), albumArtLink);
						} else {
							SongExtrasDatabase.getInstance(context).createSongExtra(this.getId(), this.getTitle(), this.getArtist(), this.getAlbum(), String.valueOf(this.getNumber()), albumArtLink, this.genre);
						}
						if (validArt()) return albumArtLink;
				}
				// No art link and no album art uri: store the missing art link in the extras database.
				if (albumArtLink == null && getCleanAlbumArtUri() == null) {
					if (SongExtrasDatabase.getInstance(context).songExists(this.getId())) {
						SongExtrasDatabase.getInstance(context).insertSongArt(this.getId(), albumArtLink);
					} else {
						SongExtrasDatabase.getInstance(context).createSongExtra(this.getId(), this.getTitle(), this.getArtist(), this.getAlbum(), String.valueOf(this.getNumber()), albumArtLink, this.getGenre());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reaching this point always clears the link and returns null, even if an external
			// file was found but did not pass validArt.
			return albumArtLink = null;
		}
	}

	/**
	 * Load the genre of the song from the extras database, then from the android media store.
	 */
	public void loadGenre(Context context) {
		synchronized (this) {
			// A genre that is already set is kept. The database value is kept only when it is
			// non-empty and differs from the default value.
			if (genre != null && genre.length() > 0) return;

			// load genre from db if it exists
			genre = SongExtrasDatabase.getInstance(context).getMinimalExtraFromId(id)[1];
			if (genre != null && genre.length() > 0 && !genre.equalsIgnoreCase(Constants.songAlbumDefaultValue)) return;

			// The default genre is stored before querying, so every failure path leaves the
			// default in place.
			String g = Constants.songAlbumDefaultValue;
			setGenre(g);
			Cursor genreCursor = null;
			String[] genreProjection = {MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID};
			try {
				// The media store lookup needs a numeric id. A non-numeric id throws here and
				// falls back to the default genre.
				Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", Integer.parseInt(getId()));
				genreCursor = context.getContentResolver().query(uri, genreProjection, null, null, null);
				if (genreCursor != null && genreCursor.moveToFirst()) {
					do {
						try {
							g = genreCursor.getString(genreCursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
							// The first non-default genre name wins. It is saved to the extras
							// database, and the loop stops.
							if (g != null && g.length() > 0 && !g.equalsIgnoreCase(Constants.songAlbumDefaultValue)) {
								// break and close the cursor, after setting the genre information, if a
								// genre is substituted for the default genre value.
								setGenre(g);
								if (SongExtrasDatabase.getInstance(context).songExists(getId())) {
									SongExtrasDatabase.getInstance(context).insertSongGenre(getId(), g);
								} else {
									SongExtrasDatabase.getInstance(context).createSongExtra(getId(), getTitle(), getArtist(), getAlbum(), String.valueOf(getNumber()), getAlbumArtLink(), g);
								}
								genreCursor.close();
								break;
							}
						} catch (Exception e) { // hide errors
							e.printStackTrace();
							genreCursor.close();
						}
					} while (genreCursor.moveToNext());
					genreCursor.close(); // have the cursor close at the end if the genre isn't found.
				}
			} catch (Exception e) {
				e.printStackTrace();
				setGenre(Constants.songAlbumDefaultValue);
			}
			// The cursor may already be closed by this point. Closing a closed cursor has no
			// effect.
			if (genreCursor != null) genreCursor.close();
		}
	}

	/**
	 * Sets the album.
	 *
	 * @param album
	 *            The new album.
	 */
	public void setAlbum(String album) {
		this.album = album;
	}

	/**
	 * Sets the albumArtBitmap.
	 *
	 * @param albumArt
	 *            The new albumArtBitmap.
	 */
	public void setAlbumArtBitmap(Bitmap albumArt) {
		albumArtBitmap = albumArt;
	}

	/**
	 * Sets the albumArtLink.
	 *
	 * @param link The new albumArtLink
	 */
	public void setAlbumArtLink(Context context,  String link) {
		// && binds tighter than ||, so a link that passes checkIfImage alone is accepted without
		// the http checks. Accepted links are also written to the extras database under this
		// song's id, and the art shown is looked up again.
		if (link != null && link.length() > 0 && link.contains("http")  || StreamingPlaylistsManager.checkIfImage(link)){
			SongExtrasDatabase.getInstance(context).insertSongArt(getId(),link);
			albumArtLink = link;
			albumArtForDisplay = null;
		}
	}

	/**
	 * Sets the albumArtLink.
	 *
	 * @param link The new albumArtLink
	 */
	public void setAlbumArtLink(String link) {
		// This uses the same acceptance rule as the overload above, but nothing is written to the
		// database.
		if (link != null && link.length() > 0 && link.contains("http")  || StreamingPlaylistsManager.checkIfImage(link)){
			albumArtLink = link;
		}
	}

	/**
	 * Sets the albumArtUri
	 *
	 * @param uri
	 *            The new albumArtUri
	 */
	public void setAlbumArtUri(Uri uri) {
		albumArtUri = uri;
	}

	/**
	 * Sets the albumId of the song.
	 *
	 * @param id
	 *            The new album id.
	 */
	public void setAlbumId(long id) {
		albumID = id;
	}

	/**
	 * Sets the artist.
	 *
	 * @param name
	 *            The new artist.
	 */
	public void setArtist(String name) {
		artist = name;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	/**
	 * Sets the format.
	 *
	 * @param format
	 *            The new format.
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Sets the genre.
	 *
	 * @param genre
	 *            The new genre.
	 */
	public void setGenre(String genre) {
		// A null or empty genre is ignored and the previous genre is kept.
		if (genre != null && genre.length() != 0) this.genre = genre;
	}

	/**
	 * Sets the id.
	 *
	 * @param id
	 *            The new id.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setLastAdded(Date datetime) {
		lastAdded = datetime;
	}

	public void setLastPlayed(Date datetime) {
		lastPlayed = datetime;
	}

	/**
	 * Sets the lyrics.
	 *
	 * @param lyrics
	 *            The new lyrics.
	 */
	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	/**
	 * Sets the number of the song.
	 *
	 * @param number
	 *            The new number of the song.
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	public void setOverride432(boolean override432){
		this.override432 = override432;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public void setQueueId(int queueId) {
		this.queueId = queueId;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public void setSortIndex(int index) {
		this.sortIndex = index;
	}

	public void setSubItemPath(String onlinePath) {
		subItemPath = onlinePath;
	}

	/**
	 * Sets the title.
	 *
	 * @param title
	 *            The new title.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setVotes(String votes) {
		this.votes = votes;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.duration);
		dest.writeString(this.title);
		dest.writeString(this.artist);
		dest.writeString(this.path);
		dest.writeString(this.album);
		dest.writeString(this.format);
		dest.writeString(this.lyrics);
		dest.writeString(this.id);
		dest.writeInt(this.number);
		dest.writeInt(this.queueId);
		dest.writeLong(this.albumID);
		dest.writeInt(this.sortIndex);
		dest.writeByte((byte) (this.override432 ? 1 : 0));
		dest.writeLong(this.lastPlayed != null ? this.lastPlayed.getTime() : -1);
		dest.writeLong(this.lastAdded != null ? this.lastAdded.getTime() : -1);
	}

	private static class SongComparator implements Comparator<Song> {

		private SortParameter[] parameters;

		private SongComparator(SortParameter... parameters) {
			this.parameters = parameters;
		}

		@Override
		public int compare(Song lhs, Song rhs) {
			// Parameters are applied in the order given, and the first one that differs decides.
			// For example, with ARTIST then TITLE, two songs by the same artist are ordered by
			// title. When all parameters tie the result is 0.
			for (SortParameter param : parameters) {
				int cmp = 0;
				switch (param) {
					case ARTIST_ASCENDING:
						cmp = lhs.artist.compareTo(rhs.artist);
						if (cmp != 0)
							return cmp;
						break;
					case TITLE_ASCENDING:
						cmp = lhs.title.compareTo(rhs.title);
						if (cmp != 0)
							return cmp;
						break;
					case ALBUM_ASCENDING:
						cmp = lhs.album.compareTo(rhs.album);
						if (cmp != 0)
							return cmp;
						break;
					case DATE_ASCENDING:
						// DATE_ASCENDING compares lastPlayed, with never-played songs first, while
						// DATE_DESCENDING compares lastAdded with the operands swapped. lastAdded
						// must be non-null on each song.
						cmp = lhs.lastPlayed == null ? (rhs.lastPlayed == null ? 0 : -1)
								: (rhs.lastPlayed == null ? 1 : lhs.lastPlayed.compareTo(rhs.lastPlayed));
						if (cmp != 0)
							return cmp;
						break;
					case DATE_DESCENDING:
						cmp = rhs.lastAdded.compareTo(lhs.lastAdded);
						if (cmp != 0)
							return cmp;
						break;
					case NUMBER_ASCENDING:
						// Only the sign of the difference is used. For example, numbers 3 and 5
						// give -2, so -1 is returned.
						if (((lhs.number - rhs.number) > 0)) {
							return 1;
						} else if (((lhs.number - rhs.number) < 0)) {
							return -1;
						}
						break;
					case QUEUE_ASCENDING:
						if (((lhs.queueId - rhs.queueId) > 0)) {
							return 1;
						} else if (((lhs.queueId - rhs.queueId) < 0)) {
							return -1;
						}
						break;
					case INDEX_ASCENDING:
						if (((lhs.sortIndex - rhs.sortIndex) > 0)) {
							return 1;
						} else if (((lhs.sortIndex - rhs.sortIndex) < 0)) {
							return -1;
						}
						break;
					case GENRE_ASCENDING:
						// The string keys compare case-sensitively with compareTo, so an
						// upper-case "Z" sorts before a lower-case "a". A null value on either
						// song throws.
						cmp = lhs.genre.compareTo(rhs.genre);
						if (cmp != 0)
							return cmp;
						break;
				}
			}
			return 0;
		}
	}

	public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
		public Song createFromParcel(Parcel in) {
			return new Song(in);
		}

		public Song[] newArray(int size) {
			return new Song[size];
		}
	};

}
