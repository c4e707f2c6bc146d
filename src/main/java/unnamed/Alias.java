/*
 * Runtime-retained annotation for fields and methods that gives a required primary name in value
 * and optional extra names in alternate, which is empty by default.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD, ElementType.METHOD})
public @interface Alias {
    String[] alternate() default {};

    String value();
}
