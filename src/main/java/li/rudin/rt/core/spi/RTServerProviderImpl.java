/*
 * Service-provider implementation that returns RTServer instances by passing both lookups, by id
 * and default, through to RTServerStore.
 */
package li.rudin.rt.core.spi;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.spi.RTServerProvider;
import li.rudin.rt.core.RTServerStore;

public class RTServerProviderImpl implements RTServerProvider {

    @Override
    public RTServer getInstance(String id) {
        return RTServerStore.getInstance(id);
    }

    @Override
    public RTServer getInstance() {
        return RTServerStore.getInstance();
    }
}
