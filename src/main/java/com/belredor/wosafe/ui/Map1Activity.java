/*
 * Shows the device's current position on a map and marks police stations found nearby. onCreate
 * sets the zoom, turns on the location layer and starts the location client. MyLocationListenner
 * takes each fix, draws it with an address popup, stops the client and starts one nearby search.
 * poiListener draws the results through MyPoiOverlay. The isSearch and isShow flags carry state
 * between these callbacks, and the request button restarts location once the client has stopped.
 */
package com.belredor.wosafe.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.belredor.wosafe.R;
import com.belredor.wosafe.util.SPHelper;

public class Map1Activity extends Activity {

	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private LocationClient mLocClient;
	private MyLocationListenner myListener = new MyLocationListenner();
	private boolean isLocation; // 标志是否正在定位服务，避免重复定位
	private boolean isShow; // 标志显示信息窗口
	private View mPopupView;
	private InfoWindow mInfoWindow;
	private PoiSearch mPoiSearch;
	/**
	 * Set when a nearby search is sent and cleared in onGetPoiResult, so repeated fixes do not
	 * send a second search while one is pending.
	 */
	private boolean isSearch;
	private SPHelper sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_location);

		sp = SPHelper.make(getApplicationContext());
		mPopupView = getLayoutInflater().inflate(R.layout.pop_layout, null);

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

		findViewById(R.id.request).setOnClickListener(btnClickListener);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// The camera starts at zoom level 16; location updates later move only the centre, so this
		// zoom holds until the POI overlay zooms to its span.
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(16).build());
		mBaiduMap.setMapStatus(msu);

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		initLocation();
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The client is restarted only when stopped; the listener stops it after each good
			// fix, so one tap gives one fresh fix and one more search.
			if (!mLocClient.isStarted()) {
				requestLocation();
			}
		}
	};
	// 响应单击浮动窗口事件
	private BaiduMap.OnMyLocationClickListener locationListener = new BaiduMap.OnMyLocationClickListener() {
		@Override
		public boolean onMyLocationClick() {
			// 切换浮动窗口的显示状态
			if (isShow) {
				isShow = false;
				mBaiduMap.hideInfoWindow();
			} else {
				isShow = true;
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
			// Returning true consumes the tap on the location marker.
			return true;
		}
	};
	private InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
		public void onInfoWindowClick() {
			// The tap hides the popup but leaves isShow true, so the next marker tap takes the
			// hide branch before a later one shows it again.
			mBaiduMap.hideInfoWindow();
		}
	};
	private OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult res) {
			isSearch = false;
			// A null result or RESULT_NOT_FOUND shows a toast; any other error code except
			// NO_ERROR falls past both branches and draws nothing.
			if (res == null || res.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				Toast.makeText(Map1Activity.this, "未找到结果", Toast.LENGTH_LONG).show();
				return;
			}
			if (res.error == SearchResult.ERRORNO.NO_ERROR) {
				// The overlay is also set as the marker click handler so that taps on its markers
				// reach onPoiClick; zoomToSpan then fits the camera to the returned points.
				PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(res);
				overlay.addToMap();
				overlay.zoomToSpan();
				return;
			}
		}
		public void onGetPoiDetailResult(PoiDetailResult result) {
			if (result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(Map1Activity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(Map1Activity.this, result.getName() + ": " + result.getAddress(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private class MyPoiOverlay extends PoiOverlay {
		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}
		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// index is the tapped marker's position in the result's POI list, so it selects the
			// PoiInfo whose name and address are shown.
			PoiInfo poi = getPoiResult().getAllPoi().get(index);
			Toast.makeText(Map1Activity.this, poi.name+":"+poi.address, Toast.LENGTH_LONG).show();
			return true;
		}
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// The options ask for GPS, a street address and bd09ll coordinates; the 1000 ms scan span
		// would repeat fixes, but the listener stops the client after the first usable one.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setCoorType("bd09ll");
		option.setScanSpan(1000); // 可选，循环定位，发起定位请求的间隔，单位ms
		mLocClient.setLocOption(option);
		mLocClient.start();
		isLocation = true;
	}

	/**
	 * 定位监听类
	 */
	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			isLocation = false; // 正在定位服务结束

			// A null fix, or a callback after onDestroy cleared mMapView, asks for another fix
			// instead of drawing.
			if (location == null || mMapView == null) {
				mLocClient.requestLocation();
				return;
			}
			// 清除其他图层
			mBaiduMap.clear();

			// 设置定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(1000).direction(1000).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			// Accuracy and direction are fixed at 1000 rather than taken from the fix; the clear()
			// above removed the earlier POI markers, so each fix redraws from scratch.
			mBaiduMap.setMyLocationData(locData);
			// 设置定位的点击事件
			mBaiduMap.setOnMyLocationClickListener(locationListener);

			// 显示定位具体位置
			showPopup(location);

			// 移动地图中心到定位点
			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			// The camera moves to the fix and keeps its current zoom.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
			// Stopping here makes each start of the periodic client yield one drawn fix; the
			// button starts it again.
			mLocClient.stop(); // 停止定位
			
			// 地址检索
			if(!isSearch){
				isSearch = true;
				LatLng pt = new LatLng(location.getLatitude(), location.getLongitude());
				// The search covers 2000 m around the fix, 10 results per page; results arrive in
				// poiListener.
				PoiNearbySearchOption op = new PoiNearbySearchOption();
				op.keyword("派出所"); // 警察局，派出所
				op.location(pt);
				op.radius(2000);
				op.pageCapacity(10);
				mPoiSearch.searchNearby(op);
			}
		}
	}

	/**
	 * 申请定位
	 */
	private void requestLocation() {
		isLocation = true;
		// start() runs first so that isStarted() is true before requestLocation() asks for an
		// immediate fix; the toast appears only if the client really started.
		mLocClient.start(); // 定位一次
		if (mLocClient != null && mLocClient.isStarted()) {
			Toast.makeText(this, "正在定位......", Toast.LENGTH_SHORT).show();
			mLocClient.requestLocation();
		}
	}

	/**
	 * 显示信息窗口
	 */
	private void showPopup(BDLocation location) {
		// 弹出窗口
		TextView popText = (TextView) mPopupView.findViewById(R.id.location_tips);
		
		String addr = location.getAddrStr();
		// The address may be null or the text "null"; either way the value saved under "address"
		// is used, or an empty string if none is saved.
		if(addr==null || "null".equals(addr)){
			addr = sp.getStringData("address", "");
		}
		popText.setText("[我的位置]\n" + addr 
				+ "\n北纬:" + location.getLatitude() + "度" 
				+ "\n东经:" + location.getLongitude() + "度");

		// 准备定位数据（添加图标和地址）
		LatLng pt = new LatLng(location.getLatitude(), location.getLongitude());

		// fromView turns mPopupView into a bitmap at this moment, so the text must be set first;
		// tapping the window calls listener, which hides it.
		mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mPopupView), pt, -6, listener);

		// 设置信息窗口
		isShow = true;
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		mPoiSearch.destroy();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// With mMapView null, any late location callback hits the null check in onReceiveLocation
		// instead of drawing.
		mMapView = null;
		super.onDestroy();
	}
}
