// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.config.interfaces.security;

public enum SSLConfigType {
	Client
}
