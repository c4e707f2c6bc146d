package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON model: properties bound to {@link Key} fields are stored in those fields, any other
 * property is kept by name.
 */
public class GenericModel implements Cloneable {
    public Map<String, Object> unknownKeys = new LinkedHashMap<>();

    /**
     * The property name a field is bound to, or null when the field is not a {@link Key} field.
     */
    static String propertyName(Field field) {
        Key key = field.getAnnotation(Key.class);
        if (key == null || Modifier.isStatic(field.getModifiers())) {
            return null;
        }
        return "##default".equals(key.value()) ? field.getName() : key.value();
    }

    public GenericModel set(String fieldName, Object value) {
        for (Class<?> type = getClass(); type != GenericModel.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (fieldName.equals(propertyName(field))) {
                    try {
                        field.setAccessible(true);
                        field.set(this, value);
                        return this;
                    } catch (IllegalAccessException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        unknownKeys.put(fieldName, value);
        return this;
    }

    public Object get(String fieldName) {
        for (Class<?> type = getClass(); type != GenericModel.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (fieldName.equals(propertyName(field))) {
                    try {
                        field.setAccessible(true);
                        return field.get(this);
                    } catch (IllegalAccessException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        return unknownKeys.get(fieldName);
    }

    /**
     * A copy with its own map of unknown properties; field values are shared.
     */
    @Override
    public GenericModel clone() {
        try {
            GenericModel copy = (GenericModel) super.clone();
            copy.unknownKeys = new LinkedHashMap<>(unknownKeys);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
