/*
 * Declares one getter through which implementers expose an ActivityResultRegistry.
 */
package unnamed;

import androidx.activity.result.ActivityResultRegistry;

public interface ActivityResultRegistryOwner {
    ActivityResultRegistry getActivityResultRegistry();
}
