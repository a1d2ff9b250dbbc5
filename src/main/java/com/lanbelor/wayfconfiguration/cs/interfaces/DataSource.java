/*
 * Empty type that declares no methods.
 */
package com.lanbelor.wayfconfiguration.cs.interfaces;

public interface DataSource {

}
