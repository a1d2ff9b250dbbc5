/*
 * Read-only view of a client's name, password, authentication type and redirect URI.
 */
package com.lanbelor.wayfconfiguration.cs.interfaces;

public interface ClientId {
	String getName();
	String getPassword();
	String getAuthnType();
	String getRedirectUri();
}
