/*
 * Supplies RTServer injections from RTServerStore: the instance named by an RTInstance annotation
 * on the injection point, or the "default" instance when there is none.
 */
package li.rudin.rt.core.cdi;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.annotations.RTInstance;
import li.rudin.rt.core.RTServerStore;

public class RTHandlerProducer {
	
	@Produces
	public RTServer produceInstanceHandler(InjectionPoint p) {
		RTInstance instanceAnnotation = p.getAnnotated().getAnnotation(RTInstance.class);
		if(instanceAnnotation == null) return RTServerStore.getInstance();
		return RTServerStore.getInstance(instanceAnnotation.value());
	}

}
