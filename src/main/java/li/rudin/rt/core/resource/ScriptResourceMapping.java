package li.rudin.rt.core.resource;

import java.io.InputStream;

import li.rudin.rt.api.spi.resource.ResourceMapping;

public class ScriptResourceMapping implements ResourceMapping {
	
	public static final String SCRIPT_URL = "/js/rt.js";

	@Override
	public InputStream getInputStream() {
		// Leading slash makes the lookup start at the classpath root instead of this package.
		return ScriptResourceMapping.class.getResourceAsStream(SCRIPT_URL);
	}

	@Override
	public String getModeName() {
		return "script";
	}

	@Override
	public String getContentType() {
		return "text/javascript";
	}
}
