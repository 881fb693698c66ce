package it.galderex.jwolf;

import it.galderex.jwolf.exception.ConfigurationException;
import it.galderex.jwolf.service.audit.IAuditService;
import it.galderex.jwolf.service.authentication.ILoginService;
import it.galderex.jwolf.service.i18n.I18nService;

/**
 * A project configuration registered through JWApplication.init. JWApplication asks the
 * isXxxConfigured flags to choose which registered configuration supplies each service. The first
 * registered configuration whose flag is true wins.
 */
public interface IJWConfiguration
{
	/**
	 * Descrive cosa deve avvenire nell'inizializzazione della configurazione specifica del progetto.
	 */
	public void onInit() throws ConfigurationException;

	/**
	 * Descrive cosa fare alla distruzione dell'applicazione (rilascio delle risorse aperte dalla configurazione).
	 */
	public void onDestroy();

	/**
	 * @return Returns the loginService.
	 */
	public ILoginService getLoginService();

	/**
	 * @return Returns the i18nService.
	 */
	public I18nService getI18nService();

	/**
	 * @return Returns the auditService.
	 */
	public IAuditService getAuditService();

	/**
	 * @return Vero se la configurazione ha inizializzato il logger
	 */
	public boolean isLoggerConfigured();

	/**
	 * @return Vero se la configurazione ha inizializzato l'autenticazione
	 */
	public boolean isAuthenticationConfigured();

	/**
	 * @return Vero se la configurazione ha inizializzato il servizio di i18n
	 */
	public boolean isI18nServiceConfigured();

	/**
	 * @return Vero se la configurazione ha inizializzato il servizio di audit
	 */
	public boolean isAuditServiceConfigured();
}
