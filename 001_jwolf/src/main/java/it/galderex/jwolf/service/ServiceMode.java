package it.galderex.jwolf.service;

/**
 * Descrive il tipo di servizio che può essere creato.<br>
 * E' il campo ausiliare di ingresso per consentire la creazione del tipo di
 * servizio desiderato
 */
public enum ServiceMode {
    /**
     * LOCAL builds a new instance on every request, while the two singleton modes reuse a cached
     * one.
     */
    LOCAL, LOCAL_SINGLETON, LOCAL_PER_SESSION, CONNECT_REMOTE;
}
