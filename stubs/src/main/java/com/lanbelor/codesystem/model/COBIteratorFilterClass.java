// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

public class COBIteratorFilterClass implements COBIteratorFilter {

	private final Class<?> clazz;

	public COBIteratorFilterClass(Class<?> clazz) {
		this.clazz = clazz;
	}

	@Override
	public boolean matches(CodeObject codeobject) {
		return clazz.isInstance(codeobject);
	}
}
