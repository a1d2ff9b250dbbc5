// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.config.impl;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.config.interfaces.TCPE;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Element TCPEndpoint; its SSLConfig children carry their type in attribute type.
 */
public class TCPEndpoint extends SusiResourceImpl implements TCPE {

	private static final long serialVersionUID = 1L;

	@Override
	public SSLConfig sslConfig(SSLConfigType type) {
		for (CodeObject child : getChilds()) {
			if (child instanceof SSLConfig && type.name().equals(child.getAttrVal("type"))) {
				return (SSLConfig) child;
			}
		}
		return null;
	}
}
