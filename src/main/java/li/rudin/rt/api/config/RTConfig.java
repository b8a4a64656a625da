/*
 * Per-server settings: a client timeout fixed at construction (milliseconds in the tests) and a
 * CdiConfig owned by this config and shared with everyone who reads it.
 */
package li.rudin.rt.api.config;

public class RTConfig {

	private final long clientTimeout;
	private final CdiConfig cdiConfig = new CdiConfig();

	public RTConfig(long clientTimeout) {
		this.clientTimeout = clientTimeout;
	}

	public long getClientTimeout() {
		return clientTimeout;
	}

	public CdiConfig getCdiConfig() {
		return cdiConfig;
	}
}
