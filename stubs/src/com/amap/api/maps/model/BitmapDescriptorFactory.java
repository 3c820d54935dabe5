// Stand-in for the AMap SDK (a map renderer, not rebuilt): makes a marker's picture from a drawable.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resource) {
		return new BitmapDescriptor(resource);
	}
}
