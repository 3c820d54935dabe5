/*
 * Shows one location, passed in through intent extras, as a draggable marker on an AMap map. Once
 * the map loads, the camera centres on that location at zoom 17. Unless the "type" extra is
 * "scan", a toolbar "发送" action returns the coordinates and address to the calling activity.
 * onCreate hands the saved state to the MapView and then calls init, which reads the extras into
 * fields that the marker setup, the click bounce and the send handler all read. The lifecycle
 * overrides pass each callback on to the MapView.
 */
package com.talmeria.main.zmit2.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.talmeria.forum.R;
import com.talmeria.main.zmit2.manager.MBaseActivity;

/**
 * 在地图上显示传入的位置，并可将该位置发送回调用方
 */
public class AMapActivity extends MBaseActivity implements
        AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {
    private AMap aMap;
    private MapView mapView;
    double latitude;
    double longitude;
    String location;
    /**
     * Static, so it is shared by every instance of this screen; each init overwrites it with the
     * latest extras, and the marker, the bounce start point and both camera moves read it.
     */
    private static LatLng marker1 = null;
    private MarkerOptions markerOption;
    private Marker MyMarker;
    private TextView send;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("msg", "ditumapview--->oncreate");
        setContentView(R.layout.amap_activity);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("位置");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this,
                whiteOrBlueback());
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        mapView = (MapView) findViewById(R.id.liaotianmap);
        // The MapView must receive the saved state here, before init asks it for its map.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        Log.e("msg", "ditumapview--->" + mapView.toString());
        send = (TextView) findViewById(R.id.toolbar_right_text);
        send.setText("发送");
        // init must run after mapView is found, because it calls getMap on it, and before the
        // visibility check below, because it sets type.
        this.init();
        // A "scan" caller only views the location, so the send action is hidden.
        if ("scan".equals(type)) {
            send.setVisibility(View.GONE);
        } else {
            send.setVisibility(View.VISIBLE);
        }
        send.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Log.e("ditu", "send has been clicked");
                Intent intent = new Intent();
                // These are the values read from the starting intent; nothing in this class
                // updates them when the marker is dragged.
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("address", location);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 初始化AMap
     */
    private void init() {
        Intent intent = getIntent();
        // A missing extra defaults to 0, so the marker is then placed at latitude 0, longitude 0.
        latitude = intent.getDoubleExtra("latitude", 0d);
        longitude = intent.getDoubleExtra("longitude", 0d);
        location = intent.getStringExtra("location");
        type = intent.getStringExtra("type");
        marker1 = new LatLng(latitude, longitude);
        Log.e("msg", "amap == null == before --->" + (aMap == null));
        // The map and its listeners are set up only once, while aMap is still unset.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        Log.e("msg", "amap == null --->" + (aMap == null));
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        // 在地图上添加marker
        addMarkersToMap();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        Log.e("msg", "ditumapview--->onresume");
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void addMarkersToMap() {
        markerOption = new MarkerOptions();
        markerOption.position(marker1);
        markerOption.title("我的位置").snippet("我的位置：" + latitude + ", " + longitude);
        markerOption.perspective(true);
        markerOption.draggable(true);
        markerOption
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_geo));
        MyMarker = aMap.addMarker(markerOption);
    }


    /**
     * 对marker标注点点击响应事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only this screen's own marker bounces, but the toast below shows for any marker clicked.
        if (marker.equals(MyMarker)) {
            if (aMap != null) {
                jumpPoint(marker);
            }
        }
        Toast.makeText(this, location, Toast.LENGTH_LONG).show();
        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs.
        return false;
    }

    /**
     * marker点击时跳动一下
     */
    public void jumpPoint(final Marker marker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        // The bounce starts 60 screen pixels above the marker's real position; that point is
        // converted back to a LatLng so it can be interpolated.
        Point startPoint = proj.toScreenLocation(marker1);
        startPoint.offset(0, -60);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1500;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // With a 1500 ms duration, 750 ms elapsed gives the interpolator an input of 0.5.
                // At output 0 the marker sits at the raised start point, and at output 1 it sits
                // at the real location.
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // Each frame re-posts itself about 16 ms later, until the bounced value reaches
                // 1.0 at the end of the duration.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });

    }

    @Override
    public void onMapLoaded() {
        // 设置所有maker显示在View中
        LatLngBounds bounds = new LatLngBounds.Builder().include(marker1)
                .build();
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker1, 17));
    }
}
