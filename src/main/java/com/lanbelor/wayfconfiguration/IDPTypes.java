package com.lanbelor.wayfconfiguration;

/**
 * The kinds of foreign identity provider, as named by the type attribute of an IdentityProvider.
 */
public enum IDPTypes {
	SAML1, SAML2, OIDC, KERBEROS
}
