/*
 * Binds genre song lists exactly as AdvancedArrayAdapter does. The constructor only passes its
 * arguments through, and the class adds just a log tag.
 */
package view.adapters.list;

import android.content.Context;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

public class GenreSongsListAdapter extends AdvancedArrayAdapter {
    private final String TAG = GenreSongsListAdapter.class.getName();

    public GenreSongsListAdapter(Context context, OnItemClickListener listener, int resourceId, LinkedList<String> items) {
        super(context, listener, resourceId, items);
    }

}
