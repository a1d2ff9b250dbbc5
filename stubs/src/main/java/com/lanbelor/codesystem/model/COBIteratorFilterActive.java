// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Matches objects whose attribute active is not false.
 */
public class COBIteratorFilterActive implements COBIteratorFilter {
	@Override
	public boolean matches(CodeObject codeobject) {
		return codeobject.getAttrValBool("active", true);
	}
}
