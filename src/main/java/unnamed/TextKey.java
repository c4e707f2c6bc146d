/*
 * Wraps a string as a RankedKey with a fixed rank, so mixed keys sort by rank first, and text keys
 * sort by length and then by content. equals and hashCode depend only on the string beyond that
 * constant rank, which keeps them consistent with the ordering.
 */
package unnamed;

import java.util.Arrays;

public final class TextKey extends RankedKey
{
    public final String value;
    
    public TextKey( final String value ) {
        this.value = value;
    }

    @Override public final int rank() {
        return RankedKey.rankOf( (byte) 0x60 );
    }

    // Keys of another type are ordered by type rank; text keys by length first, then lexically.
    @Override public final int compareTo( final Object o ) {
        final RankedKey key = (RankedKey) o;
        int n;
        int n2;
        // For example, comparing "b" with "aa" gives the same rank and lengths 1 and 2, so the
        // result is -1 and "b" sorts first. "ab" against "aa" has equal lengths, so it falls
        // through to String.compareTo and gives 1.
        if ( RankedKey.rankOf( (byte) 0x60 ) != key.rank() ) {
            n = RankedKey.rankOf( (byte) 0x60 );
            n2 = key.rank();
        }
        else {
            final TextKey textKey = (TextKey) key;
            if ( this.value.length() == textKey.value.length() ) {
                return this.value.compareTo( textKey.value );
            }
            n = this.value.length();
            n2 = textKey.value.length();
        }
        return n - n2;
    }

    @Override public final boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( o == null ) {
            return false;
        }
        if ( TextKey.class != o.getClass() ) {
            return false;
        }
        return this.value.equals( ( (TextKey) o ).value );
    }

    @Override public final int hashCode() {
        return Arrays.hashCode( new Object[] { RankedKey.rankOf( (byte) 0x60 ), this.value } );
    }

    @Override public final String toString() {
        return "\"" + this.value + "\"";
    }
}
