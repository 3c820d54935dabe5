// Stand-in for the AMap SDK (a map renderer, not rebuilt): keeps the markers and the camera; MapView shows them as text.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng center = new LatLng(0, 0);
	OnMapLoadedListener loadedListener;
	OnMarkerClickListener markerClickListener;

	AMap(MapView view) {
		this.view = view;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		loadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.show();
		return marker;
	}

	/**
	 * This stub keeps only the camera's centre and drops any zoom, so unlike AMap the projection's
	 * scale never changes.
	 */
	public Projection getProjection() {
		return new Projection(center, view.getWidth(), view.getHeight());
	}

	public void moveCamera(CameraUpdate update) {
		center = update.center;
		view.show();
	}
}
