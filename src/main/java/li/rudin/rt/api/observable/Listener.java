/*
 * Change callback that receives the previous value and the new value of an Observable.
 */
package li.rudin.rt.api.observable;

public interface Listener<T> {

	void onChange(T oldValue, T newValue);

}
