/*
 * ItemTouchHelper callback that allows dragging in the given directions, all four by default, and
 * disables swiping; subclasses still supply onMove.
 */
package com.yc.basis.widget;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 长按拖动排序（默认四个方向），不支持侧滑。
 */
public abstract class RlvMoveItem extends ItemTouchHelper.Callback {

    private final int dragFlags;

    public RlvMoveItem() {
        this(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    public RlvMoveItem(int dragFlags) {
        this.dragFlags = dragFlags;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe flags are 0, so the helper never starts a swipe and the empty onSwiped is never
        // reached.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
