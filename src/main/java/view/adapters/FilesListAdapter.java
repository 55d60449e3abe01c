/*
 * Lists song files with the base song-row binding, then replaces each row's click and long-click
 * handlers so they report this adapter, the bound position and the song to the listener.
 */
package view.adapters;

import android.content.Context;
import android.view.View;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Song;

public class FilesListAdapter extends AdvancedArrayAdapter {


    public FilesListAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<Song> objects) {
        super(context, listener, resource, objects);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            super.onBindViewHolder(holder, position);
            holder.songMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(FilesListAdapter.this, position, getItem(position));
                    }
                }
            });
            // A failure inside the listener's long-click handling is printed and swallowed, and
            // the long click is still reported as consumed by returning true.
            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        if (listener != null)
                            listener.onItemLongClick(FilesListAdapter.this, position, getItem(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
