// Stand-in for the AMap SDK (a map renderer, not rebuilt): shows the map's centre and its markers as text; a tap on it taps the first marker.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;

public class MapView extends TextView {
	private final AMap map = new AMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFFE8F5E9);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!map.markers.isEmpty() && map.markerClickListener != null) {
					map.markerClickListener.onMarkerClick(map.markers.get(0));
				}
			}
		});
	}

	void show() {
		StringBuilder text = new StringBuilder("Map stand-in\ncentre " + map.center);
		for (Marker marker : map.markers) {
			text.append("\n").append(marker.getTitle() == null ? "" : marker.getTitle()).append(" @ ")
					.append(marker.getPosition());
		}
		setText(text);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle state) {
	}

	public void onResume() {
		if (map.loadedListener != null) {
			map.loadedListener.onMapLoaded();
		}
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle state) {
	}

	public void onDestroy() {
	}
}
