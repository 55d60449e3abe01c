/*
 * Lets the user browse folders on internal storage or an SD card, tick some of them, and then
 * either store the ticked paths as the song-scan filter or add the songs in those folders to a
 * playlist. initFoldersSelection picks the mode and simulates a click on a storage tab; the tab
 * click resets currentFolder to that storage's root and calls loadLists. loadLists queries the
 * subfolders through SongsQueryManager, harvests the ticks into the shared selection lists with
 * addLastDirectoryList, and rebuilds the adapter in setDirectoryAdapter. Item clicks go down a
 * level and onBackPressed goes up. performFinish clears the state and hides the view.
 */
package view.custom;

import com.google.android.material.button.MaterialButton;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.Main;
import com.pelvinix.music_pitcher.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import managers.UI.PlayerUiHelper;
import managers.callbacks.OnItemClickListener;
import managers.data.ArrayHelper;
import managers.data.PlayListsManager;
import managers.data.SongsQueryManager;

import objects.Constants;
import objects.MediaFolder;
import objects.PlayList;

import view.adapters.list.FoldersListSelectableAdapter;
import view.containers.ExtraViewContainer;
import view.containers.RecyclerContainer;

public class FoldersSelectionScanView extends RelativeLayout implements OnItemClickListener {

    private static String TAG = FoldersSelectionScanView.class.getCanonicalName();
    private ExtraViewContainer extraViewContainer;

    private LinearLayout folderHeader;
    private TextView folderHeaderCount;
    private TextView folderHeaderTitle;
    private TextView folderSubTitle;
    private TextView pathIndicator;
    private TextView externalButton;
    private TextView internalButton;

    private AppCompatCheckBox checkAll;
    private LinearLayout back;
    private RecyclerContainer internalFoldersRecycler;
    private RecyclerContainer externalFoldersRecycler;

    private SwitchCompat foldersDirectory;
    private AppCompatCheckBox filterPlaylists;

    private LinearLayout folderFooter;
    private MaterialButton folderCancel;
    private MaterialButton folderOk;
    private MaterialButton folderAll;
    private MaterialButton folderClearAll;

    /**
     * Toggle state for the checkAll control; loadLists resets it to false, so the first tap on
     * each new level selects all.
     */
    private boolean allChecked;
    /**
     * Chooses the active storage tab: which adapter, root folder and recycler every step uses.
     */
    private boolean isInSD;
    private boolean triedOtherStorage;

    /**
     * The sorted folders currently shown; onItemClick uses its click position as an index into
     * this list.
     */
    private LinkedList<MediaFolder> localDirectoryList;
    /**
     * Cached subfolders for the next load. Null makes loadLists query currentFolder again;
     * onItemClick pre-fills it so the same folder is not queried twice.
     */
    private LinkedList<MediaFolder> nextDirectoryList;

    /**
     * Selected MediaFolder objects; only addLastDirectoryList fills this, and only in playlist
     * mode, for building the playlist.
     */
    private LinkedList<MediaFolder> selectedDirectoryList;
    /**
     * Selected paths gathered across every level and both tabs; these are what get stored under
     * "folders_to_scan".
     */
    private ArrayList<String> selectedDirectoryPaths;

    /**
     * Null means scan-filter mode; non-null means the OK button adds folder songs to this
     * playlist.
     */
    private PlayList playlistToAdd;

    private File currentFolder;

    /**
     * One adapter per storage tab, replaced on every load; both are read when harvesting, so ticks
     * on the hidden tab are kept.
     */
    private FoldersListSelectableAdapter externalDirectoriesAdapter;
    private FoldersListSelectableAdapter internalDirectoriesAdapter;

    public FoldersSelectionScanView(Context context) {
        super(context);
        init();
    }

    public FoldersSelectionScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FoldersSelectionScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The only constructor that sets extraViewContainer. With the other constructors it stays
     * null, so hideView in performFinish throws, the exception is caught, and the view is only set
     * to GONE.
     */
    public FoldersSelectionScanView(Context context, ExtraViewContainer container) {
        super(context);
        extraViewContainer = container;
        init();
    }

