package unnamed;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {
    /**
     * Turns the current JSON value into an instance of typeOfT.
     */
    T deserialize(JsonParser json, Type typeOfT, ObjectDeserializer context);
}
