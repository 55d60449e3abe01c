/*
 * Browses music folders on internal storage or the SD card, listing subfolders and songs in one
 * recycler and starting playback from them. The folder being shown lives in the static
 * Constants.currentFolder, and Constants.isInSD says which storage root is active. loadLists
 * queries SongsQueryManager for that folder, finishDirectoryLoading stores the folders and song
 * ids, and setAdapters builds a merge adapter, restores the saved scroll position, then either
 * auto-plays or selects a song. The persisted "directory_folders" switch chooses between a folder
 * tree (folders and songs together, back goes to the parent) and a view that shows either songs or
 * folders. init must run before the other methods, because they use the views it binds.
 */
package view.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

import managers.UI.AlertHelper;
import managers.audioFx.MediaActionHelper;
import managers.data.ArrayHelper;
import managers.data.SongsQueryManager;
import managers.data.StorageHelper;

import me.mvdw.recyclerviewmergeadapter.adapter.RecyclerViewMergeAdapter;

import objects.Constants;
import objects.MediaFolder;
import objects.Song;

import view.adapters.list.FilesListAdapter;
import view.adapters.list.FoldersListAdapter;
import view.containers.RecyclerContainer;

public class FoldersPage extends BasePage {

  private static final String TAG = FoldersPage.class.getName();
  private TextView externalButton;
  private TextView internalButton;
  public LinearLayout back;
  private SwitchCompat foldersDirectory;
  public RecyclerContainer filesRecycler;
  /**
   * Static, so the recycler scroll state outlives this page instance: saveState writes it in
   * onPause and restoreState reads it after each setAdapters.
   */
  public static Bundle backupBundleRecyclerViewState;
  public FilesListAdapter filesAdapter;
  public FoldersListAdapter directoriesAdapter;
  public RecyclerViewMergeAdapter mergeAdapter;
  private TextView pathIndicator;
  /**
   * Sorted by name in finishDirectoryLoading; onItemClick indexes it directly with the adapter
   * position.
   */
  private LinkedList<MediaFolder> localDirectoryList;
  /**
   * Holds song ids, not Song objects: entries are compared with Song.getId() and resolved through
   * ArrayHelper.getSongFromId. Null means no song list is loaded, and onBackPressed sets it that
   * way.
   */
  private LinkedList<String> localSongsList;
  /**
   * When true, setAdapters offers the loaded songs for a playlist and then clears the flag, so the
   * dialog appears for one load only.
   */
  private boolean addFolderToPlaylist = false;

  public FoldersPage(Context context) {
    super(context);
  }

