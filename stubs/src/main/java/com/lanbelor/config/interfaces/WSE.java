// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.config.interfaces;

/**
 * A web-service endpoint.
 */
public interface WSE {
	String url();
}
