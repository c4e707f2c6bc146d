/*
 * Turns a Gson JsonElement into an object of the given Type.
 */
package unnamed;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface ObjectDeserializer
{
     <T> T deserialize(final JsonElement json, final Type type);
}
