/*
 * Gives the client list of the configuration, built from this element's children.
 */
package com.lanbelor.wayfconfiguration.cs;

import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.wayfconfiguration.cs.interfaces.ClientId;
import com.lanbelor.wayfconfiguration.cs.interfaces.ClientIdsConfiguration;

import java.util.List;

/**
 * The client list: the active ClientId children.
 */
public class ClientIdsConfigurationImpl extends SusiResourceImpl implements ClientIdsConfiguration {

	private static final long serialVersionUID = -3957424963383786532L;

	@Override
	public List<ClientId> getClientIds() {
		// Each call walks the current children anew and keeps only those that are both active and
		// ClientId instances; any other child is skipped.
		return new IteratorCOBImpl<ClientId>(this.getChilds(), new COBIteratorFilter[] { new COBIteratorFilterActive(), new COBIteratorFilterClass(ClientId.class) }) {
		}.getList();
	}
}
