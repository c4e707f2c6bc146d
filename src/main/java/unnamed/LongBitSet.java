/*
 * Fixed-size bit set that keeps bit i in word i/64 at position i%64, with wordIndex and bitMask
 * doing that split for each lookup. The words array is public and is set only by a constructor;
 * nothing here enlarges it, and reads past its end see false. equals and hashCode both ignore
 * trailing zero words, so sets backed by arrays of different lengths can still match. toArray,
 * join and toString list the set bits in ascending order.
 */
package unnamed;

public class LongBitSet implements Cloneable {

    public long[] words;

    public LongBitSet() {
        // The default of 64 bits gives a one-word array.
        this(64);
    }

    /**
     * Masking with 63 keeps the shift in 0..63; e.g. i = 70 gives bit 6 of word 1.
     */
    public static final long bitMask(int i) {
        return 1L << (i & 63);
    }

    /**
     * The arithmetic shift divides by 64. Callers must pass i >= 0, since a negative i gives a
     * negative word index.
     */
    public static final int wordIndex(int i) {
        return i >> 6;
    }

    @Override
    public Object clone() {
        try {
            LongBitSet bs = (LongBitSet) super.clone();
            // The words array is copied, so the clone and the original change independently.
            bs.words = new long[this.words.length];
            System.arraycopy(this.words, 0, bs.words, 0, this.words.length);
            return bs;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public int cardinality() {
        int count = 0;
        // Counts bits by testing all 64 positions of each nonzero word; zero words are skipped.
        for (int i = this.words.length - 1; i >= 0; i--) {
            long l = this.words[i];
            if (l != 0) {
                for (int bit = 63; bit >= 0; bit--) {
                    if (((1L << bit) & l) != 0) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public boolean get(int i) {
        int wordNum = wordIndex(i);
        // Indices beyond the stored words count as clear instead of throwing.
        if (wordNum >= this.words.length) {
            return false;
        }
        return (this.words[wordNum] & bitMask(i)) != 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LongBitSet)) {
            return false;
        }
        LongBitSet that = (LongBitSet) obj;
        long[] t = this.words;
        long[] u = that.words;
        int shared = Math.min(t.length, u.length);
        int n = shared;
        while (true) {
            int k = n - 1;
            if (n <= 0) {
                break;
            }
            if (t[k] != u[k]) {
                return false;
            }
            n = k;
        }
        // Words beyond the shorter array must all be zero.
        if (t.length > shared) {
            int len = t.length;
            while (true) {
                int k = len - 1;
                if (len <= shared) {
                    return true;
                }
                if (t[k] != 0) {
                    return false;
                }
                len = k;
            }
        }
        if (u.length > shared) {
            int len = u.length;
            while (true) {
                int k = len - 1;
                if (len <= shared) {
                    return true;
                }
                if (u[k] != 0) {
                    return false;
                }
                len = k;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Trailing zero words are skipped so that sets equal under equals() hash alike.
        long h = 1234;
        int n = this.words.length;
        while (n > 0 && this.words[n - 1] == 0) {
            n--;
        }
        for (int i = n - 1; i >= 0; i--) {
            // Each word is weighted by its 1-based position, so the same bits in different words
            // hash differently. The final step folds the upper 32 bits into the lower.
            h ^= this.words[i] * (i + 1);
        }
        return (int) ((h >> 32) ^ h);
    }

    public int[] toArray() {
        // Sized by cardinality, then filled by scanning every bit position in ascending order.
        int[] result = new int[cardinality()];
        int j = 0;
        for (int i = 0; i < (this.words.length << 6); i++) {
            if (get(i)) {
                result[j] = i;
                j++;
            }
        }
        return result;
    }

    public String join(String delim) {
        String result = "";
        for (int i = 0; i < (this.words.length << 6); i++) {
            if (get(i)) {
                // A delimiter goes before every index except the first: bits 1 and 3 give "1,3",
                // and an empty set gives an empty string.
                if (result.length() > 0) {
                    result = new StringBuffer().append(result).append(delim).toString();
                }
                result = new StringBuffer().append(result).append(i).toString();
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return join(",");
    }

    public LongBitSet(long[] bits) {
        // Uses the caller's array directly, so later changes to that array show in this set.
        this.words = bits;
    }

    public LongBitSet(int nbits) {
        // Rounds up to whole words: 64 bits gives 1 word, 65 gives 2, and 0 gives none.
        this.words = new long[(((nbits - 1) >> 6) + 1)];
    }
}
