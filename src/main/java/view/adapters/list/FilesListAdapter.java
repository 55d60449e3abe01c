/*
 * File-list variant of AdvancedArrayAdapter. After the base binding, it replaces the row's click
 * and long-press listeners with ones that look up the song by position at tap time. The long-press
 * callback is wrapped in its own try block.
 */
package view.adapters.list;

import android.content.Context;
import android.view.View;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

public class FilesListAdapter extends AdvancedArrayAdapter {
    /**
     * Uses the four-argument base constructor, so isArtistAlbum is false.
     */
    public FilesListAdapter(final Context context, OnItemClickListener listener, int resource, LinkedList<String> objects) {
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

            holder.songMainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A failure in the long-press callback is printed, and the press is still
                    // reported as consumed.
                    try {
                        if (listener != null) {
                            listener.onItemLongClick(FilesListAdapter.this, position, getItem(position));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            });
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
