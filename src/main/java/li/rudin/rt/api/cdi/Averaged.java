/*
 * CDI qualifier for injecting an AveragingObservable whose window holds samples values.
 */
package li.rudin.rt.api.cdi;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.enterprise.util.Nonbinding;
import javax.inject.Qualifier;

@Qualifier
@Retention(RUNTIME)
@Target({ FIELD, PARAMETER, METHOD })
public @interface Averaged {

	// @Nonbinding keeps the sample count out of qualifier matching, so injection points with any
	// samples value resolve to the same beans.
	@Nonbinding
	int samples() default 10;

}
