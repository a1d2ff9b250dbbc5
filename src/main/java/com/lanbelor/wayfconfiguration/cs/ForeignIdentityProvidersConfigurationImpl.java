/*
 * Gives the foreign identity providers of the configuration, built from this element's children.
 */
package com.lanbelor.wayfconfiguration.cs;

import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.wayfconfiguration.cs.interfaces.ForeignIdentityProvider;
import com.lanbelor.wayfconfiguration.cs.interfaces.ForeignIdentityProvidersConfiguration;

import java.util.List;

/**
 * The provider list: the active IdentityProvider children.
 */
public class ForeignIdentityProvidersConfigurationImpl extends SusiResourceImpl implements ForeignIdentityProvidersConfiguration {

	private static final long serialVersionUID = 6716466460983577412L;

	@Override
	public List<ForeignIdentityProvider> getIdentityProviders() {
		// Each call walks the current children anew, keeping only active children that implement
		// ForeignIdentityProvider; an inactive or differently typed child is left out.
		return new IteratorCOBImpl<ForeignIdentityProvider>(this.getChilds(), new COBIteratorFilter[] { new COBIteratorFilterActive(), new COBIteratorFilterClass(ForeignIdentityProvider.class) }) {
		}.getList();
	}
}
