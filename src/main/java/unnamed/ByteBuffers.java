/*
 * Holds two byte arrays behind getters and setters that copy on the way in and out, so the array a
 * caller passes or receives is a separate copy. A null array passes through as null in both
 * directions.
 */
package unnamed;

public class ByteBuffers {

    public byte[] primaryBytes;

    public byte[] secondaryBytes;

    public byte[] getPrimaryBytes() {
        if (primaryBytes == null) {
            return null;
        }
        // Returning a copy means a caller who changes the result leaves the stored bytes
        // unchanged.
        byte[] copy = new byte[primaryBytes.length];
        System.arraycopy(primaryBytes, 0, copy, 0, primaryBytes.length);
        return copy;
    }

    public byte[] getSecondaryBytes() {
        if (secondaryBytes == null) {
            return null;
        }
        byte[] copy = new byte[secondaryBytes.length];
        System.arraycopy(secondaryBytes, 0, copy, 0, secondaryBytes.length);
        return copy;
    }

    public void setPrimaryBytes(final byte[] primaryBytes) {
        if (primaryBytes == null) {
            this.primaryBytes = null;
        }
        else {
            // The setter stores a copy, so later changes to the caller's array do not reach this
            // object.
            this.primaryBytes = new byte[primaryBytes.length];
            System.arraycopy(primaryBytes, 0, this.primaryBytes, 0, primaryBytes.length);
        }
    }

    public void setSecondaryBytes(final byte[] secondaryBytes) {
        if (secondaryBytes == null) {
            this.secondaryBytes = null;
        }
        else {
            this.secondaryBytes = new byte[secondaryBytes.length];
            System.arraycopy(secondaryBytes, 0, this.secondaryBytes, 0, secondaryBytes.length);
        }
    }
}
