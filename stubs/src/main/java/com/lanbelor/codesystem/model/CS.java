// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CSListener;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A configuration read from one XML file.
 */
public class CS implements SpiritCodeSystem {

	private final File file;

	private final List<CSListener> listeners = new CopyOnWriteArrayList<>();

	private CodeObject root;

	public CS(File file) throws CodeSystemException {
		this.file = file;
		this.root = read();
	}

	protected CodeObject root() {
		return root;
	}

	public String getCsDir() {
		return file.getAbsoluteFile().getParent();
	}

	public List<CSListener> listeners() {
		return listeners;
	}

	public void addListener(CSListener listener) {
		listeners.add(listener);
	}

	/**
	 * Reads the file again. A file that fails to load leaves the old tree and tells no listener.
	 */
	public void reload() throws CodeSystemException {
		CodeObject newRoot = read();
		for (CSListener listener : listeners) {
			listener.reloadStart(this);
		}
		root = newRoot;
		for (CSListener listener : listeners) {
			listener.reloadFinihsed(this);
		}
	}

	private CodeObject read() throws CodeSystemException {
		try {
			return CodeObject.load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement(), this);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new CodeSystemException(e);
		}
	}
}
