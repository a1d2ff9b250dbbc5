// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.config.interfaces.security;

import java.security.KeyStore;

public interface KeyStoreCfg {
	KeyStore keyStore();

	String keyStoreAlias();

	String keyStorePwd();
}
