/*
 * Mirrors list mutations to clients as ListChange messages tagged with one change id. On connect
 * the whole list is sent once as INIT. After that, each append, insert, replace, remove or clear
 * becomes one message carrying the affected item and index, so a client can rebuild the list by
 * applying them in order.
 */
package li.rudin.rt.core.server.dispatcher;

import li.rudin.rt.api.RTClient;
import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.list.ListListener;
import li.rudin.rt.api.observable.list.ObservableList;

public class RTListChangeDispatcher<T> implements ListListener<T>, RTListener {

    private final RTServer handler;
    private final String changeId;
    private final ObservableList<T> observable;

    public RTListChangeDispatcher(String changeId, RTServer handler, ObservableList<T> observable) {
        this.handler = handler;
        this.changeId = changeId;
        this.observable = observable;
    }

    public enum ListOp {
        INIT, APPEND, ADD, CLEAR, REPLACE, REMOVE
    }

    /**
     * Message payload. The index is only meaningful for ADD, REPLACE and REMOVE and is 0
     * otherwise. The item is null for CLEAR and REMOVE, and is the whole list for INIT.
     */
    public static class ListChange {
        public final ListOp op;
        public final Object item;
        public final int index;
        public ListChange(ListOp op, Object item, int index) {
            this.index = index;
            this.op = op;
            this.item = item;
        }
    }

    @Override
    public void onConnect(RTClient client, RTServer handler) {
        handler.send(changeId, new ListChange(ListOp.INIT, observable.getList(), 0));
    }

    @Override
    public void onClose(RTClient sender, RTServer handler) {
        // noop
    }

    @Override
    public void onAdd(T obj) {
        // An append has no position of its own: the item goes at the end, so the index is sent as
        // 0.
        handler.send(changeId, new ListChange(ListOp.APPEND, obj, 0));
    }

    @Override
    public void onAdd(T obj, int index) {
        handler.send(this.changeId, new ListChange(ListOp.ADD, obj, index));
    }

    @Override
    public void onClear() {
        handler.send(changeId, new ListChange(ListOp.CLEAR, null, 0));
    }

    @Override
    public void onReplace(T obj, int index) {
        handler.send(this.changeId, new ListChange(ListOp.REPLACE, obj, index));
    }

    @Override
    public void onRemove(int index) {
        // Only the position is sent, not the removed element, so the client must still hold the
        // same list to remove the right item.
        handler.send(changeId, new ListChange(ListOp.REMOVE, null, index));
    }
}
