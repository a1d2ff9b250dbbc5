/*
 * Exposes the HPD part of the data-source configuration.
 */
package com.lanbelor.wayfconfiguration.cs.interfaces;

public interface WAYFDataSourceConfiguration
{
	WAYFHPDConfiguration getHPDConfiguration();
}
