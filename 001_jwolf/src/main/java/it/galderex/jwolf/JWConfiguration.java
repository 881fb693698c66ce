package it.galderex.jwolf;

import it.galderex.jwolf.exception.ConfigurationException;
import it.galderex.jwolf.service.audit.IAuditService;
import it.galderex.jwolf.service.authentication.ILoginService;
import it.galderex.jwolf.service.i18n.I18nService;

import java.io.InputStream;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.xml.XmlConfiguration;

/**
 * Base class found by the package scan in JWApplication.init. Subclasses call the configureXxx
 * methods from onInit.
 */
public abstract class JWConfiguration implements IJWConfiguration
{

	private boolean loggerConfigured;
	private ILoginService loginService;
	private I18nService i18nService;
	private IAuditService auditService;

	/* Only one registered configuration is allowed to configure the logger:
	 * JWApplication.canConfigureLogger() refuses if another one has already done it.
	 * */

	/**
	 * Configure and start the logging system
	 * 
	 * @param configResourcePath resource
	 * @param refreshInterval refresh interval (currently not used)
	 * @return true if configuration went all right, false otherwise
	 * @see {@link #configureLogger(URL, long)} and
	 *      {@link #configureLogger(java.io.InputStream)} for the file paths
	 */
	protected final boolean configureLogger(String configResourcePath, long refreshInterval)
	{
		// Resolved with the class loader of the concrete subclass, not of this class.
		return configureLogger(getClass().getClassLoader().getResource(configResourcePath), refreshInterval);
	}
	
	protected final boolean configureLogger(String configResourcePath, long refreshInterval, ClassLoader classLoader)
	{
		return configureLogger(classLoader.getResource(configResourcePath), refreshInterval);
	}

	/**
	 * Configure and start the logging system
	 * 
	 * @param resourceStream stream representing the file
	 * @return true if configuration went all right, false otherwise
	 */
	protected final boolean configureLogger(InputStream resourceStream)
	{
		// When refused, nothing is started and false is returned, with the reason already logged.
		if (JWApplication.canConfigureLogger(this))
		{
			try
			{
				LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
				ctx.start(new XmlConfiguration(new ConfigurationSource(resourceStream)));
				// Set only after the context has started, so a failed attempt leaves other
				// configurations free to configure the logger.
				loggerConfigured = true;
				JWApplication.logger().info("Logging system successfully configured using stream");
				return true;
			}
			catch (Exception e)
			{
				JWApplication.logger().error("Unable to configure the logging system using stream", e);
			}
		}
		return false;
	}

	/**
	 * Configure and start the logging system
	 * 
	 * @param resourceUrl file path
	 * @param refreshInterval refresh interval (currently not used)
	 * @return true if configuration went all right, false otherwise
	 */
	protected final boolean configureLogger(URL resourceUrl, long refreshInterval)
	{
		if (JWApplication.canConfigureLogger(this))
		{
			try
			{
				LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
				ctx.start(new XmlConfiguration(new ConfigurationSource(resourceUrl.openStream(), resourceUrl)));
				loggerConfigured = true;
				JWApplication.logger().info("Logging system successfully configured using file: " + resourceUrl);
				return true;
			}
			catch (Exception e)
			{
				JWApplication.logger().error("Unable to configure the logging system using file: " + resourceUrl, e);
			}
		}
		return false;
	}

	@Override
	public boolean isLoggerConfigured()
	{
		return loggerConfigured;
	}

	/**
	 * Throws on null. When JWApplication refuses because this configuration is not registered, the
	 * service is silently not stored.
	 */
	protected final void configureAuthentication(ILoginService loginService) throws ConfigurationException
	{
		if (loginService != null)
		{
			if (JWApplication.canConfigureAuthentication(this))
				this.loginService = loginService;
		}
		else
		{
			JWApplication.logger().error(
					"Trying to configure the authentication system with a null login service!!!");
			throw new ConfigurationException(this.getClass().getName(),
					"Trying to configure the authentication system with a null login service!!!");
		}
	}

	@Override
	public boolean isAuthenticationConfigured()
	{
		return (loginService != null);
	}

	/**
	 * No registration check, unlike authentication. A null service throws and keeps the previous
	 * one.
	 */
	protected final void configureI18n(I18nService i18nService) throws ConfigurationException
	{
		if (i18nService != null)
		{
			this.i18nService = i18nService;
		}
		else
		{
			JWApplication.logger().error(
					"Trying to configure the resource system with a null I18nService!!!");
			throw new ConfigurationException(this.getClass().getName(),
					"Trying to configure the resource system with a null I18nService!!!");
		}
	}

	@Override
	public boolean isI18nServiceConfigured()
	{
		return (i18nService != null);
	}

	/**
	 * No registration check. A null service throws and keeps the previous one.
	 */
	protected final void configureAudit(IAuditService auditService) throws ConfigurationException
	{
		if (auditService != null)
		{
			this.auditService = auditService;
		}
		else
		{
			JWApplication.logger().error(
					"Trying to configure the resource system with a null AuditService!!!");
			throw new ConfigurationException(this.getClass().getName(),
					"Trying to configure the resource system with a null AuditService!!!");
		}
	}

	@Override
	public boolean isAuditServiceConfigured()
	{
		return (auditService != null);
	}

	@Override
	public ILoginService getLoginService()
	{
		return loginService;
	}

	@Override
	public I18nService getI18nService()
	{
		return i18nService;
	}

	@Override
	public IAuditService getAuditService()
	{
		return auditService;
	}

}
