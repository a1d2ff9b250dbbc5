/*
 * Supplies the list of configured client ids.
 */
package com.lanbelor.wayfconfiguration.cs.interfaces;

import java.util.List;

public interface ClientIdsConfiguration {
	List<ClientId> getClientIds();
}
