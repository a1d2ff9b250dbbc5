// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Matches when every filter of the group matches.
 */
public class COBIteratorFilterGroup implements COBIteratorFilter {

	private final COBIteratorFilter[] filters;

	public COBIteratorFilterGroup(COBIteratorFilter[] filters) {
		this.filters = filters;
	}

	@Override
	public boolean matches(CodeObject codeobject) {
		for (COBIteratorFilter filter : filters) {
			if (!filter.matches(codeobject)) {
				return false;
			}
		}
		return true;
	}
}
