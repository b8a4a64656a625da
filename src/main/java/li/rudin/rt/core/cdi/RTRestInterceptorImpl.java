/*
 * Interceptor that sends JAX-RS setter calls to the injected RTServer before letting them run. A
 * method counts only if both its declaring class and the method itself carry Path, its name starts
 * with "set" and it takes exactly one parameter. That single argument is sent under an event name
 * built from the two Path values.
 */
package li.rudin.rt.core.cdi;

import java.io.Serializable;
import java.lang.reflect.Method;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;
import javax.ws.rs.Path;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.cdi.RTRestInterceptor;

@Interceptor
@RTRestInterceptor
@Priority(100)
public class RTRestInterceptorImpl implements Serializable {

	private static final long serialVersionUID = 3673166668055530864L;
	
	/**
	 * The field is transient because the interceptor is Serializable; the RTServer is supplied by
	 * injection rather than by serialization.
	 */
	@Inject
	transient RTServer rt;
	
	@AroundInvoke
	public Object intercept(InvocationContext ctx) throws Exception {
		Method method = ctx.getMethod();
		Class<?>[] parameterTypes = method.getParameterTypes();
		String methodName = method.getName();

		Class<?> type = method.getDeclaringClass();
		Path classPathAnnotation = type.getAnnotation(Path.class);
		Path methodPathAnnotation = method.getAnnotation(Path.class);
		if (classPathAnnotation != null && methodPathAnnotation != null && methodName.startsWith("set")
				&& parameterTypes.length == 1) {
			// The two paths are joined with no separator added; for example, class "/sensor" and
			// method "/temp" give "/sensor/temp", which becomes "sensor/temp" on the next line.
			String eventName = classPathAnnotation.value() + methodPathAnnotation.value();
			if(eventName.startsWith("/")) eventName = eventName.substring(1);
			// The event is sent before proceed, so it still goes out if the intercepted method
			// then throws.
			rt.send(eventName, ctx.getParameters()[0]);
		}
		return ctx.proceed();
	}

}
