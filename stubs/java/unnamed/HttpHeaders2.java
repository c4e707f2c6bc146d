/*
 * Stands in for the Drive client library's request headers (see DriveService).
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpHeaders2 {
    public final Map<String, String> headers = new LinkedHashMap<>();

    public HttpHeaders2 set(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
