/*
 * Functional interface that builds an intent from a context and a listener for permission results.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

@FunctionalInterface
public interface IntentFactory {
  Intent create(final Context context, final PermissionResultListener listener);
}
