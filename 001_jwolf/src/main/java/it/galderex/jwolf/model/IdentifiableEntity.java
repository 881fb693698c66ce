package it.galderex.jwolf.model;

import java.io.Serializable;

/**
 * Definisce una entity identificabile tramite una chiave (id)
 * @param <T> classe dell'id
 */
public interface IdentifiableEntity<T extends Serializable> extends Serializable {

    /**
     * @return l'id
     */
    T getId();

    /**
     * @param val l'id
     */
    void setId(T val);

}
