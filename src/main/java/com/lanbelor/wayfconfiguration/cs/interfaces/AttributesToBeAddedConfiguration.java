/*
 * Supplies the attributes configured to be added.
 */
package com.lanbelor.wayfconfiguration.cs.interfaces;

import java.util.List;

public interface AttributesToBeAddedConfiguration {
	List<Attribute> getAttributesToBeAdded();
}
