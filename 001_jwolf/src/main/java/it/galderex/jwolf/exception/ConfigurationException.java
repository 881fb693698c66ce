/*
 * Checked exception that records the name of the failing configuration along with its message.
 */
package it.galderex.jwolf.exception;

public class ConfigurationException extends BaseException {

	private String configurationName;
	private static String DEFAULT_MSG_CONFIG_EXCEPTION = "A generic error occurs during the initialization of class: %s";

	public ConfigurationException(String configurationName, String message) {
		super(message);
		this.configurationName = configurationName;
	}

	public ConfigurationException(String configurationName, Throwable t) {
		// With only a cause, the message comes from the template; for example, name db gives "A
		// generic error occurs during the initialization of class: db".
		super(String.format(DEFAULT_MSG_CONFIG_EXCEPTION, configurationName), t);
		this.configurationName = configurationName;
	}

	public ConfigurationException(String configurationName, String message, Throwable t) {
		super(message, t);
		this.configurationName = configurationName;
	}

	public String getConfigurationName() {
		return configurationName;
	}

}
