/*
 * Lists the role names allowed to call a controller method; a session role matching none of them
 * is refused.
 */
package eriq.flamework.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation use for URL restriction based on user role
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Authenticate {
    String[] value();
}
