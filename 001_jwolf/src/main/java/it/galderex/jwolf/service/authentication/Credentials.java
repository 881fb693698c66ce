/*
 * Carries a user's login input as a serializable bean. AbstractLoginService.login requires only
 * the user name and leaves pwd, domain and host to its subclass's findUser.
 */
package it.galderex.jwolf.service.authentication;

import java.io.Serializable;

/**
 * What a user gives to log in.
 */
public class Credentials implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String user;
	private String pwd;
	private String domain;
	private String host;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
}
