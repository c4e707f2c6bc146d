/*
 * Declares one accessor that supplies attributes as string-to-string pairs.
 */
package unnamed;

import java.util.Map;

public interface AttributeSource {
   Map<String, String> getAttributes();
}
