/*
 * A response future for CodecMarker results, constructed with null and 0 passed to the superclass.
 * get and toString defer to the superclass, and toString prefixes the class name.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public class ModifyFuture extends ResponseFuture<CodecMarker> {

    @Override
    public CodecMarker get(long timeout, TimeUnit unit) throws InterruptedException {
        return super.get(timeout, unit);
    }

    @Override
    public String toString() {
        return "ModifyFuture" + super.toString();
    }

    protected ModifyFuture() {
        super(null, 0);
    }
}
