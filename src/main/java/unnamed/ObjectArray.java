/*
 * A Wrapper holding an array of Wrapper elements, with deep cloning, element-wise equality and a
 * deep hash.
 */
package unnamed;

import java.util.Arrays;

public class ObjectArray extends Wrapper {
    public Wrapper[] elements;

    public ObjectArray(final Wrapper... elements) {
        // Keeps the passed array itself, so later changes to it show through.
        this.elements = elements;
    }

    public Wrapper[] getElements() {
        return elements;
    }

    public ObjectArray(final int numElements) {
        elements = new Wrapper[numElements];
    }

    @Override
    public ObjectArray clone() {
        Wrapper[] newElements = new Wrapper[elements.length];
        for (int i = 0; i < elements.length; i++) {
            // Each non-null element is cloned, and nulls stay null.
            newElements[i] = elements[i] != null ? elements[i].clone() : null;
        }
        return new ObjectArray(newElements);
    }

    public void setElement(final int index, final Object value) {
        elements[index] = Wrapper.wrap(value);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null) {
            return false;
        } else if (object.getClass().equals(ObjectArray.class)) {
            return java.util.Arrays.equals(((ObjectArray) object).getElements(), this.elements);
        } else {
            Wrapper objectWrapper = Wrapper.wrap(object);
            if (objectWrapper.getClass().equals(ObjectArray.class)) {
                return java.util.Arrays.equals(((ObjectArray) objectWrapper).getElements(), this.elements);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 7;

        // The constant part is 89*7 = 623, added to the deep hash of the elements.
        return 89 * result + java.util.Arrays.deepHashCode(this.elements);
    }
}
