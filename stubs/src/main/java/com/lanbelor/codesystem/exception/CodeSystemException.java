// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.codesystem.exception;

public class CodeSystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public CodeSystemException(String message) {
		super(message);
	}

	public CodeSystemException(Throwable cause) {
		super(cause);
	}
}
