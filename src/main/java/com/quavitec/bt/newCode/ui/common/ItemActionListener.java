/*
 * Callback for a tap or a long press on a list row, given by adapter position.
 */
package com.quavitec.bt.newCode.ui.common;

public interface ItemActionListener {
   void onItemClick(int position);

   void onItemLongClick(int position);
}
