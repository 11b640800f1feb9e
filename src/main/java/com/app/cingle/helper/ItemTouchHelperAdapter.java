package com.app.cingle.helper;

/**
 * Notified when an item is moved from one position to another.
 */
public interface ItemTouchHelperAdapter {
    /**
     * @param fromPosition The start position of the moved item.
     * @param toPosition   The resolved position of the moved item.
     */
    void onItemMove(int fromPosition, int toPosition);

}
