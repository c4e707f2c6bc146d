/*
 * Lazily creates one shared store from the caller's application context; later calls return that
 * instance and ignore the context passed in.
 */
package unnamed;

import android.content.Context;

public class ContextSingleton extends SmimeCertificateStore {

  public static ContextSingleton instance;

  public ContextSingleton(Context appContext) {
    super(appContext);
  }

  public static synchronized ContextSingleton getInstance(Context context) {
    if (instance == null) {
      instance = new ContextSingleton(context.getApplicationContext());
    }
    return instance;
  }
}
