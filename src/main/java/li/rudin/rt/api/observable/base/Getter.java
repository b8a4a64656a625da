/*
 * Read-only access to a current value; Observable implements it.
 */
package li.rudin.rt.api.observable.base;

public interface Getter<T> {

	T get();

}
