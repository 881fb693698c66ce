package it.galderex.jwolf.service.property;

import it.galderex.jwolf.JWApplication;
import it.galderex.jwolf.connection.AbstractManager;
import it.galderex.jwolf.exception.ServiceException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import org.apache.logging.log4j.Logger;

/**
 * Loads a Properties object from configUrl and always returns the same instance as the session.
 * File URLs are checked for changes on every call; other URLs are loaded again only after closeSession.
 */
public class PropertyManager extends AbstractManager<Properties, Void> {

	private Logger logger = JWApplication.logger();
	private final URL configUrl;

	private Properties session = new Properties();

	private long lastModifiedTime = -1;
	private boolean isFile;

	public PropertyManager(URL configUrl) {
		this.configUrl = configUrl;
		// isFile is set only for the "file" protocol.
		this.isFile = configUrl.getProtocol().equalsIgnoreCase("file");
	}

	public PropertyManager(String configFilePath) throws IOException {
		this(new File(configFilePath).toURI().toURL());
	}

	
	@Override
	protected void commit(Void t) {
	}

	@Override
	protected void rollback(Void t) {
	}

	@Override
	protected Properties createSession() {

		try {

			// A non-file URL loads only while lastModifiedTime is still -1, which means on the
			// first call and after closeSession.
			if (lastModifiedTime < 0 || isFile) {
				if (isFile) {
					try {
						File f = new File(configUrl.toURI());
						if (!f.exists()) {
							logger.error("Configuration file not found: " + f.getAbsolutePath());
							return session;
						} else {
							// Compares the file's time stamp with the time of the last load. A
							// file not touched since then keeps the current properties.
							if (f.lastModified() <= lastModifiedTime)
								return session;
							else {
								logger.debug("File modification detected: will try to reload file...");
							}
						}
					}
					catch (URISyntaxException e) {
						logger.warn("Failed to convert properties file URL", e);
					}
				}
				URLConnection uc = configUrl.openConnection();
				InputStream is = null;

				try {
					is = uc.getInputStream();
					// load adds to the existing entries without clearing them, so a key removed
					// from the file stays until closeSession.
					session.load(is);
				}
				catch (Exception e) {
					String message = "Unable to load properties from URL: " + configUrl;
					logger.error(message);
					throw new ServiceException(message, e);
				}
				finally {
					if (is != null)
						try {
							is.close();
						}
						catch (IOException e) {
						}
				}
				// The time is stamped after every successful load, so a non-file URL is not opened
				// again.
				this.lastModifiedTime = System.currentTimeMillis();
			}
		}
		catch (IOException e) {
			String message = "Unable to load properties from URL: " + configUrl;
			logger.error(message);
			throw new ServiceException(message, e);
		}

		return session;
	}

	@Override
	protected void closeSession(Properties s) {
		// Clears the shared instance, not just s, and lets the next session load it again.
		session.clear();
		lastModifiedTime = -1;
	}

	@Override
	protected Void _beginTransaction() {
		return null;
	}

	@Override
	public boolean isTransactional() {
		return false;
	}

}
