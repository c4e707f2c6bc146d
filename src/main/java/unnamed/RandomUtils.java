/*
 * Wraps a Supplier<Random> so that callers choose a randomness source. The three shared instances
 * supply a per-thread ThreadLocalRandom, a fresh SecureRandom on each call, or, by default, a
 * per-thread strong SecureRandom created lazily through threadLocalSecure. getRandom calls the
 * supplier each time, so the cost and identity of the returned Random depend on which instance is
 * used.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

public class RandomUtils {

    /**
     * Instance using a {@link ThreadLocal} instance of {@link ThreadLocalRandom}.
     */
    public static RandomUtils threadLocalRandomInstance = new RandomUtils(ThreadLocalRandom::current);

    /**
     * Instance using new instances of {@link SecureRandom}.
     */
    public static RandomUtils secureInstance = new RandomUtils(SecureRandom::new);

    /**
     * The lambda reads threadLocalSecure only when invoked, so it does not matter that the field
     * is declared later.
     */
    public static final Supplier<Random> defaultSupplier = () -> {
        return currentRandom();
    };

    public static RandomUtils defaultRandomInstance = new RandomUtils(defaultSupplier);

    /**
     * A thread-local provider of {@link SecureRandom}.
     */
    public static final ThreadLocal<SecureRandom> threadLocalSecure = new SupplierThreadLocal<>(() -> {
        // Runs once per thread, on that thread's first get.
        return newStrongSecureRandom();
    });


    @Deprecated
    public RandomUtils() {
        this(defaultSupplier);
    }

    public static RandomUtils getThreadLocalRandomInstance() {
        return threadLocalRandomInstance;
    }

    /**
     * Gets a Random instance.
     */
    public static Random currentRandom() {
        return threadLocalSecure.get();
    }

    /**
     * Gets a new strong secure random instance.
     */
    public static SecureRandom newStrongSecureRandom() {
        try {
            // getInstanceStrong may block on some platforms while gathering entropy. The checked
            // exception for a missing algorithm is converted into UncheckedException.
            return SecureRandom.getInstanceStrong();
        } catch (NoSuchAlgorithmException e) {
            throw new UncheckedException(e);
        }
    }

    public static RandomUtils getSecureInstance() {
        return secureInstance;
    }

    public static RandomUtils getDefaultRandomInstance() {
        return defaultRandomInstance;
    }

    public final Supplier<Random> supplier;

    public RandomUtils(Supplier<Random> supplier) {
        this.supplier = supplier;
    }

    /**
     * Retrieves the internal Random instance.
     */
    public Random getRandom() {
        return supplier.get();
    }

    @Override
    public String toString() {
        // Calls the supplier, so printing secureInstance constructs a new SecureRandom.
        return "RandomUtils [random=" + getRandom() + "]";
    }
}
