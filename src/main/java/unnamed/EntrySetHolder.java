/*
 * Wraps a set of start/end intervals as an event whose parent always gets -1, and defines equality
 * and hashing by that set alone, ignoring any state held in the superclass.
 */
package unnamed;

import java.util.HashSet;

public class EntrySetHolder extends TimestampedEvent {

    public final HashSet<Interval> entries;

    public EntrySetHolder(HashSet<Interval> entries) {
        super(-1L);
        // Keeps the caller's set itself, so later changes to that set change this holder's
        // equality and hash code.
        this.entries = entries;
    }

    /**
     * Interval defines no equals or hashCode, so two holders' sets match only when they hold the
     * same Interval objects, not merely equal bounds.
     */
    public static class Interval {
        public long start;
        public long end;

        public Interval(long start, long end) {
            this.start = start;
            this.end = end;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        }
        final EntrySetHolder other = (EntrySetHolder) obj;
        if (entries == null) {
            if (other.entries != null) {
                return false;
            }
        } else if (!entries.equals(other.entries)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((entries == null) ? 0 : entries.hashCode());
        return result;
    }
}
