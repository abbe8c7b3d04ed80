/*
 * Empty type that ILocationService.getGpsLocationProvider returns; it declares no methods.
 */
package com.calvira.dradavo.Interface;

public interface IGpsProvider {

}
