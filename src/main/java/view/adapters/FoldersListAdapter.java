/*
 * RecyclerView adapter for a folder list: each row shows the folder's name and its file count and
 * sends taps to an OnItemClickListener. The adapter stores the LinkedList it was given, so
 * getItemCount and getItem read that list directly and changes to it show up after the
 * RecyclerView is notified. ViewHolder looks up the row's views once, and onBindViewHolder fills
 * them and attaches click, long-click and more-button handlers on every bind.
 */
package view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.MediaFolder;

import view.containers.MaterialRippleRelativeLayout;

public class FoldersListAdapter extends RecyclerView.Adapter<FoldersListAdapter.ViewHolder> {

    private static String TAG = FoldersListAdapter.class.getName();
    private LinkedList<MediaFolder> directoryList;
    private Context context;
    private OnItemClickListener listener;

    public FoldersListAdapter(Context context, OnItemClickListener listener, LinkedList<MediaFolder> songs) {
        this.context = context;
        this.directoryList = songs;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_list, parent, false);
        return new ViewHolder(viewHolder);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {

            // Theme value 0 uses the more_button icon, any other value the black variant.
            if (Constants.localDataBase.getInt("main_theme_color") == 0)
                holder.moreButton.setImageResource(R.drawable.more_button);
            else
                holder.moreButton.setImageResource(R.drawable.more_button_black);

            // Only the name part of the folder's File is shown, not its full path.
            holder.txtTitle.setText(directoryList.get(position).toFile().getName());
            holder.fileCount.setText("Files: " + directoryList.get(position).getCount());

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The log line uses the full path, while the row shows only the name.
                    Log.d(TAG, "Clicked on - " + getItem(position).toFile().getPath());
                    if (listener != null)
                        listener.onItemClick(FoldersListAdapter.this, position, getItem(position));
                }
            });

            holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null)
                        listener.onItemLongClick(FoldersListAdapter.this, position, getItem(position));
                    return true;
                }
            });

            // The more button calls onItemLongClick, so the listener treats a tap on it the same
            // as a long press on the row.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemLongClick(FoldersListAdapter.this, position, getItem(position));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return directoryList.size();
    }

    /**
     * The index is not range-checked here; a position outside 0..size-1 makes the LinkedList throw
     * IndexOutOfBoundsException.
     */
    public MediaFolder getItem(int pos) {
        return directoryList.get(pos);
    }


    public Context getContext() {
        return context;
    }

    /**
     * Looks up the four row views from item_folder_list once per holder; the casts require each id
     * to be of the matching widget type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        MaterialRippleRelativeLayout mainLayout;
        TextView txtTitle;
        TextView fileCount;
        ImageView moreButton;

        public ViewHolder(View convertView) {
            super(convertView);
            mainLayout = (MaterialRippleRelativeLayout) convertView.findViewById(R.id.song_rl);
            txtTitle = (TextView) convertView.findViewById(R.id.folder_name);
            fileCount = (TextView) convertView.findViewById(R.id.fileCount);
            moreButton = (ImageView) convertView.findViewById(R.id.more_alt);
        }

    }
}
