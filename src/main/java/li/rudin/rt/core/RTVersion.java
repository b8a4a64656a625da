/*
 * Loads version.properties from beside this class on every call and returns its version property,
 * which is null when that key is absent; an IOException is rethrown as IllegalStateException.
 */
package li.rudin.rt.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RTVersion {

	public static String getVersion() {
		Properties properties = new Properties();
		try(InputStream in = RTVersion.class.getResourceAsStream("version.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("version.properties unreadable", e);
		}
		return properties.getProperty("version");
	}
}
