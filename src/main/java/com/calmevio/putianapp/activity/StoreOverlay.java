/*
 * Shows one store's location on a Baidu map. initView reads the DiscountInfoBO and title passed in
 * the starting Intent, and sets the title bar from the store name. It then zooms the map to level
 * 18, and showStoreMarker places a pin at the store's latitude and longitude and centres the map
 * on it. Tapping that pin opens an info window holding a button labelled with the passed title;
 * tapping the button hides the window and closes the screen. The MapView's lifecycle is forwarded
 * from onPause, onResume and onDestroy.
 */
package com.calmevio.putianapp.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.DiscountInfoBO;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

/**
 *  地图覆盖物浮层
 */
public class StoreOverlay  extends BaseActivity {
	
	private MapView mapView;// 地图控件
	private BaiduMap baiduMap;// 地图

	
	/**
	 * Set once by showStoreMarker; the click listener compares each tapped marker against this
	 * reference to decide whether to show the popup.
	 */
	private Marker storeMarker;	// marker 标记/覆盖物
	
		
    /**
     * Created with the activity and used as the marker icon; it is recycled in onDestroy, so it
     * must not be used after that.
     */
    BitmapDescriptor pinIcon = BitmapDescriptorFactory// pin针
            .fromResource(R.drawable.pin);
    
    
    /**
     * Replaced by a new window each time the store marker is tapped.
     */
    private InfoWindow infoWindow;// 信息窗口
    
    private DiscountInfoBO discountInfo;// 优惠信息
   
    private String titleName;// 标题名称
    
    private TitleBar titleBar;// 标题栏
    
    @Override
    protected void initView() {
        // The layout must be set before initTitleBar and the map lookup, because both use
        // findViewById.
        setContentView(R.layout.bmap_layout);
        
        // 获取优惠信息对象
        discountInfo = (DiscountInfoBO) getIntent().getSerializableExtra("discountInfoBO"); 
        // 获取标题名称
        titleName =  getIntent().getStringExtra("title_name");
        // discountInfo must already be set here, because initTitleBar reads the store name from
        // it.
        initTitleBar();

        // 百度地图控件
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // 设置地图缩放比例
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(18.0f);
        // The zoom is applied first; showStoreMarker only re-centres, so the map ends at zoom 18
        // over the store.
        baiduMap.setMapStatus(mapStatusUpdate);
      
        // Must run after baiduMap is obtained; it also sets storeMarker, which the listener below
        // relies on.
        showStoreMarker();
        

       // 地图Marker覆盖物点击事件监听
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // 显示弹框
                Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.drawable.pin);

                // Only the store marker gets a popup; taps on any other marker show nothing.
                if (marker == storeMarker) {// 地图覆盖物
                	button.setText(titleName);// 设置标题
                    button.setTextColor(Color.parseColor("#000000")); // 设置字体颜色
                	    // 弹框点击事件
	                    button.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                        	// 地图弹框隐藏
	                            baiduMap.hideInfoWindow();
	                            // 关闭窗体
	                            UiUtils.closeActivity(StoreOverlay.this);
	                        }
	                    });
	
                    // The popup is anchored at the tapped marker's position, which is the store
                    // coordinate set in showStoreMarker.
                    LatLng ll = marker.getPosition();// 标记坐标
                    infoWindow = new InfoWindow(button, ll, -47);
                    baiduMap.showInfoWindow(infoWindow);
                }

                // Returning true marks every marker tap as handled, whether or not a popup was
                // shown.
                return true;
            }
        });
    }

    /**
     * 初始化标题栏
     */
	private void initTitleBar() {
		
		// 地图标题栏
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		// 设置标题栏名称
		titleBar.setTitle(discountInfo.getStoreName(),
				this);
		// 标题栏初始化
		titleBar.setBackButton(this);

	}

    /**
	 *  在地图上添加门店标记，并将地图移动到该位置
	 */ 
    public void showStoreMarker() {
        // 获取门店经纬度
       
        LatLng ll = new LatLng(Double.parseDouble(discountInfo.getStorelat()),Double.parseDouble(discountInfo.getStorelng()));

        // 覆盖物(标记)
        MarkerOptions overlayOptions = new MarkerOptions().position(ll).icon(pinIcon).zIndex(9);
        // 在地图上添加Marker，并显示
       storeMarker = (Marker) baiduMap.addOverlay(overlayOptions);

       // 地图定位移动
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(storeMarker.getPosition());
        // Centres on the marker's position without changing the zoom set in initView.
        baiduMap.setMapStatus(msu);
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        // Released after mapView.onDestroy, so the map is torn down before the bitmap it drew
        // with.
        pinIcon.recycle();// Bitmap 回收
        super.onDestroy();
    }
}
