/*
 * Converts an object, given its declared type, into a Gson JsonElement.
 */
package unnamed;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface JsonSerializer {
    JsonElement serialize(Object src, Type typeOfSrc);
}
