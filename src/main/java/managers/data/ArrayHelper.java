/*
 * Static helpers that move between song ids and Song objects and keep the app's shared playback
 * lists in step. Ids resolve to songs through Constants.songsMap, and a few methods fall back to a
 * MediaStore query. Most list builders copy Constants.songsList, filter the copy, drop duplicates,
 * turn it into ids and sort it by a key read from Constants.localDataBase. Navigation and queue
 * methods read and write shared statics (playingSongsList, currentSongsList, songsShuffle,
 * queueList, selectedSongToPlay) and keep each queued song's queueId equal to its 1-based queue
 * position. Most methods catch their own exceptions, print the trace and return -1, false, null,
 * an empty list or the input unchanged, so callers see a failure only as one of those values.
 */
package managers.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvinix.music_pitcher.Main;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import managers.UI.PlayerUiHelper;
import managers.other.IntentManager;
import managers.stream.StreamingHelper;

import objects.Constants;
import objects.MediaFolder;
import objects.PlayList;
import objects.Song;
import objects.StreamingPlaylist;
import objects.StreamingPlaylistItem;

import view.custom.NextSongView;

public class ArrayHelper {
	
	private static String TAG = "managers.data.ArrayHelper";

	/**
	 * Resolves each id through songsMap in order and keeps only the ids it finds, so the result
	 * can be shorter than the input. A null input gives null, not an empty list. If one id throws,
	 * its trace is printed, that id is skipped and the loop goes on.
	 */
	public static LinkedList<Song> getSongsFromIds(LinkedList<String> array) {
		if(array == null) {
			Log.d(TAG, "getSongsFromIds array is null");
			return null;
		}
		Log.d(TAG, "getSongsFromIds: " + array.size());
		
		LinkedList<Song> tempList = new LinkedList<Song>();
		for(int i=0; i < array.size(); i++) {
			try {
				Song song = getSongFromId(array.get(i));
				if(song != null) {
					tempList.add(song);
				} else {
					Log.d(TAG, "getSongsFromIds song is null");
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "getSongsFromIds: " + tempList.size());
		return tempList;
	}
	
	/**
	 * Works like getSongsFromIds, but an id missing from songsMap gets a second lookup through
	 * SongsQueryManager.getDetailsForSongFromId, so songs that are not in the loaded library can
	 * still appear. Only ids that fail both lookups are dropped.
	 */
	public static LinkedList<Song> getSongsFromIdsNoFilter(Context context, LinkedList<String> array) {
		if(array == null) {
			Log.d(TAG, "getSongsFromIdsNoFilter array is null");
			return null;
		}
		Log.d(TAG, "getSongsFromIdsNoFilter: " + array.size());
		
		LinkedList<Song> tempList = new LinkedList<Song>();
		for(int i=0; i < array.size(); i++) {
			try {
				String id = array.get(i); 
				Song song = getSongFromId(id); 
				if(song != null) {
					tempList.add(song);
				} else {
					song = SongsQueryManager.getDetailsForSongFromId(context, id);
					if(song != null) {
						tempList.add(song);
					} else {
						Log.d(TAG, "getSongsFromIdsNoFilter song is null");
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			} 
		}
		Log.d(TAG, "getSongsFromIdsNoFilter: " + tempList.size());
		return tempList;
	}

	/**
	 * Maps songs to their ids in the same order, and duplicate songs give duplicate ids. A null
	 * element throws inside the try and is skipped, so the result may be shorter than the input.
	 */
	public static LinkedList<String> getIdsFromSongs(List<Song> array) {
		if(array == null) {
			Log.d(TAG, "getIdsFromSongs array is null");
			return null;
		}
		
		LinkedList<String> tempList = new LinkedList<String>();
		for(int i=0; i < array.size(); i++) {
			try {
				Song song = array.get(i); 
				tempList.add(song.getId());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return tempList;
	}

	/**
	 * Holding the class lock makes calls to this method run one at a time while songsShuffle is
	 * rebuilt from playingSongsList.
	 */
	public static void songsShuffleTask() {
		synchronized(ArrayHelper.class) {
			try {
				// fall back to the current list, or to all songs, when nothing is playing yet
				if(Constants.playingSongsList == null) {
					if(Constants.currentSongsList != null) {
						Constants.playingSongsList = Constants.currentSongsList;
					} else if(Constants.songsList != null) {
						// When only songsList is loaded, the whole library becomes both the
						// current list and the playing list, as ids.
						Constants.currentSongsList = getIdsFromSongs(Constants.songsList);
						Constants.playingSongsList = Constants.currentSongsList;
					}
				}
				// If all three lists were null, playingSongsList is still null here, and an empty
				// playing list fails the same way at get(0). Either way the exception is caught
				// and songsShuffle keeps its old value.
				Log.d(TAG, "First song in list before shuffle " + Constants.playingSongsList.get(0));
				// Passing the list through a LinkedHashSet keeps the first occurrence of each id,
				// so a song listed twice is shuffled once. For example, [a,b,a,c] becomes [a,b,c]
				// before shuffling.
				LinkedHashSet<String> hashSet = new LinkedHashSet<String>(Constants.playingSongsList);
				Constants.songsShuffle = new LinkedList<String>(hashSet);
				Constants.songsShuffle = shuffleArray(Constants.songsShuffle);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does the same dedupe-then-shuffle as songsShuffleTask, but without the lock or the list
	 * fallback. It does nothing unless context is non-null, shuffle is on and playingSongsList
	 * exists.
	 */
	public static void handleShuffleArray(Context context) {
		try {
			Log.i(TAG, "handleShuffleArray");
			if(context != null && Constants.isShuffle && Constants.playingSongsList != null) {
				LinkedHashSet<String> hashSet = new LinkedHashSet<String>(Constants.playingSongsList);
				Constants.songsShuffle = new LinkedList<String>(hashSet);
				Constants.songsShuffle = shuffleArray(Constants.songsShuffle);
				return;
			}
			Log.i(TAG, "no shuffle needed");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A Fisher–Yates shuffle done in place. For each position i from the end down to 1, it swaps
	 * in an element chosen uniformly from positions 0 to i, so every ordering is equally likely.
	 * The same list object is returned, and a null list throws, is caught and comes back as null.
	 * Example with [a,b,c]: i=2 picks from positions 0..2, i=1 picks from 0..1, and position 0
	 * keeps whatever is left.
	 */
	public static LinkedList<String> shuffleArray(LinkedList<String> array) {
		try {
			Random rnd = new Random();
			for (int i = array.size() - 1; i > 0; i--) {
				int index = rnd.nextInt(i + 1);
				// Simple swap
				String a = array.get(index);
				array.set(index, array.get(i));
				array.set(i, a);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * Returns true only when a non-null id matches some song's id. The result is the same as
	 * containsSongById.
	 */
	public static boolean contains(LinkedList<Song> array, String object) {
		if(array != null) {
			if(object != null) {
				if(indexOf(array, object) >= 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Linear search by song id that returns the first match. It returns -1 for a null id, a null
	 * or empty list, no match, or an element that throws (such as a null song), even if a later
	 * song would match.
	 */
	public static int indexOf(LinkedList<Song> array, String object) {
		try {
			int i = 0;
			if(object == null || array == null || array.isEmpty()) {
				Log.i(TAG, "object or array are null");
				return -1;
			}
			
			for (i = 0; i < array.size(); i ++) {
				String songId = array.get(i).getId();
				if (object.equals(songId)) {
					return i;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return -1;
	}

	/**
	 * The same linear id search as indexOf, without the empty-list log. An element that throws
	 * ends the search with -1.
	 */
	public static int indexOfSongById(LinkedList<Song> array, String object) {
		if(object != null) {
			if(array != null) {	
				try {
					for (int i = 0; i < array.size(); i ++) {
						if (object.equals(array.get(i).getId())) {
							return i;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}
	
	public static boolean containsSongById(LinkedList<Song> array, String object) {
		if(array != null) {
			if(indexOfSongById(array, object) >= 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Searches a list of ids rather than songs. It compares with equals, so the match is
	 * case-sensitive.
	 */
	public static int indexOfSongByIdInIds(LinkedList<String> array, String object) {
		if(object != null) {
			if(array != null) { 
				try {
					int i = 0;
					for (i = 0; i < array.size(); i ++) {
						if (object.equals(array.get(i))) {
							return i;
						}
					}						
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}	
	
	/**
	 * A null id or a null list gives false. The queue methods use this to check membership.
	 */
	public static boolean containsSongByIdInIds(LinkedList<String> array, String object) {
		if(array != null) {
			if(indexOfSongByIdInIds(array, object) >= 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * For each song the path is checked before the sub-item path, so the first song matching
	 * either one wins.
	 */
	public static int indexOfSongByPath(LinkedList<Song> array, String object) {
		if(object != null) {
			if(array != null) {
				try {
					int i = 0;
					for (i = 0; i < array.size(); i ++) {
						if (object.equals(array.get(i).getPath())) {
							return i;
						}
						if (object.equals(array.get(i).getSubItemPath())) {
							return i;
						}
					}						
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}	
	
	public static boolean containsSongByPath(LinkedList<Song> array, String object) {
		if(array != null) {
			if(indexOfSongByPath(array, object) >= 0) {
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * Each element is cast to PlayList. An element of any other type throws ClassCastException,
	 * which is caught, and the result is -1.
	 */
	public static int indexOfPlaylistById(LinkedList<?> array, String object) {
		if(object != null) {
			if(array != null) {	
				try {
					for (int i = 0; i < array.size(); i ++) {
						if (object.equals(((PlayList)array.get(i)).getId())) {
							return i;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}

	public static boolean containsPlaylistById(LinkedList<?> array, String object) {
		if(array != null) {
			if(indexOfPlaylistById(array, object) >= 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A null Long returns -1 before unboxing. Otherwise the value is unboxed and compared as a
	 * primitive long with each song's album id.
	 */
	public static int indexOfAlbum(LinkedList<Song> array, Long object) {
		if(object != null) {
			if(array != null) {	
				try {
					for (int i = 0; i < array.size(); i ++) {
						long id = object;
						if (id == array.get(i).getAlbumId()) {
							return i;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}						
		}
		return -1;
	}

	public static boolean containsAlbum(LinkedList<Song> array, Long object) {
		if(array != null) {
			if(indexOfAlbum(array, object) >= 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Matches artists case-insensitively. The Object is cast to String, so a non-String argument
	 * ends in a caught ClassCastException and -1.
	 */
	public static int indexOfArtist(LinkedList<Song> array, Object object) {
		if(object != null) {
			if(array != null) {	
				try {
					for (int i = 0; i < array.size(); i ++) {					    
						if (((String)object).equalsIgnoreCase(array.get(i).getArtist())) {
							return i;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return -1;
	}

	/**
	 * Unlike indexOfArtist, this compares with equals, so genre names must match exactly,
	 * including case.
	 */
	public static int indexOfGenre(LinkedList<String> array, Object object) {
		if(object != null) {
			if(array != null) {	
				try {
					for (int i = 0; i < array.size(); i ++) {					    
						if (object.equals(array.get(i))) {
							return i;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return -1;
	}

	public static boolean containsArtist(LinkedList<Song> array, Object object) {
		if(array != null) {
			if(indexOfArtist(array, object) >= 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Appends the id unless it is already queued, and sets the song's queueId to the list size
	 * after the add, which is its 1-based position. For example, with two songs queued a third
	 * gets queueId 3. The id must resolve in songsMap, because the lookup result is dereferenced
	 * with no null check.
	 */
	public static void addSongToQueue(String songId) {
		Song song = ArrayHelper.getSongFromId(songId);
		// containsSongByIdInIds returns false for a null queue, so the first add reaches the lazy
		// creation below.
		boolean isFound = containsSongByIdInIds(Constants.queueList, song.getId());
		if(!isFound) {
			if(Constants.queueList == null)
				Constants.queueList = new LinkedList<String>();
			
			Constants.queueList.add(songId);
			song.setQueueId(Constants.queueList.size());
		}		
	}
	
	/**
	 * Toggles queue membership. A queued song is removed and the rest are renumbered; otherwise
	 * the id is appended and its queueId set to the new size.
	 */
	public static void addRemoveSongFromQueue(String songId) {
		Song song = ArrayHelper.getSongFromId(songId);
		boolean isFound = containsSongByIdInIds(Constants.queueList, song.getId());
		if(isFound) {
			removeSongFromQueue(song);
		} else {
			if(Constants.queueList == null)
				Constants.queueList = new LinkedList<String>();
			
			Constants.queueList.add(songId);	
			song.setQueueId(Constants.queueList.size());
		}
	}
	
	/**
	 * Each id goes through addSongToQueue, so ids already queued, and ids repeated within songs,
	 * end up in the queue once.
	 */
	public static void addSongsToQueue(List<String> songs) {
		for(String songId:songs) {
			addSongToQueue(songId);
		}
	}
	
	/**
	 * After toggling, refreshes the next-song card and whichever view is showing. If a "play next"
	 * playlist is open and the queue is now empty, that playlist is closed. main.get() is
	 * dereferenced without a check, so the referenced Main must still exist.
	 */
	public static void addRemoveSongFromQueue(final WeakReference<Main> main, String songId, NextSongView nextSongButton) {
		// The queue is toggled first so that the next-song card and the views refreshed below read
		// the updated queueList.
		addRemoveSongFromQueue(songId);
		nextSongButton.decideNextSong();
		if(Constants.queueList == null || Constants.queueList.size() != 1) {
			if(Constants.queueList == null) {
				Log.d(TAG, "Constants.queueList == null");
			} else if(Constants.queueList.size() > 1) {
				Log.d(TAG, "Constants.queueList - " + Constants.queueList.size());
			}
		}
		// When the open playlist is of play-next type and the queue still has songs, the album art
		// is recombined and the inner list adapter is nulled and then recreated. Any other open
		// playlist is re-entered instead.
		if(Constants.currentlySelectedPlayList != null && Constants.currentlySelectedPlayList.getPlaylistType().equals(PlayList.TYPE_PLAYLIST.PLAY_NEXT.getValue())) {
			if (Constants.queueList != null && Constants.queueList.size() != 0) {
				IntentManager.startAsyncManager(main.get(), Constants.ASYNC_TYPE.COMBINE_ALBUM_ART.getValue(), null, null);
				main.get().getInnerContainerView().songListAdapter = null;
				main.get().getInnerContainerView().setPlayListInnerListAdapter();
			} else {
				Constants.currentlySelectedPlayList = null;
				PlayerUiHelper.setPlayLists(main.get(), false);
			}
		} else if(Constants.currentlySelectedPlayList != null) {
			IntentManager.startAsyncManager(main.get(), Constants.ASYNC_TYPE.COMBINE_ALBUM_ART.getValue(), null, null);
			PlayListsManager.enterPlaylist(main.get(), Constants.currentlySelectedPlayList.getId(), false, true);
		} else {
			// With no playlist open, only the adapters are notified.
			PlayerUiHelper.notifyAllAdapters(main);
		}
	}

	/**
	 * Clears the song's queueId, removes its id, then renumbers each remaining queued song to its
	 * 1-based position. Example: a queue [a,b,c] with ids 1,2,3 becomes a=1 and c=2 after b is
	 * removed. A null or empty queue returns before the song is touched.
	 */
	public static void removeSongFromQueue(Song song) {
	    try {
	    	if(Constants.queueList == null) {
	    		return;
	    	}

	    	if(Constants.queueList.size() == 0) {
	    		return;
	    	}
	    	
            song.setQueueId(0);
            // remove(Object) drops only the first id equal to the song's id.
            Constants.queueList.remove(song.getId());

			for(int i=0; i < Constants.queueList.size(); i++) {
				// A queued id missing from songsMap throws here. The catch stops the renumbering,
				// so later songs keep their old queueIds.
				getSongFromId(Constants.queueList.get(i)).setQueueId(i + 1);
			}
			Log.d(TAG, "queueList - " + Constants.queueList.size());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when the queue holds at least one id.
	 */
	public static boolean checkIfQueue() {
		boolean ifQueue = false;
		try {
			if(Constants.queueList != null && Constants.queueList.size() > 0) {
				ifQueue = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ifQueue;
	}

	public static boolean checkIfShuffle() {
		boolean ifShuffle = false;
		try {
			if(Constants.isShuffle) {
				ifShuffle = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ifShuffle;
	}
	
	public static boolean checkIfSelectedList() {
		boolean ifSelectedList = false;
		try {
			if(Constants.playingSongsList != null && Constants.playingSongsList.isEmpty() == false){
				ifSelectedList = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ifSelectedList;
	}
	
	public static boolean checkIfCurrentList() {
		boolean ifCurrentList = false;
		try {
			if(Constants.currentSongsList != null && Constants.currentSongsList.isEmpty() == false){
				ifCurrentList = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ifCurrentList;
	}

	/**
	 * Finds the next or previous library index relative to selectedSongToPlay. It steps by one
	 * inside the list; at either end it wraps only when isRepeat is 2 and otherwise returns -1. If
	 * the selected song is not in a non-empty list, the result is 0. Example with five songs: next
	 * from index 4 gives 0 when isRepeat is 2, else -1; previous from index 0 gives 4 or -1.
	 */
	public static int checkAllContains(boolean ifNext) {
		int toSkipTo = -1;
		try {
				// A null selectedSongToPlay throws here, before the list checks, and the result
				// stays -1.
				int indexOfSongInList = ArrayHelper.indexOf(Constants.songsList, Constants.selectedSongToPlay.getId());

				if (Constants.songsList != null && !Constants.songsList.isEmpty() && indexOfSongInList >= 0) {
					if(ifNext) {
						if(indexOfSongInList < Constants.songsList.size() - 1) { // if didn't reach the end of list yet
							indexOfSongInList += 1;
							toSkipTo = indexOfSongInList;
						} else if (Constants.isRepeat == 2) {
							toSkipTo = 0; // return to the first song in list
						}
					} else { // need to check against previous, if possible
						if(indexOfSongInList > 0) {
							toSkipTo = indexOfSongInList - 1;
						} else if (Constants.isRepeat == 2) {
							toSkipTo = Constants.songsList.size() - 1;
						}
					}
				} else if (Constants.songsList != null && !Constants.songsList.isEmpty()) {
					toSkipTo = 0;
				}

		} catch(Exception e) {
			e.printStackTrace();
		}		
		return toSkipTo;
	}
	
	/**
	 * Uses the same stepping and wrap rules as checkAllContains, applied to playingSongsList of
	 * ids. List.indexOf returns the first occurrence, so for a duplicated id the earliest position
	 * decides where stepping starts.
	 */
	public static int checkSelectedContains(boolean ifNext) {
		int toSkipTo = -1;
		try {
			Log.d(TAG, "checkSelectedContains");

			// This log call dereferences playingSongsList, so a null list throws here and -1 is
			// returned before the null checks below are reached.
			Log.d(TAG, "checkSelectedContains selectedSongsList - " + Constants.playingSongsList.size());

			int indexOfSongInList = Constants.playingSongsList.indexOf(Constants.selectedSongToPlay.getId());
			
			Log.d(TAG, "checkSelectedContains indexOfSongInList - " + indexOfSongInList);

			if (Constants.playingSongsList != null && !Constants.playingSongsList.isEmpty() && indexOfSongInList >= 0) {
				if(ifNext) {
					if(indexOfSongInList < Constants.playingSongsList.size() - 1) {
						indexOfSongInList += 1;
						toSkipTo = indexOfSongInList;
						Log.d(TAG, "checkSelectedContains indexOfSongInList after - " + indexOfSongInList);
					} else if (Constants.isRepeat == 2) {
						toSkipTo = 0;
						Log.d(TAG, "checkSelectedContains repeat");
					} else {
						Log.d(TAG, "checkSelectedContains not found");
					}
				} else {
					if(indexOfSongInList > 0) {
						toSkipTo = indexOfSongInList - 1;
					} else if (Constants.isRepeat == 2) {
						toSkipTo = Constants.playingSongsList.size() - 1;
					}
				}
			} else if (Constants.playingSongsList != null && !Constants.playingSongsList.isEmpty()) {
				toSkipTo = 0;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}		
		return toSkipTo;
	}

	/**
	 * Uses the same stepping as checkSelectedContains over currentSongsList. A null list or a null
	 * selected song throws on the first line and gives -1.
	 */
	public static int checkCurrentContains(boolean ifNext) {
		int toSkipTo = -1;
		try {
			int indexOfSongInList = Constants.currentSongsList.indexOf(Constants.selectedSongToPlay.getId());

			if (Constants.currentSongsList != null && !Constants.currentSongsList.isEmpty() && indexOfSongInList >= 0) {
				if(ifNext) {
					if(indexOfSongInList < Constants.currentSongsList.size() - 1) {
						indexOfSongInList += 1;
						toSkipTo = indexOfSongInList;
					} else if (Constants.isRepeat == 2) {
						toSkipTo = 0;
					}
				} else {
					if(indexOfSongInList > 0) {
						toSkipTo = indexOfSongInList - 1;
					} else if (Constants.isRepeat == 2) {
						toSkipTo = Constants.currentSongsList.size() - 1;
					}
				}
			} else if (Constants.currentSongsList != null && !Constants.currentSongsList.isEmpty()) {
				toSkipTo = 0;
			}

		} catch(Exception e) {
			e.printStackTrace();
		}		
		return toSkipTo;
	}
	
	/**
	 * Unlike the other check methods, this defaults to 0 rather than -1. Moving forward past the
	 * last shuffled song leaves 0 with no isRepeat test, and moving back from index 0 gives the
	 * last index. A selected song missing from songsShuffle has index -1, so next gives 0 and
	 * previous gives the last index. Example with four shuffled ids: next from index 3 gives 0,
	 * previous from index 0 gives 3.
	 */
	public static int checkShuffleContains(boolean ifNext) {
		int toSkipTo = 0;
		try {
			if(Constants.isShuffle) {
				if(Constants.songsShuffle != null && !Constants.songsShuffle.isEmpty() ) { // check for shuffle array
					int indexOfSongInList = Constants.songsShuffle.indexOf(Constants.selectedSongToPlay.getId());
					if(ifNext) {
						if(indexOfSongInList < Constants.songsShuffle.size() - 1) {
							toSkipTo = indexOfSongInList + 1;
						}
					} else {
						toSkipTo = (indexOfSongInList > 0 ? indexOfSongInList - 1 : Constants.songsShuffle.size() - 1);
					}
				} else if(Constants.isShuffle && (Constants.songsShuffle == null || Constants.songsShuffle.isEmpty()) 
					&& (Constants.currentSongsList != null && !Constants.currentSongsList.isEmpty())) { // check for current list
					// With shuffle on but no shuffle list, currentSongsList itself is permuted in
					// place and 0 is returned. songsShuffle stays empty.
					shuffleArray(Constants.currentSongsList);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}		
		return toSkipTo;
	}
	
	/**
	 * Case-insensitive linear scan of songsList by path, where the first match wins. A song with a
	 * null path throws, ending the scan with null.
	 */
	public static Song getSongFromPath(String path) {
		try  {
			if(Constants.songsList == null) {
				Log.d(TAG, "getSongFromPath songsList is null");
				return null;
			}
			
			for(int i=0; i < Constants.songsList.size(); i ++) {
				if(Constants.songsList.get(i).getPath().equalsIgnoreCase(path)) {
					return Constants.songsList.get(i);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Direct map lookup. It returns null both for an unknown id and when songsMap has not been
	 * built.
	 */
	public static Song getSongFromId(String id) {
		if(Constants.songsMap == null) {
			Log.d(TAG, "getSongFromId songsMap is null");
			return null;
		}
		
		return Constants.songsMap.get(id);
	}
	
	/**
	 * Queries SongsQueryManager only for ids missing from a loaded songsMap. When songsMap itself
	 * is null, it returns null without querying.
	 */
	public static Song getSongFromIdNoFilter(Context context, String id) {
		try {
			if(Constants.songsMap == null) {
				Log.d(TAG, "getSongFromIdNoFilter songsMap is null");
				return null;
			}
			
			Log.d(TAG, "getSongFromIdNoFilter - " + id);
			
			Song song = Constants.songsMap.get(id);
			if(song == null) {
				song = SongsQueryManager.getDetailsForSongFromId(context, id);
				if(song != null) {
					return song;
				}
			}
			return song;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds one album's id list from a copy of songsList, so the shared list is not modified. It
	 * then removes duplicates and sorts by the stored "sort_inner_album_by" key. A null songsList
	 * throws in the copy, and an empty list is returned.
	 */
	public static LinkedList<String> createAlbumList(long albumId) {
		try {
			LinkedList<Song> tempList = new LinkedList<Song>(Constants.songsList);
			// Walking backwards lets remove(i) drop an element without shifting the indexes still
			// to be visited.
			for (int i = tempList.size() - 1; i >= 0; i--) {
				if(tempList.get(i).getAlbumId() != albumId) {
					tempList.remove(i);
				}
			}
			
			// check for dup
			LinkedHashSet<Song> hasSet = new LinkedHashSet<Song>(tempList);
		    // Duplicates are decided by Song's equals and hashCode, and first occurrences keep
		    // their order.
		    tempList = new LinkedList<Song>(hasSet);
		    
			LinkedList<String> idList = getIdsFromSongs(tempList);
			return sortInnerList(idList, Constants.localDataBase.getString("sort_inner_album_by"));
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new LinkedList<String>();
	}
	
	/**
	 * Uses the same album filter as createAlbumList, without deduplication or sorting.
	 */
	public static List<String> createTempAlbumList(long id) {
		try {
			LinkedList<Song> array = new LinkedList<Song>(Constants.songsList);
			for (int i = array.size() - 1; i >= 0; i--) {
				if(array.get(i).getAlbumId() != id) {
					array.remove(i);
				}
			}
			return getIdsFromSongs(array);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new LinkedList<String>();
	}

	/**
	 * Returns one album name by the artist, matched case-insensitively, skipping the default album
	 * value. Names are gathered in a HashSet, so the one returned follows hash order, not library
	 * order; the LinkedHashSet copy keeps that order. An artist with no albums makes get(0) throw,
	 * and the result is null.
	 */
	public static String getFirstArtistAlbum(String artist) {
		try {
			LinkedList<Song> tempList = new LinkedList<Song>(Constants.songsList);

			Set<String> hashList = new HashSet<String>();
			Iterator<Song> iterator = tempList.iterator();
			while(iterator.hasNext()) {
				Song song = iterator.next();
				if(song.getArtist().equalsIgnoreCase(artist)) {	
					// hashList.add returns false for an album name already seen, so only the first
					// song of each album stays in tempList.
					if(!song.getAlbum().equals(Constants.songAlbumDefaultValue) && hashList.add(song.getAlbum())) {
					} else {
						iterator.remove();
					}
				} else {
					iterator.remove();
				}
			}

			// check for dup
			LinkedHashSet<String> hasSet = new LinkedHashSet<String>(hashList);
			LinkedList<String> noDupList = new LinkedList<String>(hasSet);
			
			return noDupList.get(0);			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * An albumId greater than -1 restricts the result to that album id. The sort key, however,
	 * comes from currentlySelectedAlbumInArtist and not from albumId.
	 */
	public static LinkedList<String> createArtistList(final String artistObject, long albumId) {
		try {
			LinkedList<Song> tempList = new LinkedList<Song>(Constants.songsList);
			// With an albumId, a song must match both the artist and the album to stay. Without
			// one, the artist alone decides.
			if(albumId > -1) {
				for (int i = tempList.size() - 1; i >= 0; i--) {
					if(tempList.get(i).getArtist().equalsIgnoreCase(artistObject)) {
						if(tempList.get(i).getAlbumId() != albumId) {
							tempList.remove(i);
						}
					} else{
						tempList.remove(i);
					}
				}
			} else {
				for (int i = tempList.size() - 1; i >= 0; i--) {
					if(tempList.get(i).getArtist().equalsIgnoreCase(artistObject)) {
					} else {
						tempList.remove(i);
					}
				}
			}

			// check for dup
			LinkedHashSet<Song> hasSet = new LinkedHashSet<Song>(tempList);
		    tempList = new LinkedList<Song>(hasSet);
			
			LinkedList<String> idList = getIdsFromSongs(tempList);
			
			if(Constants.currentlySelectedAlbumInArtist > -1) {
				idList = sortInnerList(idList, Constants.localDataBase.getString("sort_inner_artist_album_by"));
			} else {
				idList = sortInnerList(idList, Constants.localDataBase.getString("sort_inner_artist_by"));
			}
			return idList;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new LinkedList<String>();
	}
	
	/**
	 * Reads genre names from the external MediaStore genres table rather than from songsList. It
	 * skips null or empty names and the default album value, then removes repeats and sorts. On
	 * failure it returns the genres gathered so far, or an empty list.
	 */
	public static LinkedList<String> createGenreGridList(Context context) {	
	    Cursor cursor;
	    LinkedList<String> genreArray = new LinkedList<String>(); 
	    try{
	        cursor = null;
	        try {
        		String[] columns = new String[]{MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID};

        		Uri genreUri = MediaStore.Audio.Genres.getContentUri("external");
        		cursor = context.getContentResolver().query(genreUri, columns, null, null, null);
	    		if(cursor != null && cursor.moveToFirst()) {
		    		do {
			    		try {
			    			int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
			                String name = cursor.getString(nameIndex);
		    		  	  	if(name != null && name.length() > 0) {
			    		  	  	if(!name.equalsIgnoreCase(Constants.songAlbumDefaultValue)) {
			    		  	  		genreArray.add(name);
			    		  	  	}
	    		  	  		}
						} catch (Exception ex) {
							ex.printStackTrace();
							cursor.close();
			            }
		    		} while(cursor.moveToNext());
					cursor.close();
	    		}
			} catch (Exception ex) {
				ex.printStackTrace();
            }
	           
	        // Closes a cursor that was still open when an exception escaped the query or the loop.
	        if(cursor != null) {
	        	cursor.close();
	        }
	        
	        // check for dup
	        Set<String> hashList = new HashSet<String>();
			// Keeps the first occurrence of each exact name, so names that differ only in case
			// both stay.
			Iterator<String> iterator = genreArray.iterator();
			while(iterator.hasNext()) {
				String genre = iterator.next();
				if(hashList.add(genre)) {
					Log.d(TAG, "Genre: " + genre);
				} else {
					iterator.remove();
				} 
			}      
			return sortGenreList(genreArray);
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    return new LinkedList<String>();
	}	
	
	/**
	 * Filters a copy of songsList by genre, case-insensitively, removes duplicates and sorts by
	 * the stored "sort_inner_genre_by" key. A song with a null genre throws, and the whole result
	 * becomes an empty list.
	 */
	public static LinkedList<String> createInnerGenreList(Context context, String genre) {	
	    try {
			LinkedList<Song> tempList = new LinkedList<Song>(Constants.songsList);
			for (int i = tempList.size() - 1; i >= 0; i--) {
				Log.d(TAG, "createInnerGenreList genre: " + genre);
				Log.d(TAG, "createInnerGenreList: " + tempList.get(i).getGenre());
				if(!tempList.get(i).getGenre().equalsIgnoreCase(genre)) {
					tempList.remove(i);
				}
			}
			
			// check for dup
			LinkedHashSet<Song> hasSet = new LinkedHashSet<Song>(tempList);
		    tempList = new LinkedList<Song>(hasSet);
			
			LinkedList<String> idList = getIdsFromSongs(tempList);
			return sortInnerList(idList, Constants.localDataBase.getString("sort_inner_genre_by"));
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    return new LinkedList<String>();
	}
	
	/**
	 * Uses the same genre filter as createInnerGenreList, without deduplication or sorting.
	 */
	public static List<String> createTempInnerGenreList(Context context, String genre) {	
	    try {
			LinkedList<Song> tempList = new LinkedList<Song>(Constants.songsList);
			for (int i = tempList.size() - 1; i >= 0; i--) {
				if(!tempList.get(i).getGenre().equalsIgnoreCase(genre)) {
					tempList.remove(i);
				}
			}
			return getIdsFromSongs(tempList);
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    return new LinkedList<String>(); 
	}
	
    /**
     * Resolves the ids to songs, sorts them with a comparator picked by the sorting key, and maps
     * them back to ids. Unknown keys fall back to title order, and ids missing from songsMap drop
     * out of the result. A null key throws after the lookup, so the input list comes back
     * unchanged.
     */
    public static LinkedList<String> sortList(LinkedList<String> array, String sorting) {
    	try {
    		if(array != null && !array.isEmpty()) {
    			Comparator<Song> c = Song.getComparator(Song.SortParameter.TITLE_ASCENDING);
    			LinkedList<Song> tempList = ArrayHelper.getSongsFromIds(array);
    			
				if(sorting.equalsIgnoreCase("name")) {
					try {
						c = Song.getComparator(Song.SortParameter.TITLE_ASCENDING);
					} catch(Exception e) {
						e.printStackTrace();
					}		
				} else if(sorting.equalsIgnoreCase("date_added")) {
					try {
						c = Song.getComparator(Song.SortParameter.DATE_DESCENDING);
					}catch(Exception e) {
						e.printStackTrace();
					}
				} else if(sorting.equalsIgnoreCase("date")) {
					try {
						c = Song.getComparator(Song.SortParameter.DATE_DESCENDING);
					}catch(Exception e) {
						e.printStackTrace();
					}
				} else if(sorting.equalsIgnoreCase(Constants.albumTag)) { 
					try {
						c = Song.getComparator(Song.SortParameter.ALBUM_ASCENDING);
					}catch(Exception e) {
						e.printStackTrace();
					}
				} else if(sorting.equalsIgnoreCase(Constants.artistTag)) { 
					try {
						c = Song.getComparator(Song.SortParameter.ARTIST_ASCENDING);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				Collections.sort(tempList, c);
				array = ArrayHelper.getIdsFromSongs(tempList);	
				
				// Only "date_added" is reversed, so it gives the opposite order from "date", which
				// uses the same comparator.
				if(sorting.equalsIgnoreCase("date_added")) {
					Collections.reverse(array);
				}
    		}
    	} catch(Exception e) {
			e.printStackTrace();
		}		
		return array;
    }
    
    /**
     * Runs only when StreamingHelper.isStreamingPossible accepts the playlist. The items are
     * deduplicated, then sorted by the stored "radio_sort_by" key: "vote" sorts ascending by votes
     * and reverses, and any other value sorts by title. The deduplicated list is stored even if
     * sorting throws, and the same playlist object is returned.
     */
    public static StreamingPlaylist sortStreamingPlayListStations(StreamingPlaylist streamingPlayList) {
    	if(StreamingHelper.isStreamingPossible(null, streamingPlayList)) {
    		LinkedHashSet<StreamingPlaylistItem> hasSet = new LinkedHashSet<StreamingPlaylistItem>(streamingPlayList.getPlaylistItems());
		    LinkedList<StreamingPlaylistItem> noDupList = new LinkedList<StreamingPlaylistItem>(hasSet);
	    	
    		Comparator<StreamingPlaylistItem> c = null;
			try {
				if(Constants.localDataBase.getString("radio_sort_by").equalsIgnoreCase("vote")) {
					c = StreamingPlaylistItem.getComparator(StreamingPlaylistItem.SortParameter.VOTES_ASCENDING);
					Collections.sort(noDupList, c); 
					Collections.reverse(noDupList);
				} else {
					c = StreamingPlaylistItem.getComparator(StreamingPlaylistItem.SortParameter.TITLE_ASCENDING);
					Collections.sort(noDupList, c); 
				}
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
			streamingPlayList.setPlaylistItems(noDupList);
    	}
		return streamingPlayList;
    }
    
    /**
     * Uses the same id-to-song-to-id sort as sortList, with an added "number" key. Unlike
     * sortList, no key is reversed after sorting.
     */
    public static LinkedList<String> sortInnerList(LinkedList<String> array, String sorting) {
    	try {
    		if(array != null && !array.isEmpty()) {
    			Comparator<Song> c = Song.getComparator(Song.SortParameter.TITLE_ASCENDING);
    			LinkedList<Song> tempList = ArrayHelper.getSongsFromIds(array);
    			if(sorting.equalsIgnoreCase("name")) {
    				try {
		    			c = Song.getComparator(Song.SortParameter.TITLE_ASCENDING);
    				} catch(Exception e) {
    					e.printStackTrace();
    				}
				} else if(sorting.equalsIgnoreCase("number")) {
					try {
						c = Song.getComparator(Song.SortParameter.NUMBER_ASCENDING);
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else if(sorting.equalsIgnoreCase("date")) {
					try {
						c = Song.getComparator(Song.SortParameter.DATE_DESCENDING);
						// The reverse runs before Collections.sort, which is stable, so it only
						// changes the order of songs that the date comparator treats as equal.
						Collections.reverse(tempList);
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else if(sorting.equalsIgnoreCase(Constants.albumTag)) {
					try {
						c = Song.getComparator(Song.SortParameter.ALBUM_ASCENDING);
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else if(sorting.equalsIgnoreCase(Constants.artistTag)) {
					try {
						c = Song.getComparator(Song.SortParameter.ARTIST_ASCENDING);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
    			Collections.sort(tempList, c); 
				array = ArrayHelper.getIdsFromSongs(tempList);
    		}	
    	} catch(Exception e) {
			e.printStackTrace();
		}		
		return array;
    }
    
    /**
     * Removes duplicate folders, then "name" sorts by title and any other key sorts by number and
     * reverses. The key check is outside any try, so sorting must be non-null whenever the list is
     * non-empty.
     */
    public static LinkedList<MediaFolder> sortFolderList(LinkedList<MediaFolder> array, String sorting) {
    	if(array != null && array.isEmpty() == false) {
			Set<MediaFolder> hasSet = new LinkedHashSet<MediaFolder>(array);
		    array = new LinkedList<MediaFolder>(hasSet);
		    
	    	if(sorting.equalsIgnoreCase("name")) {
	    		Comparator<MediaFolder> c = null;
	    		try {
	    			c = MediaFolder.getComparator(MediaFolder.SortParameter.TITLE_ASCENDING);
	    			Collections.sort(array, c); 
	    		} catch(Exception e) {
					e.printStackTrace();
	    		}
	    	}
	    	else{
	    		Comparator<MediaFolder> c = null;
	    		try {
	    			c = MediaFolder.getComparator(MediaFolder.SortParameter.NUMBER_ASCENDING);
	    			Collections.sort(array, c); 
	    			Collections.reverse(array);
	    		} catch(Exception e) {
					e.printStackTrace();
	    		}
	    	}		
    	}
		return array;
    }

    /**
     * Sorts representative song ids by artist, and ids missing from songsMap are dropped. A null
     * input gives null, because getSongsFromIds returns null and the sort throws.
     */
    public static LinkedList<String> sortArtistsList(LinkedList<String> array) {
    	try {
    		Comparator<Song> c = Song.getComparator(Song.SortParameter.ARTIST_ASCENDING);
    		LinkedList<Song> tempList = ArrayHelper.getSongsFromIds(array);
    		Collections.sort(tempList, c);
			array = ArrayHelper.getIdsFromSongs(tempList);				
		} catch(Exception e) {
			e.printStackTrace();
		}		
		return array;
    }
    
    /**
     * Sorts song ids by album with the same rules as sortArtistsList.
     */
    public static LinkedList<String> sortAlbumsList(LinkedList<String> array) {
    	try {
    		Comparator<Song> c = Song.getComparator(Song.SortParameter.ALBUM_ASCENDING);
    		LinkedList<Song> tempList = ArrayHelper.getSongsFromIds(array);
    		Collections.sort(tempList, c);
			array = ArrayHelper.getIdsFromSongs(tempList);				
		} catch(Exception e) {
			e.printStackTrace();
		}		
		return array;
    }
    
    /**
     * Sorts in place in natural String order, which is case-sensitive, so uppercase initials come
     * before lowercase ones. A null list is caught and returned as null.
     */
    public static LinkedList<String> sortGenreList(LinkedList<String> array) {
    	try {
    		Collections.sort(array);
		} catch(Exception e) {
			e.printStackTrace();
		}		
		return array;
    }
    
    /**
     * Sorts through sortInnerList with the stored "sort_inner_playlist_by" key.
     */
    public static LinkedList<String> sortPlayListSongs(LinkedList<String> array) {
    	if(array != null && array.isEmpty() == false) {
	    	try {
	    		String sortType = Constants.localDataBase.getString("sort_inner_playlist_by");
	    		array = sortInnerList(array, sortType);
			} catch(Exception e) {
				e.printStackTrace();
			}		
    	}
		return array;
    }
    
    /**
     * For a non-empty input, returns a new deduplicated, sorted list and leaves the input list as
     * it was. A null or empty input comes back as it is.
     */
    public static LinkedList<PlayList> sortPlayLists(LinkedList<PlayList> playLists, PlayList.SortParameter sortParameter) {
    	try {		
    		if(playLists != null && !playLists.isEmpty()) {
    			// remove duplicates, if any
    		    LinkedHashSet<PlayList> hasSet = new LinkedHashSet<PlayList>(playLists);
    		    playLists = new LinkedList<PlayList>(hasSet);

    			Collections.sort(playLists, PlayList.getComparator(sortParameter));
    		}
		} catch(Exception e) {
			e.printStackTrace();
		}		
		return playLists;
    }
    
	/**
	 * Each element is cast to StreamingPlaylistItem and compared by its id. An element of another
	 * type ends the search with -1.
	 */
	public static int indexOfStreamingPlaylistById(ArrayList<?> array, String object) {
		if(object != null) {
			if(array != null) {	
				try {
					for (int i = 0; i < array.size(); i ++) {
						if (object.equals(((StreamingPlaylistItem)array.get(i)).getId())) {
							return i;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}
	
	public static boolean containsStreamingPlaylistById(ArrayList<?> array, String object) {
		if(array != null) {
			if(indexOfStreamingPlaylistById(array, object) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the first song of each album id, so the grid gets one representative song id per
	 * album, sorted by album through sortAlbumsList.
	 */
	public static LinkedList<String> createAlbumGridList() {
		try {
			LinkedList<Song> songs = new LinkedList<Song>(Constants.songsList);
			Set<Long> set = new HashSet<Long>();
		    Iterator<Song> it = songs.iterator();
		    while (it.hasNext()) {
		    	Song song = it.next();
		    	// Set.add is false for an album id already seen, which removes every later song of
		    	// that album.
		    	if (!set.add(song.getAlbumId())) {
		    	  it.remove();
		    	}
		    }
		    
		    // check for dup
		    LinkedHashSet<Song> hasSet = new LinkedHashSet<Song>(songs);
		    songs = new LinkedList<Song>(hasSet);
		    
		    LinkedList<String> albumIds = getIdsFromSongs(songs);
			return sortAlbumsList(albumIds);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new LinkedList<String>(); 
	}

	/**
	 * Keeps one representative song per artist, comparing names in lower case. For example, songs
	 * by "Ann", "ann" and "Bo" give two ids: the first Ann song and the Bo song. The ids are then
	 * sorted by artist.
	 */
	public static LinkedList<String> createArtistGridList() {		
		try {
			LinkedList<Song> tempList = new LinkedList<Song>(Constants.songsList);
		    Set<String> hashList = new HashSet<String>();
		    Iterator<Song> it = tempList.iterator();
		    while (it.hasNext()) {
		    	Song song = it.next();
		    	if (!hashList.add(song.getArtist().toLowerCase())) {
		    	  	it.remove();
		    	}
		    }
		    LinkedHashSet<Song> hasSet = new LinkedHashSet<Song>(tempList);
		    tempList = new LinkedList<Song>(hasSet);
		   
			LinkedList<String> artistSongIds = getIdsFromSongs(tempList);
			return sortArtistsList(artistSongIds);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new LinkedList<String>();
	}

	/**
	 * Returns the distinct artist names in lower case, in HashSet order, not sorted. A null
	 * songsList is caught and an empty list is returned.
	 */
	public static LinkedList<String> createArtistNamesList() {
		LinkedList<String> artistNames = new LinkedList<String>();
		try {
			LinkedList<Song> songs = new LinkedList<Song>(Constants.songsList);
			Set<String> hashList = new HashSet<String>();
			Iterator<Song> it = songs.iterator();
		    while (it.hasNext()) {
		    	Song song = it.next();
		    	if (hashList.add(song.getArtist().toLowerCase())) {
		    	} else {
		    	  	it.remove();
		    	}
		    }
		    
		    artistNames = new LinkedList<String>(hashList);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return artistNames;
	}
	
	/**
	 * The album ids are deduplicated among this artist's songs only, so an album shared with
	 * other artists still appears when this artist has songs on it.
	 */
	public static LinkedList<String> createArtistAlbumGridList(final String artistObject) {
		try {
			LinkedList<Song> songs = new LinkedList<Song>(Constants.songsList);
			Set<Long> hashList = new HashSet<Long>();
			Iterator<Song> it = songs.iterator();
			while(it.hasNext()) {
				Song song = it.next();
				// Songs by other artists are removed before their album ids can enter the set, and
				// the first song by this artist on each album is kept.
				if(artistObject.equalsIgnoreCase(song.getArtist()) && hashList.add(song.getAlbumId())) {
					
				} else {
					it.remove();
				}
			}
			// check for dup
			LinkedHashSet<Song> hasSet = new LinkedHashSet<Song>(songs);
			songs = new LinkedList<Song>(hasSet);		 

			LinkedList<String> albumIds = getIdsFromSongs(songs);
			// Yields one song id per album, sorted by album.
			return sortAlbumsList(albumIds);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return new LinkedList<String>();
	}

	/**
	 * Works in two passes. The first resolves every id to its MediaStore row _id and sets
	 * override432 on the cached Song, and on selectedSongToPlay when it has the same id. The
	 * second writes the bookmark column for each row. If any id cannot be found, the method
	 * returns before the second pass, so no rows are written, though songs handled earlier keep
	 * their new flag.
	 */
	public static void updateSongsListDataTask(final Context context, LinkedList<String> array, boolean toOrig432) {
		Cursor cursor = null;
    	try {
    		int size = array.size();
    		int[] itemIds = new int[size];
			for(int i=0; i < array.size(); i ++) {
				String[] idProjection = {"_id"};
				try {
					// The query against StorageHelper.CONTENT_URI is retried against
					// MEDIA_CONTENT_URI when it throws, returns null or returns no rows.
					cursor = SongsQueryManager.getSpecificSongCursorById(context, StorageHelper.CONTENT_URI, idProjection, array.get(i), null);
				} catch(Exception e) {
					cursor = SongsQueryManager.getSpecificSongCursorById(context, StorageHelper.MEDIA_CONTENT_URI, idProjection, array.get(i), null);
				}
				if(cursor == null) {
					cursor = SongsQueryManager.getSpecificSongCursorById(context, StorageHelper.MEDIA_CONTENT_URI, idProjection, array.get(i), null);
				}
				if(cursor != null && cursor.getCount() == 0) {
					cursor = SongsQueryManager.getSpecificSongCursorById(context, StorageHelper.MEDIA_CONTENT_URI, idProjection, array.get(i), null);
				}
				if(cursor == null) {
					return;
				}
				if(cursor != null && cursor.getCount() == 0) {
					cursor.close();
					return;
				}

				String id;				
				cursor.moveToFirst();
				int idIndex = cursor.getColumnIndex("_id");
				id = cursor.getInt(idIndex) + "";
				itemIds[i] = Integer.parseInt(id);
				cursor.close();
				
				Song song = ArrayHelper.getSongFromId(array.get(i));
				// A song id missing from songsMap throws here. The exception is caught below, and
				// no update is written.
				song.setOverride432(toOrig432);
				if(Constants.selectedSongToPlay != null && Constants.selectedSongToPlay.getId().equals(array.get(i))) {
					Constants.selectedSongToPlay.setOverride432(toOrig432);
				}
			}
			for(int i=0; i < size; i++) {
				Uri transUri = ContentUris.withAppendedId(StorageHelper.MEDIA_CONTENT_URI, itemIds[i]);
				ContentValues values = new ContentValues();
				// false writes "DONT_OVERRIDE_432" and true writes "OVERRIDE_432" into each row's
				// bookmark column.
				if(!toOrig432) {
					values.put("bookmark", "DONT_OVERRIDE_432");
				} else {
					values.put("bookmark", "OVERRIDE_432");
				}
				context.getContentResolver().update(transUri, values, null, null);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Closes a cursor left open when an exception interrupted the first pass.
		if(cursor != null) {
			cursor.close();
		}
	}

}
