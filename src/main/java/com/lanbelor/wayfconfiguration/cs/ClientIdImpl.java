/*
 * Holds one client entry of the configuration: name, password, authentication type and redirect
 * URI. afterInitCS copies these from the element's attributes of the same names, and the getters
 * return them as they are.
 */
package com.lanbelor.wayfconfiguration.cs;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.wayfconfiguration.cs.interfaces.ClientId;

/**
 * Client entry read from configuration.
 */
public class ClientIdImpl extends SusiResourceImpl implements ClientId {

	private static final long serialVersionUID = -1598406787395046373L;

	private String name, password, authnType, redirectUri;

	/**
	 * All four values stay strings, with no check or conversion.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		this.name = this.getAttrVal("name");
		this.password = this.getAttrVal("password");
		this.authnType = this.getAttrVal("authnType");
		this.redirectUri = this.getAttrVal("redirectUri");
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getAuthnType() {
		return authnType;
	}

	@Override
	public String getRedirectUri() {
		return redirectUri;
	}
}
