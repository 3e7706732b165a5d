/*
 * Marker interface with no methods, implemented by DBFragment.
 */
package com.Selrato.bookaudiohorrorespaniol.abtractclass.fragment;

public interface Loadable {
}
