package managers.callbacks;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Click events from the list and grid adapters: the adapter that was clicked, the position and
 * the item at that position.
 */
public interface OnItemClickListener {
    /**
     * The adapter lets one listener serve several lists and tell which one was clicked.
     */
    void onItemClick(RecyclerView.Adapter<?> adapter, int position, Object item);

    boolean onItemLongClick(RecyclerView.Adapter<?> adapter, int position, Object item);
}
