/*
 * Wraps Java classes and function objects in Kotlin reflection types and renders function types as
 * text. Class and package references are created anew on each call, while the as- methods return
 * their argument unchanged under the interface type.
 */
package unnamed;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PackageReference;
import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KFunction;
import kotlin.reflect.KMutableProperty0;

/**
 * A Factory used to create reflection objects for function types, properties and classes.
 */

public class ReflectionFactory {
    public KClass createClassReference(Class javaClass) {
        return new ClassReference(javaClass);
    }

    public KDeclarationContainer createPropertyReference(Class javaClass, String moduleName) {
        return new PackageReference(javaClass, moduleName);
    }

    public KMutableProperty0 asMutableProperty(ReflectiveProperty d) {
        return d;
    }

    public KFunction asKFunction(FunctionReference fb) {
        return fb;
    }

    public String renderFunctionType(FunctionBase function) {
        // Takes the first generic interface the function's class implements and removes the
        // kotlin.jvm.functions. prefix. For example,
        // kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit> becomes
        // Function1<java.lang.String, kotlin.Unit>. A class with no interfaces throws
        // ArrayIndexOutOfBoundsException here.
        String genericInterface = function.getClass().getGenericInterfaces()[0].toString();
        String prefix = "kotlin.jvm.functions.";

        if (genericInterface.startsWith(prefix)) {
            return genericInterface.substring(prefix.length());
        }

        return genericInterface;
    }

    public String renderType(Lambda type) {
        return renderFunctionType(type);
    }

}
