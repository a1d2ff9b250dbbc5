// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.config.interfaces;

import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;

/**
 * A TCP endpoint and its SSL configurations.
 */
public interface TCPE {
	SSLConfig sslConfig(SSLConfigType type);
}
