/*
 * Checks a fixed-capacity byte ring buffer: bytes keep their order when writes wrap past the end,
 * and a reader blocked on an empty buffer is woken by a writer, even one with more bytes than fit
 * at once.
 */
package com.quavitec.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RingBufferTest {

    @Test
    public void bytesComeOutInOrderAcrossTheWrap() throws Exception {
        RingBuffer ring = new RingBuffer(8);
        ring.write(new byte[]{1, 2, 3, 4, 5, 6}, 0, 6);
        byte[] out = new byte[8];
        // With capacity 8, six bytes go in and four come out, leaving 5 and 6 in slots 4 and 5;
        // the next five bytes fill slots 6, 7, 0, 1 and 2, crossing the wrap.
        assertEquals(4, ring.read(out, 0, 4));
        ring.write(new byte[]{7, 8, 9, 10, 11}, 0, 5);
        assertEquals(7, ring.getCount());
        // Asking for 8 bytes with 7 stored returns 7, so the last slot of out stays 0.
        assertEquals(7, ring.read(out, 0, 8));
        assertArrayEquals(new byte[]{5, 6, 7, 8, 9, 10, 11, 0}, out);
    }

    @Test(timeout = 10000)
    public void readerWaitsForData() throws Exception {
        RingBuffer ring = new RingBuffer(4);
        byte[] out = new byte[4];
        Thread reader = new Thread(() -> {
            try {
                ring.read(out, 0, 4);
            } catch (InterruptedException ignored) {
            }
        });
        reader.start();
        // The write happens only after the reader is parked, so the test covers the wake-up path
        // rather than a read that finds data already there.
        while (reader.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        ring.write(new byte[]{42}, 0, 1);
        reader.join(5000);
        assertEquals(42, out[0]);
        assertEquals(0, ring.getCount());
    }

    @Test(timeout = 10000)
    public void aWriteLargerThanTheBufferWakesTheWaitingReader() throws Exception {
        RingBuffer ring = new RingBuffer(4);
        byte[] out = new byte[6];
        Thread reader = new Thread(() -> {
            try {
                for (int got = 0; got < 6; ) {
                    got += ring.read(out, got, 6 - got);
                }
            } catch (InterruptedException ignored) {
            }
        });
        reader.start();
        while (reader.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        // Six bytes cannot fit in four slots, so all six can arrive in order only if writer and
        // reader take turns.
        ring.write(new byte[]{1, 2, 3, 4, 5, 6}, 0, 6);
        reader.join(5000);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, out);
    }
}
