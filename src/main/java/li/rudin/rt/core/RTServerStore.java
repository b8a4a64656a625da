/*
 * Keeps one RTServer per string id for the whole JVM, creating an RTServerImpl on the first
 * request for an id and returning that same instance afterwards. The zero- and one-argument
 * lookups both end in the synchronized three-argument lookup, so map access and creation happen
 * under the class lock.
 */
package li.rudin.rt.core;

import java.util.HashMap;
import java.util.Map;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.config.RTConfig;
import li.rudin.rt.core.server.RTServerImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTServerStore {
	
	private static final Logger logger = LoggerFactory.getLogger(RTServerStore.class);
	
	static {
		logger.info("RT Version {}", RTVersion.getVersion());
	}
	
	/**
	 * Maps server id to its server; only the synchronized three-argument getInstance reads or
	 * writes it.
	 */
	private final static Map<String, RTServer> map = new HashMap<>();
	
	public static RTServer getInstance() {
		return getInstance("default");
	}
	
	public static RTServer getInstance(String id) {
		return getInstance(id, null);
	}

	public static synchronized RTServer getInstance(String id, RTConfig config) {
		// A null id falls back to the "default" server.
		if(id == null) return getInstance();
		RTServer handler = map.get(id);
		if(handler == null){
			// The config only matters when the server is created; a later call for an existing id
			// gets the stored server and its original config.
			if(config == null) config = new RTConfig(60 * 1000L);
			handler = new RTServerImpl(id, config);
			map.put(id, handler);
		}
		return handler;
	}
}
