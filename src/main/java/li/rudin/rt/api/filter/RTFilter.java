/*
 * Predicate that decides whether an event with this type and data is delivered; true accepts it.
 */
package li.rudin.rt.api.filter;

public interface RTFilter {

	boolean accept(String type, Object data);

}
