/*
 * As an RxJava Consumer, adds every List it receives to an ArrayList the caller owns, so items
 * accumulate across emissions.
 */
package com.quavitec.bt.newCode.dropbox.sync.download;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

final class ListAppender<T> implements Consumer {
   final ArrayList items;

   ListAppender(ArrayList items) {
      this.items = items;
   }

   @Override
   public void accept(Object value) {
      this.appendAll((List) value);
   }

   public final void appendAll(List values) {
      this.items.addAll(values);
   }
}
