/*
 * Holds bytes in a fixed-size circular array shared by a writing thread and a reading thread,
 * where readPos marks the oldest byte and count the number held. write blocks while the array is
 * full and read blocks while it is empty; each side waits on this object's monitor and notifies
 * the other.
 */
package com.quavitec.bluetooth;

class RingBuffer {
    private byte[] buffer;
    private int count;
    private int readPos;

    public RingBuffer(int capacity) {
        buffer = new byte[capacity];
    }

    public int getCount() {
        synchronized (this) {
            return count;
        }
    }

    public int read(byte[] buffer, int offset, int length)
            throws InterruptedException {

        // A range that runs past the array throws before the lock is taken, and a zero length
        // returns at once without blocking, even when the buffer is empty.
        if ((offset + length) > buffer.length) {
            throw new IllegalArgumentException("length + offset > buffer.length");
        }

        if (length < 0) {
            throw new IllegalArgumentException("length < 0");
        }

        if (length == 0) {
            return 0;
        }

        synchronized (this) {
            while (count == 0) {
                this.wait();
            }
            int result = 0;
            int cap = this.buffer.length;
            boolean wasFull = cap == count;
            while (length > 0 && count > 0) {
                // Each chunk stops at the array end or at the held count. For example, with cap 8,
                // readPos 6, count 4 and length 5, it copies 2 bytes, wraps readPos to 0, copies 2
                // more and returns 4.
                int chunk = Math.min(length, Math.min(cap - readPos, count));
                System.arraycopy(this.buffer, readPos, buffer, offset, chunk);
                readPos += chunk;
                if (readPos >= cap) {
                    readPos = 0;
                }
                count -= chunk;
                length -= chunk;
                offset += chunk;
                result += chunk;
            }
            // A writer only waits while the buffer is full, so a notify is needed only when this
            // read started full.
            if (wasFull) {
                this.notify();
            }
            return result;
        }
    }

    public void write(byte[] buffer, int offset, int length)
            throws InterruptedException {
        if ((offset + length) > buffer.length) {
            throw new IllegalArgumentException("length + offset > buffer.length");
        }

        if (length < 0) {
            throw new IllegalArgumentException("length < 0");
        }

        if (length == 0) {
            return;
        }

        synchronized (this) {
            int cap = this.buffer.length;
            while (length > 0) {
                while (cap == count) {
                    // The reader may be waiting for the bytes written so far.
                    this.notify();
                    this.wait();
                }
                // tail is the first free slot. When it wraps, the free run ends at readPos: cap 8,
                // readPos 6 and count 4 give tail 2 and direct 4.
                int tail = readPos + count;
                int direct;
                if (tail >= cap) {
                    tail -= cap;
                    direct = readPos - tail;
                } else {
                    direct = cap - tail;
                }
                int chunk = Math.min(direct, length);
                System.arraycopy(buffer, offset, this.buffer, tail, chunk);
                offset += chunk;
                count += chunk;
                length -= chunk;
            }
            // A reader may be waiting, since the buffer was empty at the start or the reader
            // emptied it while this write waited for room.
            this.notify();
        }
    }
}
