// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.config.impl;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Element WSEndpoint; attribute url.
 */
public class WSEndpoint extends SusiResourceImpl implements WSE {

	private static final long serialVersionUID = 1L;

	@Override
	public String url() {
		return getAttrVal("url");
	}
}
