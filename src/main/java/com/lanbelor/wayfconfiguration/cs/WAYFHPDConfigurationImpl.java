/*
 * Holds the HPD web-service endpoint and an implementing class name, both read from this
 * resource's attributes when afterInitCS runs. Both getters return null before that call.
 */
package com.lanbelor.wayfconfiguration.cs;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.wayfconfiguration.cs.interfaces.WAYFHPDConfiguration;

public class WAYFHPDConfigurationImpl extends SusiResourceImpl implements WAYFHPDConfiguration {

	private static final long serialVersionUID = -5227521849132939744L;
	
	private WSE hpdEndpoint;
	private String implementationClass;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		try {
			// The endpoint is resolved from the hpdUrl attribute; if this throws, class is never
			// read.
			this.setHpdEndpoint(this.filter().wsEndoint("hpdUrl"));
			this.implementationClass = this.getAttrVal("class");
			
						
		}
		catch (Exception exc) {
			// Any failure, checked or unchecked, reaches the caller as a CodeSystemException.
			throw new CodeSystemException (exc);
		}		
	}	
	
	@Override
	public WSE getHpdEndpoint() {
		return hpdEndpoint;
	}
	public void setHpdEndpoint(WSE hpdEndpoint) {
		this.hpdEndpoint = hpdEndpoint;
	}
	
	@Override
	public String getImplementingClass() {
		return implementationClass;
	}
	
}
