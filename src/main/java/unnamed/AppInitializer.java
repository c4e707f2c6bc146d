package unnamed;

import androidx.startup.Initializer;
import androidx.tracing.Trace;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.startup.InitializationProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds startup components in the InitializationProvider meta-data and creates each one once,
 * dependencies first. Results are cached per class.
 */
public final class AppInitializer {

    public static final Object LOCK;

    /**
     * volatile is needed for the double-checked locking in getInstance.
     */
    public static volatile AppInitializer sInstance;


    public final Set<Class<? extends Initializer<?>>> mDiscovered;

    public final Context mContext;

    public final Map<Class<?>, Object> mInitialized;

    public AppInitializer(Context context) {
        // Keeps the application context, so the singleton never holds an Activity.
        mContext = context.getApplicationContext();
        mDiscovered = new HashSet<>();
        mInitialized = new HashMap<>();
    }

    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }


    /**
     * Runs the startup components that the manifest names, once the app is ready for them.
     */
    public static void initialize(Context context) {
        getInstance(context).discoverAndInitialize();
    }

    /**
     * Forgets the components run so far, so that the next initialize runs them again.
     */
    public static void clear(Context context) {
        synchronized (LOCK) {
            if (sInstance != null) {
                sInstance.mDiscovered.clear();
                sInstance.mInitialized.clear();
            }
        }
    }

    public void discoverAndInitialize() {
        try {
            Trace.beginSection("Startup");
            ComponentName provider =
                    new ComponentName(mContext.getPackageName(),
                            InitializationProvider.class.getName());

            // If the provider is not declared, the lookup throws NameNotFoundException, which is
            // rethrown wrapped.
            discoverComponents(mContext.getPackageManager()
                    .getProviderInfo(provider, PackageManager.GET_META_DATA).metaData);

        } catch (PackageManager.NameNotFoundException exception) {
            throw new AppRuntimeException2(exception);
        } finally {

            Trace.endSection();
        }
    }

    /**
     * Only entries whose value equals the androidx_startup string count. Named classes that are
     * not Initializer are skipped silently, and unknown class names throw.
     */
    public void discoverComponents(Bundle metadata) {

        String startup = mContext.getString(StartupRes.androidx_startup);

        if (metadata == null) {
            return;
        }

        try {

            // A single set is shared across the whole pass; each component leaves it once it
            // finishes.
            Set<Class<?>> initializing = new HashSet<>();
            for (String key : metadata.keySet()) {
                String value = metadata.getString(key, null);
                if (startup.equals(value)) {

                    Class<?> clazz = Class.forName(key);

                    Class<Initializer> iface =
                            Initializer.class;

                    if (iface.isAssignableFrom(clazz)) {

                        Class<? extends Initializer<?>> component =
                                (Class<? extends Initializer<?>>) clazz;

                        mDiscovered.add(component);
                    }
                }
            }

            synchronized (LOCK) {
                Iterator<Class<? extends Initializer<?>>> iterator = mDiscovered.iterator();

                while (iterator.hasNext()) {

                    Class<? extends Initializer<?>> component = iterator.next();


                    doInitialize(component, initializing);
                }
            }

        } catch (ClassNotFoundException exception) {
            throw new AppRuntimeException2(exception);
        }
    }

    /**
     * @param component A {@link Initializer} to get the result for.
     * @param <T>       The type of the result.
     * @return The stored result, initializing the component first if needed.
     */
    public <T> T get(Class<? extends Initializer<?>> component) {



        synchronized (LOCK) {

            Object instance = mInitialized.get(component);


            // A stored null result also reaches doInitialize, which finds the key and returns null
            // without creating again.
            if (instance == null) {

                instance = doInitialize(component, new HashSet<>());
            }
            return (T) instance;
        }
    }

    /**
     * @param component A {@link Initializer} to initialize.
     * @param <T>       The type of the result.
     * @return An instance of {@code T}.
     */
    @SuppressWarnings("unchecked")
    public final <T> T doInitialize(Class<? extends Initializer<?>> component,
            Set<Class<?>> initializing) {

        boolean traceEnabled = Trace.isEnabled();

        try {

            if (traceEnabled) {
                Trace.beginSection(component.getSimpleName());
            }

            // The component is already being initialized further up this chain.
            if (initializing.contains(component)) {
                String message = String.format("Cannot initialize %s. Cycle detected.",
                        component.getName()
                );
                throw new IllegalStateException(message);
            }




            Object result;

            // A component that the library's own initializer ran when the process started is
            // taken from it, so none runs twice.
            androidx.startup.AppInitializer library = androidx.startup.AppInitializer.getInstance(mContext);
            if (!mInitialized.containsKey(component) && library.isEagerlyInitialized(component)) {
                mInitialized.put(component, library.initializeComponent((Class) component));
            }

            if (!mInitialized.containsKey(component)) {

                // Added before dependencies are walked, so a chain such as A to B to A hits the
                // cycle check.
                initializing.add(component);

                Class<?> clazz = component;

                try {

                    // Invoke the no-arg constructor of `component`.
                    Object current = clazz.getDeclaredConstructor().newInstance();

                    Initializer<?> instance = (Initializer<?>) current;

                    List<Class<? extends Initializer<?>>> dependencies = instance.dependencies();

                    if (!dependencies.isEmpty()) {

                        Iterator<Class<? extends Initializer<?>>> iterator = dependencies.iterator();

                        while (iterator.hasNext()) {

                            Class<? extends Initializer<?>> dependency = iterator.next();

                            if (!mInitialized.containsKey(dependency)) {

                                doInitialize(dependency, initializing);
                            }
                        }
                    }

                    // Runs only after every dependency has a stored result.
                    result = instance.create(mContext);

                    // The component and its dependencies are now initialized.
                    initializing.remove(component);
                    mInitialized.put(component, result);
                } catch (Throwable throwable) {
                    // Every failure is wrapped, including a cycle detected deeper in the chain, so
                    // the cycle error may arrive nested.
                    throw new AppRuntimeException2(throwable);
                }
            } else {

                result = mInitialized.get(component);
            }

            return (T) result;

        } finally {

            Trace.endSection();
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrInitialize(
            Class<? extends Initializer<T>> component) {
        return (T) get(component);
    }

    public boolean isDiscovered(
            Class<? extends Initializer<?>> component) {
        // True only for components named in the meta-data, not for those created only as
        // dependencies or through get.
        return mDiscovered.contains(component);
    }

    static {
        LOCK = new Object();
    }
}
