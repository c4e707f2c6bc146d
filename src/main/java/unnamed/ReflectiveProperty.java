package unnamed;

public abstract class ReflectiveProperty extends ReflectiveBase implements ReflectiveInvoker {
    public ReflectiveProperty(Object targetInstance, Class<?> targetClass, String name, String propertyType, int modifiers) {
        super(targetInstance, targetClass, name, propertyType, modifiers);
    }

    @Override
    public ReflectedValue computeReflected() {
        return ReflectionHelper.reflectProperty(this);
    }

    /**
     * Invoking a property means reading its current value through get().
     */
    @Override
    public Object invoke() {
        return get();
    }
}
