// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.exception.CodeSystemException;

import java.io.File;

/**
 * Reads configuration NAME from NAME.xml in the directory that system property cs.dir names, or
 * in the working directory when it is unset.
 */
public class SUSICfgAccess {

	public static final String DIR_PROPERTY = "cs.dir";

	private final String name;

	public SUSICfgAccess(String name) {
		this.name = name;
	}

	public SusiCfg cfg() throws CodeSystemException {
		return new SusiCfg(new File(System.getProperty(DIR_PROPERTY, "."), name + ".xml"));
	}
}
