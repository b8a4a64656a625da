/*
 * Interceptor binding for types or methods; in the CDI test only the call to the @Path setter
 * setVal is pushed, as "res/val" with its argument.
 */
package li.rudin.rt.api.cdi;

import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.TYPE;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.interceptor.InterceptorBinding;

@InterceptorBinding
@Retention(RUNTIME)
@Target({ TYPE, METHOD })
public @interface RTRestInterceptor {

}
