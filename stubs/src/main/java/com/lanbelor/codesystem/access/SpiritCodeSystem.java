// Stand-in for the maker's configuration framework, which no registry serves.
package com.lanbelor.codesystem.access;

/**
 * A loaded configuration, as its listeners receive it.
 */
public interface SpiritCodeSystem {
}
