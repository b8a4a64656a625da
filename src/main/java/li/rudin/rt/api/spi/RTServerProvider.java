package li.rudin.rt.api.spi;

import li.rudin.rt.api.RTServer;

public interface RTServerProvider {

	RTServer getInstance(String id);

	/**
	 * The tests show this returns the same server as RTServerStore.getInstance().
	 */
	RTServer getInstance();

}
