/*
 * Models a bind response message that adds optional SASL credential bytes to the base message
 * fields. getData and setData copy the array in both directions; toString prints the bytes only
 * when they are present, then passes the text to appendControls.
 */
package unnamed;

import java.util.Arrays;

public class BindResponse extends LdapMessage implements ByteValued
{
    public byte[] saslCredentials;
    
    public BindResponse() {
        super(-1, ChronologyType.BIND_RESPONSE);
    }
    
    public BindResponse(final int msgId) {
        super(msgId, ChronologyType.BIND_RESPONSE);
    }
    
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Any ByteValued passes this check, so an object of another class can compare equal if
        // super.equals accepts it and its bytes match.
        if (o == null || !(o instanceof ByteValued)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        final byte[] data = ((ByteValued)o).getData();
        // Null on both sides counts as equal; null on only one side is unequal.
        if (this.saslCredentials == null) {
            if (data != null) {
                return false;
            }
        }
        else if (data == null) {
            return false;
        }
        return Arrays.equals(this.saslCredentials, data);
    }
    
    @Override
    public int hashCode() {
        // Null credentials hash as 0, so with a base hash h the result is 629 * 17 + h = 10693 +
        // h.
        return (629 + Arrays.hashCode(this.saslCredentials)) * 17 + super.hashCode();
    }
    
    @Override
    public String toString() {
        final StringBuilder bb = new StringBuilder();
        bb.append("    BindResponse\n");
        bb.append(super.toString());
        if (this.saslCredentials != null) {
            bb.append("        Server sasl credentials : '").append(ByteUtils2.dumpBytes(this.saslCredentials)).append("'\n");
        }
        return super.appendControls(bb.toString());
    }
    
    @Override
    public byte[] getData() {
        if (this.saslCredentials == null) {
            return null;
        }
        final byte[] bb = new byte[this.saslCredentials.length];
        System.arraycopy(this.saslCredentials, 0, bb, 0, this.saslCredentials.length);
        return bb;
    }
    
    @Override
    public void setData(final byte[] content) {
        if (content != null) {
            // The assignment inside the call allocates the new array before the copy fills it.
            System.arraycopy(content, 0, this.saslCredentials = new byte[content.length], 0, content.length);
        }
        else {
            this.saslCredentials = null;
        }
    }
}
