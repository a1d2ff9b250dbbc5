// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The objects of a list that every filter matches, in the list's order.
 */
public class IteratorCOBImpl<T> {

	private final List<T> list = new ArrayList<>();

	@SuppressWarnings("unchecked")
	public IteratorCOBImpl(List<CodeObject> objects, COBIteratorFilter[] filters) {
		COBIteratorFilter group = new COBIteratorFilterGroup(filters);
		for (CodeObject object : objects) {
			if (group.matches(object)) {
				list.add((T) object);
			}
		}
	}

	public List<T> getList() {
		return list;
	}
}
