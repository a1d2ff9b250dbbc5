// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.config.interfaces.TCPE;
import com.lanbelor.config.interfaces.WSE;

/**
 * Looks up the objects below one object. Results take the type the caller assigns them to.
 */
public class COBFilter {

	private final CodeObject object;

	public COBFilter(CodeObject object) {
		this.object = object;
	}

	/**
	 * The first descendant whose name attribute equals name; throws when there is none.
	 */
	public <T> T resource(String name) throws CodeSystemException {
		return resource(name, true);
	}

	public <T> T resource(String name, boolean mandatory) throws CodeSystemException {
		T found = findObject(o -> name.equals(o.getAttrVal("name")), false, true);
		if (found == null && mandatory) {
			throw new CodeSystemException("No resource " + name + " below " + object.getElemName());
		}
		return found;
	}

	/**
	 * The first object that the filter matches, among all descendants when recursive, else among
	 * the children.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findObject(COBIteratorFilter filter, boolean mandatory, boolean recursive) throws CodeSystemException {
		CodeObject found = find(object, filter, recursive);
		if (found == null && mandatory) {
			throw new CodeSystemException("No object below " + object.getElemName() + " matches the filter");
		}
		return (T) found;
	}

	private static CodeObject find(CodeObject parent, COBIteratorFilter filter, boolean recursive) {
		for (CodeObject child : parent.getChilds()) {
			CodeObject found = filter.matches(child) ? child : recursive ? find(child, filter, true) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public TCPE tcpEndpoint(String name) throws CodeSystemException {
		return resource(name);
	}

	public WSE wsEndoint(String name) throws CodeSystemException {
		return resource(name);
	}
}
