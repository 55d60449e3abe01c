/*
 * Lists media folders with a checkbox on each row and records the user's pick in two places: a
 * selected flag on each MediaFolder, and a list of path strings. The flags drive the checkboxes
 * and both getSelected methods. The path list is only trimmed, as folders are unchecked or
 * cleared. setSelectedDirectories loads a saved path list and marks the matching folders, while
 * the four-argument constructor marks every folder when it is given a parent path. The view type
 * is the position, so each holder's handlers are tied to one item when the holder is created.
 */
package view.adapters.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.R;

import java.util.ArrayList;
import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.MediaFolder;

import view.containers.MaterialRippleRelativeLayout;

public class FoldersListSelectableAdapter extends RecyclerView.Adapter<FoldersListSelectableAdapter.ViewHolder>{
    private static String TAG = FoldersListSelectableAdapter.class.getCanonicalName();

    private Context context;
    /**
     * Path of a parent folder under which the whole set was selected. It is non-null only after
     * the four-argument constructor received one, and it is cleared the first time any folder is
     * unchecked.
     */
    private String parentPathSelected;
    private LinkedList<MediaFolder> directoryList;
    /**
     * Starts as the adapter's own empty list. setSelectedDirectories replaces it with the caller's
     * list itself, not a copy, so removals made here show up in the caller's list.
     */
    private ArrayList<String> selectedDirectories = new ArrayList<>();
    private OnItemClickListener listener;

    public FoldersListSelectableAdapter(Context context, OnItemClickListener listener, LinkedList<MediaFolder> files) {
        this.context = context;
        this.directoryList = files;
        this.listener = listener;
    }

    public FoldersListSelectableAdapter(Context context, OnItemClickListener listener, LinkedList<MediaFolder> files, String selectAll) {
        this.context = context;
        this.directoryList = files;
        this.listener = listener;
        this.parentPathSelected = selectAll;
        // Any non-null value marks every folder selected. The string itself is kept only so it can
        // later be removed from the path list.
        if(parentPathSelected!=null) {
            selectAllDirectories();
        }
    }

    public void clearSelectedDirectories() {
        // As when each box is unchecked, the folders also leave the path list handed in through
        // setSelectedDirectories, which the selection view saves.
        if (selectedDirectories == null) {
            selectedDirectories = new ArrayList<>();
        }
        for (MediaFolder folder : directoryList) {
            folder.setSelected(false);
            // Removing a path that is not in the list leaves the list unchanged, so folders that
            // were never saved are skipped quietly.
            selectedDirectories.remove(folder.toFile().getPath());
        }
        notifyDataSetChanged();
    }

    public Context getContext(){
        return context;
    }

    @NonNull
    public MediaFolder getItem(int pos) {
        return  directoryList.get(pos);
    }

    @Override
    public int getItemCount() {
        return directoryList.size();
    }

    // The view type is the position, so each holder is bound to a single item
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Reads the per-folder flags rather than the path list, in list order, and skips null entries.
     * For example, folders A, B and C with A and C checked give [A, C].
     */
    public ArrayList<MediaFolder> getSelectedDirectories(){
        ArrayList<MediaFolder> folders = new ArrayList<>();
        for (MediaFolder folder : directoryList) {
            if(folder!=null) {
                if (folder.isSelected()) {
                    folders.add(folder);
                }
            }
        }
        Log.d(TAG, "Selected Folders To Filter: "+folders.size());
        return folders;
    }

