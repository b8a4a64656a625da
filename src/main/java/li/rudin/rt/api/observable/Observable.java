/*
 * Holds one volatile value and calls each listener, in registration order, with the old and new
 * value on every set, even when the value is unchanged. Because the listener list is
 * copy-on-write, listeners added during a notification don't disturb the loop in progress.
 */
package li.rudin.rt.api.observable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import li.rudin.rt.api.observable.base.Getter;

public class Observable<T> implements Getter<T> {

	private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();
	private volatile T value;

	@Override
	public T get() {
		return value;
	}

	public void set(T value) {
		T oldValue = this.value;
		this.value = value;
		for(Listener<T> l : listeners) l.onChange(oldValue, value);
	}

	public void addListener(Listener<T> listener) {
		listeners.add(listener);
	}
}
