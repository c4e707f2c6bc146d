/*
 * Supplies Kotlin's platform random base with the calling thread's ThreadLocalRandom, fetched on
 * every getImpl call so each thread uses its own generator.
 */
package unnamed;

import kotlin.random.AbstractPlatformRandom;

import kotlin.jvm.internal.Intrinsics;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends AbstractPlatformRandom {
  public ThreadLocalRandomProvider() {
    super();
  }

  @Override
  public Random getImpl() {
    ThreadLocalRandom random = ThreadLocalRandom.current();
    Intrinsics.checkNotNull(random, "current()");
    return random;
  }
}
