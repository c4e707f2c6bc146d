/*
 * Declares accessors for an integer flags value, a count and a byte payload, plus a listener
 * setter.
 */
package unnamed;

public interface ContactSyncData extends CriticalMessage {
    void setListener(LdapDirSyncFlag listener);

    void setFlags(int flags);
    int getFlags();

    int getCount();

    void setCount(int count);
    void setPayload(byte[] payload);
    byte[] getPayload();
}
