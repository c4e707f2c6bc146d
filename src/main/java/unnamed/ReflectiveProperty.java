/*
 * Adapts a zero-argument mutable Kotlin property reference for reflection. computeReflected passes
 * this object to Reflection.mutableProperty0, and invoke returns the current value by calling get,
 * which subclasses supply.
 */
package unnamed;

import kotlin.jvm.internal.MutablePropertyReference0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KCallable;
import kotlin.reflect.KMutableProperty0;

public abstract class ReflectiveProperty extends MutablePropertyReference0 implements KMutableProperty0 {
    public ReflectiveProperty(Object targetInstance, Class<?> targetClass, String name, String propertyType, int modifiers) {
        super(targetInstance, targetClass, name, propertyType, modifiers);
    }

    @Override
    public KCallable computeReflected() {
        return Reflection.mutableProperty0(this);
    }

    @Override
    public Object invoke() {
        return get();
    }
}
