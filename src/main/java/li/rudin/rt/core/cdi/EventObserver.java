/*
 * Forwards every CDI event fired in the application to the injected RTServer, but only while its
 * CDI config enables the event bridge, and only for payloads whose class carries ChangeId or that
 * implement ChangeIdGenerator.
 */
package li.rudin.rt.core.cdi;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Any;
import javax.inject.Inject;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.annotations.ChangeId;
import li.rudin.rt.api.changeid.ChangeIdGenerator;

@ApplicationScoped
public class EventObserver {
	
	@Inject
	RTServer rt;
	
	void observe(@Observes @Any Object data){
		if(!rt.getConfig().getCdiConfig().isEnableEventBridge()) return;
		ChangeId changeId = data.getClass().getAnnotation(ChangeId.class);
		if(changeId != null || data instanceof ChangeIdGenerator) rt.send(data);
	}
	
}
