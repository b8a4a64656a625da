/*
 * Checks the ServiceLoader registrations. The resource mappings are keyed by mode name: "script"
 * must be JavaScript that contains the RT(url) function and "version" must be three dot-separated
 * numbers with an optional -SNAPSHOT. The registered server provider must hand out the same
 * instances as RTServerStore.
 */
package li.rudin.rt.core;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import li.rudin.rt.api.spi.RTServerProvider;
import li.rudin.rt.api.spi.resource.ResourceMapping;

import org.junit.Test;

public class ServicesTest {

	private static String read(ResourceMapping mapping) throws Exception {
		try(InputStream in = mapping.getInputStream()) {
			// Decodes the whole stream as UTF-8; try-with-resources closes the stream the mapping
			// returns.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void resourceMappings() throws Exception {
		Map<String, ResourceMapping> mappings = new HashMap<>();
		// A later mapping with the same mode name replaces an earlier one in the map.
		for(ResourceMapping mapping : ServiceLoader.load(ResourceMapping.class)) mappings.put(mapping.getModeName(), mapping);
		assertEquals("text/javascript", mappings.get("script").getContentType());
		assertTrue(read(mappings.get("script")).contains("function RT(url)"));
		assertTrue(read(mappings.get("version")).matches("\\d+\\.\\d+\\.\\d+(-SNAPSHOT)?"));
	}

	@Test
	public void serverProvider() {
		// Uses the first registered provider; if none is registered, next() throws
		// NoSuchElementException and the test fails.
		RTServerProvider provider = ServiceLoader.load(RTServerProvider.class).iterator().next();
		assertSame(RTServerStore.getInstance(), provider.getInstance());
		assertSame(RTServerStore.getInstance("provided"), provider.getInstance("provided"));
	}
}
