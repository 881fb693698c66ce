/*
 * Exercises PropertyService over a PropertyManager that reads a temporary properties file.
 * TypedProperty keys carry a name, a target type and a default, and the service converts the raw
 * text to that type. The file is then rewritten to check when the manager loads it again: in a new
 * thread's session, or after releaseSession. A file that can't be parsed must raise
 * ServiceException.
 */
package it.galderex.jwolf.service.property;

import static org.junit.Assert.*;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.exception.ServiceException;
import it.galderex.jwolf.service.ManagedServiceType;
import it.galderex.jwolf.service.ServiceMode;
import it.galderex.jwolf.service.property.PropertyService.TypedProperty;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Typed properties read from a file, with defaults, system property placeholders and reload.
 */
public class PropertyServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds an anonymous TypedProperty so that each assertion can state its key, type and default
	 * inline.
	 */
	static <T> TypedProperty<T> key(final String name, final Class<T> type, final T defaultValue) {
		return new TypedProperty<T>() {
			public String name() {
				return name;
			}

			public Class<T> getType() {
				return type;
			}

			public T getDefaultValue() {
				return defaultValue;
			}
		};
	}

	@Test
	public void typedValuesDefaultsPlaceholdersAndReload() throws Exception {
		File file = folder.newFile("app.properties");
		// The keys cover an integer, an upper-case boolean, an enum constant name, a system
		// property placeholder and a value that is not a number.
		Files.writeString(file.toPath(), "count=5\nflag=TRUE\nmode=LOCAL_SINGLETON\nhome=${user.home}/app\nbad=five\n");
		final PropertyManager manager = new PropertyManager(file.getPath());
		final PropertyService service = JWApplication.getService(ManagedServiceType.defineLocal(PropertyService.class, manager));

		assertEquals(Integer.valueOf(5), service.getProperty(key("count", Integer.class, 0)));
		assertEquals(Boolean.TRUE, service.getProperty(key("flag", Boolean.class, false)));
		assertEquals(ServiceMode.LOCAL_SINGLETON, service.getProperty(key("mode", ServiceMode.class, null)));
		assertEquals(System.getProperty("user.home") + "/app", service.getProperty(key("home", String.class, null)));
		// The untyped read returns the raw text, so the placeholder is expanded only on the typed
		// path.
		assertEquals("${user.home}/app", service.getProperty("home"));
		assertEquals(Long.valueOf(9), service.getProperty(key("missing", Long.class, 9L)));
		try {
			service.getProperty(key("bad", Integer.class, 0));
			fail();
		} catch (IllegalArgumentException e) {
			// The conversion failure carries the offending text as its message.
			assertEquals("five", e.getMessage());
		}

		Files.writeString(file.toPath(), "count=7\n");
		// Pushed ahead of the current time so the change counts as newer than the last load, even
		// where file timestamps are coarse.
		file.setLastModified(System.currentTimeMillis() + 10000);
		// each thread opens its own session, which reloads a file changed since the last load
		final AtomicReference<Integer> reloaded = new AtomicReference<Integer>();
		Thread thread = new Thread(() -> reloaded.set(service.getProperty(key("count", Integer.class, 0))));
		thread.start();
		thread.join();
		assertEquals(Integer.valueOf(7), reloaded.get());

		// a closed session is loaded again when the next one opens, though the file is unchanged
		file.setLastModified(1000);
		// Releasing the current thread's session forces a fresh load on the next read, so the
		// older timestamp set just before makes no difference.
		manager.releaseSession();
		assertEquals(Integer.valueOf(7), service.getProperty(key("count", Integer.class, 0)));

		// a file that can't be read fails the read instead of giving empty properties
		Files.writeString(file.toPath(), "count=\\u12\n");
		// The broken unicode escape makes properties loading fail; the later timestamp and the
		// release make the next read reach the file.
		file.setLastModified(System.currentTimeMillis() + 20000);
		manager.releaseSession();
		try {
			service.getProperty(key("count", Integer.class, 0));
			fail();
		} catch (ServiceException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to load properties from URL"));
		}
	}
}
