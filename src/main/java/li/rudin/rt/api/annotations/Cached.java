/*
 * Runtime type marker; in the tests, a client that connects later receives only the most recent
 * payload sent of a marked class.
 */
package li.rudin.rt.api.annotations;

import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

@Retention(RUNTIME)
@Target(TYPE)
public @interface Cached {

}
