/*
 * JUnit tests of the server core through RTServerStore and the RTServerImpl and RTClientImpl pair.
 * They cover one instance per id, sends fanned out to client queues, how the event type is chosen,
 * the cache replayed to late clients, client expiry by timeout with listener callbacks, waiting on
 * a queue, filters and hooks, concurrent sends, and bound observables and lists. Each test that
 * uses server() gets a server under a fresh id, so those tests don't share server state.
 */
package li.rudin.rt.core;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import li.rudin.rt.api.RTClient;
import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.annotations.Cached;
import li.rudin.rt.api.annotations.ChangeId;
import li.rudin.rt.api.changeid.ChangeIdGenerator;
import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.api.listener.RTListener;
import li.rudin.rt.api.observable.AveragingObservable;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.core.client.RTClientImpl;
import li.rudin.rt.core.container.ObjectContainer;
import li.rudin.rt.core.server.RTServerImpl;
import li.rudin.rt.core.server.dispatcher.RTListChangeDispatcher.ListChange;

import org.junit.Test;

public class RTServerTest {

	/**
	 * Static so it survives the new test instance JUnit creates for each test method; it makes
	 * server ids test0, test1 and so on.
	 */
	private static int servers = 0;

	/**
	 * Class-level change id; sending an instance must produce type "named".
	 */
	@ChangeId("named")
	static class Named {}

	/**
	 * Sending an instance must produce the type returned by generateChangeId.
	 */
	@ChangeId
	static class Generated implements ChangeIdGenerator {
		public String generateChangeId() {
			return "generated";
		}
	}

	@Cached
	static class Status {}

	/**
	 * Records listener callbacks in order; it is an instance field, so it starts empty in each
	 * test.
	 */
	private final List<String> log = new ArrayList<>();

	/**
	 * Casts to RTClientImpl to log the numeric id each client was created with.
	 */
	private final RTListener listener = new RTListener() {
		public void onConnect(RTClient client, RTServer server) {
			log.add("connect " + ((RTClientImpl) client).getId());
		}

		public void onClose(RTClient client, RTServer server) {
			log.add("close " + ((RTClientImpl) client).getId());
		}
	};

	/**
	 * Creates a new server with the given client timeout under an id not used before in this run.
	 */
	private static RTServerImpl server(long timeout) {
		return (RTServerImpl) RTServerStore.getInstance("test" + servers++, new RTConfig(timeout));
	}

	private static List<String> types(List<ObjectContainer> events) {
		return events.stream().map(ObjectContainer::getType).collect(Collectors.toList());
	}

	/**
	 * Drains the client's queue and keeps only the payloads.
	 */
	private static List<Object> data(RTClientImpl client) {
		return client.copyAndClear().stream().map(ObjectContainer::getData).collect(Collectors.toList());
	}

	@Test
	public void oneServerPerId() {
		// The same id must give the same instance; the no-argument call and a null id must both
		// give the default instance.
		assertSame(RTServerStore.getInstance("a"), RTServerStore.getInstance("a"));
		assertNotSame(RTServerStore.getInstance("a"), RTServerStore.getInstance("b"));
		assertSame(RTServerStore.getInstance(), RTServerStore.getInstance(null));
	}

	@Test
	public void sendReachesEveryClient() {
		RTServerImpl rt = server(60000);
		// Both clients exist before the send, so each queue must hold exactly that one container.
		RTClientImpl a = rt.getOrCreate(1), b = rt.getOrCreate(2);
		rt.send("type", "x");
		for(RTClientImpl client : Arrays.asList(a, b)) {
			List<ObjectContainer> events = client.copyAndClear();
			assertEquals(1, events.size());
			assertEquals("type", events.get(0).getType());
			assertEquals("x", events.get(0).getData());
		}
	}

	@Test
	public void sendTakesTypeFromPayload() {
		RTServerImpl rt = server(60000);
		RTClientImpl client = rt.getOrCreate(1);
		rt.send(new Named());
		rt.send(new Generated());
		rt.send("plain");
		// A payload with neither annotation nor generator falls back to its fully qualified class
		// name.
		assertEquals(Arrays.asList("named", "generated", "java.lang.String"), types(client.copyAndClear()));
		// A null payload has no class to name, and send must reject it with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> rt.send((Object) null));
	}

	@Test
	public void laterClientGetsLastCachedPayload() {
		RTServerImpl rt = server(60000);
		Status last = new Status();
		rt.send("status", new Status());
		rt.send("status", last);
		rt.send("other", "not cached");
		// The client is created after all three sends: it must receive only the latest Status, not
		// the first one and not the String, which isn't @Cached.
		assertEquals(Arrays.asList(last), data(rt.getOrCreate(1)));
	}

