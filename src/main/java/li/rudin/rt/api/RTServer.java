/*
 * Server-side contract for pushing typed payloads to clients, reading the configuration, and
 * binding an observable or observable list to a change id. Each bind returns the type it was
 * given, so callers keep the concrete subtype.
 */
package li.rudin.rt.api;

import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;

public interface RTServer {

	void send(String type, Object o);

	void send(Object o);

	RTConfig getConfig();

	<O extends Observable<T>, T> O bind(O obs, String changeId);

	<O extends ObservableList<T>, T> O bind(O obs, String changeId);

}
