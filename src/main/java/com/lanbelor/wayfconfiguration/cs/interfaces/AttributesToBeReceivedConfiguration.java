/*
 * Supplies the attributes configured to be received.
 */
package com.lanbelor.wayfconfiguration.cs.interfaces;

import java.util.List;

public interface AttributesToBeReceivedConfiguration {
	List<Attribute> getAttributesToBeReceived();
}
