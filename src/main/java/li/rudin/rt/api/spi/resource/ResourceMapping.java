package li.rudin.rt.api.spi.resource;

import java.io.InputStream;

public interface ResourceMapping {

	InputStream getInputStream();

	/**
	 * Matched against the mode request parameter to pick this resource; callers close the stream.
	 */
	String getModeName();

	String getContentType();

}
