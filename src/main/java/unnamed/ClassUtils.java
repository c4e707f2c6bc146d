/*
 * Holds fixed lookup tables between primitive types, their wrapper classes, their names and the
 * one-letter codes used in array class names, plus name helpers that accept null. Static blocks
 * run top to bottom, and the wrapper-to-primitive table is filled by walking primitiveToWrapper,
 * so that block must stay after the one that fills it. A null class becomes an empty name, which
 * makes the comparator put null before any class.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Helpers for class names and for primitive and wrapper types.
 */
public class ClassUtils {
  /**
   * Orders by fully qualified name: Integer comes before String because "java.lang.Integer" sorts
   * before "java.lang.String".
   */
  public static final Comparator<Class<?>> CLASS_NAME_COMPARATOR =
      (first, second) -> compareByName(first, second);

  public static final String PACKAGE_SEPARATOR = String.valueOf('.');
  public static final String INNER_CLASS_SEPARATOR = String.valueOf('$');
  /**
   * Keyed by simple name such as "int" or "void"; all nine primitive types, void included, are
   * present.
   */
  public static final Map<String, Class<?>> classesByPrimitiveName = new HashMap<>();
  /**
   * Maps primitive {@code Class}es to their corresponding wrapper {@code Class}.
   */
  public static final Map<Class<?>, Class<?>> primitiveToWrapper;
  /**
   * Maps wrapper {@code Class}es to their corresponding primitive types.
   */
  public static final Map<Class<?>, Class<?>> wrapperToPrimitive;

  static {
    classesByPrimitiveName.put(boolean.class.getSimpleName(), boolean.class);
    classesByPrimitiveName.put(byte.class.getSimpleName(), byte.class);
    classesByPrimitiveName.put(char.class.getSimpleName(), char.class);
    classesByPrimitiveName.put(double.class.getSimpleName(), double.class);
    classesByPrimitiveName.put(float.class.getSimpleName(), float.class);
    classesByPrimitiveName.put(int.class.getSimpleName(), int.class);
    classesByPrimitiveName.put(long.class.getSimpleName(), long.class);
    classesByPrimitiveName.put(short.class.getSimpleName(), short.class);
    classesByPrimitiveName.put(void.class.getSimpleName(), void.class);
  }

  static {
    primitiveToWrapper = new HashMap<>();
    primitiveToWrapper.put(boolean.class, Boolean.class);
    primitiveToWrapper.put(byte.class, Byte.class);
    primitiveToWrapper.put(char.class, Character.class);
    primitiveToWrapper.put(short.class, Short.class);
    primitiveToWrapper.put(int.class, Integer.class);
    primitiveToWrapper.put(long.class, Long.class);
    primitiveToWrapper.put(double.class, Double.class);
    primitiveToWrapper.put(float.class, Float.class);
    primitiveToWrapper.put(void.class, void.class);
  }

  // Inverse of primitiveToWrapper; void maps to itself and is left out
  static {
    wrapperToPrimitive = new HashMap<>();
    // Calls registerWrapper for all nine pairs, which stores eight, giving Boolean to boolean,
    // Integer to int and so on.
    primitiveToWrapper.forEach((primitive, wrapper) -> registerWrapper(primitive, wrapper));
  }

  /**
   * Maps a primitive class name to its corresponding abbreviation used in array class names.
   */
  public static final Map<String, String> primitiveToDescriptor;
  /**
   * Maps an abbreviation used in array class names to corresponding primitive class name.
   */
  public static final Map<String, String> descriptorToPrimitive;

  static {
    final Map<String, String> primDescEntries = new HashMap<>();
    primDescEntries.put("int", "I");
    primDescEntries.put("boolean", "Z");
    primDescEntries.put("float", "F");
    primDescEntries.put("long", "J");
    primDescEntries.put("short", "S");
    primDescEntries.put("byte", "B");
    primDescEntries.put("double", "D");
    primDescEntries.put("char", "C");
    primitiveToDescriptor = Collections.unmodifiableMap(primDescEntries);
    // Collectors.toMap would throw on a repeated code; the eight codes here are distinct, so the
    // inversion maps "J" back to "long".
    descriptorToPrimitive =
        Collections.unmodifiableMap(
            primDescEntries.entrySet().stream()
                .collect(Collectors.toMap(e -> e.getValue(), e -> e.getKey())));
  }

  public static String getName2(Class<?> type) {
    // Returns the binary name from Class.getName, so a nested class reads like "a.B$C", and
    // returns "" for null.
    return (type != null) ? getNameOrDefault(type, "") : "";
  }

  public static String getNameOrDefault(Class<?> type, String defaultReturn) {
    return (type != null) ? type.getName() : defaultReturn;
  }

  public static String getObjectClassNameOrDefault(Object intance, String defaultReturn) {
    return (intance != null) ? intance.getClass().getName() : defaultReturn;
  }

  public static boolean isPrimitiveOrWrapper(Class<?> type) {
    // void.class counts here through isPrimitive even though isWrapperType rejects it; null gives
    // false.
    return type != null ? type.isPrimitive() || isWrapperType(type) : false;
  }

  public static boolean isWrapperType(Class<?> type) {
    return wrapperToPrimitive.containsKey(type);
  }

  public static int compareByName(Class first, Class second) {
    // Objects.compare returns 0 for the same reference without calling compareTo; otherwise the
    // names are compared, with null read as "".
    return Objects.compare(getName2(first), getName2(second), String::compareTo);
  }

  /**
   * When both classes are equal, as with void, nothing is stored; a later call for a wrapper
   * already present replaces its primitive.
   */
  public static void registerWrapper(Class primitive, Class wrapper) {
    if (!primitive.equals(wrapper)) {
      wrapperToPrimitive.put(wrapper, primitive);
    }
  }
}