	@Test
	public void clientLifecycle() throws Exception {
		// Timeout 500 ms: each 300 ms gap below stays under it, but the three add up to 900 ms, so
		// getOrCreate must refresh the client each time for assertSame to hold.
		RTServerImpl rt = server(500);
		rt.addListener(listener);
		RTClientImpl client = rt.getOrCreate(1);
		for(int i = 0; i < 3; i++) {
			Thread.sleep(300);
			assertSame(client, rt.getOrCreate(1));
		}
		// Reconnecting with the same id fires no second connect.
		assertEquals(Arrays.asList("connect 1"), log);
		// 700 ms idle is more than 500, so the client must already be dropped and marked inactive
		// when the count is read, with a close logged.
		Thread.sleep(700);
		assertEquals(0, rt.getClientCount());
		assertFalse(client.isActive());
		assertEquals(Arrays.asList("connect 1", "close 1"), log);
		RTClientImpl other = rt.getOrCreate(2);
		rt.removeClient(other);
		assertFalse(other.isActive());
		assertEquals(0, rt.getClientCount());
		// Index 2 holds "connect 2"; an explicit removeClient must also report a close.
		assertEquals("close 2", log.get(3));
	}

	@Test
	public void clientQueue() {
		RTServerImpl rt = server(60000);
		RTClientImpl client = rt.getOrCreate(1);
		List<ObjectContainer> hooked = new ArrayList<>();
		client.setHook(hooked::add);
		long start = System.currentTimeMillis();
		// The client's monitor is held while the sender starts and during the wait, the same
		// pattern Example uses for its long poll.
		synchronized (client) {
			new Thread(() -> rt.send("early", 1)).start();
			client.waitForChange(20000);
		}
		// Under 10 s shows the wait ended because of the send, not by its 20 s timeout.
		assertTrue(System.currentTimeMillis() - start < 10000);
		rt.setFilter((type, data) -> !type.equals("hidden"));
		rt.send("hidden", 2);
		// The filter hides "hidden"; draining with it must return only "early".
		assertEquals(Arrays.asList("early"), types(client.copyAndClear(rt.getFilter())));
		// The hidden event must be gone as well: filtered events are discarded by the drain, not
		// kept.
		assertFalse(client.available());
		// The hook saw both events, so it runs on each send before any filtering.
		assertEquals(2, hooked.size());
		client.close();
		rt.send("closed", 3);
		// After close, sends reach neither the hook nor the queue.
		assertEquals(2, hooked.size());
		assertFalse(client.available());
		assertTrue(client.copyAndClear().isEmpty());
	}

	@Test
	public void concurrentSendsKeepRecentHistory() {
		RTServerImpl rt = server(60000);
		RTClientImpl client = rt.getOrCreate(1);
		// 20000 sends from parallel threads: the counter must lose no increment and the client
		// queue no event.
		IntStream.range(0, 20000).parallel().forEach(i -> rt.send("n", i));
		assertEquals(20000, rt.getCount());
		assertEquals(20000, client.copyAndClear().size());
		// The server's own history is capped at the 1000 most recent events, while the client
		// queue is not.
		assertEquals(1000, rt.getEventList().size());
	}

	@Test
	public void boundObservable() {
		RTServerImpl rt = server(60000);
		Observable<String> status = rt.bind(new Observable<String>(), "status");
		status.set("on");
		// The binding must survive a collection while status is still strongly referenced here.
		System.gc();
		RTClientImpl client = rt.getOrCreate(1);
		status.set("off");
		// The client created later first receives the replayed current value "on", then the change
		// "off".
		assertEquals(Arrays.asList("on", "off"), data(client));
	}

	@Test
	public void unreferencedBindingIsDropped() throws Exception {
		RTServerImpl rt = server(60000);
		rt.bind(new Observable<String>(), "gone");
		// The observable is unreachable right after bind, so the binding should vanish; up to 50
		// rounds of gc and a 20 ms pause allow about one second.
		for(int i = 0; i < 50 && !rt.getListeners().isEmpty(); i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertTrue(rt.getListeners().isEmpty());
		// Creating and removing a client must still work once no binding is left.
		rt.removeClient(rt.getOrCreate(1));
	}

	@Test
	public void boundList() {
		RTServerImpl rt = server(60000);
		ObservableList<String> items = rt.bind(new ObservableList<String>(), "items");
		items.add("a");
		RTClientImpl client = rt.getOrCreate(1);
		items.add("b");
		items.add(0, "c");
		items.set(1, "d");
		items.remove(2);
		items.clear();
		List<String> changes = new ArrayList<>();
		for(Object data : data(client)) {
			ListChange change = (ListChange) data;
			changes.add(change.op + " " + change.item + " " + change.index);
		}
		// Trace: "a" exists before the client, so INIT sends the snapshot [a]; an append always
		// reports index 0; inserting c at 0 gives c,a,b; replacing 1 gives c,d,b; removing 2
		// carries no item; clear reports index 0.
		assertEquals(Arrays.asList("INIT [a] 0", "APPEND b 0", "ADD c 0", "REPLACE d 1", "REMOVE null 2", "CLEAR null 0"), changes);
	}

	@Test
	public void averagingObservable() {
		RTServerImpl rt = server(60000);
		AveragingObservable average = rt.bind(new AveragingObservable(2), "average");
		average.set(1.0);
		RTClientImpl client = rt.getOrCreate(1);
		average.set(3.0);
		average.set(7.0);
		// Window of 2: the late client gets 1.0 replayed, then (1+3)/2 = 2.0, then (3+7)/2 = 5.0
		// once 1 drops out.
		assertEquals(Arrays.asList(1.0, 2.0, 5.0), data(client));
	}
}
