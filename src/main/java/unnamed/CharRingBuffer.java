/*
 * Ring buffer of chars whose capacity is kept a power of two. This lets index & mask replace
 * modulo when wrapping.
 */
package unnamed;

public class CharRingBuffer {
    public char[] elements;
    public int mask;
    public int head;
    public int size;

    public CharRingBuffer(int requestedSize) {
        if (requestedSize < 0) {
            allocate(16);
        } else if (requestedSize >= Integer.MAX_VALUE >> 1) {
            allocate(Integer.MAX_VALUE);
        } else {
            // Capacity doubles from 2 until it reaches requestedSize: 5 gives 2, 4 and then 8,
            // while 0 or 1 stay at 2. A negative request falls back to 16.
            int capacity = 2;
            while (capacity < requestedSize) {
                capacity *= 2;
            }
            allocate(capacity);
        }
    }

    public final void addLast(char c) {
        if (this.size == this.elements.length) {
            grow();
        }
        // The new element goes into the slot just after the last one. With head 6, size 2 and mask
        // 7, it is written to slot 0.
        this.elements[(this.head + this.size) & this.mask] = c;
        this.size++;
    }

    public final char get(int index) {
        return this.elements[(this.head + index) & this.mask];
    }

    /**
     * Copies the elements in logical order into an array twice as large and resets head to 0, so
     * the new mask stays valid for every index.
     */
    public final void grow() {
        char[] grown = new char[(this.elements.length * 2)];
        for (int i = 0; i < this.elements.length; i++) {
            grown[i] = get(i);
        }
        this.elements = grown;
        this.mask = grown.length - 1;
        this.head = 0;
    }

    public final void removeFirst() {
        this.head = (this.head + 1) & this.mask;
        this.size--;
    }

    public void allocate(int capacity) {
        this.elements = new char[capacity];
        this.mask = capacity - 1;
        this.head = 0;
        this.size = 0;
    }
}
