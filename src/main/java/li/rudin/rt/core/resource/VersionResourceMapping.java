package li.rudin.rt.core.resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import li.rudin.rt.api.spi.resource.ResourceMapping;
import li.rudin.rt.core.RTVersion;

public class VersionResourceMapping implements ResourceMapping{

	@Override
	public InputStream getInputStream() {
		// Converts the version string using the platform default charset.
		return new ByteArrayInputStream(RTVersion.getVersion().getBytes());
	}

	@Override
	public String getModeName() {
		return "version";
	}

	@Override
	public String getContentType() {
		return "text/javascript";
	}

}
