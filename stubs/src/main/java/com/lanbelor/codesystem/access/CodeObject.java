// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBClassModel;
import com.lanbelor.codesystem.model.CS;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One element of a configuration file, with its attributes and child elements.
 */
public class CodeObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String elemName;

	private final Map<String, String> attributes = new HashMap<>();

	private final ArrayList<CodeObject> childs = new ArrayList<>();

	private transient CS cs;

	/**
	 * Builds the tree below element, each element as the class registered for its name, then runs
	 * afterInitCS on every object, children before their parent.
	 */
	public static CodeObject load(Element element, CS cs) throws CodeSystemException {
		CodeObject root = build(element, cs);
		root.init();
		return root;
	}

	private static CodeObject build(Element element, CS cs) throws CodeSystemException {
		CodeObject object = COBClassModel.create(element.getTagName());
		object.elemName = element.getTagName();
		object.cs = cs;
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			object.attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				object.childs.add(build((Element) node, cs));
			}
		}
		return object;
	}

	private void init() throws CodeSystemException {
		for (CodeObject child : childs) {
			child.init();
		}
		afterInitCS();
	}

	/**
	 * Called once the whole tree stands. Does nothing unless overridden.
	 */
	public void afterInitCS() throws CodeSystemException {
	}

	public String getElemName() {
		return elemName;
	}

	public String getAttrVal(String name) {
		return attributes.get(name);
	}

	public String getAttrVal(String name, String defaultValue) {
		return attributes.getOrDefault(name, defaultValue);
	}

	/**
	 * Throws NumberFormatException when the attribute is absent or not a number.
	 */
	public int getAttrValInt(String name) {
		return Integer.parseInt(getAttrVal(name));
	}

	public int getAttrValInt(String name, int defaultValue) {
		String value = getAttrVal(name);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	/**
	 * Null when the attribute is absent.
	 */
	public Boolean getAttrValBool(String name) {
		String value = getAttrVal(name);
		return value == null ? null : Boolean.valueOf(value);
	}

	public boolean getAttrValBool(String name, boolean defaultValue) {
		Boolean value = getAttrValBool(name);
		return value == null ? defaultValue : value;
	}

	public ArrayList<CodeObject> getChilds() {
		return childs;
	}

	public COBFilter filter() {
		return new COBFilter(this);
	}

	public CS getCS() {
		return cs;
	}
}
