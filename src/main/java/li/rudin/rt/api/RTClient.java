/*
 * Minimal contract for a connected client: ask whether it is still active, or close it.
 */
package li.rudin.rt.api;

public interface RTClient {

	boolean isActive();

	void close();

}
