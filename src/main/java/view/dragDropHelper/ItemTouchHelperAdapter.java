package view.dragDropHelper;

/**
 * Adapter side of a drag-and-drop list. SimpleItemTouchHelperCallback reports each step of a drag
 * and each swipe through it.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called for every step of a drag, with adjacent positions. Returns true when the item moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * SimpleItemTouchHelperCallback turns swiping off, so it never calls this.
     */
    void onItemDismiss(int position);
}
