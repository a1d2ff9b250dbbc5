/*
 * Supplies the list of configured foreign identity providers.
 */
package com.lanbelor.wayfconfiguration.cs.interfaces;

import java.util.List;

public interface ForeignIdentityProvidersConfiguration {
	List<ForeignIdentityProvider> getIdentityProviders();
}
