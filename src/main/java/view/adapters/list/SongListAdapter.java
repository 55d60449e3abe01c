/*
 * Adds nothing of its own: it forwards all four constructor arguments to AdvancedArrayAdapter,
 * with a fixed false as the fifth.
 */
package view.adapters.list;

import android.content.Context;

import java.util.LinkedList;

import managers.callbacks.OnItemClickListener;

public class SongListAdapter extends AdvancedArrayAdapter {


    public SongListAdapter(Context context, final OnItemClickListener itemClickListener,
                           int resource, LinkedList<String> objects) {
        super(context, itemClickListener, resource, objects, false);


    }


}
