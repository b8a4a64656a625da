/*
 * Callback that receives each container right after a client queues it.
 */
package li.rudin.rt.core.client;

import li.rudin.rt.core.container.ObjectContainer;

public interface ClientHook {

  void rtMessageHook(ObjectContainer container);

}
