/*
 * Supplies an InputStream on demand through its single method.
 */
package unnamed;

import java.io.InputStream;

public interface InputStreamSource {
    InputStream openInputStream();
}
