package view.dragDropHelper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Moves rows up and down by drag. Drags are started only through OnStartDragListener (the row's
 * handle), not by the helper's own long press, and swiping is off. The position where a drag
 * started is kept so the holder hears both ends of the move when the row is put down.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    /**
     * -1 in both fields means no drag is in progress.
     */
    private int dragFromPosition = -1;
    private int dragToPosition = -1;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only vertical drags are allowed. Swipe flags are 0.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        boolean moved = adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        if (moved) {
            // Only accepted moves update the end point, so a refused step leaves the last accepted
            // position.
            dragToPosition = target.getAdapterPosition();
        }
        return moved;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes a null holder when the row is released. Only the start of a drag
        // records positions and notifies the holder.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            dragFromPosition = viewHolder.getAdapterPosition();
            dragToPosition = dragFromPosition;
            if (viewHolder instanceof ItemSelectorViewHolder) {
                ((ItemSelectorViewHolder) viewHolder).onItemSelected();
            }
        }
        // Positions are recorded before super so they are set before the helper acts on the
        // selection.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs once the row is put down. A clear with no drag before it reports -1 for both
        // positions.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemSelectorViewHolder) {
            ((ItemSelectorViewHolder) viewHolder).onItemClear(dragFromPosition, dragToPosition);
        }
        // Reset so the next drag starts from clean positions.
        dragFromPosition = -1;
        dragToPosition = -1;
    }
}