    private void init() {
        // Inflates the layout into this view and caches each child view that the listeners and
        // loaders below work with.
        View mainView = inflate(getContext(), R.layout.view_folders_selection_scan, this);
        folderHeader = mainView.findViewById(R.id.folder_header);
        folderHeaderCount = mainView.findViewById(R.id.folder_header_count);
        folderHeaderTitle = mainView.findViewById(R.id.folder_header_title);
        folderSubTitle = mainView.findViewById(R.id.folder_sub_title);
        externalButton = mainView.findViewById(R.id.external_button);
        internalButton = mainView.findViewById(R.id.internal_button);
        pathIndicator = mainView.findViewById(R.id.folder_path);
        checkAll = mainView.findViewById(R.id.check_all);
        back = mainView.findViewById(R.id.back);
        internalFoldersRecycler = mainView.findViewById(R.id.internal_folders);
        externalFoldersRecycler = mainView.findViewById(R.id.external_folders);
        foldersDirectory = mainView.findViewById(R.id.directory_folders);
        filterPlaylists = mainView.findViewById(R.id.filter_playlists);
        folderFooter = mainView.findViewById(R.id.folder_footer);
        folderCancel = mainView.findViewById(R.id.folder_cancel);
        folderOk = mainView.findViewById(R.id.folder_ok);
        folderAll = mainView.findViewById(R.id.folder_all);
        folderClearAll = mainView.findViewById(R.id.folder_clear_all);

        // Acts on the adapter of the active tab only, selecting all or clearing all depending on
        // allChecked.
        checkAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FoldersListSelectableAdapter adapter;
                    if (isInSD) {
                        adapter = externalDirectoriesAdapter;
                    } else {
                        adapter = internalDirectoriesAdapter;
                    }
                    if (allChecked) {
                        allChecked = false;
                        adapter.clearSelectedDirectories();
                    } else {
                        allChecked = true;
                        adapter.selectAllDirectories();
                    }
                    // The box is always unchecked again, so it behaves like a button and
                    // allChecked alone remembers the state.
                    checkAll.setChecked(false);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Clears only the visible adapter; paths already harvested into selectedDirectoryPaths
        // from other levels stay there.
        folderClearAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    allChecked = false;
                    (isInSD ? externalDirectoriesAdapter : internalDirectoriesAdapter).clearSelectedDirectories();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The switch starts from the stored preference; a click stores the new value and reloads
        // the current folder.
        foldersDirectory.setChecked(Constants.localDataBase.getBoolean("directory_folders"));
        foldersDirectory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (foldersDirectory.isChecked()) {
                        Log.d(TAG, "Folders Directory ON");
                    } else {
                        Log.d(TAG, "Folders Directory OFF");
                    }
                    Constants.localDataBase.putBoolean("directory_folders", foldersDirectory.isChecked());
                    // Dropping the cache makes loadLists query currentFolder again instead of
                    // reusing the old list.
                    nextDirectoryList = null;
                    loadLists();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // This checkbox only stores its flag; nothing else in this view reads it.
        filterPlaylists.setChecked(Constants.localDataBase.getBoolean("filter_playlists"));
        filterPlaylists.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (filterPlaylists.isChecked()) {
                        Log.d(TAG, "Filter Playlists ON");
                    } else {
                        Log.d(TAG, "Filter Playlists OFF");
                    }
                    Constants.localDataBase.putBoolean("filter_playlists", filterPlaylists.isChecked());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        back.setBackgroundColor(Constants.primaryColor);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without an SD root the external tab falls back to the internal one by clicking it.
        externalButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.mostParentSDPath == null) {
                    internalButton.performClick();
                    return;
                }
                isInSD = true;
                // A tab switch always restarts at that storage's root, and a fresh query is forced
                // for it.
                nextDirectoryList = null;
                setExternalUI();
                currentFolder = Constants.mostParentSDPath;
                loadLists();
            }
        });
        internalButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isInSD = false;
                nextDirectoryList = null;
                setInternalUI();
                currentFolder = Constants.mostParentPath;
                loadLists();
            }
        });
        // Cancel leaves the stored filter and the playlist unchanged; performFinish simply throws
        // away the selection.
        folderCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performFinish();
            }
        });
        folderOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Gathers the ticks on the current level first, since the adapters hold
                    // selections not yet merged.
                    addLastDirectoryList();
                    // Filter mode. A non-empty selection is stored and "hide_folder_filter" is set
                    // to false; an empty one removes the stored key, so there is no filter. The
                    // context must be Main for the song reload.
                    if (playlistToAdd == null && Constants.localDataBase != null) {
                        if (Constants.localDataBase != null) {
                            if (!selectedDirectoryPaths.isEmpty()) {
                                Constants.localDataBase.putBoolean("hide_folder_filter", false);
                                Constants.localDataBase.putList("folders_to_scan", selectedDirectoryPaths);
                            } else {
                                Constants.localDataBase.remove("folders_to_scan");
                            }
                            ((Main) getContext()).reloadSongsDelay();
                        }
                    }
                    else if (selectedDirectoryList != null && selectedDirectoryList.size() > 0) {
                        // Playlist mode: fetches every song in the selected folders, then removes
                        // duplicates through a LinkedHashSet, which keeps first-seen order, before
                        // inserting them.
                        Log.d(TAG, "selectedDirectoryList "+selectedDirectoryList.size());
                        LinkedList songsFromFolders = SongsQueryManager.getAllSongsInFolders(getContext(), selectedDirectoryList);
                        Log.d(TAG, "songsFromFolders "+songsFromFolders.size());
                        LinkedHashSet<Object> hashSet = new LinkedHashSet<>(songsFromFolders);
                        songsFromFolders = new LinkedList<>(hashSet);
                        PlayListsManager.insertSongsToPlayList(getContext(), playlistToAdd.getName(), songsFromFolders, true, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even after a failure, so the view always closes.
                performFinish();
            }
        });
        // Resets the filter: removes the stored paths, empties both selections, shows a toast and
        // reloads songs in filter mode. setDirectoryAdapter shows this button only at a storage
        // root in filter mode.
        folderAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (playlistToAdd == null && Constants.localDataBase != null) {
                        Constants.localDataBase.remove("folders_to_scan");
                    }
                    selectedDirectoryPaths = new ArrayList<>();
                    selectedDirectoryList = new LinkedList<>();
                    PlayerUiHelper.showSpecialToast(getContext(), getContext().getString(R.string.reseted_filter));
                    if (playlistToAdd == null && Constants.localDataBase != null) {
                        ((Main)getContext()).reloadSongsDelay();
                    }
                    performFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Merges the ticks of both adapters into the shared lists. In filter mode
     * selectedDirectoryPaths must already exist (initFoldersSelection creates it), since here it
     * is created only in playlist mode. It is called on every successful load and on OK, so the
     * repeated adds are removed again at the end.
     */
    private void addLastDirectoryList() {
        if (selectedDirectoryPaths == null && playlistToAdd != null)
            selectedDirectoryPaths = new ArrayList<>();
        if (selectedDirectoryList == null && playlistToAdd != null)
            selectedDirectoryList = new LinkedList<>();

        if (internalDirectoriesAdapter != null && internalDirectoriesAdapter.getSelectedDirectoriesPaths() != null) {
            selectedDirectoryPaths.addAll(internalDirectoriesAdapter.getSelectedDirectoriesPaths());
            if (playlistToAdd != null)
                selectedDirectoryList.addAll(internalDirectoriesAdapter.getSelectedDirectories());
        }
        if (externalDirectoriesAdapter != null && externalDirectoriesAdapter.getSelectedDirectoriesPaths() != null) {
            selectedDirectoryPaths.addAll(externalDirectoriesAdapter.getSelectedDirectoriesPaths());
            if (playlistToAdd != null)
                selectedDirectoryList.addAll(externalDirectoriesAdapter.getSelectedDirectories());
        }
        // Example: stored [A, B] plus adapter [B, C] gives [A, B, B, C], and the HashSet turns it
        // into A, B and C in an unspecified order.
        if (selectedDirectoryPaths != null && !selectedDirectoryPaths.isEmpty()) {
            HashSet<String> hashSet = new HashSet<>(selectedDirectoryPaths);
            selectedDirectoryPaths = new ArrayList<>(hashSet);
        }
        if (selectedDirectoryList != null && !selectedDirectoryList.isEmpty()) {
            // Order-keeping removal of duplicates; equality here depends on MediaFolder's equals
            // and hashCode.
            LinkedHashSet<MediaFolder> hashSet = new LinkedHashSet<>(selectedDirectoryList);
            selectedDirectoryList = new LinkedList<>(hashSet);
        }
    }

    // Returns the current folder's path when every existing adapter has it selected, otherwise null
    private String autoCheckAllSubFolders() {
        String pathToCheck;

        // At the storage root there is no parent path to check, so pathToCheck is null.
        if (currentFolder.getPath().equals((!isInSD ? Constants.mostParentPath : Constants.mostParentSDPath).getPath())) {
            pathToCheck = null;
        } else {
            pathToCheck = currentFolder.getPath();
        }

        if (externalDirectoriesAdapter != null) {
            if (!externalDirectoriesAdapter.getSelectedDirectoriesPaths().contains(pathToCheck)) {
                return null;
            }
        }
        if (internalDirectoriesAdapter != null) {
            if (!internalDirectoriesAdapter.getSelectedDirectoriesPaths().contains(pathToCheck)) {
                return null;
            }
        }
        return pathToCheck;
    }

    /**
     * False at the root of the active storage, and also when anything throws, for example when
     * currentFolder or the SD root is null.
     */
    private boolean canGoBack() {
        try {
            if (currentFolder.getPath().equals((!isInSD ? Constants.mostParentPath : Constants.mostParentSDPath).getPath())) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears the selection and the mode, so the next initFoldersSelection reloads the stored
     * paths; isInSD and currentFolder are kept for the next opening.
     */
    private void performFinish() {
        localDirectoryList = null;
        selectedDirectoryPaths = null;
        selectedDirectoryList = null;
        playlistToAdd = null;
        try {
            extraViewContainer.hideView(folderOk, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setVisibility(GONE);
    }

    /**
     * Walks down the chain of ContextWrapper base contexts until it finds an Activity, and returns
     * null if the chain ends without one.
     */
    private Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity) cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) cont).getBaseContext());

        return null;
    }

    /**
     * Does nothing for a null or empty list, so the previous adapter stays on screen.
     */
    private void setDirectoryAdapter() {
        if (localDirectoryList != null && !localDirectoryList.isEmpty()) {

            // pathToCheck is handed to the new adapter, along with the accumulated paths that seed
            // its ticks, so selections survive moving between levels.
            String pathToCheck = autoCheckAllSubFolders();
            // The reset-all button is offered only at the storage root and only when no playlist
            // is being filled.
            if (currentFolder.getPath().equals((!isInSD ? Constants.mostParentPath : Constants.mostParentSDPath).getPath())) {
                if (playlistToAdd == null)
                    folderAll.setVisibility(VISIBLE);
                else
                    folderAll.setVisibility(GONE);
            } else {
                folderAll.setVisibility(GONE);
            }

            if (isInSD) {
                externalDirectoriesAdapter = new FoldersListSelectableAdapter(getContext(), this, localDirectoryList, pathToCheck);
                externalDirectoriesAdapter.setSelectedDirectories(selectedDirectoryPaths);
                externalFoldersRecycler.showRecycler(externalDirectoriesAdapter);
            } else {
                internalDirectoriesAdapter = new FoldersListSelectableAdapter(getContext(), this, localDirectoryList, pathToCheck);
                internalDirectoriesAdapter.setSelectedDirectories(selectedDirectoryPaths);
                internalFoldersRecycler.showRecycler(internalDirectoriesAdapter);
            }
        }
    }

    /**
     * The inactive tab is shown at half alpha and its recycler is hidden.
     */
    private void setExternalUI() {
        externalFoldersRecycler.setVisibility(VISIBLE);
        internalFoldersRecycler.setVisibility(GONE);

        externalButton.setAlpha(1f);
        internalButton.setAlpha(0.5f);
    }

    private void setInternalUI() {
        externalFoldersRecycler.setVisibility(GONE);
        internalFoldersRecycler.setVisibility(VISIBLE);

        externalButton.setAlpha(0.5f);
        internalButton.setAlpha(1f);
    }

    /**
     * Entry point. A null list means scan-filter mode; a playlist switches the header and the OK
     * label to adding mode and hides the playlist filter.
     */
    public void initFoldersSelection(PlayList list){
        if (list != null) {
            String playName = list.getName();
            // Internal playlist names are shown as their localized, upper-cased labels.
            if (playName.equals("PITCHER_FAVORITES_PLAYLIST")) {
                playName = getContext().getString(R.string.favourites).toUpperCase();
            }
            if (playName.equals("PITCHER_RECENTLY_PLAYLIST")) {
                playName = getContext().getString(R.string.recent_playlist).toUpperCase();
            }
            folderHeaderTitle.setText(getContext().getString(R.string.add_folder_to_playlist) + ": " + playName);
            folderOk.setText(getContext().getString(R.string.add_folder_to_playlist));
            filterPlaylists.setVisibility(GONE);
        }
        playlistToAdd = list;
        // The stored paths are loaded only when no selection exists yet, which is the case after
        // performFinish or on first use.
        if (playlistToAdd == null && selectedDirectoryPaths == null) {
            selectedDirectoryPaths = new ArrayList<>();
            selectedDirectoryPaths.addAll(Constants.localDataBase.getList("folders_to_scan"));
        }
        // Reopens on the tab that was last used; the click resets to its root and loads it.
        if (isInSD)
            externalButton.performClick();
        else
            internalButton.performClick();
    }

    /**
     * Refreshes the path indicator, fetches subfolders of currentFolder unless cached, then
     * harvests the selection and rebuilds the adapter.
     */
    public void loadLists() {
        Log.d(TAG, "loadLists");

        // With no folder there is nothing to select, so the select-all box is hidden and only a
        // dimmed "Path:" label is shown.
        if (currentFolder == null) {
            pathIndicator.setAlpha(0.5f);
            checkAll.setVisibility(GONE);
            pathIndicator.setText("Path:");
        } else {
            pathIndicator.setAlpha(1f);
            checkAll.setVisibility(VISIBLE);
        }

        allChecked = false;

        if (currentFolder != null) {

            Log.d(TAG, "Load folder - "+ currentFolder.getPath());
            // The query result is a list whose first element holds the subfolders.
            if (nextDirectoryList == null)
                nextDirectoryList = (LinkedList<MediaFolder>) SongsQueryManager.getAllSongsInSpecificFolder(
                        getContext(), currentFolder, true, isInSD).get(0);

            try {
                // An empty result shows a toast and leaves the previous listing in place; a null
                // result does so silently.
                if (nextDirectoryList == null || nextDirectoryList.isEmpty()) {
                    if (nextDirectoryList != null)
                        Toast.makeText(getContext(), "No Inner Folders", Toast.LENGTH_LONG).show();
                } else {
                    Log.d(TAG, "finishDirectoryLoading - Directories - " + nextDirectoryList.size());
                    // Harvested before the adapter is replaced, so the ticks on the level being
                    // left are not lost.
                    addLastDirectoryList();

                    if (currentFolder == null) {
                        pathIndicator.setText("Path:");
                    } else {
                        pathIndicator.setText((isInSD ? getContext().getString(R.string.sd) : getContext().getString(R.string.internal)) + " :" + currentFolder.toString());
                    }

                    // Folders are shown sorted by name.
                    localDirectoryList = ArrayHelper.sortFolderList(nextDirectoryList, "name");
                    setDirectoryAdapter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when it moved up one level, and false at the root or on failure, so the caller
     * can handle the back press itself.
     */
    public boolean onBackPressed() {
        try {
            Log.d(TAG, "currentFolder - " + currentFolder.getPath());
            Log.d(TAG, "mostParentPath - " + Constants.mostParentPath.getPath());
            if (canGoBack()) {
                currentFolder = currentFolder.getParentFile();

                // The parent's folder list is not cached, so it is queried again.
                nextDirectoryList = null;
                loadLists();
                return true;
            }
            else
                return false;
        } catch (Exception e) {
            try {
                e.printStackTrace();
                return false;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object objectClicked) {
        LinkedList<Object> possibleInnerList = (LinkedList<Object>) SongsQueryManager.getAllSongsInSpecificFolder(
                getContext(), localDirectoryList.get(position).toFile(), true, isInSD).get(0);
        if (possibleInnerList != null && !possibleInnerList.isEmpty()) {
            // The fetched list is reused as the cache, so loadLists does not query the same folder
            // again.
            nextDirectoryList = (LinkedList<MediaFolder>) (LinkedList<?>) possibleInnerList;
            currentFolder = localDirectoryList.get(position).toFile();
            Log.d(TAG, "Position Load From Click - " + position);
            Log.d(TAG, "Path to Load From Click - " + currentFolder.getPath());

            loadLists();
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object objectClicked) {
        return false;
    }
}
