package com.lanbelor.wayfconfiguration;

/**
 * Where the value of an attribute comes from: the token received from the foreign identity
 * provider, or the HPD data source.
 */
public enum AttributeSources {
	RECEIVED_TOKEN, HPD
}
