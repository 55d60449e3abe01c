package view.dragDropHelper;

/**
 * Implemented by a row holder that shows when it is picked up and put down by a drag.
 */
public interface ItemSelectorViewHolder {

    /**
     * Called only when a drag picks the row up.
     */
    void onItemSelected();

    /**
     * Called once the drag ends, with the position the row started at and the one it ended at.
     */
    void onItemClear(int fromPosition, int toPosition);
}
