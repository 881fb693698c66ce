package it.galderex.jwolf.service;

/**
 * Definisce il comportamento da assumere nei confronti di un servizio che non 
 * posside alcuna specifica relativa ai permessi di accesso.<br>
 * Le policy di autorizzazione pssibili sono:<br>
 * <ul>
 *   <li>ACCEPT_UNCONFIGURED_SERVICES</li>
 *   <br>Comunica al servizio di autorizzare l'accesso al servizio non configurato 
 *   (o con metadata non specificati).
 *   <li>REFUSE_UNCONFIGURED_SERVICES</li>
 *   <br>Comunica al servizio di non autorizzare l'accesso al servizio se non 
 *   vengono specificati i dati relativi alle autorizzazioni
 * </ul>
 */
public enum ServiceAuthorizationPolicy {
    /**
     * Only matters for a service with no permission metadata. ACCEPT lets the call through, and
     * REFUSE denies it.
     */
    ACCEPT_UNCONFIGURED_SERVICES, REFUSE_UNCONFIGURED_SERVICES
}
