/*
 * Joins Closeable and Flushable, and redeclares close without the checked IOException.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;

public interface FlushableCloseable
		extends Closeable, Flushable {
	@Override
	void close();
}
