/*
 * Per-client event queue. The server pushes events through send, which queues each one, counts it,
 * wakes threads blocked in waitForChange and passes it to the optional hook. A consumer drains the
 * queue with copyAndClear, optionally filtering it. After close, sends are dropped and the queue
 * stays empty.
 */
package li.rudin.rt.core.client;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import li.rudin.rt.api.RTClient;
import li.rudin.rt.api.filter.RTFilter;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.filter.NoOpFilter;
import li.rudin.rt.core.server.RTServerImpl;
import li.rudin.rt.core.util.ChangeIdExtractor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTClientImpl implements RTClient {
	
	private static final Logger logger = LoggerFactory.getLogger(RTClientImpl.class);
	
	private final int clientId;

	public RTClientImpl(RTServerImpl server, int clientId) {
		this.clientId = clientId;
	}
	
	private List<ObjectContainer> localEvents = new LinkedList<ObjectContainer>();
	private long count = 0;
	private ClientHook hook;
	
	public synchronized void waitForChange(long delay){
		try {
			// Waits on this client's monitor until send calls notifyAll, the delay runs out or the
			// thread is interrupted; a delay of 0 waits until notified.
			wait(delay);
		} catch (Exception e) {
			//an early wake-up is harmless, ignore it
		}
	}
	
	private boolean closed = false;
	
	public synchronized boolean available() {
		return !localEvents.isEmpty();
	}
	
	public List<ObjectContainer> copyAndClear(){
		return copyAndClear(new NoOpFilter());
	}
	
	/**
	 * The whole queue is cleared, so events the filter rejects are discarded, not kept for a later
	 * call.
	 */
	public synchronized List<ObjectContainer> copyAndClear(RTFilter filter) {
		List<ObjectContainer> ret = new ArrayList<ObjectContainer>();
		for(ObjectContainer o : localEvents){
			if(filter.accept(o.getType(), o.getData())) ret.add(o);
		}
		localEvents.clear();
		return ret;
	}
	
	public synchronized void send(String type, Object o) {
		if(closed) return;
		ObjectContainer container = new ObjectContainer(type, o);
		logger.trace("ClientID: {}, Enqueue: (type: {}, data: {})", this.clientId, type, o);
		localEvents.add(container);
		// Counts every event ever queued; copyAndClear does not reset it.
		count++;
		synchronized (this) {
			notifyAll();
		}
		// The hook runs while this client's lock is still held, after the container has been
		// queued.
		if(hook != null) hook.rtMessageHook(container);
	}
	
	public void send(Object o){
		send(ChangeIdExtractor.extractChangeId(o), o);
	}
	
	public long getCount() {
		return count;
	}
	
	public String getId(){
		return "" + clientId;
	}

	@Override
	public boolean isActive() {
		return !closed;
	}

	@Override
	public synchronized void close() {
		this.closed = true;
		this.localEvents.clear();
	}

	public ClientHook getHook() {
		return hook;
	}

	public void setHook(ClientHook hook) {
		this.hook = hook;
	}
}