  public FoldersPage(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FoldersPage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Returns false at the internal root (mostParentPath) or the SD root (mostParentSDPath), and
   * true when no folder is set. If mostParentPath is null, getPath throws, and the catch returns
   * false. Example: a current folder whose path equals mostParentPath gives false, so
   * onBackPressed passes the back press on.
   */
  private boolean canGoBack() {
    try {
      if (Constants.currentFolder != null) {
        if (Constants.currentFolder.getPath().equals(Constants.mostParentPath.getPath())) {
          return false;
        } else if (Constants.mostParentSDPath != null && Constants.currentFolder != null) {
          return !Constants.currentFolder.getPath().equals(Constants.mostParentSDPath.getPath());
        } else return true;
      } else return true;
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }
  }

  /**
   * Leaves directoriesAdapter null for a null or empty folder list, so setAdapters adds no empty
   * section to the merge adapter.
   */
  private void setDirectoryAdapter() {
    directoriesAdapter = null;
    if (localDirectoryList != null && !localDirectoryList.isEmpty()) {
      directoriesAdapter = new FoldersListAdapter(getContext(), (BasePage) FoldersPage.this,
          localDirectoryList);
    }
  }

  /**
   * Half alpha marks the storage button in use; the path indicator is dimmed only while internal
   * storage is active.
   */
  private void setExternalUI() {
    Log.d(TAG, "setExternal");
    externalButton.setAlpha(0.5f);
    internalButton.setAlpha(1f);
    pathIndicator.setAlpha(1f);
  }

  private void setInternalUI() {
    Log.d(TAG, "setInternal");
    externalButton.setAlpha(1f);
    internalButton.setAlpha(0.5f);
    pathIndicator.setAlpha(0.5f);
  }

  /**
   * Consumes the one-shot Constants.autoPlay flag, which the "play folder" dialog option sets
   * before loading. Playback of the first song id is skipped only when that entry is the same
   * object (==) as the selected song's id. An empty song list makes get(0) throw, and setAdapters'
   * catch absorbs it. A true result tells setAdapters not to call selectSong.
   */
  @Override public boolean autoPlay() {
    if (Constants.autoPlay) {
      Constants.autoPlay = false;

      if (Constants.selectedSongToPlay != null) {
        if (localSongsList.get(0) == Constants.selectedSongToPlay.getId()) {
        } else {
          Constants.currentSongsList = localSongsList;
          Constants.playingSongsList = Constants.currentSongsList;
          ArrayHelper.handleShuffleArray(getContext());
          MediaActionHelper.playSong(getContext(), ArrayHelper.getSongFromId(localSongsList.get(0)));
        }
      } else {
        Constants.currentSongsList = localSongsList;
        Constants.playingSongsList = Constants.currentSongsList;
        ArrayHelper.handleShuffleArray(getContext());
        MediaActionHelper.playSong(getContext(), ArrayHelper.getSongFromId(localSongsList.get(0)));
      }
      return true;
    } else return false;
  }

  /**
   * Handles only the LOADED_FILES callback, whose payload must be a File. The path label gets the
   * storage prefix, and adapters are rebuilt from the lists already held, without querying the new
   * folder.
   */
  @Override public void continueLoad(int typeOfLoad, Object which) {
    if (typeOfLoad == Constants.TYPE_CALLBACK.LOADED_FILES.getValue()) {
      if (which != null) {
        Constants.currentFolder = (File) which;
        Log.d(TAG, "Path to Load - " + Constants.currentFolder.getPath());
        pathIndicator.setText((Constants.isInSD ? getStringByVersion(R.string.sd)
            : getStringByVersion(R.string.internal)) + " :" + Constants.currentFolder.toString());

        setAdapters();
      }
    }
  }

  /**
   * The option order differs by target. A file gets 0 play, 1 meta edit, 2 add to playlist, 3
   * ringtone, 4 delete; a folder gets 0 open, 1 play folder, 2 add to playlist. The listener below
   * maps positions the same way, so reordering the list requires matching changes there. For
   * folders, song is null.
   */
  public void createSpecialDialog(Song which, File directory, final int rowPosition) {
    /** Here we will play song or play folder or open directory */
    final Song song = which;
    final File file = directory;
    ArrayAdapter<String> optionsList = new ArrayAdapter<>(getContext(), R.layout.item_simple_text);
    /** Here must add the play song option*/
    if (!file.isDirectory()) {
      optionsList.add(getStringByVersion(R.string.play_song));
      optionsList.add(getStringByVersion(R.string.meta_edit));
      optionsList.add(getStringByVersion(R.string.add_folder_to_playlist));
      optionsList.add(getStringByVersion(R.string.song_ringtone));
      optionsList.add(getStringByVersion(R.string.delete_song));
    } else {
      optionsList.add(getStringByVersion(R.string.open_foler));
      optionsList.add(getStringByVersion(R.string.play_folder));
      optionsList.add(getStringByVersion(R.string.add_folder_to_playlist));
    }

    LovelyChoiceDialog dialog = new LovelyChoiceDialog(getContext()).setTopColor(
        Constants.primaryColor).setTitle(file.getName() + ":").setCancelable(true);
    dialog.setItems(optionsList, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
      @Override public void onItemSelected(int position, String item) {
        // For a folder, position 0 only navigates into it; loadLists then refreshes the page.
        if (position == 0) { /** Play Song Or Folder */
          if (!file.isDirectory()) {
            Constants.currentSongsList = localSongsList;
            Constants.playingSongsList = Constants.currentSongsList;
            ArrayHelper.handleShuffleArray(getContext());
            MediaActionHelper.playSong(getContext(), song);
          } else {
            Constants.currentFolder = file;
            loadLists();
          }
        } else if (position == 1) { /** Open Folder Or Meta Edit */
          // The cast assumes the hosting context is the Main activity.
          if (!file.isDirectory() && getContext() != null) {
            ((Main) getContext()).continueLoad(
                Constants.TYPE_CALLBACK.SHOW_META.getValue(), song);
          } else {
            // Setting autoPlay before loadLists makes the resulting setAdapters call play the
            // folder's first song.
            Constants.autoPlay = true;
            Constants.currentFolder = file;
            loadLists();
          }
        } else if (position == 2) { /** AddPlaylist Folder Or AddPlaylist Song */
          if (!file.isDirectory()) {
            LinkedList<String> one = new LinkedList<>();
            one.add(song.getId());
            AlertHelper.showInsertSongsToPlayList(getContext(), null, one);
          } else {
            // Index 1 of the query result is the folder's list of song ids; index 0 holds its
            // subfolders, as in loadLists.
            LinkedList<Object> folderSongs =
                SongsQueryManager.getAllSongsInSpecificFolder(getContext(), file, false,
                    Constants.isInSD);
            AlertHelper.showInsertSongsToPlayList(getContext(), null,
                (LinkedList<String>) folderSongs.get(1));
          }
        } else if (position == 3) { /** Song Ringtone, only offered for songs */
          StorageHelper.requestSettingsPermissionCode(song, scanForActivity(getContext()));
        } else if (position == 4) { /** Delete Song, only offered for songs */
          // The activity is passed through a WeakReference, and rowPosition with filesAdapter lets
          // the helper act on the deleted row.
          WeakReference<Main> drawerActivityRef =
              new WeakReference<>((Main) getContext());
          AlertHelper.deleteSongConfirm(drawerActivityRef, rowPosition, song, filesAdapter);
        }
      }
    }).show();
  }

