package unnamed;

/**
 * A Factory used to create reflection objects for function types, properties and classes.
 */

public class ReflectionFactory {
    public ClassReference createClassReference(Class javaClass) {
        return new ClassReferenceImpl(javaClass);
    }

    public PropertyReference createPropertyReference(Class javaClass, String moduleName) {
        return new PropertyReferenceImpl(javaClass, moduleName);
    }

    public ReflectiveInvoker asMutableProperty(ReflectiveProperty d) {
        return d;
    }

    public FunctionFlags asKFunction(FunctionBase fb) {
        return fb;
    }

    /**
     * Reads only the first generic interface, so a class that implements none makes the index
     * throw. Strips "kotlin.jvm.functions." when present, e.g.
     * "kotlin.jvm.functions.Function1<...>" becomes "Function1<...>".
     */
    public String renderFunctionType(ArityFunction function) {
        String genericInterface = function.getClass().getGenericInterfaces()[0].toString();
        String prefix = "kotlin.jvm.functions.";

        if (genericInterface.startsWith(prefix)) {
            return genericInterface.substring(prefix.length());
        }

        return genericInterface;
    }

    public String renderType(TypeBase type) {
        return renderFunctionType(type);
    }

}
