/*
 * Boots one Weld SE container for the whole class and checks the CDI integration: injected servers
 * per instance id, and observables bound under the field name or a @ChangeId override, on the
 * default instance or another one. It also covers averaged and list injections, the bridge from
 * fired CDI events to clients with its off switch, and the REST interceptor. Results are read from
 * RTClientImpl queues on servers fetched from RTServerStore.
 */
package li.rudin.rt.core.cdi;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.ws.rs.Path;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.annotations.ChangeId;
import li.rudin.rt.api.annotations.RTInstance;
import li.rudin.rt.api.cdi.Averaged;
import li.rudin.rt.api.cdi.RTRestInterceptor;
import li.rudin.rt.api.changeid.ChangeIdGenerator;
import li.rudin.rt.api.observable.AveragingObservable;
import li.rudin.rt.api.observable.Observable;
import li.rudin.rt.api.observable.list.ObservableList;
import li.rudin.rt.core.RTServerStore;
import li.rudin.rt.core.client.RTClientImpl;
import li.rudin.rt.core.server.RTServerImpl;
import li.rudin.rt.core.server.dispatcher.RTListChangeDispatcher.ListChange;
import li.rudin.rt.core.server.dispatcher.RTListChangeDispatcher.ListOp;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CdiTest {

	public static class Beans {
		@Inject RTServer rt;
		@Inject @RTInstance("x") RTServer x;
		@Inject Observable<String> status;
		@Inject @ChangeId("other") Observable<String> renamed;
		@Inject @RTInstance("x") Observable<String> onX;
		@Inject @Averaged(samples = 2) AveragingObservable average;
		@Inject ObservableList<String> items;
		@Inject Event<Object> events;
	}

	/**
	 * Intercepted resource; only setVal is expected to be pushed, as type "res/val".
	 */
	@Path("/res")
	@RTRestInterceptor
	public static class Resource {
		String val;

		@Path("/val")
		public void setVal(String v) {
			val = v;
		}

		public void setOther(String v) {
			val = v;
		}

		@Path("/put")
		public void putVal(String v) {
			val = v;
		}
	}

	@ChangeId("bridged")
	public static class Bridged {}

	public static class Generated implements ChangeIdGenerator {
		public String generateChangeId() {
			return "generated";
		}
	}

	private static WeldContainer weld;
	private static Beans beans;
	/**
	 * Client ids shared across tests and servers, so each helper call creates a new client.
	 */
	private static int clients = 0;

	@BeforeClass
	public static void start() {
		// Booted once before all tests; the single Beans instance is shared, so its bound
		// observables keep their state from test to test.
		weld = new Weld().addBeanClasses(Beans.class, Resource.class).initialize();
		beans = weld.select(Beans.class).get();
	}

	@AfterClass
	public static void stop() {
		weld.shutdown();
	}

	/**
	 * The id "default" must name the instance that the no-argument getInstance() returns, since
	 * the tests expect unqualified beans to publish there.
	 */
	private static RTClientImpl client(String rtId) {
		RTClientImpl client = ((RTServerImpl) RTServerStore.getInstance(rtId)).getOrCreate(clients++);
		// Drains what a new client receives at once, such as replayed bound values, so the
		// assertions see only later events.
		client.copyAndClear();
		return client;
	}

	/**
	 * Renders each event as type=data for compact list assertions.
	 */
	private static List<String> events(RTClientImpl client) {
		return client.copyAndClear().stream().map(c -> c.getType() + "=" + c.getData()).collect(Collectors.toList());
	}

	@Test
	public void injectsServers() {
		assertSame(RTServerStore.getInstance(), beans.rt);
		assertSame(RTServerStore.getInstance("x"), beans.x);
	}

	@Test
	public void injectsBoundObservables() {
		RTClientImpl client = client("default"), onX = client("x");
		beans.status.set("s");
		beans.renamed.set("r");
		beans.onX.set("x");
		// onX is bound on instance x under its field name, so it reaches only the client on x;
		// status and the renamed "other" reach only the default instance.
		assertEquals(Arrays.asList("status=s", "other=r"), events(client));
		assertEquals(Arrays.asList("onX=x"), events(onX));
	}

	@Test
	public void injectsAveragedAndList() {
		RTClientImpl client = client("default");
		beans.average.set(1.0);
		beans.average.set(3.0);
		beans.average.set(7.0);
		// samples = 2: 1 alone gives 1.0, (1+3)/2 = 2.0, and (3+7)/2 = 5.0 once 1 leaves the
		// window.
		assertEquals(Arrays.asList("average=1.0", "average=2.0", "average=5.0"), events(client));
		beans.items.add("a");
		ListChange change = (ListChange) client.copyAndClear().get(0).getData();
		// An append reaches clients as a ListChange APPEND that carries the item.
		assertEquals(ListOp.APPEND, change.op);
		assertEquals("a", change.item);
	}

	@Test
	public void eventBridge() {
		RTClientImpl client = client("default");
		beans.events.fire(new Bridged());
		beans.events.fire(new Generated());
		beans.events.fire("neither");
		// A plain String has no change id and isn't bridged; Generated is bridged through
		// generateChangeId without any @ChangeId.
		assertEquals(Arrays.asList("bridged", "generated"), client.copyAndClear().stream().map(c -> c.getType()).collect(Collectors.toList()));
		// The switch lives in the default server's shared config; finally turns it back on so the
		// tests that follow still get bridged events.
		beans.rt.getConfig().getCdiConfig().setEnableEventBridge(false);
		try {
			beans.events.fire(new Bridged());
			assertFalse(client.available());
		} finally {
			beans.rt.getConfig().getCdiConfig().setEnableEventBridge(true);
		}
	}

	@Test
	public void restInterceptor() {
		// Obtained from the container so calls pass through the interceptor; an instance made with
		// new would bypass it.
		Resource resource = weld.select(Resource.class).get();
		RTClientImpl client = client("default");
		resource.setVal("v");
		assertEquals("v", resource.val);
		resource.setOther("o");
		resource.putVal("p");
		// setOther has no @Path and putVal isn't pushed either, yet putVal still runs, as val
		// shows.
		assertEquals(Arrays.asList("res/val=v"), events(client));
		assertEquals("p", resource.val);
	}
}
