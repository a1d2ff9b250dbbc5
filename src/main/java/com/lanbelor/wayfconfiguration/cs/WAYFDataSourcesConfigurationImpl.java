/*
 * Configuration resource that, once the code system calls afterInitCS, fetches the resource keyed
 * hpdConfiguration through filter() and keeps it for getHPDConfiguration. Until that call the
 * getter returns null. getResourceList lets subclasses collect the active children of a given
 * type.
 */
package com.lanbelor.wayfconfiguration.cs;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.wayfconfiguration.cs.interfaces.WAYFDataSourceConfiguration;
import com.lanbelor.wayfconfiguration.cs.interfaces.WAYFHPDConfiguration;

import java.util.List;

public class WAYFDataSourcesConfigurationImpl extends SusiResourceImpl implements WAYFDataSourceConfiguration
{

	private static final long serialVersionUID = -7413132028133860438L;
	private WAYFHPDConfiguration hPDConfiguration;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		// Runs after initialisation, so the children this lookup depends on are already loaded.
		this.hPDConfiguration = filter().resource("hpdConfiguration");
	}
	protected <T> List<T> getResourceList(final Class<T> clazz)
	{
		final COBIteratorFilter COB_FILTER = new COBIteratorFilter()
		{
			@Override
			public boolean matches(CodeObject codeobject)
			{
				// A child without an active attribute counts as active because the default passed
				// is true. Children that are not instances of clazz are skipped whatever their
				// flag.
				return clazz.isInstance(codeobject) && codeobject.getAttrValBool("active", true);
			}
		};

		// Walks getChilds() through the single filter and returns the matches as a list.
		return new IteratorCOBImpl<T>(this.getChilds(), new COBIteratorFilter[] { COB_FILTER })
		{
		}.getList();

	}
	
	@Override
	public WAYFHPDConfiguration getHPDConfiguration() {
		return this.hPDConfiguration;
	}
	
}
