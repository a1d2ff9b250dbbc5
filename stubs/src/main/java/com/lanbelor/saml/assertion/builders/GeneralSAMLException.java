// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.saml.assertion.builders;

public class GeneralSAMLException extends Exception {

	private static final long serialVersionUID = 1L;

	public GeneralSAMLException(String message) {
		super(message);
	}

	public GeneralSAMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
