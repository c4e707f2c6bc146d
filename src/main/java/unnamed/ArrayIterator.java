/*
 * Walks a non-null array from index 0 to its end without changing it. hasNext and next share the
 * public index cursor, and remove always throws.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An {@link Iterator} that iterates over an array instance.
 */
public final class ArrayIterator<T> implements Iterator<T> {
	public int index;
	public final T[] array;
	
	/**
	 * Constructs the iterator.
	 * 
	 * @param array array
	 */
	public ArrayIterator(T[] array) {
		Intrinsics.checkNotNullParameter(array, "array");
		this.array = array;
	}
	
	@Override
	public boolean hasNext() {
		return this.index < array.length;
	}
	
	@Override
	public T next() {
		try {
			return array[index++];
		} catch (ArrayIndexOutOfBoundsException e) {
			// By this point index++ has already run before the access failed, so it is stepped
			// back to keep index at array.length and hasNext false.
			index--;
			throw new NoSuchElementException(e.getMessage());
		}
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}
}
