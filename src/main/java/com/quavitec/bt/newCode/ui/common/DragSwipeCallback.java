/*
 * Adapts ItemTouchHelper for drag-only reordering: long press starts a drag, swiping is turned
 * off, each move to a different adapter position is passed to the ActionListener, and the return
 * to the idle state is reported as the end of the drag.
 */
package com.quavitec.bt.newCode.ui.common;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class DragSwipeCallback extends ItemTouchHelper.SimpleCallback {
   /**
    * Receives every accepted move and the drag end; set once in the constructor.
    */
   private final ActionListener listener;

   @Override
   public boolean isLongPressDragEnabled() {
      return true;
   }

   @Override
   public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      // Swiping is disabled, nothing to do.
   }

   @Override
   public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
      String message = "Source: " + viewHolder.getAdapterPosition() + "    Destination: " + target.getAdapterPosition();
      System.out.println(message);
      // Returning false when both positions match tells ItemTouchHelper that nothing moved, so the
      // listener only hears about real position changes.
      if(viewHolder.getAdapterPosition() != target.getAdapterPosition()) {
         this.listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      String message = "Action State " + actionState;
      System.out.println(message);
      // The idle state is taken as the end of a drag. The listener is told before the super call
      // runs.
      if(actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
         this.listener.onDragEnd();
      }

      super.onSelectedChanged(viewHolder, actionState);
   }

   public DragSwipeCallback(int dragDirs, ActionListener listener) {
      // Zero swipe directions means a swipe never starts, which is why onSwiped has nothing to do.
      super(dragDirs, 0);
      this.listener = listener;
   }

   public interface ActionListener {
      void onItemMoved(int from, int to);

      void onDragEnd();
   }
}
