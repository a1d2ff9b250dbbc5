/*
 * Exposes the HPD endpoint and the name of its implementing class.
 */
package com.lanbelor.wayfconfiguration.cs.interfaces;

import com.lanbelor.config.interfaces.WSE;

public interface WAYFHPDConfiguration {
	WSE getHpdEndpoint();
	
	String getImplementingClass();
}
