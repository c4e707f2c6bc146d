/*
 * Mutable holder of three public ints, all zero at first; toString prints first, second, third in
 * that order, e.g. "[1, 2, 3]".
 */
package unnamed;

public class IntTriple {
    public int first = 0;
    public int third = 0;
    public int second = 0;

    @Override
    public String toString() {
        return new StringBuilder().append("[").append(this.first).append(", ").append(this.second).append(", ").append(this.third).append("]").toString();
    }
}
