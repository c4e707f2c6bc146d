/*
 * Builds, for each class, a sorted map from field name to FieldInfo covering the non-static,
 * non-synthetic fields of the class and its superclasses. The result is cached in one of two maps,
 * chosen by the ignore-case flag. getField applies the same lower-casing as the build, so a name
 * is looked up the same way it was stored.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The instance fields of a class (its own and its superclasses'), looked up by name, optionally
 * ignoring case. Built once per class and case mode.
 */
public final class ClassInfo {

    public static final Map<Class<?>, ClassInfo> CACHE = new ConcurrentHashMap<Class<?>, ClassInfo>();
    public static final Map<Class<?>, ClassInfo> CACHE_IGNORE_CASE = new ConcurrentHashMap<Class<?>, ClassInfo>();

    public final Class<?> clazz;
    public final boolean ignoreCase;
    public final Map<String, FieldInfo> nameToFieldInfoMap;
    /** The field names, sorted. */
    public final List<String> fieldNames;

    public static ClassInfo of(final Class<?> underlyingClass, final boolean ignoreCase) {
        final Map<Class<?>, ClassInfo> cache = ignoreCase ? CACHE_IGNORE_CASE : CACHE;
        // Check and put are not atomic: two threads may each build one, and the later put replaces
        // the earlier; both are built from the same class and mode.
        ClassInfo classInfo = cache.get(underlyingClass);
        if (classInfo == null) {
            classInfo = new ClassInfo(underlyingClass, ignoreCase);
            cache.put(underlyingClass, classInfo);
        }
        return classInfo;
    }

    public ClassInfo(final Class<?> clazz, final boolean ignoreCase) {
        this.clazz = clazz;
        this.ignoreCase = ignoreCase;
        final TreeMap<String, FieldInfo> fields = new TreeMap<String, FieldInfo>();
        // The walk starts at the class and moves up, stopping before Object; an enum class yields
        // no fields at all.
        for (Class<?> c = clazz; c != null && c != Object.class && !c.isEnum(); c = c.getSuperclass()) {
            for (final Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                String name = field.getName();
                if (ignoreCase) {
                    // With ignoreCase, fields named userName and username in the same hierarchy
                    // share one key, and the first one met keeps it.
                    name = name.toLowerCase(Locale.US);
                }
                // a subclass field hides a superclass field of the same name
                if (!fields.containsKey(name)) {
                    fields.put(name, new FieldInfo(field));
                }
            }
        }
        this.nameToFieldInfoMap = fields;
        // The TreeMap keeps keys sorted, so fieldNames comes out in ascending order.
        this.fieldNames = Collections.unmodifiableList(new ArrayList<String>(fields.keySet()));
    }

    public boolean isCaseInsensitive() {
        return this.ignoreCase;
    }

    /** Enums hold no per-instance fields to map. */
    public boolean isUnsupported() {
        return this.clazz.isEnum();
    }

    public FieldInfo getField(String name) {
        if (name == null) {
            return null;
        }
        if (this.ignoreCase) {
            name = name.toLowerCase(Locale.US);
        }
        return this.nameToFieldInfoMap.get(name);
    }
}
