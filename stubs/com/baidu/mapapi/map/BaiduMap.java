// Stand-in for the Baidu map SDK's BaiduMap (not served): no map tiles; it keeps the map status and shows
// each marker as its picture in the middle of the MapView (the map is always centred on it), which can be
// tapped, and the info window above it.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private OnMarkerClickListener markerClickListener;
	private View infoView;
	private float zoom = 12f;
	private LatLng center;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.zoom >= 0) {
			zoom = update.zoom;
		}
		if (update.target != null) {
			center = update.target;
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	public Overlay addOverlay(MarkerOptions options) {
		final Marker marker = new Marker(options.position);
		ImageView pin = new ImageView(mapView.getContext());
		if (options.icon != null && options.icon.resId != 0) {
			pin.setImageResource(options.icon.resId);
		}
		pin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		// In this stub every marker sits at the view's centre whatever options.position is, while
		// the Baidu SDK draws it at its position.
		mapView.addView(pin, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return marker;
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoView = window.view;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		lp.bottomMargin = -2 * window.yOffset;
		mapView.addView(infoView, lp);
	}

	public void hideInfoWindow() {
		if (infoView != null) {
			mapView.removeView(infoView);
			infoView = null;
		}
	}
}
