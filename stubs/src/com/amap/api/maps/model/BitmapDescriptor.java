// Stand-in for the AMap SDK (a map renderer, not rebuilt): a marker's picture.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	final int resource;

	BitmapDescriptor(int resource) {
		this.resource = resource;
	}
}
