/*
 * Names the remote interface S and creates proxy instances of it.
 */
package it.galderex.jwolf.service.remote;

import it.galderex.jwolf.exception.JWException;

public interface IRemoteConnector<S> {

	public Class<S> getRemoteInterface();

	public S createProxyInstance() throws JWException;

}
