// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.susi.core.resource;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Base of the configuration classes built from a configuration file.
 */
public class SusiResourceImpl extends CodeObject {

	private static final long serialVersionUID = 1L;
}
