/*
 * Supplies an OutputStream on demand for callers needing write targets.
 */
package unnamed;

import java.io.OutputStream;

public interface OutputStreamSource {

    public OutputStream openOutputStream();

}
