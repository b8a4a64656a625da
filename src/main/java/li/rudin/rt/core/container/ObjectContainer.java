/*
 * Immutable pair of an event type string and its payload, the unit queued for clients.
 */
package li.rudin.rt.core.container;

public class ObjectContainer {

	private final String type;
	private final Object data;

	public ObjectContainer(String type, Object data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public Object getData() {
		return data;
	}
}
