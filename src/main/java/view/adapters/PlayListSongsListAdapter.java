/*
 * Playlist song list that keeps all AdvancedArrayAdapter behaviour, adding only a constructor that
 * forwards its arguments to the four-argument base constructor.
 */
package view.adapters;

import android.content.Context;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

import objects.Song;

public class PlayListSongsListAdapter extends AdvancedArrayAdapter {
    private final String TAG = PlayListSongsListAdapter.class.getName();


    public PlayListSongsListAdapter(Context context, OnItemClickListener listener, int resource, LinkedList<Song> objects) {
        super(context, listener, resource, objects);
    }
}
