package it.galderex.jwolf.service;

import it.galderex.jwolf.JWApplication;

import org.apache.logging.log4j.Logger;

/**
 * Classe base per la creazione di un servizio
 */
public abstract class AbstractService {

    /**
     * Oggetto facade per il sistema di logging
     */
    protected Logger logger = JWApplication.logger();

    /**
     * Metodo richiamato al termine dell'impostazione delle proprietà
     * di questo oggetto
     */
    protected void afterPropertiesSet() {
    }

}
