package unnamed;

import kotlinx.coroutines.MainCoroutineDispatcher;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * An object that knows how to create an instance of a value.
 */
public interface ReflectiveFactory {
    /**
     * Creates an instance of this type with the provided parameters.
     *
     * @param parameters the list of parameters to pass.
     * @return a new value.
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    MainCoroutineDispatcher create(List<? extends ReflectiveFactory> parameters) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

    /**
     * Number of parameters that create expects.
     */
    int getArity();

    /**
     * Name of the type this factory instantiates.
     */
    String getTypeName();
}
