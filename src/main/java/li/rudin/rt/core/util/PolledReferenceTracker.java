/*
 * Keyed registry whose entries expire when they are not polled within timeout milliseconds. put
 * stamps a new entry, poll refreshes an existing stamp, and get and getAll first run cleanup,
 * which drops stale entries and then reports each dropped value to each cleanup listener. Map
 * access is guarded by the tracker's monitor. Listeners are called only after that lock is
 * released, so listener code never runs while it is held.
 */
package li.rudin.rt.core.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PolledReferenceTracker<K, V> {

	public interface CleanupListener<V> {
		void onCleanup(V obj);
	}

	private static class Entry<V> {
		final V value;
		/**
		 * Stamped at creation, so a newly put entry counts as freshly polled.
		 */
		long polled = System.currentTimeMillis();

		Entry(V value) {
			this.value = value;
		}
	}

	private final long timeout;
	private final Map<K, Entry<V>> entries = new HashMap<>();
	private final List<CleanupListener<V>> listeners = new CopyOnWriteArrayList<>();

	public PolledReferenceTracker(long timeout) {
		this.timeout = timeout;
	}

	public synchronized void put(K key, V value) {
		entries.put(key, new Entry<>(value));
	}

	public V get(K key) {
		// Expiry runs before the lookup, so a stale entry yields null and its listeners fire even
		// on a read.
		cleanup();
		synchronized (this) {
			Entry<V> entry = entries.get(key);
			return entry == null ? null : entry.value;
		}
	}

	public synchronized void poll(K key) {
		Entry<V> entry = entries.get(key);
		if(entry != null) entry.polled = System.currentTimeMillis();
	}

	public synchronized void remove(V value) {
		// Matches by identity (==), drops every key that maps to this value, and notifies no
		// cleanup listener.
		entries.values().removeIf(entry -> entry.value == value);
	}

	public List<V> getAll() {
		cleanup();
		List<V> values = new ArrayList<>();
		synchronized (this) {
			for(Entry<V> entry : entries.values()) values.add(entry.value);
		}
		return values;
	}

	public Iterator<V> iterator() {
		// Iterates a snapshot taken after cleanup; removing through this iterator doesn't change
		// the tracker.
		return getAll().iterator();
	}

	public void addCleanupListener(CleanupListener<V> listener) {
		listeners.add(listener);
	}

	private void cleanup() {
		List<V> expired = new ArrayList<>();
		synchronized (this) {
			long now = System.currentTimeMillis();
			Iterator<Entry<V>> it = entries.values().iterator();
			while(it.hasNext()) {
				Entry<V> entry = it.next();
				// An entry survives while its age is at most timeout: with timeout 500 and a last
				// poll at 1000 it is kept at 1500 and removed at 1501.
				if(now - entry.polled <= timeout) continue;
				it.remove();
				expired.add(entry.value);
			}
		}
		// Each expired value goes to every listener, outside the lock.
		for(V value : expired) for(CleanupListener<V> l : listeners) l.onCleanup(value);
	}
}
