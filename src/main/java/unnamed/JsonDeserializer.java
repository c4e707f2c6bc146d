/*
 * Converts a JSON element into a T, given its target type and a deserialization context.
 */
package unnamed;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {
    T deserialize(JsonElement json, Type typeOfT, ObjectDeserializer context);
}
