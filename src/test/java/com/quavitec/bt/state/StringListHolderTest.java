/*
 * Checks that StringListHolder.getInstance returns the same object on every call and that this
 * object holds a non-null item list.
 */
package com.quavitec.bt.state;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StringListHolderTest {

    @Test
    public void givesOneInstanceWithAList() {
        StringListHolder holder = StringListHolder.getInstance();
        assertSame(holder, StringListHolder.getInstance());
        assertNotNull(holder.getItems());
    }
}
