/*
 * Read-only view of one configured attribute: its name, function, SAML naming, format and type,
 * JWT type and source.
 */
package com.lanbelor.wayfconfiguration.cs.interfaces;

import com.lanbelor.wayfconfiguration.AttributeSources;

public interface Attribute {
	String getName();
	String getFunction();
	String getSamlName();
	String getSamlFriendlyName();
	String getSamlAttributeFormat();
	String getSamlAttributeType();
	String getJwtType();
	AttributeSources getSource();
	
}
