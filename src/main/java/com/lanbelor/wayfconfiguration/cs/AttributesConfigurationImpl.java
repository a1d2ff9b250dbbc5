package com.lanbelor.wayfconfiguration.cs;

import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.wayfconfiguration.cs.interfaces.Attribute;
import com.lanbelor.wayfconfiguration.cs.interfaces.AttributesToBeAddedConfiguration;
import com.lanbelor.wayfconfiguration.cs.interfaces.AttributesToBeReceivedConfiguration;

import java.util.List;

/**
 * A list of attributes: its active Attribute children. Serves both the attributes to be added and
 * those to be received from a foreign identity provider.
 */
public class AttributesConfigurationImpl extends SusiResourceImpl
		implements AttributesToBeAddedConfiguration, AttributesToBeReceivedConfiguration {

	private static final long serialVersionUID = 3279466810442361652L;

	@Override
	public List<Attribute> getAttributesToBeAdded() {
		return new IteratorCOBImpl<Attribute>(this.getChilds(), new COBIteratorFilter[] { new COBIteratorFilterActive(), new COBIteratorFilterClass(Attribute.class) }) {
		}.getList();
	}

	@Override
	public List<Attribute> getAttributesToBeReceived() {
		return getAttributesToBeAdded();
	}
}
