/*
 * Binds playlist song lists exactly as AdvancedArrayAdapter does. The constructor only passes its
 * arguments through, and the class adds just a log tag.
 */
package view.adapters.list;

import android.content.Context;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

public class PlayListSongsListAdapter extends AdvancedArrayAdapter {
    private final String TAG = PlayListSongsListAdapter.class.getName();

    public PlayListSongsListAdapter(Context context, OnItemClickListener listener, int resourceId, LinkedList<String> items) {
        super(context, listener, resourceId, items);
    }

}
