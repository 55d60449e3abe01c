package view.dragDropHelper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asked by an adapter to start a drag of one row, for example on a long press of its handle.
 */
public interface OnStartDragListener {

    /**
     * Needed because SimpleItemTouchHelperCallback turns off long-press drags.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
