/*
 * CDI producers for Observable, AveragingObservable and ObservableList injection points. Each one
 * resolves a change id and a server id from the injection point's annotations and gets the server
 * from RTServerStore, which creates it with the default config if it is absent. The producer
 * returns the result of that server's bind, so changes to the injected object go out under the
 * resolved change id.
 */
package li.rudin.rt.core.cdi;

import java.lang.reflect.ParameterizedType;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.annotations.ChangeId;
import li.rudin.rt.api.annotations.RTInstance;
import li.rudin.rt.api.cdi.Averaged;
import li.rudin.rt.api.observable.AveragingObservable;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.core.RTServerStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObservableProducer {
	
	private static final Logger logger = LoggerFactory.getLogger(ObservableProducer.class);
	
	private static String getChangeId(InjectionPoint p) {
		ChangeId changeId = p.getAnnotated().getAnnotation(ChangeId.class);
		final String changeIdStr;
		if(changeId == null) changeIdStr = p.getMember().getName();
		else if(changeId.value().equals("")) changeIdStr = p.getMember().getName();
		else changeIdStr = changeId.value();
		return changeIdStr;
	}
	
	/**
	 * Without RTInstance the id is "default", the same id that RTServerStore's no-argument lookup
	 * uses.
	 */
	private static String getRtId(InjectionPoint p) {
		RTInstance rtInstance = p.getAnnotated().getAnnotation(RTInstance.class);
		String rtId = "default";
		if(rtInstance != null) rtId = rtInstance.value();
		return rtId;
	}
	
	@Produces
	public static <T> Observable<T> produceObservable(InjectionPoint p) {
		// The cast requires a parameterized injection type such as Observable<String>; a raw
		// Observable would throw ClassCastException here. Argument [0] is used only in the log
		// line.
		ParameterizedType type = (ParameterizedType) p.getType();
		String changeId = getChangeId(p);
		String rtId = getRtId(p);
		logger.debug("Producing observable with type: '{}' changeId: '{}' rtId: '{}'", type.getActualTypeArguments()[0], changeId, rtId);
		return RTServerStore.getInstance(rtId).bind(new Observable<T>(), changeId);
	}
	
	@Produces
	@Averaged
	public static AveragingObservable produceAveragingObservable(InjectionPoint p) {
		String changeId = getChangeId(p);
		String rtId = getRtId(p);
		RTServer rt = RTServerStore.getInstance(rtId);
		Averaged avg = p.getAnnotated().getAnnotation(Averaged.class);
		logger.debug("Producing averaged observable with type: changeId: '{}' rtId: '{}'", changeId, rtId);
		// The sample count comes from the Averaged annotation on the same injection point that
		// selected this producer.
		AveragingObservable obs = new AveragingObservable(avg.samples());
		return rt.bind(obs, changeId);
	}
	
	@Produces
	public static <T> ObservableList<T> produceObservableList(InjectionPoint p) {
		String changeId = getChangeId(p);
		String rtId = getRtId(p);
		RTServer rt = RTServerStore.getInstance(rtId);
		logger.debug("Producing observable list with type: changeId: '{}' rtId: '{}'", changeId, rtId);
		ObservableList<T> list = new ObservableList<T>();
		return rt.bind(list, changeId);
	}

}
