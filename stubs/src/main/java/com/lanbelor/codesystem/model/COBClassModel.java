// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.impl.SSLConfigImpl;
import com.lanbelor.config.impl.StoreCfg;
import com.lanbelor.config.impl.TCPEndpoint;
import com.lanbelor.config.impl.WSEndpoint;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps element names to the classes their objects are built as; any other element becomes a
 * plain CodeObject.
 */
public final class COBClassModel {

	private static final Map<String, Class<? extends CodeObject>> CLASSES = new ConcurrentHashMap<>(Map.of(
			"TCPEndpoint", TCPEndpoint.class, "SSLConfig", SSLConfigImpl.class, "TrustStore", StoreCfg.class,
			"KeyStore", StoreCfg.class, "WSEndpoint", WSEndpoint.class));

	private COBClassModel() {
	}

	public static void register(String elemName, Class<? extends CodeObject> clazz) {
		CLASSES.put(elemName, clazz);
	}

	public static CodeObject create(String elemName) throws CodeSystemException {
		try {
			return CLASSES.getOrDefault(elemName, CodeObject.class).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new CodeSystemException(e);
		}
	}
}
