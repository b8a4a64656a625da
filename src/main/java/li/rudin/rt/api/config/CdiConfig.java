/*
 * Holds the switch for the bridge from CDI events to clients; it is on by default and volatile, so
 * a toggle is seen by other threads.
 */
package li.rudin.rt.api.config;

public class CdiConfig {

	private volatile boolean enableEventBridge = true;

	public boolean isEnableEventBridge() {
		return enableEventBridge;
	}

	public void setEnableEventBridge(boolean enableEventBridge) {
		this.enableEventBridge = enableEventBridge;
	}
}
