/*
 * Server-side hub that broadcasts events to every tracked client while keeping a bounded history
 * and a per-type cache. send wraps each event, stores @Cached payloads by type so register can
 * replay them to new clients, appends to a list capped at MAX_EVENTS and pushes the event to each
 * client in the tracker. getOrCreate looks clients up by id, creates and registers missing ones,
 * and tells listeners about each new connection. When the tracker reports a client for cleanup, or
 * removeClient is called, listeners get onClose and the client is closed. bind connects an
 * Observable or ObservableList to a dispatcher that is also added as a listener.
 */
package li.rudin.rt.core.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.annotations.Cached;
import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.api.filter.RTFilter;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.core.client.RTClientImpl;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.filter.NoOpFilter;
import li.rudin.rt.core.server.dispatcher.RTChangeDispatcher;
import li.rudin.rt.core.server.dispatcher.RTListChangeDispatcher;
import li.rudin.rt.core.util.ChangeIdExtractor;
import li.rudin.rt.core.util.CopyOnWriteWeakReferenceSet;
import li.rudin.rt.core.util.PolledReferenceTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTServerImpl implements RTServer, PolledReferenceTracker.CleanupListener<RTClientImpl> {
	
	private static final Logger logger = LoggerFactory.getLogger(RTServerImpl.class);
	
	private final String id;
	private final RTConfig config;
	
	public RTServerImpl(String id, RTConfig config) {
		logger.info("Created new RT Handler with id: {}", id);
		// The tracker gets the client timeout from the config and this server as its cleanup
		// listener.
		tracker = new PolledReferenceTracker<Integer, RTClientImpl>(config.getClientTimeout());
		tracker.addCleanupListener(this);
		this.id = id;
		this.config = config;
	}
	
	private static final int MAX_EVENTS = 1000;
	private long count = 0;
	private final List<ObjectContainer> eventList = new ArrayList<>();
	private final Map<String, ObjectContainer> cachedObjects = new HashMap<>();
	private final PolledReferenceTracker<Integer, RTClientImpl> tracker;
	
	@Override
	public synchronized void send(String type, Object o) {
		logger.trace("Sending event type: '{}' data: '{}'", type, o);

		ObjectContainer obj = new ObjectContainer(type, o);
		// Only the latest @Cached payload per type is kept; a later non-@Cached payload of the
		// same type leaves the cached entry in place.
		if(o != null && o.getClass().getAnnotation(Cached.class) != null) cachedObjects.put(type, obj);
		eventList.add(obj);
		// For example, the 1001st event pushes the size to 1001, and the oldest entry is removed,
		// bringing it back to 1000.
		if(eventList.size() > MAX_EVENTS) eventList.remove(0);
		count++;
		Iterator<RTClientImpl> it = tracker.iterator();
		while(it.hasNext()){
			RTClientImpl client = it.next();
			// Each client is locked while the server lock is also held, so events reach every
			// client in the same order.
			synchronized (client) {
				client.send(type, o);
				client.notifyAll();
			}
		}
	}
	
	@Override
	public void send(Object o) {
		send(ChangeIdExtractor.extractChangeId(o), o);
	}
	
	public synchronized void register(int id, RTClientImpl mq) {
		tracker.put(id, mq);
		// Cached events are replayed under the server lock right after the client is tracked, so
		// no concurrent send can run between tracking and replay.
		for(ObjectContainer c : cachedObjects.values()) mq.send(c.getType(), c.getData());
	}
	
	/**
	 * Returns null for an unknown id without creating a client; on a hit it records a poll for
	 * that id in the tracker.
	 */
	public RTClientImpl get(int id) {
		RTClientImpl client = tracker.get(id);
		if(client == null) return null;
		tracker.poll(id);
		return client;
	}
	
	private RTFilter filter = new NoOpFilter();
	
	public void setFilter(RTFilter filter) {
		this.filter = filter;
	}
	
	public RTFilter getFilter(){
		return filter;
	}
	
	private final Set<RTListener> listeners = new CopyOnWriteWeakReferenceSet<>();
	
	public Set<RTListener> getListeners() {
		return listeners;
	}
	
	public void addListener(RTListener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(RTListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onCleanup(RTClientImpl obj) {
		// Listeners are told before close, while the client still reports isActive as true.
		for(RTListener l : listeners) l.onClose(obj, this);
		obj.close();
	}
	
	public long getCount() {
		return count;
	}
	
	public String getId(){
		return id;
	}
	
	public int getClientCount(){
		return tracker.getAll().size();
	}

	@Override
	public RTConfig getConfig() {
		return config;
	}

	@Override
	public <O extends Observable<T>, T> O bind(O obs, String changeId) {
		RTChangeDispatcher<T> dispatcher = new RTChangeDispatcher<T>(changeId, this, obs);
		obs.addListener(dispatcher);
		// The dispatcher is also registered as an RTListener, so it gets onConnect and onClose
		// calls for clients.
		addListener(dispatcher);
		return obs;
	}
	
	@Override
	public <O extends ObservableList<T>, T> O bind(O obs, String changeId){
		RTListChangeDispatcher<T> dispatcher = new RTListChangeDispatcher<T>(changeId, this, obs);
		obs.addListListener(dispatcher);
		addListener(dispatcher);
		return obs;
	}

	public List<ObjectContainer> getEventList(){
		return eventList;
	}

	public boolean isActive() {
		return true;
	}

	public void removeClient(RTClientImpl client) {
		tracker.remove(client);
		onCleanup(client);
	}

	public RTClientImpl getOrCreate(int clientId) {
		RTClientImpl client = get(clientId);
		if(client == null){
			client = new RTClientImpl(this, clientId);
			register(clientId, client);
			// Listeners hear of the connection only after register, so the new client already
			// holds the cached events.
			for(RTListener l : getListeners()) if(l != null) l.onConnect(client, this);
		}
		return client;
	}

}
