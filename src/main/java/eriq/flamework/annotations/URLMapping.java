/*
 * Binds a controller method to a servlet path written without its leading slash, such as "login"
 * for a request to /login.
 */
package eriq.flamework.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *Annotation use for URL mapping in controller
 *
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface URLMapping {
    String value();
}
