/*
 * Lists media folders in a RecyclerView, one row per folder showing its name and file count, and
 * reports row taps to an OnItemClickListener. The adapter holds the caller's LinkedList itself and
 * reads it for every count, bind and click. Because getItemViewType returns the position,
 * onCreateViewHolder receives that position as its view type and builds each holder's click
 * handlers around it. onBindViewHolder then only fills in the text.
 */
package view.adapters.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvinix.music_pitcher.R;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Constants;
import objects.MediaFolder;

import view.containers.MaterialRippleRelativeLayout;

public class FoldersListAdapter extends RecyclerView.Adapter<FoldersListAdapter.ViewHolder>{
    private static String TAG = FoldersListAdapter.class.getCanonicalName();

    private Context context;
    private LinkedList<MediaFolder> directoryList;
    private OnItemClickListener listener;

    public FoldersListAdapter(Context context, OnItemClickListener listener, LinkedList<MediaFolder> files) {
        this.context = context;
        this.directoryList=files;
        this.listener = listener;
    }

    public Context getContext(){
        return context;
    }

    @NonNull
    public MediaFolder getItem(int pos) {
        // Throws IndexOutOfBoundsException for a position outside the list, as LinkedList.get
        // does. It walks the list, so the cost grows with the position.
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

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        try {
            // The title is the last path segment of the folder's file. For example, a folder at
            // /storage/Music/Rock shows "Rock".
            holder.txtTitle.setText(directoryList.get(position).toFile().getName());
            holder.fileCount.setText("Files: "+directoryList.get(position).getCount());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_folder_list, viewGroup, false);

        final ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"Clicked on - "+getItem(position).toFile().getPath());
                if (FoldersListAdapter.this.listener!=null) {
                    FoldersListAdapter.this.listener.onItemClick(FoldersListAdapter.this,position,getItem(position));
                }
            }
        });

        viewHolder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (FoldersListAdapter.this.listener!=null) {
                    FoldersListAdapter.this.listener.onItemLongClick(FoldersListAdapter.this,position,getItem(position));
                }
                // Returning true consumes the long press, so a plain click is not also performed
                // after it.
                return true;
            }
        });

        // The "more" icon raises the same onItemLongClick callback as a long press on the row, so
        // the listener cannot tell the two apart.
        viewHolder.more_alt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FoldersListAdapter.this.listener!=null) {
                    FoldersListAdapter.this.listener.onItemLongClick(FoldersListAdapter.this,position,getItem(position));
                }
            }
        });

        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        MaterialRippleRelativeLayout mainLayout;

        AppCompatTextView txtTitle, fileCount;

        ImageView more_alt;

        public ViewHolder(View convertView) {
            super(convertView);
            mainLayout=(MaterialRippleRelativeLayout)convertView.findViewById(R.id.song_rl);
            txtTitle=(AppCompatTextView) convertView.findViewById(R.id.folder_name);
            fileCount=(AppCompatTextView) convertView.findViewById(R.id.fileCount);
            more_alt=(ImageView) convertView.findViewById(R.id.more_alt);
            // A stored theme value of 0 picks the default more icon, and any other value picks the
            // black one.
            if(Constants.localDataBase.getInt("main_theme_color")==0) {
                more_alt.setImageResource(R.drawable.more_button);
            } else {
                more_alt.setImageResource(R.drawable.more_button_black);
            }
        }
    }

}
