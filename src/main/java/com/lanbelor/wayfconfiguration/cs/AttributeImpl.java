/*
 * Holds one attribute entry of the configuration: its name, function, SAML naming and format, JWT
 * type and the source of its value. afterInitCS copies the element's attributes into fields, and
 * the getters return those fields unchanged.
 */
package com.lanbelor.wayfconfiguration.cs;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.wayfconfiguration.AttributeSources;
import com.lanbelor.wayfconfiguration.cs.interfaces.Attribute;

/**
 * Attribute entry read from configuration. An absent source stays null; a value that names no
 * AttributeSources aborts the load.
 */
public class AttributeImpl extends SusiResourceImpl implements Attribute {

	private static final long serialVersionUID = 4093645124877311806L;

	private String name, function, samlName, samlFriendlyName, samlAttributeFormat, samlAttributeType, jwtType;

	private AttributeSources source;

	/**
	 * Each field is read from the element attribute of the same name; only source is converted.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		this.name = this.getAttrVal("name");
		this.function = this.getAttrVal("function");
		this.samlName = this.getAttrVal("samlName");
		this.samlFriendlyName = this.getAttrVal("samlFriendlyName");
		this.samlAttributeFormat = this.getAttrVal("samlAttributeFormat");
		this.samlAttributeType = this.getAttrVal("samlAttributeType");
		this.jwtType = this.getAttrVal("jwtType");
		String sourceName = this.getAttrVal("source");
		// valueOf needs the exact constant name: source="HPD" gives HPD, while "hpd" throws an
		// unchecked IllegalArgumentException rather than a CodeSystemException.
		this.source = sourceName == null ? null : AttributeSources.valueOf(sourceName);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getFunction() {
		return function;
	}

	@Override
	public String getSamlName() {
		return samlName;
	}

	@Override
	public String getSamlFriendlyName() {
		return samlFriendlyName;
	}

	@Override
	public String getSamlAttributeFormat() {
		return samlAttributeFormat;
	}

	@Override
	public String getSamlAttributeType() {
		return samlAttributeType;
	}

	@Override
	public String getJwtType() {
		return jwtType;
	}

	@Override
	public AttributeSources getSource() {
		return source;
	}
}
