/*
 * Code-system listener that hands the reloaded code system to the WAYFCSConfiguration singleton
 * once a reload finishes. Reload start is ignored.
 */
package com.lanbelor.wayfconfiguration.cs;

import com.lanbelor.codesystem.access.CSListener;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.susi.core.SusiCfg;

public class WAYFServerCSConfigurationReloader implements CSListener {
	
	@Override
	public void reloadStart(SpiritCodeSystem cs) {
	}
	
	@Override
	public void reloadFinihsed(SpiritCodeSystem cs) {
		try
		{
			// Assumes the code system is a SusiCfg. A failed cast is wrapped unchecked like any
			// other failure.
			WAYFCSConfiguration.getInstance().reload((SusiCfg) cs);
		}
		catch (Exception exc) {
			throw new RuntimeException("Error occured while reloading the configuration", exc); 
		}
	}
}
