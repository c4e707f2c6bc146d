/*
 * Wraps an inner control E under an oid and hands text, criticality, equality, hash code and
 * toString to that inner object. The value array is kept by the wrapper itself and is not passed
 * to inner.
 */
package unnamed;

public abstract class ExtensionWrapper<E extends CriticalMessage>
        implements Control<E>, FieldData {

    public int flags;
    public byte[] value;
    public E inner;
    public Codec oid;

    public ExtensionWrapper(final Codec oid, final E inner) {
        this.inner = inner;
        this.oid = oid;
    }

    @Override
    public void setValue(final byte[] value) {
        // A copy is stored, so later changes to the caller's array do not change this value; null
        // clears it. getValue returns the stored array itself, not a copy.
        if (value != null) {
            byte[] tmp = new byte[value.length];
            System.arraycopy(value, 0, tmp, 0, value.length);
            this.value = tmp;
        } else {
            this.value = null;
        }
    }

    @Override
    public String getText() {
        return inner.getText();
    }

    @Override
    public boolean equals(final Object object) {
        // Equality is decided only by inner, so two wrappers with different oids or values can
        // still compare equal.
        return inner == null ? object == null : inner.equals(object);
    }

    @Override
    public byte[] getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }

    @Override
    public void setCritical(boolean value) {
        inner.setCritical(value);
    }

    @Override
    public boolean isCritical() {
        return inner.isCritical();
    }

    public Codec getOid() {
        return oid;
    }

    @Override
    public E getInner() {
        return inner;
    }

    @Override
    public String toString() {
        return inner.toString();
    }
}
