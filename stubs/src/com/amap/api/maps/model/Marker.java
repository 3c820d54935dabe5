// Stand-in for the AMap SDK (a map renderer, not rebuilt): a marker on the map.
package com.amap.api.maps.model;

public class Marker {
	private LatLng position;
	private final String title;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
