/*
 * Runtime annotation naming the change id, which is the event type, for a class, field, parameter
 * or method; in the tests a class-level value becomes the type of payloads sent.
 */
package li.rudin.rt.api.annotations;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

@Retention(RUNTIME)
@Target({ TYPE, FIELD, PARAMETER, METHOD })
public @interface ChangeId {

	String value() default "";

}