    /**
     * Same walk as getSelectedDirectories, but it returns each selected folder's full path instead
     * of the folder.
     */
    public ArrayList<String> getSelectedDirectoriesPaths(){
        ArrayList<String> folders = new ArrayList<>();
        for (MediaFolder folder : directoryList) {
            if(folder!=null) {
                if (folder.isSelected()) {
                    folders.add(folder.toFile().getPath());
                }
            }
        }
        Log.d(TAG, "Selected Folders To Filter: "+folders.size());
        return folders;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        try {
            holder.txtTitle.setText(directoryList.get(position).toFile().getName());
            holder.fileCount.setText("Files: "+directoryList.get(position).getCount());
            if(getItem(position).isSelected()) {
                Log.d(TAG, "Selected - "+getItem(position).toFile().getPath());
            }
            // The checkbox state comes from the folder's flag on every bind, so a rebound row
            // shows the stored choice.
            holder.selected.setChecked(getItem(position).isSelected());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int position) {
        // As with the plain folder adapter, the position parameter is really the view type, equal
        // to the row position. Every handler below captures it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_folder_list_selectable, viewGroup, false);

        final ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"Clicked on - "+getItem(position).toFile().getPath());
                // When the "directory_folders" setting is off, a row tap toggles the checkbox
                // through performClick, which also runs the checkbox listener below. When the
                // setting is on, the tap goes to the listener and the checkbox is left alone.
                if(!Constants.localDataBase.getBoolean("directory_folders")) {
                    viewHolder.selected.performClick();
                } else {
                    if (FoldersListSelectableAdapter.this.listener != null) {
                        FoldersListSelectableAdapter.this.listener.onItemClick(FoldersListSelectableAdapter.this, position, getItem(position));
                    }
                }
            }
        });

        viewHolder.selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles itself before calling this listener, so isChecked already
                // gives the new state to store on the folder.
                getItem(position).setSelected(viewHolder.selected.isChecked());
                // Only unchecking edits the path list; checking sets the folder's flag alone.
                if(!viewHolder.selected.isChecked()) {
                    // selectedDirectories is an empty list of this adapter's own until
                    // setSelectedDirectories has run.
                    selectedDirectories.remove(getItem(position).toFile().getPath());
                    // Unchecking any folder breaks the select-all under the parent path. That path
                    // therefore leaves the list too and is forgotten, so later unchecks skip this
                    // step.
                    if (parentPathSelected != null) {
                        selectedDirectories.remove(parentPathSelected);
                        parentPathSelected = null;
                    }
                }
            }
        });

        return viewHolder;
    }

    /**
     * Marks every folder selected without touching the path list, then redraws all rows.
     */
    public void selectAllDirectories() {
        for (MediaFolder folder : directoryList) {
            folder.setSelected(true);
        }
        notifyDataSetChanged();
    }

    public void setSelectedDirectories(ArrayList<String> selectedFolders){
        // A null list leaves both the flags and the stored path list as they were.
        if(selectedFolders==null) {
            return;
        }
        this.selectedDirectories = selectedFolders;
        LinkedList<MediaFolder> selectedDirectoriesList = new LinkedList<>();
        // A folder matching any path is set selected, and the tracking list stops later mismatches
        // from clearing it. For example, folder A with paths [X, A] is cleared at X and then set
        // at A, so it ends selected. A folder whose path appears nowhere ends unselected.
        for (MediaFolder folder : directoryList) {
            if(selectedFolders!=null && !selectedFolders.isEmpty()) {
                for (String selectedFolderPath : selectedFolders) {
                    Log.d(TAG, "Selected Folder To Filter From Load: " + selectedFolderPath);
                    if (folder != null && selectedFolderPath.equals(folder.toFile().getPath())) {
                        folder.setSelected(true);
                        selectedDirectoriesList.add(folder);
                        Log.d(TAG, "Folder To Filter: " + folder.toFile().getPath());
                    } else {
                        if(!selectedDirectoriesList.contains(folder)) {
                            folder.setSelected(false);
                        }
                    }
                }
            } else {
                // An empty list clears every folder's flag.
                folder.setSelected(false);
            }
        }
        notifyDataSetChanged();
        Log.d(TAG, "Selected Folders To Filter From Load: " + selectedFolders.size());
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        MaterialRippleRelativeLayout mainLayout;

        AppCompatTextView txtTitle, fileCount;

        AppCompatCheckBox selected;

        public ViewHolder(View convertView) {
            super(convertView);
            mainLayout=(MaterialRippleRelativeLayout)convertView.findViewById(R.id.song_rl);
            // The checkbox id comes from the com.pelvinix.appumslibrary R class, not this app's
            // own R.
            selected=(AppCompatCheckBox) convertView.findViewById(com.pelvinix.appumslibrary.R.id.selected);
            txtTitle=(AppCompatTextView) convertView.findViewById(R.id.folder_name);
            fileCount=(AppCompatTextView) convertView.findViewById(R.id.fileCount);
            // ViewHolder is an inner class so it can call the adapter's getContext for the tint. A
            // theme value of 0 tints the box with the light background color, and any other value
            // uses the dark one.
            if(Constants.localDataBase.getInt("main_theme_color")==0) {
                CompoundButtonCompat.setButtonTintList(selected,ContextCompat.getColorStateList(getContext(), android.R.color.background_light));
            } else {
                CompoundButtonCompat.setButtonTintList(selected,ContextCompat.getColorStateList(getContext(), android.R.color.background_dark));
            }
        }
    }

}
