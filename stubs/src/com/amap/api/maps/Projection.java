// Stand-in for the AMap SDK (a map renderer, not rebuilt): maps points to screen pixels around the map's centre, at a fixed scale.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
	private static final double PIXELS_PER_DEGREE = 10000;
	private final LatLng center;
	private final int width, height;

	Projection(LatLng center, int width, int height) {
		this.center = center;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng point) {
		return new Point((int) (width / 2 + (point.longitude - center.longitude) * PIXELS_PER_DEGREE),
				(int) (height / 2 - (point.latitude - center.latitude) * PIXELS_PER_DEGREE));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(center.latitude - (point.y - height / 2) / PIXELS_PER_DEGREE,
				center.longitude + (point.x - width / 2) / PIXELS_PER_DEGREE);
	}
}
