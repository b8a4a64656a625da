/*
 * Forwards changes of one observed value to clients under a single change id. Each change pushes
 * the new value through the server given at construction, and each newly connecting client is sent
 * the value currently read from the getter, so it starts in sync. Closing a client needs no
 * action.
 */
package li.rudin.rt.core.server.dispatcher;

import li.rudin.rt.api.RTClient;
import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.Listener;
import li.rudin.rt.api.observable.base.Getter;

public class RTChangeDispatcher<T> implements Listener<T>, RTListener {

    private final RTServer handler;
    private final String changeId;
    private final Getter<T> observable;

    public RTChangeDispatcher(String changeId, RTServer handler, Getter<T> observable) {
        this.handler = handler;
        this.changeId = changeId;
        this.observable = observable;
    }

    @Override
    public void onChange(T oldValue, T newValue) {
        this.handler.send(changeId, newValue);
    }

    @Override
    public void onConnect(RTClient client, RTServer handler) {
        // Uses the server passed with the connect event, not the stored field.
        handler.send(changeId, observable.get());
    }

    @Override
    public void onClose(RTClient sender, RTServer handler) {
        //noop
    }
}
