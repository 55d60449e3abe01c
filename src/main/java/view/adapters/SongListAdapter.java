/*
 * Gives AdvancedArrayAdapter a constructor that fixes its last argument to false and passes every
 * other argument through unchanged.
 */
package view.adapters;

import android.content.Context;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Song;

public class SongListAdapter extends AdvancedArrayAdapter {

    public SongListAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<Song> objects) {
        super(context, listener, resource, objects, false);
    }

}
