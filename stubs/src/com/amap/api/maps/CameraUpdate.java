// Stand-in for the AMap SDK (a map renderer, not rebuilt): where the map looks.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
	final LatLng center;

	CameraUpdate(LatLng center) {
		this.center = center;
	}
}
