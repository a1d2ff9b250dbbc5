// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.codesystem.access;

/**
 * Told before and after a configuration is read again.
 */
public interface CSListener {
	void reloadStart(SpiritCodeSystem cs);

	void reloadFinihsed(SpiritCodeSystem cs);
}
