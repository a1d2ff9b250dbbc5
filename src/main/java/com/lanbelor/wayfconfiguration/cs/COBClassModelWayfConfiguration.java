/*
 * Registers each element name of the WAYF configuration file with the class the framework builds
 * for that element, so the classes must be registered before such a file is read.
 */
package com.lanbelor.wayfconfiguration.cs;

import com.lanbelor.codesystem.model.COBClassModel;

/**
 * Registers the WAYF configuration classes under the element names of the configuration file.
 */
public final class COBClassModelWayfConfiguration {

	/**
	 * Only the static init is used; there are no instances.
	 */
	private COBClassModelWayfConfiguration() {
	}

	public static void init() {
		COBClassModel.register("WayfConfiguration", WAYFCSConfigurationImpl.class);
		COBClassModel.register("IdentityProvider", IdentityProviderImpl.class);
		COBClassModel.register("SignerConfiguration", SignerConfigurationImpl.class);
		COBClassModel.register("WAYFDataSources", WAYFDataSourcesConfigurationImpl.class);
		COBClassModel.register("HPDConfiguration", WAYFHPDConfigurationImpl.class);
		// Both attribute lists map to one class, whose two getters return the same active
		// Attribute children.
		COBClassModel.register("AttributesToBeAdded", AttributesConfigurationImpl.class);
		COBClassModel.register("AttributesToBeReceived", AttributesConfigurationImpl.class);
		COBClassModel.register("Attribute", AttributeImpl.class);
		COBClassModel.register("ClientIds", ClientIdsConfigurationImpl.class);
		COBClassModel.register("ClientId", ClientIdImpl.class);
		COBClassModel.register("ForeignIdentityProviders", ForeignIdentityProvidersConfigurationImpl.class);
	}
}
