// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.access.COBFilter;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CS;

import java.io.File;

public class SusiCfg extends CS {

	public SusiCfg(File file) throws CodeSystemException {
		super(file);
	}

	/**
	 * Looks up the objects below the root element of the file.
	 */
	public COBFilter filter() {
		return root().filter();
	}
}
