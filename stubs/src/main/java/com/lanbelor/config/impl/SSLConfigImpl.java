// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.config.impl;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Element SSLConfig; its trust store is its TrustStore child.
 */
public class SSLConfigImpl extends SusiResourceImpl implements SSLConfig {

	private static final long serialVersionUID = 1L;

	@Override
	public TrustStoreCfg trustStore() {
		for (CodeObject child : getChilds()) {
			if (child instanceof TrustStoreCfg) {
				return (TrustStoreCfg) child;
			}
		}
		return null;
	}
}
