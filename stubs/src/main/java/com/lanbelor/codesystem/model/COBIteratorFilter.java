// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

public interface COBIteratorFilter {
	boolean matches(CodeObject codeobject);
}
