package unnamed;

/**
 * Circular char queue. The mask-based indexing relies on the capacity being a power of two.
 */
public class CharRingBuffer {
    public char[] elements;
    public int mask;
    public int head;
    public int size;

    /**
     * Rounds the requested size up to a power of two, minimum 2: a request of 5 gives 8, and 0 or
     * 1 give 2. A negative request gives 16.
     */
    public CharRingBuffer(int i) {
        if (i < 0) {
            allocate(16);
        } else if (i >= Integer.MAX_VALUE >> 1) {
            allocate(Integer.MAX_VALUE);
        } else {
            int i2 = 2;
            while (i2 < i) {
                i2 *= 2;
            }
            allocate(i2);
        }
    }

    public final void addLast(char c) {
        if (this.size == this.elements.length) {
            grow();
        }
        // The mask wraps the slot index: with head 6, size 3 and capacity 8, the slot is 9 & 7 =
        // 1.
        this.elements[(this.head + this.size) & this.mask] = c;
        this.size++;
    }

    public final char get(int i) {
        return this.elements[(this.head + i) & this.mask];
    }

    public final void grow() {
        // Doubles the capacity and copies in queue order, so head restarts at 0.
        char[] cArr = new char[(this.elements.length * 2)];
        for (int i = 0; i < this.elements.length; i++) {
            cArr[i] = get(i);
        }
        this.elements = cArr;
        this.mask = cArr.length - 1;
        this.head = 0;
    }

    public final void removeFirst() {
        this.head = (this.head + 1) & this.mask;
        this.size--;
    }

    public void allocate(int i) {
        this.elements = new char[i];
        this.mask = i - 1;
        this.head = 0;
        this.size = 0;
    }
}