  /**
   * Reads the folder and song lists from a loading result intent.
   */
  public void finishDirectoryLoading(Intent intent) {
    // Song ids come from the "inner_async_callback_array" extra and folders from
    // "inner_async_callback_second_array". A missing song extra makes the LinkedList copy throw,
    // and the error is only logged.
    try {
      Log.d(TAG, "Path to Load - " + Constants.currentFolder.getPath());
      pathIndicator.setText((Constants.isInSD ? getStringByVersion(R.string.sd)
          : getStringByVersion(R.string.internal)) + " :" + Constants.currentFolder.toString());
      finishDirectoryLoading(
          (LinkedList<MediaFolder>) intent.getSerializableExtra("inner_async_callback_second_array"),
          new LinkedList<>(intent.getStringArrayListExtra("inner_async_callback_array")));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Both inputs are copied, so later changes to the caller's lists do not reach this page. A null
   * argument throws during the copy and leaves the previous lists and adapters in place.
   */
  public void finishDirectoryLoading(LinkedList<MediaFolder> adir, LinkedList<String> afiles) {
    try {
      pathIndicator.setText((Constants.isInSD ? getStringByVersion(R.string.sd)
          : getStringByVersion(R.string.internal)) + " :" + Constants.currentFolder.toString());
      LinkedList<String> files = new LinkedList<>(afiles);
      LinkedList<MediaFolder> folders = new LinkedList<>(adir);
      Log.d(TAG, "finishDirectoryLoading - Files - " + files.size());
      Log.d(TAG, "finishDirectoryLoading - Directories - " + folders.size());

      localSongsList = new LinkedList<>(files);
      localDirectoryList = new LinkedList<>(folders);
      localDirectoryList = ArrayHelper.sortFolderList(localDirectoryList, "name");
      if (localSongsList != null || localDirectoryList != null) {
        setAdapters();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Inflates the layout into this view and binds the widgets. An already assigned filesRecycler is
   * kept rather than looked up again.
   */
  @Override public void init() {
    inflate(getContext(), R.layout.fragment_file_selection, this);
    if (filesRecycler == null) {
      filesRecycler = (RecyclerContainer) findViewById(R.id.directorySelectionList);
    }
    pathIndicator = (TextView) findViewById(R.id.folder_path);
    back = (LinearLayout) findViewById(R.id.back);
    externalButton = (TextView) findViewById(R.id.external_button);
    internalButton = (TextView) findViewById(R.id.internal_button);
    foldersDirectory = (SwitchCompat) findViewById(R.id.directory_folders);

    back.setBackgroundColor(Constants.primaryColor);
    back.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) { /** Return To Main */
        scanForActivity(getContext()).onBackPressed();
      }
    });
    /** Setup External button */
    externalButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // With no SD root known, a click on the external button behaves like an internal click.
        if (Constants.mostParentSDPath == null) {
          /** Fake a internal Click */
          internalButton.performClick();
        } else {
          Constants.isInSD = true;
          setExternalUI();
          Constants.currentFolder = Constants.mostParentSDPath;
          loadLists();
        }
      }
    });
    /** Setup Internal button */
    internalButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Constants.isInSD = false;
        setInternalUI();
        Constants.currentFolder = Constants.mostParentPath;
        loadLists();
      }
    });
    /** Setup Root Switch */
    foldersDirectory.setChecked(Constants.localDataBase.getBoolean("directory_folders"));
    foldersDirectory.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        try {
          if (foldersDirectory.isChecked()) {
            Log.d(TAG, "Folders Directory ON");
          } else {
            Log.d(TAG, "Folders Directory OFF");
          }
          Constants.localDataBase.putBoolean("directory_folders", foldersDirectory.isChecked());
          loadLists();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
  }

  /**
   * Runs the folder query synchronously on the calling thread. With no current folder it only
   * logs; query errors are logged and leave the display unchanged.
   */
  public void loadLists() {
    Log.d(TAG, "loadLists");
    try {
      if (Constants.currentFolder != null) {
        Log.d(TAG, "Load folder - " + Constants.currentFolder.getPath());

        LinkedList<Object> folder =
            SongsQueryManager.getAllSongsInSpecificFolder(getContext(), Constants.currentFolder, false,
                Constants.isInSD);
        finishDirectoryLoading((LinkedList<MediaFolder>) folder.get(0), (LinkedList<String>) folder.get(1));
      } else {
        Log.d(TAG, "Constants.currentFolder null");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns true when it handled the press itself. In folder-tree mode it moves to the parent
   * folder. Otherwise it drops the song list and jumps back to the active storage root by clicking
   * its button. Only when canGoBack refuses does the caller get false.
   */
  public boolean onBackPressed() {
    try {
      if (Constants.currentFolder != null) {
        Log.d(TAG, "currentFolder - " + Constants.currentFolder.getPath());
      }
      if (Constants.mostParentPath != null) {
        Log.d(TAG, "parent - " + Constants.mostParentPath.getPath());
      }
      if (canGoBack()) {
        if (Constants.localDataBase.getBoolean("directory_folders")) {
          Log.d(TAG, "can go back in directory browser");
          Constants.currentFolder = Constants.currentFolder.getParentFile();
          this.loadLists();
        } else {
          Log.d(TAG, "can go back to directories");
          localSongsList = null;
          if (Constants.isInSD && Constants.mostParentSDPath != null) {
            externalButton.performClick();
          } else {
            internalButton.performClick();
          }
        }
        return true;
      } else {
        Log.d(TAG, "cant go back");
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Folder clicks index localDirectoryList with the merged position. This works because
   * setAdapters adds the folder adapter ahead of the files adapter, so folder rows occupy
   * positions 0 through size-1. On any failure, the previous folder is restored and reloaded.
   */
  @Override
  public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
    Constants.whichFragment = Constants.TYPE_FRAGMENT.FOLDERS.getValue();
    File currentDir = Constants.currentFolder;
    try {
        if (item instanceof MediaFolder){
            Constants.currentFolder = localDirectoryList.get(position).toFile();
            Log.d(TAG, "Position Load From Click - " + position);
            Log.d(TAG, "Path to Load From Click - " + Constants.currentFolder.getPath());
            loadLists();
        } else {
            // A null song item while a song list exists falls to the else branch, which plays the
            // first song id in the list instead.
            if (adapter != null && position != -1 && (item != null || localSongsList == null)) {
                Constants.currentSongsList = localSongsList;
                Constants.playingSongsList = Constants.currentSongsList;
                ArrayHelper.handleShuffleArray(getContext());
                MediaActionHelper.playSong(getContext(), (Song) item);
            } else {
                Constants.currentSongsList = localSongsList;
                Constants.playingSongsList = Constants.currentSongsList;
                ArrayHelper.handleShuffleArray(getContext());
                MediaActionHelper.playSong(getContext(), ArrayHelper.getSongFromId(localSongsList.get(0)));
            }
        }
    } catch (Exception e) {
      e.printStackTrace();
      Constants.currentFolder = currentDir;
      loadLists();
    }
  }

  /**
   * Long clicks always report handled. Folders open the options dialog with a null song, songs
   * with their own file path.
   */
  @Override public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object item) {
    try {
        if (item instanceof MediaFolder){
            MediaFolder current = (MediaFolder) item;
            createSpecialDialog(null,new File(current.toFile().getPath()),position);
        } else {
            Song current = (Song) item;
            createSpecialDialog(current,new File(current.getPath()),position);
        }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Keeps the scroll position so restoreState can reapply it after the next adapter rebuild.
   */
  @Override public void onPause() {
    Log.d(TAG, "onPause");
    saveState();
  }

  @Override public void onResume() {
    try {
      restartViews();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * When the current folder still exists and the recycler shows a populated adapter (placeholder
   * hidden), the display is left untouched. Otherwise the lists are reloaded.
   */
  @Override public void restartViews() {
    Log.d(TAG, "Folders Fragment Visible");
    try {
      if (Constants.currentFolder != null && Constants.currentFolder.exists()) {
        if (recyclerContainer != null
            && recyclerContainer.getAdapter() != null
            && recyclerContainer.placeHolder.getVisibility() != View.VISIBLE) {
        } else {
          loadLists();
        }
      } else {
        // A missing or deleted folder falls back to the internal root, mostParentPath, whether or
        // not a last_folder_path is stored. The button styling still follows isInSD.
        if (Constants.localDataBase.getString("last_folder_path") != null
            && Constants.localDataBase.getString("last_folder_path").length() > 0) {
          Log.i(TAG, "song found in folder - " + Constants.localDataBase.getString(
              "last_folder_path"));
          Constants.currentFolder = Constants.mostParentPath;
        } else {
          Constants.currentFolder = Constants.mostParentPath;
        }
        if (Constants.isInSD) {
          setExternalUI();
        } else {
          setInternalUI();
        }
        loadLists();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Applies the saved layout-manager state to the freshly set adapter. A missing layout manager
   * throws, and the error is only logged.
   */
  public void restoreState() {
    try {
      if (backupBundleRecyclerViewState != null) {
        Log.d(TAG, "restoreState");
        Parcelable listState =
            backupBundleRecyclerViewState.getParcelable(Constants.KEY_RECYCLER_STATE);
        filesRecycler.recycler.getLayoutManager().onRestoreInstanceState(listState);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Replaces the static bundle on every call. It returns the saved state, or null if the recycler
   * is not ready.
   */
  public Parcelable saveState() {
    try {
      Log.d(TAG, "saveState");
      FoldersPage.backupBundleRecyclerViewState = new Bundle();
      Parcelable listState = filesRecycler.recycler.getLayoutManager().onSaveInstanceState();
      backupBundleRecyclerViewState.putParcelable(Constants.KEY_RECYCLER_STATE, listState);

      return listState;
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  /**
   * In folder-tree mode, folders and songs share one merge adapter, with folders first. In the
   * other mode, songs take priority, and folders appear only when the song list is null or empty.
   */
  public void setAdapters() {
    try {
      Log.d(TAG, "setAdapters");

      if (Constants.localDataBase.getBoolean("directory_folders")) {
        if (localDirectoryList != null || localSongsList != null) {
          setDirectoryAdapter();
          setFilesAdapter();
          mergeAdapter = new RecyclerViewMergeAdapter();
          if (directoriesAdapter != null) {
            mergeAdapter.addAdapter(directoriesAdapter);
          }
          if (filesAdapter != null) {
            mergeAdapter.addAdapter(filesAdapter);
          }
          filesRecycler.showRecycler(mergeAdapter);
          if (localSongsList != null
              && !localSongsList.isEmpty()
              && addFolderToPlaylist) {
            addFolderToPlaylist = false;
            AlertHelper.showInsertSongsToPlayList(getContext(), null, localSongsList);
          }
        }
      } else {
        if (localSongsList != null && !localSongsList.isEmpty()) {
          Log.d(TAG, "setAdapters localSongsList");
          setFilesAdapter();
          mergeAdapter = new RecyclerViewMergeAdapter();
          if (filesAdapter != null) {
            mergeAdapter.addAdapter(filesAdapter);
          }
          filesRecycler.showRecycler(mergeAdapter);
          if (localSongsList != null
              && !localSongsList.isEmpty()
              && addFolderToPlaylist) {
            addFolderToPlaylist = false;
            AlertHelper.showInsertSongsToPlayList(getContext(), null, localSongsList);
          }
        } else if (localDirectoryList != null) {
          Log.d(TAG, "setAdapters localDirectoryList");
          setDirectoryAdapter();
          mergeAdapter = new RecyclerViewMergeAdapter();
          if (directoriesAdapter != null) {
            mergeAdapter.addAdapter(directoriesAdapter);
          }
          filesRecycler.showRecycler(mergeAdapter);
          if (localSongsList != null
              && !localSongsList.isEmpty()
              && addFolderToPlaylist) {
            addFolderToPlaylist = false;
            AlertHelper.showInsertSongsToPlayList(getContext(), null, localSongsList);
          }
        }
      }

      // Runs after the adapter is shown, so the scroll state and the auto-play or song selection
      // apply to the new list.
      restoreState();
      if(!autoPlay()){
        selectSong();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Sorts the song ids by name before building the adapter. The global currentSongsList is
   * replaced only while Main reports that the folders page is visible. A null list becomes an
   * empty one, and filesAdapter stays null, so setAdapters leaves the files section out.
   */
  public void setFilesAdapter() {
    filesAdapter = null;
    if (localSongsList != null) {
      Log.d(TAG, "Files To Load - " + localSongsList.size());
      localSongsList = ArrayHelper.sortList(localSongsList, "name");
      if (((Main) getContext()).isInFoldersPage()) {
        Constants.currentSongsList = localSongsList;
      }
      filesAdapter = new FilesListAdapter(getContext(),
          (BasePage) FoldersPage.this,
          R.layout.item_song, localSongsList);
    } else {
      localSongsList = new LinkedList<>();
      if (((Main) getContext()).isInFoldersPage()) {
        Constants.currentSongsList = localSongsList;
      }
    }
  }
}
